/*
 * Robolectric tests run GLRenderer against RecordingGL, calling the renderer callbacks by hand and
 * idling the main looper so the activity's handler handles the messages they post. They check the
 * texture upload order by each texture's first pixel, the needle angle at three speeds, sprite
 * texts read by reflection, the number of draw calls with the pause mark and FPS, label IDs, and
 * that the trip survives a restart.
 */
package org.zenmevan.app.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zenmevan.app.speedometer.SpeedometerTest.*;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

	/** The GL thread's first calls: a new surface, its size, then the frame that loads the textures. */
	static RecordingGL surface(Speedometer a) {
		RecordingGL r = new RecordingGL();
		a.glRender.onSurfaceCreated(r.gl, null);
		a.glRender.onSurfaceChanged(r.gl, 480, 800);
		// Lets the handler answer the load request and set trTexReload before the frame runs.
		idle();
		a.glRender.onDrawFrame(r.gl);
		// Handles UI_MSG_TexLoadFinish, which closes the loading dialog.
		idle();
		return r;
	}

	static int frameDraws(Speedometer a, RecordingGL r) {
		r.calls.clear();
		a.glRender.onDrawFrame(r.gl);
		// Each quad is one glDrawArrays, so the count grows with the characters drawn.
		return r.named("glDrawArrays").size();
	}

	static int colour(Speedometer a, int drawable) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		Bitmap b = BitmapFactory.decodeResource(a.getResources(), drawable, o);
		ByteBuffer pixels = ByteBuffer.allocate(b.getByteCount());
		b.copyPixelsToBuffer(pixels);
		// Read like uploadedColours, big-endian from byte 0, so the two compare directly.
		return pixels.getInt(0);
	}

	static String[] spriteTexts(GLRenderer g) throws Exception {
		Field text = GLRenderer.class.getDeclaredField("mText");
		text.setAccessible(true);
		Field sprites = TextGL.class.getDeclaredField("mSprites");
		sprites.setAccessible(true);
		// Reaches TextGL's private sprite array through the renderer's private mText field.
		DrawSprite[] s = (DrawSprite[]) sprites.get(text.get(g));
		String[] texts = new String[s.length];
		for (int i = 0; i < s.length; i++)
			texts[i] = s[i].mText;
		return texts;
	}

	@Test
	public void texturesOfTheSkinLoadBehindTheLoadingDialog() {
		Speedometer a = start().get();
		RecordingGL r = new RecordingGL();
		a.glRender.onSurfaceCreated(r.gl, null);
		a.glRender.onSurfaceChanged(r.gl, 480, 800);
		idle();
		ProgressDialog dlg = a.texLoadingDlg;
		assertTrue(dlg.isShowing());
		assertTrue(a.glRender.trTexReload);
		a.glRender.onDrawFrame(r.gl);
		idle();
		assertFalse(a.glRender.trTexReload);
		assertFalse(dlg.isShowing());
		// With the default config: first skin, metric dial.
		assertEquals(Arrays.asList(colour(a, R.drawable.back1024), colour(a, R.drawable.gauge1),
				colour(a, R.drawable.arrow1), colour(a, R.drawable.back_transp)), r.uploadedColours().subList(0, 4));

		// Per the assertion below, this stored config gives the second skin and the imperial dial
		// on the next start.
		storeConf(1, 0, 0);
		Speedometer b = start().get();
		List<Integer> loaded = surface(b).uploadedColours();
		assertEquals(Arrays.asList(colour(b, R.drawable.gauge2_imp), colour(b, R.drawable.arrow2)), loaded.subList(1, 3));
	}

	@Test
	public void needleTurnsAcrossTheDial() {
		Speedometer a = start().get();
		RecordingGL r = surface(a);
		float[] angles = new float[3];
		for (int i = 0; i < 3; i++) {
			a.glRender.speed_gps = 120 * i;
			frameDraws(a, r);
			// Element 1 of the recorded call is glRotatef's angle.
			angles[i] = (Float) r.named("glRotatef").get(0)[1];
		}
		// Speeds 0, 120 and 240 give 120, 0 and -120 degrees: the middle is zero, the steps are
		// equal and the angle falls.
		assertEquals(0.0f, angles[1], 0.0f);
		assertEquals(angles[0] - angles[1], angles[1] - angles[2], 1e-4f);
		assertTrue(angles[0] > angles[1]);
	}

	@Test
	public void frameDrawsReadoutStopMarkAndFps() throws Exception {
		Speedometer a = start().get();
		RecordingGL r = surface(a);
		fix(a, 10);
		String[] t = spriteTexts(a.glRender);
		assertEquals("36,0 km/h", t[GLRenderer.SPR_SPEED]);
		assertEquals("100,0 m", t[GLRenderer.SPR_ALT]);
		assertEquals("5,0 m", t[GLRenderer.SPR_HDOP]);
		assertEquals("55,75000", t[GLRenderer.SPR_LAT]);
		assertEquals("37,62500", t[GLRenderer.SPR_LON]);
		assertEquals("90\u00b0", t[GLRenderer.SPR_HEADING]);
		// One decimal with a unit, five decimals for coordinates, h:mm:ss for the trip.
		assertEquals("0:00:00", t[GLRenderer.SPR_TRIP]);
		assertEquals(a.glRender.mSpriteStrings.time_str, t[GLRenderer.SPR_TIME]);
		// Negative values keep their sign in every format.
		fix(a, 10, -33.8568, -58.3816, -28.5);
		t = spriteTexts(a.glRender);
		assertEquals("-33,85680", t[GLRenderer.SPR_LAT]);
		assertEquals("-58,38160", t[GLRenderer.SPR_LON]);
		assertEquals("-28,5 m", t[GLRenderer.SPR_ALT]);

		int running = frameDraws(a, r);
		// A tap stops the odometer, so the pause mark adds one draw per character.
		a.findViewById(R.id.glsurfaceview).performClick();
		assertEquals(running + a.getString(R.string.pause_sprite).length(), frameDraws(a, r));
		a.glRender.show_fps = 1;
		frameDraws(a, r);
		// Advances uptime so the next frame passes the one-second FPS check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With the pause mark still on, 4 draws remain beside the five-character FPS text.
		assertEquals(running + 4 + "2 fps".length(), frameDraws(a, r));
		a.glRender.show_fps = 0;
		assertEquals(running + 4, frameDraws(a, r));
	}

	@Test
	public void labelIdsNameTheirOwnLabel() {
		RecordingGL r = new RecordingGL();
		TextGL text = new TextGL(1, 4, 1);
		text.addFont(20, Typeface.DEFAULT, 255, 255, 255, 255);
		text.beginAddingLabel(r.gl);
		int narrow = text.addLabel(r.gl, "i", 0, 0, 0);
		int wide = text.addLabel(r.gl, "WWWW", 0, 0, 0);
		text.endAddingLabel(r.gl);
		// Each ID must give back its own label's width.
		assertTrue(text.labelGetWidth(narrow) < text.labelGetWidth(wide));
	}

	@Test
	public void tripSurvivesPauseAndNewStart() throws Exception {
		ActivityController<Speedometer> c = start();
		fix(c.get(), 20);
		// Lets trip time grow between the two location updates.
		Thread.sleep(300);
		fix(c.get(), 20);
		double odo = c.get().glRender.mSpriteStrings.odometer_metric;
		double time = c.get().glRender.mSpriteStrings.trip_time;
		assertTrue(odo > 0);
		c.pause().stop().destroy();
		Speedometer b = start().get();
		// The trip goes through dataUpdate into the config, which the pause writes and the new
		// start reads.
		assertEquals(odo, b.glRender.mSpriteStrings.odometer_metric, 0.0);
		assertEquals(time, b.glRender.mSpriteStrings.trip_time, 0.0);
	}
}
