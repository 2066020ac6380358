/*
 * Robolectric tests of the app's network features against a local StandInServer started before
 * each test and stopped after it: news dialogs and their read state, ad counters and network
 * switching, feedback, result places, WebView link routing and the geocoder menu. Answers arrive
 * on other threads, so await polls the main looper until a condition holds. State kept between
 * starts is checked by reading the private "ads" and "infonet" files as ints.
 */
package org.zenmevan.app.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zenmevan.app.speedometer.SpeedometerTest.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobfox.sdk.RequestException;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zenmevan.games.adslib.ADS;
import org.zenmevan.games.commonlib.InfoNet;

import server.StandInServer;

/** InfoNet, the geocoders and ADS as the app joins them, with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(3, 7, "Roads are open");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until an answer from the server has been handled. */
	static void await(BooleanSupplier done) throws Exception {
		// Up to 200 polls of 25 ms, about five seconds, idling the looper each time; fails if the
		// condition never holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The first ints of a private file, as InfoNet and ADS write them. */
	static int[] ints(Context c, String file, int n) throws Exception {
		// Native order, as the app writes these files; only the first 4 n bytes are read.
		ByteBuffer b = ByteBuffer.allocate(4 * n).order(ByteOrder.nativeOrder());
		try (FileInputStream in = c.openFileInput(file)) {
			in.read(b.array());
		}
		int[] v = new int[n];
		b.asIntBuffer().get(v);
		return v;
	}

	// ads: formatVer, isEnabled, isHacked, mc_def, mf_def, mc_cur, mf_cur, mc_count, mf_count
	static final int ADS_ENABLED = 1, MC_DEF = 3, MF_DEF = 4, MF_CUR = 6, MF_COUNT = 8;
	// infonet: formatVer, appID, newsID, broadID
	static final int NEWS_ID = 2, BROAD_ID = 3;

	static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	static String message(Dialog d) {
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	/** The first start only shows the first-start dialog; the app is then closed. */
	static void firstStart() {
		// Destroyed at once, so the following start is the one that queries the server.
		start().pause().stop().destroy();
	}

	@Test
	public void newsIsShownReadAndNotShownAgain() throws Exception {
		// Slot counts the server hands out; the app stores them as MF_DEF and MC_DEF.
		server.mfSlots = 3;
		server.mcSlots = 2;
		firstStart();
		// The first start sent no news query.
		assertEquals(0, server.newsQueries);
		ActivityController<Speedometer> c = start();
		Speedometer a = c.get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).equals("Roads are open"));
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		int[] ads = ints(a, "ads", 9);
		assertEquals(3, ads[MF_DEF]);
		assertEquals(2, ads[MC_DEF]);

		// Read now opens InfoNet and asks the server again; its answer marks the news read
		server.mfSlots = 5;
		server.interval = 0;
		news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview).getVisibility());
		// The answer to the new query stores the new slot count 5.
		await(() -> { try { return ints(a, "ads", 9)[MF_DEF] == 5; } catch (Exception e) { return false; } });
		c.pause().stop().destroy();
		int[] infonet = ints(a, "infonet", 4);
		// The read news id and the broadcast id are saved by the time the activity is destroyed.
		assertEquals(7, infonet[NEWS_ID]);
		assertEquals(3, infonet[BROAD_ID]);

		// Later, the same news again, and new answers: only the mail dialog
		Thread.sleep(1100);
		// The same news, now with answers, comes on the third query.
		server.answers = 2;
		start();
		await(() -> server.newsQueries == 3 && message(ShadowAlertDialog.getLatestAlertDialog()).equals(a.getString(R.string.infonet_newanswers)));
		int newsDialogs = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message(d).equals("Roads are open"))
				newsDialogs++;
		// Exactly one news dialog across all starts.
		assertEquals(1, newsDialogs);
	}

	@Test
	public void longNewsIsKeptOverPause() throws Exception {
		// A 600-character news text.
		String text = new String(new char[600]).replace('\0', 'n');
		server.stop();
		server = new StandInServer(3, 7, text);
		firstStart();
		ActivityController<Speedometer> c = start();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).equals(text));
		c.pause().stop().destroy();
		ShadowAlertDialog.reset();
		start();
		// Shown right after start, without waiting for the server, so the text was kept from the
		// earlier run.
		assertEquals(text, message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void feedbackChecksLengthAndShowsTheServersAnswer() throws Exception {
		Speedometer a = start().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		InfoNet.JavaScriptInterface js = (InfoNet.JavaScriptInterface) shadowOf(web).getJavascriptInterface("IAndroid");
		// Empty and 3001-character texts return 0 with a length toast; a valid one returns 1 and
		// shows a waiting dialog until the server answers.
		assertEquals(0, js.sendFeedback(""));
		assertEquals(a.getString(R.string.infonet_lengtherr), ShadowToast.getTextOfLatestToast());
		assertEquals(0, js.sendFeedback(new String(new char[3001]).replace('\0', 'x')));
		assertEquals(1, js.sendFeedback("Great app"));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		await(() -> !wait.isShowing());
		assertEquals("Thank you! 9 characters received.", ShadowToast.getTextOfLatestToast());
		// The server received the text unchanged.
		assertEquals(Collections.singletonList("Great app"), server.feedback);
	}

	@Test
	public void resultsArePlacedAndTopPageOpens() throws Exception {
		Speedometer a = start().get();
		a.infonet.sendResults("Ann#1S#".toCharArray(), 90, 50, "turtle");
		// Each submission waits for its own place toast before the next one is sent.
		await(() -> "Your place: 1 of 1".equals(ShadowToast.getTextOfLatestToast()));
		a.infonet.sendResults("Bob#2S#".toCharArray(), 80, 70, "turtle");
		await(() -> "Your place: 1 of 2".equals(ShadowToast.getTextOfLatestToast()));
		a.infonet.sendResults("Cid#3S#".toCharArray(), 99, 60, "turtle");
		await(() -> "Your place: 2 of 3".equals(ShadowToast.getTextOfLatestToast()));

		WebView web = (WebView) a.findViewById(R.id.webview);
		a.infonet.openTop("http://games.example/infonet/top/index.php");
		assertEquals(View.VISIBLE, web.getVisibility());
		// The top page is loaded with a query string added.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://games.example/infonet/top/index.php?sal="));
	}

	@Test
	public void webViewOpensMarketLinksAndShowsPageLoading() {
		Speedometer a = start().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Market links start an ACTION_VIEW activity, pages on the news server stay in the
		// WebView, and other hosts open outside it.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=org.zenmevan.app.speedometer"));
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=org.zenmevan.app.speedometer", market.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://games.example/infonet/faq.php"));
		assertEquals("http://games.example/infonet/faq.php", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A link off the news server opens outside, away from the IAndroid interface
		assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html"));
		assertEquals("http://elsewhere.example/page.html", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals("http://games.example/infonet/faq.php", shadowOf(web).getLastLoadedUrl());

		// A loading dialog is shown from page start to page finish.
		client.onPageStarted(web, "http://games.example/infonet/faq.php", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onPageFinished(web, "http://games.example/infonet/faq.php");
		assertFalse(loading.isShowing());
	}

	/** The host's Geocoder, with the address a test gives it. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static and filled by the test, so every Geocoder under this shadow returns the same
		 * list.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return found;
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void geocoderMenuShowsTheAddressOfTheFix() throws Exception {
		Speedometer a = start().get();
		fix(a, 5);
		// With geocoder 1 the coordinates text is shown.
		a.conf.geocoder = 1;
		shadowOf(a).clickMenuItem(R.id.menu_geocoder);
		assertEquals(a.getString(R.string.loc_text_loading), text(a, R.id.locText));
		await(() -> text(a, R.id.locText).equals("Point 55.75000000 N, 37.62500000 E"));

		a.conf.geocoder = 0;
		shadowOf(a).clickMenuItem(R.id.menu_geocoder);
		// With geocoder 0 and no address found, the fault text is shown.
		await(() -> text(a, R.id.locText).equals(a.getString(R.string.loc_text_fault)));

		Address adr = new Address(Locale.US);
		adr.setAdminArea("Moscow");
		adr.setLocality("Tverskoy");
		adr.setAddressLine(0, "Red Square 1");
		HostGeocoder.found.add(adr);
		shadowOf(a).clickMenuItem(R.id.menu_geocoder);
		// Found address parts are joined with ", ".
		await(() -> text(a, R.id.locText).equals("Moscow, Tverskoy, Red Square 1"));
	}

	@Test
	public void adClickIsCountedAndReportedWithTheNextNewsQuery() throws Exception {
		server.interval = 0;
		firstStart();
		ActivityController<Speedometer> c = start();
		Speedometer a = c.get();
		await(() -> server.newsQueries == 1);
		View mobfox = a.findViewById(R.id.mobFoxView);
		assertEquals(View.VISIBLE, mobfox.getVisibility());
		// Only the mobFoxView banner is visible at first.
		assertEquals(View.GONE, a.findViewById(R.id.advertising_banner_view).getVisibility());

		// A touch on the visible banner counts as a click.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mobfox.getLeft() + 5, mobfox.getTop() + 5, 0));
		c.pause().resume();
		int[] ads = ints(a, "ads", 9);
		assertEquals(1, ads[MF_COUNT]);
		assertEquals(0, ads[MF_CUR]);
		// After the click MF_CUR is 0 and the ad layout stays hidden on resume.
		assertEquals(View.GONE, a.findViewById(R.id.adsLayout).getVisibility());
		c.pause().stop().destroy();

		Thread.sleep(1100);
		start();
		await(() -> server.newsQueries == 2);
		// The next news query reports the counted click, and the app then resets MF_COUNT to 0.
		assertEquals(1, server.mfShows);
		assertEquals(0, server.mcShows);
		await(() -> { try { return ints(a, "ads", 9)[MF_COUNT] == 0; } catch (Exception e) { return false; } });
	}

	@Test
	public void adNetworksHandOverAndSwitchOff() throws Exception {
		Speedometer a = start().get();
		ADS ads = a.ads;
		View mobclix = a.findViewById(R.id.advertising_banner_view);
		// isMobFox flips: noAdFound and bannerLoadFailed switch away from it, onFailedLoad
		// switches back.
		assertEquals(true, get(ads, "isMobFox"));
		ads.noAdFound();
		assertEquals(false, get(ads, "isMobFox"));
		assertEquals(View.VISIBLE, mobclix.getVisibility());
		ads.onFailedLoad((MobclixAdView) mobclix, -503);
		assertEquals(true, get(ads, "isMobFox"));
		ads.bannerLoadFailed(new RequestException("no fill"));
		assertEquals(false, get(ads, "isMobFox"));

		// The server's switch, kept in the file for the next start
		a.setAdsParams("RET:3:7:n:1:0:86400:0:1:1".split(":"));
		// The server answer turns ads off in the file, so the next start hides the layout;
		// setAdsParams(1, 1, 1) turns them back on.
		assertEquals(0, ints(a, "ads", 9)[ADS_ENABLED]);
		assertEquals(View.GONE, start().get().findViewById(R.id.adsLayout).getVisibility());
		ads.setAdsParams(1, 1, 1);
		assertEquals(View.VISIBLE, start().get().findViewById(R.id.adsLayout).getVisibility());

		// The hidden off-switch: four values near the references
		int[] near = { 250, 45, 130, 295 };
		// checkHack returns true only at the fourth of these values.
		for (int i = 0; i < 3; i++)
			assertFalse(ads.checkHack(near[i]));
		assertTrue(ads.checkHack(near[3]));
		// An ADS built from this array starts with isEnabled 0, and the next start hides the ads
		// layout.
		ADS fromFile = new ADS(a, new int[] { 245, 50, 125, 300 });
		assertEquals(0, get(fromFile, "isEnabled"));
		assertEquals(View.GONE, start().get().findViewById(R.id.adsLayout).getVisibility());
	}
}
