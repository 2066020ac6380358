/*
 * Keeps app settings and trip totals, loading them from the private file "conf" at construction
 * and saving them with writeNewConf. The file is a 512-byte native-order buffer: the format
 * version, seven ints, then two doubles. If the version differs from 8 or reading fails, the
 * defaults are kept and written back.
 */
package org.zenmevan.app.speedometer;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class VolStorage {
	
	Context mContext;
	
	int formatVer;
	int geocoder;
	int sensor_spd;
	int skin;
	int show_fps;
	int metric;
	int isAdsHacked;
	int isAdsEnabledByServer;
	
	double trip_time;
	double odometer_metric;
	
	
	public VolStorage(Context context){
		mContext = context;
		
		formatVer = 0;
		geocoder = 0;
		// Defaults remain in effect whenever no valid file of version 8 is read.
		sensor_spd = 1;
		skin = 0;
		show_fps = 0;
		metric = 1;
		isAdsHacked = 0;
		isAdsEnabledByServer = 1;
		
		trip_time = 0.0;
		odometer_metric = 0;
		
		readConf();
	}
	
	public void readConf(){
		try {
			final int readVer = 8;
			ByteBuffer ibb = ByteBuffer.allocate(512);
			ibb.order(ByteOrder.nativeOrder());
			
			FileInputStream fis  = mContext.openFileInput("conf");
			// A single read; a shorter file leaves the rest of the buffer zero.
			fis.read(ibb.array());
			fis.close();
			
			ibb.position(0);
			
			formatVer = ibb.getInt();
			
			if (readVer != formatVer){
			    formatVer = readVer;
				writeNewConf();
			} else {
				geocoder = ibb.getInt();
				sensor_spd = ibb.getInt();
				skin = ibb.getInt();
				show_fps = ibb.getInt();
				metric = ibb.getInt();
				isAdsHacked = ibb.getInt();
				isAdsEnabledByServer = ibb.getInt();
				
				
				trip_time = ibb.getDouble();
				odometer_metric = ibb.getDouble();
				
			}
		} catch (Exception ex){
			// Covers a missing file too, so the first run creates it.
			formatVer = 8;
			writeNewConf();
		}
	}
	
	public void writeNewConf(){
		ByteBuffer obb = ByteBuffer.allocate(512);
		obb.order(ByteOrder.nativeOrder());
		
		// Field order must match readConf exactly.
		obb.position(0);
		obb.putInt(formatVer);
		obb.putInt(geocoder);
		obb.putInt(sensor_spd);
		obb.putInt(skin);
		obb.putInt(show_fps);
		obb.putInt(metric);
		obb.putInt(isAdsHacked);
		obb.putInt(isAdsEnabledByServer);
		
		obb.putDouble(trip_time);
		obb.putDouble(odometer_metric);
		
		// Write failures are silently ignored.
		try {
			BufferedOutputStream fos = new BufferedOutputStream(mContext.openFileOutput("conf", Context.MODE_PRIVATE));
			fos.write(obb.array());
			fos.flush();
			fos.close();
		} catch (Exception ex){
		    
	    }
	}
	
	
	
}
