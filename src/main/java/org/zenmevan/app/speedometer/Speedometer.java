/*
 * Drives a portrait GPS speedometer screen. GPS fixes reach locationListener, which adds up trip
 * distance and time, converts the values to the unit system chosen in settings, copies them into
 * glRender.mSpriteStrings and calls dataUpdate for the continuously drawn GL view. A tap pauses or
 * resumes the trip counters and a long press resets them. conf (VolStorage) holds settings and
 * trip totals: they are read in onCreate and readConf and written back in onPause. The options
 * menu opens a map intent, the settings dialog, a sensors screen, an info overlay, news, or a
 * background reverse-geocode task that fills locText on the UI thread.
 */
package org.zenmevan.app.speedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.MobFoxView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.zenmevan.games.adslib.ADS;
import org.zenmevan.games.commonlib.InfoNet;

public class Speedometer extends Activity implements InfoNet.IInfoNet {
	////////////////////////
	// Экземпляр активности
	private static Speedometer instance;
	// Геокод
	private static String geocodeText;
	
	///////////////////////////////
	// Поля для работы с датчиком
	private static SensorManager sensorManager;
	/**
	 * Stays null if the lookup in onCreate throws; onResume registers oriListener against it.
	 */
	private static Sensor sensor_ori;
	private static Sensor sensor_mag;

	private static final String TAG = "CompassGL"; // Тэг для журнала отладки
	private GLSurfaceView mGLView;
	// Класс OpenGL-рендерера
	GLRenderer glRender; 
	private PowerManager pm; // блокировка отключения экрана при сне
	private PowerManager.WakeLock wl;
	private int hz;
	LocationManager locationManager;
	
	//////////////////////////////////////////////
	// ======================================== //
	// Системные обработчики событий Активности //
	// ======================================== //
	////////////////////////////////////////////// 
	
	
	// Окно настроечки
	private static final int SET_DIALOG_ID = 1;
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Устанока содержимого окна согласно main.xml
        setContentView(R.layout.main);
        // onConfigurationChanged repeats this request, so the screen stays in portrait after a
        // configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Связываем конфиган
        this.conf = new VolStorage(this);
        
        // Получаем View для OpenGL
        mGLView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        // Устанавливаем опцию, запрещающую прозрачность нашей вьюхи.
        mGLView.setEGLConfigChooser(false);
        
        // Создаётся наш рендерер
        glRender = new GLRenderer(this,conf);
        // устанавливаем его в нашу OpenGL-вьюху в качестве рендерера
        mGLView.setRenderer(glRender);
        // устанавливаем рендер мод (CONTINUOUSLY - вывод постоянно)
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        // Записываем класс в самого себя
        instance = this;
        
        // Время фиксации поездки сбрасывается при новом запуске
        this.tripfix_time    = 0;
        // Trip totals come back from conf, so distance and trip time carry over between launches
        // while tripfix_time starts again from zero.
        glRender.mSpriteStrings.odometer_metric = conf.odometer_metric;
        glRender.mSpriteStrings.trip_time = conf.trip_time;
        // Короткое нажатие - пуск/останов одометра
        mGLView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v1.vibrate(60);
				// While isOdoRunning is false, locationListener still updates position and speed
				// but adds no distance or time.
				glRender.mSpriteStrings.isOdoRunning = !glRender.mSpriteStrings.isOdoRunning;
				glRender.dataUpdate();
				Logv("CheckClick", "onClick");
			}
		});
        // Долгое нажатие - сброс поездки
        mGLView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v1.vibrate(150);
				// Zeroes the stored metres, the shown odometer, the trip time and tripfix_time,
				// and forces the odometer on, so a reset trip starts counting from the next fix.
				glRender.mSpriteStrings.odometer_metric = 0;
				glRender.mSpriteStrings.odometer = 0;
				glRender.mSpriteStrings.trip_time = 0;
				tripfix_time    = 0;
				glRender.mSpriteStrings.isOdoRunning = true;
				glRender.dataUpdate();
				Logv("CheckClick", "onLongClick");
				// true: the release after a long press is no tap, so the trip stays running
				return true;
			}
		});
        mGLView.setHapticFeedbackEnabled(true);
        
        pm = (PowerManager) getSystemService(POWER_SERVICE);// запрещаемся отключение экрана
        // Acquired in onStart and released in onStop, so the screen stays on only while the
        // activity is visible.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "CompassGL");
        
        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// The Toast appears only if a call here throws; a device without the sensor leaves
		// sensor_ori null.
		try {
			// Получаем сенсор-менеджер
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        // (легаси) сенсор ориентации
	        sensor_ori = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		} catch (Exception ex) {
			Toast.makeText(this, "Sensor query having problems. May be some sensors does not exist." + ex, Toast.LENGTH_LONG).show();
		}
    	hz = 5;
    	this.glRender.tex_num  = conf.skin; 
    	this.glRender.show_fps = conf.show_fps;
    	
    	int[] ads_anchor = {245,   50,   125,   300}; // позиция банера на экране
    	this.ads = new ADS(this,ads_anchor);
    	
    	this.infonet = new InfoNet(this, (WebView) findViewById(R.id.webview), this.getPackageName(), this);

		// Получаем метрические соответствия
		String[] spd_suff = this.getString(R.string.text_kmh).split(",");
		// Each resource is a comma-separated pair with the metric label first. conf.metric==1
		// takes index 0 and any other value takes index 1, so "a,b" gives " a" or " b".
		String[] alt_suff = this.getString(R.string.text_m).split(",");
		if (this.conf.metric==1) {
			glRender.mSpriteStrings.kmh_local = " " + spd_suff[0];
			glRender.mSpriteStrings.m_local   = " " + alt_suff[0];
		} else {
			glRender.mSpriteStrings.kmh_local = " " + spd_suff[1];
			glRender.mSpriteStrings.m_local   = " " + alt_suff[1];
		}
    	
		// Получение локализованных значений румбов горизонта.
		String rose = this.getString(R.string.text_rose);
		// The first four characters of text_rose are read in the order N, E, S, W, so the resource
		// needs at least four characters or charAt throws. Diagonals are built from them, e.g. N+E
		// gives NE.
		nav.N  = "" + rose.charAt(0);
		nav.E  = "" + rose.charAt(1);
		nav.S  = "" + rose.charAt(2);
		nav.W  = "" + rose.charAt(3);
		nav.NE = nav.N + nav.E;
		nav.NW = nav.N + nav.W;
		nav.SE = nav.S + nav.E;
		nav.SW = nav.S + nav.W;
    	
		// Получение разрешения экрана
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Swaps the values so width is always the short side, whatever the current orientation.
		if (width > height) {
			int k = height;height = width;width = k;
		}
		
		// Half of the height left over after an area 1.5 times the width. For example, 480x800
		// gives (800-720)/2 = 40.
		int ov_margin = (int) ((height - 1.5F*width)/2.0F);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((TextView) findViewById(R.id.locText)).getLayoutParams();
		float scale = lp.bottomMargin/20.0F;
		// scale*20 equals the layout's own bottomMargin, so the new margin is ov_margin plus that
		// margin. For example, 40 + 30 = 70.
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (int)(ov_margin+scale*20.0F));
		((TextView) findViewById(R.id.locText)).setLayoutParams(lp);

		// цвет текста в зависимости от скина
		int r,g,b;
		// Skin 1 gets grey text; every other skin value gets white.
		switch (conf.skin) {
		case 0:
			r = g = b = 255; break;
		case 1:
			r = g = b = 128; break;
		default:
			r = g = b = 255; break;
		}
		((TextView) findViewById(R.id.locText)).setTextColor(Color.argb(255, r, g, b));

		Log.v(TAG, "onCreate");
	}
	
	/** Обрабатываем нажатия на рекламу */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The ad result is only logged. The event is always passed on, so the GL view's tap and
		// long-press listeners still fire.
		boolean adClicked = this.ads.onAdClickSuper(ev);
		Log.v(TAG, "dispatchTouchEvent: "+adClicked);
		return super.dispatchTouchEvent(ev);
	}
	
    /* Показывает окно настройки приложения*/
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case SET_DIALOG_ID:
	    	// Settings is shown here directly. Both the dismiss and cancel listeners call
	    	// removeDialog, so the next showDialog builds a fresh Settings instead of reusing a
	    	// cached one. Only a dismiss rereads the config into the renderer.
	    	dialog = new Settings(this);
	    	dialog.show();
	    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					readConf();
					removeDialog(SET_DIALOG_ID);
				}
			});
	    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(SET_DIALOG_ID);
				}
			});
	    	break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	@Override
	protected void onPause() {
		// Settings and trip totals are saved first, then GL drawing is paused and the orientation
		// listener stops.
		this.conf.writeNewConf();
		infonet.saveNews();
		mGLView.onPause(); // Вызываем метод паузы для GL-вида
		Log.v(TAG, "onPause");
		sensorManager.unregisterListener(oriListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume(); // Вызываем метод резюма для GL-вида
		ads.adsBind(this, (MobclixMMABannerXLAdView) findViewById(R.id.advertising_banner_view), (MobFoxView) findViewById(R.id.mobFoxView), (RelativeLayout) findViewById(R.id.adsLayout));
		ads.adsChangeState();
		Log.v(TAG, "onResume");
		// Выбор частоты обсновления данных с сенсоров
		switch (this.conf.sensor_spd) {
			// conf.sensor_spd 0, 1 and 2 select normal, UI and fastest delivery; any other value
			// registers no sensor listener.
			case 0: sensorManager.registerListener(this.oriListener, sensor_ori, SensorManager.SENSOR_DELAY_NORMAL); break;
			case 1: sensorManager.registerListener(this.oriListener, sensor_ori, SensorManager.SENSOR_DELAY_UI); break;
			case 2: sensorManager.registerListener(this.oriListener, sensor_ori, SensorManager.SENSOR_DELAY_FASTEST); break;
		}
		// A minimum time and distance of 0 ask for every GPS fix to be delivered.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,locationListener);     
	}

	@Override
	protected void onStart() {
		// Pairs with the release in onStop.
		this.wl.acquire();
		Log.v(TAG, "onStart");
		infonet.checkNews();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		this.wl.release(); // освобождаем блокировку экрана
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/* Новое меню */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Вывод в журнал отладки (отключён) */
	public static void Logd(String tag, String msg){
	}
	public static void Logv(String tag, String msg){
	}

	/** 
	 * Выковыриваем адрес из рспарсенной строки 
	 * 1) выцепляем подстроку начиная с found
	 * 2) выцепляем подстроку начиная с text
	 * 3) выцепляем подстроку начиная с "
	 * 4) обрезаем до следующей "
	 * */
	public static String yandexGeocoder(InputStream is) {
		// Reads the whole stream, joining lines with "\n", then cuts four times. For
		// ..."found":"3",..."text":"Moscow, X"... the cut after "text"+5 leaves :"Moscow, X"...,
		// the cut after the next quote leaves Moscow, X"..., and the last cut stops at the closing
		// quote, giving Moscow, X. A read error returns null. If "found" is absent, substring(-1)
		// throws and the exception reaches the caller.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String res = null,line=null;
		try {
			while ((line=in.readLine())!=null) sb.append(line+"\n");
			in.close();
		} catch (Exception e) {
			return res;
		}
		res = sb.toString();
		// вырезаем слово found 
		res = res.substring(res.indexOf("found"));
		// вырезаем слово text
		res = res.substring(res.indexOf("text")+5);
		// вырезаем до ", включая
		res = res.substring(res.indexOf('"')+1);
		// обрезаем до первой "
		int k = res.indexOf('"');
		res = res.substring(0,k);
		return res;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ok = false;
    	switch (item.getItemId()) {
    		case R.id.menu_map:
    			// Геоданыя в строку
    			// Заменяем запятые точками
    			String str_lat = String.format("%.8f", this.nav.lat).replace(',', '.');
    			String str_lon = String.format("%.8f", this.nav.lon).replace(',', '.');
    			// Генерим геоссылку для ActionView
    			String geoUri = String.format("geo:"+str_lat+","+str_lon+"?z=12");
    			// Заполяем Интент
    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
    			// Пускам Интент
    			startActivity(i);
			    ok = true;
			    break;
    		case R.id.menu_geocoder:
    			((TextView) this.findViewById(R.id.locText)).setText(R.string.loc_text_loading);
    			// conf.geocoder 0 uses the platform Geocoder and any other value uses the HTTP
    			// lookup. locText shows the loading text until onPostExecute replaces it.
    			if (this.conf.geocoder==0)
    				new GoogleGeocodeTask().execute((Void[]) null);
    			else 
    				new YandexGeocodeTask().execute((Void[]) null);
		        ok = true;
			    break;
    		// Окно настроек
    		case R.id.menu_config:
    			// Handled by onCreateDialog with SET_DIALOG_ID.
    			showDialog(SET_DIALOG_ID);
			    ok = true;
			    break;
    		case R.id.menu_sensors:
    			startActivity(new Intent(this,SensorsWindow.class));
			    ok = true;
			    break;
    		case R.id.menu_info:
    			// Вызываем окно "О программе"
    			LinearLayout info = (LinearLayout) findViewById(R.id.infoOverlay);
    			info.setVisibility(View.VISIBLE);
    			// The overlay hides itself when tapped.
    			info.setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			        	  v.setVisibility(View.GONE);
			          }		
    			});
		        ok = true;
			    break;
    		case R.id.menu_news:
    			infonet.openInfonet();
		        ok = true;
			    break;
    	}
	    // Item ids not listed above fall through to the default handling.
	    if (ok) {
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
    }
	// ======================================== //
	private class GoogleGeocodeTask extends AsyncTask<Void, Void, String> {
	    @Override
	    protected String doInBackground(Void... unused) {
	    	
			// Получение класса ГеоКод
			Geocoder geocoder = new Geocoder(Speedometer.this.getApplicationContext(),
					  Locale.getDefault());
			// Runs off the UI thread and reads the last fix from nav. It asks for one address and
			// joins admin area, locality and first address line with ", "; a null part appears as
			// the text "null". An empty list makes get(0) throw, which is caught, so the result
			// stays null.
			String geocoded = null;
			try {
				List<Address> addresses = geocoder.getFromLocation(
						Speedometer.this.nav.lat, 
						Speedometer.this.nav.lon,
						  1);
				// Выцепляем адрес из географического положения
				String adr = addresses.get(0).getAdminArea();
				String dist = addresses.get(0).getLocality();
				String street = addresses.get(0).getAddressLine(0);
				geocoded = adr + ", " + dist + ", " + street;
			} catch (Exception ex)
			{
		    	Log.v(TAG+"Error!", ""+ex);
			}
			return geocoded;
	    }
	    @Override
	    protected void onProgressUpdate(Void... unused) {
	    	
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	//геокод пришёл, если нет его, ставим заглушку.
	    	if ((result==null)||("".equals(result)))
	    		((TextView) Speedometer.this.findViewById(R.id.locText)).setText(R.string.loc_text_fault);
	    	else
	    		((TextView) Speedometer.this.findViewById(R.id.locText)).setText(result);	
	    }
	}
	
	private class YandexGeocodeTask extends AsyncTask<Void, Void, String> {
	    @Override
	    protected String doInBackground(Void... unused) {
	    	HttpClient client = new DefaultHttpClient();
	    	HttpGet request = new HttpGet();
	    	// Builds a query for the public map service with longitude before latitude and the
	    	// comma encoded as %2C. Any failure is logged and leaves null. The connection manager
	    	// is shut down in finally, whether the request worked or not.
	    	String geocoded = null;
			try {
				// Геоданыя в строку
				// Заменяем запятые точками
				String slat = String.format("%.8f", Speedometer.this.nav.lat).replace(',', '.');
				String slon = String.format("%.8f", Speedometer.this.nav.lon).replace(',', '.');
				request.setURI(new URI("http://maps.yandex.ru/?text="+
				                   slon+"%2C"+slat+"&sll="+slon+"%2C"+slat+"&z=15&source=mouse&output=json"));
			    
				HttpResponse response = client.execute(request);
				// разбираем ответ сервера
				geocoded = yandexGeocoder(response.getEntity().getContent());
				
			}
			catch(Exception e){ Log.v(TAG+"Error!", ""+e); }
			finally { client.getConnectionManager().shutdown(); }
			return geocoded;
	    }
	    @Override
	    protected void onProgressUpdate(Void... unused) {
	    	
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	//геокод пришёл, если нет его, ставим заглушку.
	    	if ((result==null)||("".equals(result)))
	    		((TextView) Speedometer.this.findViewById(R.id.locText)).setText(R.string.loc_text_fault);
	    	else
	    		((TextView) Speedometer.this.findViewById(R.id.locText)).setText(result);	
	    }
	}
	
	//////////////////////////////////////
	// ================================ //
	// Объявляем элементы отображения   //
	// ================================ //
	//////////////////////////////////////
	// Банер Mobclix
	MobclixMMABannerXLAdView adview_banner_mma;
	TextView  azimuthText;
	TextView  sampleText;
	Bitmap overlay_bmp;
	
	
	/////////////////////////////////////
	// =============================== //
	// Навигационные Переменные (nav)  //
	// =============================== //
	/////////////////////////////////////
	
	// Класс в виде структуры
	private class NavData {
		/**
		 * lat and lon are degrees. speed, alt and hdop are in the units picked by conf.metric.
		 * hdop is 0 until the first fix is processed, which locationListener uses to show the
		 * "fixed" text once.
		 */
		double lat, lon, speed, hdop; // сырые координаты
		double alt;
		long time;
		String N,S,W,E,NE,NW,SE,SW; // направления
	}
	float[] values = new float[3];
	NavData nav = new NavData();
	// --------------------------------

	/////////////////////////////
	// =======================
	// Объявляем Пользовательский Интерфейс (отображание на экран)
	// =======================
	/////////////////////////////
	// --------------------------------
	// Сообщения для UI-потока
	static final int UI_MSG_RefreshUI			=  1;
	static final int UI_MSG_loadTextures_COMPLETE	=  2;
	static final int UI_MSG_loadObjects_COMPLETE	=  3;
	static final int UI_MSG_onSurfaceCreated   =  4;
	static final int UI_MSG_LicBeginCheck		=  5;
	static final int UI_MSG_LicDeny			=  6;
	static final int UI_MSG_LicValidated		=  7;
	static final int UI_MSG_onSurfaceChanged   =  8;
	static final int UI_MSG_TexLoadStart		=  9;
	static final int UI_MSG_TexLoadFinish		= 10;
	// События, происходящие при получении сообщений UI-потоком
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.arg1) {
			case UI_MSG_onSurfaceCreated:
				LicCheck();
				break;
			case UI_MSG_LicBeginCheck:
				MSG_LicBeginCheck();
				break;
			case UI_MSG_LicDeny:
				MSG_LicDeny();
				break;
			case UI_MSG_LicValidated:
				MSG_LicValidated();
				break;
			case UI_MSG_TexLoadStart:
				MSG_TexLoadStart();
				break;
			case UI_MSG_TexLoadFinish:
				MSG_TexLoadFinish();
				break;
			}
		}
	};
	
	ProgressDialog texLoadingDlg = null;
	
	/**
	 * Opens a progress dialog only if none is showing, then sets trTexReload so the renderer
	 * reloads textures.
	 */
	protected void MSG_TexLoadStart() {
		if (texLoadingDlg==null)
			texLoadingDlg = ProgressDialog.show(this, "", getString(R.string.loading_notice), true, true);
		glRender.trTexReload = true;
	}
	
	protected void MSG_TexLoadFinish() {
		// Needs a preceding MSG_TexLoadStart, since texLoadingDlg is dereferenced without a null
		// check.
		texLoadingDlg.dismiss();
		texLoadingDlg = null;
	}
	
	protected void MSG_LicValidated() {
		// Сигнал, что лицензия в порядке
	}

	protected void MSG_LicDeny() {
		// Сигнал, что лицензия отклонена
	}

	protected void MSG_LicBeginCheck() {
	}
	
    private void LicCheck() {
    } 
    
	/**
	 * Конфиг
	 */
	VolStorage conf;
	/** Конфиг - читаем в переменные */
	public void readConf() {
		// Считывание конфига
		this.conf.readConf();
		// Refreshes only show_fps and the trip counters; skin, text colour and unit labels are set
		// only in onCreate.
		this.glRender.show_fps = this.conf.show_fps;
		this.glRender.mSpriteStrings.odometer_metric = conf.odometer_metric;
		this.glRender.mSpriteStrings.trip_time = conf.trip_time;
	}
	
	// Пишется новый конфиг при необходимости
	public void writeNewConf() {
		this.conf.writeNewConf();
	}
	// ============================== //
	// Обработчик событий от датчиков //
	// ============================== //
	float odom_interval; // переменная-интервал
	long  odom_lasttime; // локальное время
	double odom_lat;       // широта
	double odom_lon;       // долгота
	long tripfix_time;     // время фиксации начала поездки
	private final LocationListener locationListener = new LocationListener() {
		// Synchronized on the listener object. The hdop==0 check runs before nav is updated, so it
		// reflects the previous fix.
		public synchronized void onLocationChanged(Location location) {
			if (nav.hdop == 0)
				((TextView) findViewById(R.id.locText)).setText(R.string.loc_text_fixed);
			// сначала считаем интервалы для дистанции
			if (odom_lasttime!=0)
				odom_interval = (float)(System.currentTimeMillis() - odom_lasttime)/1000.0F;
			else
				odom_interval = 0;
			
			if (tripfix_time==0)
				tripfix_time = System.currentTimeMillis();
			
			odom_lasttime = System.currentTimeMillis();
			if (glRender.mSpriteStrings.isOdoRunning) {
				// Distance grows by speed in m/s times the interval: 10 m/s over 1.5 s adds 15 m.
				// Trip time grows by the same interval.
				glRender.mSpriteStrings.odometer_metric += location.getSpeed()*odom_interval;
				// а тут мы добавим время
				glRender.mSpriteStrings.trip_time += odom_interval;
			}
			// ==============
			// Сначала данные основные
			// ==============
			nav.lat = location.getLatitude();
			nav.lon = location.getLongitude();
			nav.time		= location.getTime();
			
			// -------------------------
			// Переводим в метрическую или американскую систему единиц
			// -------------------------
			if (conf.metric==1) {
				// Metric: m/s times 3.6 gives km/h, e.g. 10 m/s shows 36. The odometer is shown in
				// km. Average speed is stored metres over trip seconds, times 3.6, and the
				// zero-time check avoids dividing by zero.
				nav.speed	= location.getSpeed()*3.6F;
				nav.alt		= location.getAltitude();
				nav.hdop		= location.getAccuracy();
				// переводим метры в километры
				glRender.mSpriteStrings.odometer = glRender.mSpriteStrings.odometer_metric/1000.0;
				glRender.mSpriteStrings.aver_spd = glRender.mSpriteStrings.trip_time == 0 ? 0 : (float)(glRender.mSpriteStrings.odometer_metric/glRender.mSpriteStrings.trip_time*3.6F);
				glRender.speed_gps = (float)nav.speed;
			} else {
				// Imperial: m/s to mph, metres to feet, and stored metres to miles at 1609.344 m
				// each. speed_gps gets an extra scale factor here that the metric branch does not
				// apply.
				nav.speed	= location.getSpeed()*2.236936F;
				nav.alt		= location.getAltitude()*3.2808461F;
				nav.hdop		= location.getAccuracy()*3.2808461F;
				glRender.mSpriteStrings.odometer = glRender.mSpriteStrings.odometer_metric/1609.344F;
				glRender.mSpriteStrings.aver_spd = glRender.mSpriteStrings.trip_time == 0 ? 0 : (float)(glRender.mSpriteStrings.odometer_metric/glRender.mSpriteStrings.trip_time*2.236936F);
				glRender.speed_gps = (float)nav.speed*1.333334F;
			}
			
			// Передаём данные в рендерер
			glRender.mSpriteStrings.lat  = nav.lat;
			glRender.mSpriteStrings.lon  = nav.lon;
			glRender.mSpriteStrings.alt  = nav.alt;
			glRender.mSpriteStrings.hdop = nav.hdop;
			glRender.mSpriteStrings.time = nav.time;
			glRender.mSpriteStrings.speed = nav.speed;
			
			// %tT prints the fix time in milliseconds as hours:minutes:seconds in the default time
			// zone.
			glRender.mSpriteStrings.time_str = String.format("%tT", nav.time);
			// Bearing is taken from the GPS fix, not from the orientation sensor.
			glRender.mSpriteStrings.heading	= location.getBearing();
			glRender.dataUpdate();
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static Speedometer getInstance() {
		return instance;
	}

	   private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
	           
	           public void onGpsStatusChanged(int event) {
	       
			Speedometer.this.locationManager.getGpsStatus(null);
	           }

	   };
	   
	   private final SensorEventListener oriListener = new SensorEventListener() {
		   
		   public void onAccuracyChanged(Sensor sensor, int accuracy) {
		   }
		   public void onSensorChanged(SensorEvent event) {
		   }

	   };
	
    InfoNet infonet;
	ADS ads;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// InfoNet handles the key first. The search key steps speed_gps by 20 and wraps to 0 once
		// it reaches 220 (200, 220, 0). The new value goes to ads.checkHack, and a true result
		// sets conf.isAdsHacked to 1. The key is then still passed to the default handling.
		if (infonet.processOnKeyDown(keyCode, event))
			return true;
		if (keyCode==KeyEvent.KEYCODE_SEARCH) {
			if (glRender.speed_gps>=220)
				glRender.speed_gps = 0;
			else
				glRender.speed_gps += 20;
			if (ads.checkHack((int)glRender.speed_gps)) {
				Toast.makeText(this, "ADS Off forever! Please restart!", Toast.LENGTH_LONG).show();
				this.conf.isAdsHacked= 1;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	///////////////////////////
	/////////////////////////////////////
	// =============================== //
	// InfoNet Interface functions	   //
	// =============================== //
	/////////////////////////////////////

	@Override
	public void onOpenInfonet() {
		// Redraws only on request while the info web view is open; onCloseInfonet restores
		// continuous drawing.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		Logv("InfoNet", "onOpenInfonet");
	}

	@Override
	public void onCloseInfonet() {
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		Logv("InfoNet", "onCloseInfonet");
	}

	@Override
	public void setAdsParams(String[] values) {
		// Indexes 7 to 9 must exist and hold integers; otherwise an array index or
		// NumberFormatException is thrown before ads is touched.
		int state = Integer.parseInt(values[7]); 
		int mf    = Integer.parseInt(values[8]);
		int mc    = Integer.parseInt(values[9]);
		this.ads.setAdsParams(state,mf,mc);
	}

	@Override
	public void getAdsCounters(int[] mass) {
		this.ads.getAdsCounters(mass);		
	}
	
	@Override
	public void flushAdsCounters() {
		this.ads.flushCounters();		
	}

	@Override
	public void showFirstStartDialog() {
		String msg =
					getString(R.string.fstart_intro)+
					getString(R.string.fstart_ads)+
					getString(R.string.fstart_hacks)+
					getString(R.string.fstart_outro); 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.fstart_capt));
		// The dialog cannot be cancelled with back, so only the Ok button closes it.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
	         }
		});
		AlertDialog toastDlg = builder.create();
		toastDlg.show();
		
	}
}
