package org.zenmevan.app.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {

	static ActivityController<Speedometer> start() {
		ActivityController<Speedometer> c = Robolectric.buildActivity(Speedometer.class).setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes conf as Settings would, before the activity starts. */
	static void storeConf(int skin, int metric, int showFps) {
		VolStorage conf = new VolStorage(RuntimeEnvironment.getApplication());
		conf.skin = skin;
		conf.metric = metric;
		conf.show_fps = showFps;
		conf.writeNewConf();
	}

	/** A GPS fix in m/s and metres, as the location provider delivers it. */
	static void fix(Speedometer a, float speed) {
		fix(a, speed, 55.75, 37.625, 100);
	}

	static void fix(Speedometer a, float speed, double lat, double lon, double alt) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setAltitude(alt);
		l.setAccuracy(5);
		l.setBearing(90);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	static String text(Speedometer a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsGaugeAndFirstStartDialogOnce() {
		ActivityController<Speedometer> c = start();
		Speedometer a = c.get();
		assertTrue(a.findViewById(R.id.glsurfaceview) instanceof GLSurfaceView);
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.locText)).getCurrentTextColor());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		assertTrue(shadowOf(first).getMessage().toString().startsWith(a.getString(R.string.fstart_intro)));
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		c.pause().stop().destroy();
		for (String file : new String[] { "conf", "ads", "infonet" })
			assertTrue(file, a.getFileStreamPath(file).exists());

		storeConf(1, 1, 0);
		Speedometer b = start().get();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Color.argb(255, 128, 128, 128), ((TextView) b.findViewById(R.id.locText)).getCurrentTextColor());
	}

	@Test
	public void fixReachesRendererInMetricAndImperialUnits() {
		Speedometer a = start().get();
		fix(a, 10);
		assertEquals(a.getString(R.string.loc_text_fixed), text(a, R.id.locText));
		GLRenderer.SpriteStrings s = a.glRender.mSpriteStrings;
		assertEquals(36.0, s.speed, 0.01);
		assertEquals(100.0, s.alt, 0.01);
		assertEquals(5.0, s.hdop, 0.01);
		assertEquals(55.75, s.lat, 1e-9);
		assertEquals(37.625, s.lon, 1e-9);
		assertEquals(90.0f, s.heading, 0.0f);
		assertEquals(" km/h", s.kmh_local);
		assertEquals(36.0f, a.glRender.speed_gps, 0.01f);

		storeConf(0, 0, 0);
		Speedometer b = start().get();
		fix(b, 10);
		s = b.glRender.mSpriteStrings;
		assertEquals(22.369, s.speed, 0.01);
		assertEquals(328.08, s.alt, 0.01);
		assertEquals(" mph", s.kmh_local);
		assertEquals(" ft", s.m_local);
		assertEquals(22.369f * 1.333334f, b.glRender.speed_gps, 0.01f);
	}

	@Test
	public void odometerCountsStopsOnTapAndResetsOnLongPress() throws Exception {
		Speedometer a = start().get();
		GLRenderer.SpriteStrings s = a.glRender.mSpriteStrings;
		fix(a, 15);
		Thread.sleep(1000);
		fix(a, 15);
		// The interval between fixes is measured on the wall clock
		assertTrue(s.trip_time >= 1.0);
		assertEquals(15 * s.trip_time, s.odometer_metric, 1e-3);
		assertEquals(s.odometer_metric / 1000, s.odometer, 1e-9);
		assertEquals(54.0f, s.aver_spd, 0.01f);
		double odo = s.odometer_metric;

		View gauge = a.findViewById(R.id.glsurfaceview);
		gauge.performClick();
		assertFalse(s.isOdoRunning);
		assertEquals(60, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
		Thread.sleep(100);
		fix(a, 15);
		assertEquals(odo, s.odometer_metric, 0.0);

		// A real long press: down, held past the long-press timeout, then up
		long t = SystemClock.uptimeMillis();
		gauge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		gauge.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals(150, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertTrue(s.isOdoRunning);
		assertEquals(0.0, s.odometer_metric, 0.0);
		assertEquals(0.0, a.conf.odometer_metric, 0.0);
	}

	@Test
	public void searchKeyStepsNeedle() {
		Speedometer a = start().get();
		for (int i = 1; i <= 11; i++) {
			a.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
			assertEquals(20.0f * i, a.glRender.speed_gps, 0.0f);
		}
		a.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(0.0f, a.glRender.speed_gps, 0.0f);
	}

	@Test
	public void mapOpensGeoIntentForLastFix() {
		Speedometer a = start().get();
		fix(a, 1);
		shadowOf(a).clickMenuItem(R.id.menu_map);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:55.75000000,37.62500000?z=12", i.getDataString());
	}

	@Test
	public void infoOverlayShowsAndHidesOnTap() {
		Speedometer a = start().get();
		View info = a.findViewById(R.id.infoOverlay);
		assertEquals(View.GONE, info.getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void sensorsWindowShowsValuesAndRate() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION };
		Sensor[] sensors = new Sensor[4];
		for (int i = 0; i < 4; i++) {
			sensors[i] = ShadowSensor.newInstance(types[i]);
			shadowOf(sensors[i]).setName("sensor" + i);
			shadowOf(sm).addSensor(sensors[i]);
		}
		Speedometer a = start().get();
		// The rate is shown once a second of uptime has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(a).clickMenuItem(R.id.menu_sensors);
		Intent i = shadowOf(a).getNextStartedActivity();
		SensorsWindow w = Robolectric.buildActivity(SensorsWindow.class, i).setup().get();
		int[][] ids = { { R.id.accX, R.id.accY, R.id.accZ, R.id.accFPS, R.id.accel_name },
				{ R.id.gyroX, R.id.gyroY, R.id.gyroZ, R.id.gyroFPS, R.id.gyro_name },
				{ R.id.magX, R.id.magY, R.id.magZ, R.id.magFPS, R.id.mag_name },
				{ R.id.ori_az, R.id.ori_p, R.id.ori_r, R.id.oriFPS, R.id.ori_name } };
		for (int s = 0; s < 4; s++) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensors[s], new float[] { s + 1, -2.5f, 0.125f }).build(), sensors[s]);
			assertEquals((s + 1) + ".000", ((TextView) w.findViewById(ids[s][0])).getText().toString());
			assertEquals("-2.500", ((TextView) w.findViewById(ids[s][1])).getText().toString());
			assertEquals("0.125", ((TextView) w.findViewById(ids[s][2])).getText().toString());
			assertEquals("1", ((TextView) w.findViewById(ids[s][3])).getText().toString());
			assertEquals("sensor" + s, ((TextView) w.findViewById(ids[s][4])).getText().toString());
		}
	}

	@Test
	public void newsOpensWebViewAndBackKeyClosesIt() {
		Speedometer a = start().get();
		View web = a.findViewById(R.id.webview);
		shadowOf(a).clickMenuItem(R.id.menu_news);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, ((GLSurfaceView) a.findViewById(R.id.glsurfaceview)).getRenderMode());
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, ((GLSurfaceView) a.findViewById(R.id.glsurfaceview)).getRenderMode());
	}
}
