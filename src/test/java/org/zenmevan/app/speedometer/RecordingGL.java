/*
 * Implements GL10 with a dynamic proxy that appends each call as its method name followed by its
 * arguments and returns null. glGenTextures fills the caller's array with names counting up from
 * 1, so each texture gets a distinct nonzero name. named and uploadedColours filter the record for
 * the tests.
 */
package org.zenmevan.app.speedometer;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 that records its calls, as the GL thread's context would receive them. */
class RecordingGL {
	final List<Object[]> calls = new ArrayList<Object[]>();
	private int nextTexture = 1;

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				// Slot 0 holds the method name, the arguments follow in order.
				Object[] call = new Object[(args == null ? 0 : args.length) + 1];
				call[0] = method.getName();
				if (args != null)
					System.arraycopy(args, 0, call, 1, args.length);
				calls.add(call);
				// Writes at the caller's offset, as a real context would.
				if (method.getName().equals("glGenTextures"))
					for (int i = 0; i < (Integer) args[0]; i++)
						((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
				return null;
			});

	List<Object[]> named(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] c : calls)
			if (c[0].equals(name))
				found.add(c);
		return found;
	}

	/** The first pixel of each uploaded texture, as 0xRRGGBBAA. */
	List<Integer> uploadedColours() {
		// Slot 9 is glTexImage2D's pixel buffer, its last argument; getInt(0) reads big-endian
		// from byte 0.
		List<Integer> colours = new ArrayList<Integer>();
		for (Object[] c : named("glTexImage2D"))
			colours.add(((ByteBuffer) c[9]).getInt(0));
		return colours;
	}
}
