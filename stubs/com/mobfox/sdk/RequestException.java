/*
 * Stand-in for the MobFox ad SDK (an ad service, not to be had here): the error a failed banner
 * load reports.
 */
package com.mobfox.sdk;

public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}
