/*
 * Shows a dialog for the activity's VolStorage settings: skin, geocoder and sensor speed from
 * spinners, metric units and FPS from checkboxes. It writes the config once on opening, and on OK
 * copies the selections into the same conf object and writes it again; Cancel leaves conf
 * unchanged. Spinner positions are stored as they are, so the order of each string array defines
 * the stored values.
 */
package org.zenmevan.app.speedometer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

/*
 * Окно настроек: скин, геокодер, частота сенсоров, метрическая система, FPS
 */
public class Settings extends Dialog {

	private VolStorage conf;	// Конфиг активности (его же читает рендерер)
	private Spinner skin, geocoder, senspd;
	private CheckBox metric, showFPS;

	public Settings(Context context) {
		super(context);
		setContentView(R.layout.settings);
		setTitle(R.string.menu_config);

		// The object the activity and renderer hold, so OK changes reach them without reloading.
		conf = Speedometer.getInstance().conf;
		// Поездка пишется в файл сразу: при закрытии окна readConf читает её оттуда
		Speedometer.getInstance().writeNewConf();

		// Each stored value is used directly as the spinner position.
		skin     = initSpinner(R.id.spinner_skin, R.array.arr_skins, conf.skin);
		geocoder = initSpinner(R.id.spinner_geocoder, R.array.arr_geocoder, conf.geocoder);
		senspd   = initSpinner(R.id.spinner_senspd, R.array.arr_sensor_speed, conf.sensor_spd);

		metric  = (CheckBox) findViewById(R.id.checkBox_metric);
		showFPS = (CheckBox) findViewById(R.id.checkBox_showFPS);
		// Flags are kept as 1 or 0; only 1 counts as on.
		metric.setChecked(conf.metric == 1);
		showFPS.setChecked(conf.show_fps == 1);

		// OK - сохраняем выбор в конфиг и в файл
		((Button) findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conf.skin       = skin.getSelectedItemPosition();
				conf.geocoder   = geocoder.getSelectedItemPosition();
				conf.sensor_spd = senspd.getSelectedItemPosition();
				conf.metric     = metric.isChecked() ? 1 : 0;
				conf.show_fps   = showFPS.isChecked() ? 1 : 0;
				// Written before dismiss so the file is current when the dialog closes.
				Speedometer.getInstance().writeNewConf();
				dismiss();
			}
		});
		// Отмена - ничего не сохраняем
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without touching conf.
				cancel();
			}
		});
	}

	private Spinner initSpinner(int id, int array, int selected) {
		Spinner sp = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setSelection(selected);
		return sp;
	}
}
