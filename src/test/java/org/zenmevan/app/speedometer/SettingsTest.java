package org.zenmevan.app.speedometer;

import static org.junit.Assert.*;
import static org.zenmevan.app.speedometer.SpeedometerTest.*;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Settings open(Speedometer a) {
		shadowOf(a).clickMenuItem(R.id.menu_config);
		idle();
		Settings s = (Settings) ShadowDialog.getLatestDialog();
		assertTrue(s.isShowing());
		return s;
	}

	static Spinner spinner(Settings s, int id) {
		return (Spinner) s.findViewById(id);
	}

	static CheckBox check(Settings s, int id) {
		return (CheckBox) s.findViewById(id);
	}

	/** A trip of some distance, driven before the dialog opens. */
	static double drive(Speedometer a) throws Exception {
		fix(a, 20);
		Thread.sleep(200);
		fix(a, 20);
		return a.glRender.mSpriteStrings.odometer_metric;
	}

	@Test
	public void okStoresTheChoicesAndKeepsTheTrip() throws Exception {
		Speedometer a = start().get();
		double trip = drive(a);
		Settings s = open(a);
		assertEquals(0, spinner(s, R.id.spinner_skin).getSelectedItemPosition());
		assertEquals(0, spinner(s, R.id.spinner_geocoder).getSelectedItemPosition());
		assertEquals(1, spinner(s, R.id.spinner_senspd).getSelectedItemPosition());
		assertTrue(check(s, R.id.checkBox_metric).isChecked());
		assertFalse(check(s, R.id.checkBox_showFPS).isChecked());
		assertEquals(a.getResources().getStringArray(R.array.arr_skins)[1], spinner(s, R.id.spinner_skin).getAdapter().getItem(1));

		spinner(s, R.id.spinner_skin).setSelection(1);
		spinner(s, R.id.spinner_geocoder).setSelection(1);
		spinner(s, R.id.spinner_senspd).setSelection(2);
		check(s, R.id.checkBox_metric).setChecked(false);
		check(s, R.id.checkBox_showFPS).setChecked(true);
		s.findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(s.isShowing());

		VolStorage file = new VolStorage(a);
		assertEquals(1, file.skin);
		assertEquals(1, file.geocoder);
		assertEquals(2, file.sensor_spd);
		assertEquals(0, file.metric);
		assertEquals(1, file.show_fps);
		assertEquals(1, a.glRender.show_fps);
		assertEquals(trip, file.odometer_metric, 0.0);
		assertEquals(trip, a.glRender.mSpriteStrings.odometer_metric, 0.0);

		// A new dialog shows the stored values
		Settings again = open(a);
		assertEquals(1, spinner(again, R.id.spinner_skin).getSelectedItemPosition());
		assertFalse(check(again, R.id.checkBox_metric).isChecked());
		assertTrue(check(again, R.id.checkBox_showFPS).isChecked());
	}

	@Test
	public void cancelAndBackStoreNothingAndKeepTheTrip() throws Exception {
		Speedometer a = start().get();
		double trip = drive(a);
		Settings s = open(a);
		spinner(s, R.id.spinner_skin).setSelection(1);
		check(s, R.id.checkBox_showFPS).setChecked(true);
		s.findViewById(R.id.button_cancel).performClick();
		idle();
		assertFalse(s.isShowing());
		assertEquals(trip, a.glRender.mSpriteStrings.odometer_metric, 0.0);

		Settings back = open(a);
		check(back, R.id.checkBox_metric).setChecked(false);
		back.onBackPressed();
		idle();
		assertFalse(back.isShowing());

		VolStorage file = new VolStorage(a);
		assertEquals(0, file.skin);
		assertEquals(0, file.show_fps);
		assertEquals(1, file.metric);
		assertEquals(0, a.glRender.show_fps);
		assertEquals(trip, file.odometer_metric, 0.0);
		assertEquals(trip, a.glRender.mSpriteStrings.odometer_metric, 0.0);
	}
}
