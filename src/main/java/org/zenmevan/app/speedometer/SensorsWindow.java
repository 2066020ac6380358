/*
 * Shows live readings from the accelerometer, gyroscope, magnetic field and orientation sensors on
 * a portrait-locked screen. onCreate binds the text views and looks up the default sensor of each
 * type. onResume registers one listener per sensor at the fastest delay, and onPause unregisters
 * all four. Each listener writes its three values with three decimals and keeps its own counter
 * and timestamps, which it turns into an events-per-second figure.
 */
package org.zenmevan.app.speedometer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

public class SensorsWindow extends Activity {
	  private TextView accX, accY, accZ, accFPS, magX, magY, magZ, magFPS;
	  private TextView gyroX, gyroY, gyroZ, gyroFPS,ori_az,ori_p,ori_r,oriFPS;
	  private Sensor sensor_acc, sensor_gyro, sensor_mag, sensor_ori;
	  private SensorManager sensorManager;
	  /**
	   * Per-sensor event counts since the last rate display; each is reset to 0 when its rate is
	   * shown.
	   */
	  private int acc_fps, mag_fps, gyro_fps, ori_fps;
	  /**
	   * The _ts fields hold the uptime of the last rate display and the _te fields the uptime of
	   * the latest event; _ts starts at 0, so the first event of each sensor normally shows a rate
	   * of 1.
	   */
	  private long acc_ts,acc_te,gyro_ts,gyro_te,mag_ts,mag_te,ori_ts,ori_te;

	  
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.sensors);
		  // Requesting portrait here and again in onConfigurationChanged keeps the layout in one
		  // orientation.
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	      accX = (TextView) this.findViewById(R.id.accX);
	      accY = (TextView) this.findViewById(R.id.accY);
	      accZ = (TextView) this.findViewById(R.id.accZ);
	      accFPS = (TextView) this.findViewById(R.id.accFPS);
	      
	      gyroX = (TextView) this.findViewById(R.id.gyroX);
	      gyroY = (TextView) this.findViewById(R.id.gyroY);
	      gyroZ = (TextView) this.findViewById(R.id.gyroZ);
	      gyroFPS = (TextView) this.findViewById(R.id.gyroFPS);

	      magX = (TextView) this.findViewById(R.id.magX);
	      magY = (TextView) this.findViewById(R.id.magY);
	      magZ = (TextView) this.findViewById(R.id.magZ);
	      magFPS = (TextView) this.findViewById(R.id.magFPS);
	      
	      ori_az = (TextView) this.findViewById(R.id.ori_az);
	      ori_p = (TextView) this.findViewById(R.id.ori_p);
	      ori_r = (TextView) this.findViewById(R.id.ori_r);
	      oriFPS = (TextView) this.findViewById(R.id.oriFPS);
	 
	      sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	      sensor_acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	      sensor_gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	      sensor_mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	      // For this type, values 0 to 2 hold azimuth, pitch and roll in degrees.
	      sensor_ori = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	 
	      // a missing sensor is null, so its name is skipped
	      try{	    
	    	  // A null sensor throws on this first call, so neither the vendor log nor the name
	    	  // label runs; the empty catch swallows that and any other exception.
	    	  Log.v("CompassGL",sensor_acc.getName());
	    	  Log.v("CompassGL",sensor_acc.getVendor());
	    	  ((TextView) findViewById(R.id.accel_name)).setText(sensor_acc.getName());
	      }catch(Exception e){}
	      
	      try{
	    	  Log.v("CompassGL",sensor_gyro.getName());
	    	  Log.v("CompassGL",sensor_gyro.getVendor());
	    	  ((TextView) findViewById(R.id.gyro_name)).setText(sensor_gyro.getName());
	      }catch(Exception e){}
	      
	      try{
	    	  Log.v("CompassGL",sensor_mag.getName());
	    	  Log.v("CompassGL",sensor_mag.getVendor());
	    	  ((TextView) findViewById(R.id.mag_name)).setText(sensor_mag.getName());
	    	  }catch(Exception e){}
	      
	      try{
	    	  Log.v("CompassGL",sensor_ori.getName());
	    	  Log.v("CompassGL",sensor_ori.getVendor());
	    	  ((TextView) findViewById(R.id.ori_name)).setText(sensor_ori.getName());
	      }catch(Exception e){}
	 	}
	   
	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
	   
	   /**
	    * Registered without a Handler, so callbacks arrive on the main thread and may update
	    * TextViews directly.
	    */
	   private final SensorEventListener accListener = new SensorEventListener() {
	    @Override
	    public void onSensorChanged(SensorEvent sensorEvent) {
	      accX .setText( String.format("%.3f", sensorEvent.values[0]));
	      accY .setText( String.format("%.3f", sensorEvent.values[1]));
	      accZ .setText( String.format("%.3f", sensorEvent.values[2]));
	      acc_fps++;
			acc_te = SystemClock.uptimeMillis();
			// Events are counted until at least 1000 ms of uptime have passed since the last
			// display, and then the count is shown and reset; for example, 50 events in that span
			// show 50.
			if (acc_te - acc_ts >= 1000) {
				acc_ts = acc_te;
				accFPS.setText( String.format("%d", acc_fps));
				acc_fps = 0;
			}
	      }
	      // Accuracy changes are ignored; only new values matter here.
	      @Override
	      public void onAccuracyChanged(Sensor sensor, int accuracy) {
	      }
	   };
	   
	   /**
	    * Same pattern as accListener, for the gyroscope views and counters.
	    */
	   private final SensorEventListener gyroListener = new SensorEventListener() {
		    @Override
		    public void onSensorChanged(SensorEvent sensorEvent) {
		      gyroX .setText( String.format("%.3f", sensorEvent.values[0]));
		      gyroY .setText( String.format("%.3f", sensorEvent.values[1]));
		      gyroZ .setText( String.format("%.3f", sensorEvent.values[2]));
		      gyro_fps++;
				gyro_te = SystemClock.uptimeMillis();
				if (gyro_te - gyro_ts >= 1000) {
					gyro_ts = gyro_te;
					gyroFPS.setText( String.format("%d", gyro_fps));
					gyro_fps = 0;
				}
		      }
		      @Override
		      public void onAccuracyChanged(Sensor sensor, int accuracy) {
		      }
		   };
		   
		   private final SensorEventListener magListener = new SensorEventListener() {
			    @Override
			    public void onSensorChanged(SensorEvent sensorEvent) {
			      magX .setText( String.format("%.3f", sensorEvent.values[0]));
			      magY .setText( String.format("%.3f", sensorEvent.values[1]));
			      magZ .setText( String.format("%.3f", sensorEvent.values[2]));
			      mag_fps++;
					mag_te = SystemClock.uptimeMillis();
					if (mag_te - mag_ts >= 1000) {
						mag_ts = mag_te;
						magFPS.setText( String.format("%d", mag_fps));
						mag_fps = 0;
					}
			      }
			      @Override
			      public void onAccuracyChanged(Sensor sensor, int accuracy) {
			      }
			   };
		
	/**
	 * Same pattern again, for the orientation views and counters.
	 */
	private final SensorEventListener oriListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			ori_az.setText(String.format("%.3f", sensorEvent.values[0]));
			ori_p.setText(String.format("%.3f", sensorEvent.values[1]));
			ori_r.setText(String.format("%.3f", sensorEvent.values[2]));
			ori_fps++;
			ori_te = SystemClock.uptimeMillis();
			if (ori_te - ori_ts >= 1000) {
				ori_ts = ori_te;
				oriFPS.setText(String.format("%d", ori_fps));
				ori_fps = 0;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
		   
	   @Override
	   protected void onResume() {
	      super.onResume();
	      // SENSOR_DELAY_FASTEST asks for events as often as the hardware allows, which is what
	      // the rate readouts measure.
	      sensorManager.registerListener(accListener, 
	        sensor_acc, 
	        SensorManager.SENSOR_DELAY_FASTEST);
	      sensorManager.registerListener(gyroListener, 
		        sensor_gyro, 
		        SensorManager.SENSOR_DELAY_FASTEST);
	      sensorManager.registerListener(magListener, 
			        sensor_mag, 
			        SensorManager.SENSOR_DELAY_FASTEST);
	      sensorManager.registerListener(oriListener, 
				        sensor_ori, 
				        SensorManager.SENSOR_DELAY_FASTEST);
	   }
	 
	   @Override
	   protected void onPause() {
	      super.onPause();
	      // Unregistering each listener stops event delivery while the activity is paused; the
	      // counters keep their values until the next resume.
	      sensorManager.unregisterListener(accListener);
	      sensorManager.unregisterListener(gyroListener);
	      sensorManager.unregisterListener(magListener);
	      sensorManager.unregisterListener(oriListener);
	   }
	}
