package org.zenmevan.app.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {
	@Test
	public void loadsTextures() {
		Speedometer a = Robolectric.buildActivity(Speedometer.class).setup().get();
		RecordingGL r = new RecordingGL();
		a.glRender.onSurfaceCreated(r.gl, null);
		a.glRender.onSurfaceChanged(r.gl, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.glRender.trTexReload);
		a.glRender.onDrawFrame(r.gl);
		System.out.println(r.uploadedColours());
		for (Object[] c : r.named("glTexImage2D")) System.out.println(c[4] + "x" + c[5]);
		System.out.println(r.named("glDrawArrays").size());
	}
}
