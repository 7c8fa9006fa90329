/*
 * Captures one orientation azimuth each time ScanManager.isTime_sensor is raised, shifts it by 120
 * degrees per cfov_params step modulo 360, and clears the flag so only the first reading per
 * request is kept.
 */
package com.bravadex.ipanosdk;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.bravadex.ipanosdk.manager.ScanManager;

public class MySensorEventListener implements SensorEventListener {
	public float cfov;
	public int cfov_params = 0;
	public MySensorEventListener(){
		cfov = 0.0f;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if(ScanManager.isTime_sensor){//FOV数据保存
			switch(event.sensor.getType()) {
				case Sensor.TYPE_ORIENTATION:
					float x = event.values[0];
					// E.g. azimuth 300 with cfov_params 1 gives 420 % 360 = 60.
					cfov = (x+120*cfov_params)%360;
					ScanManager.isTime_sensor = false;
					break;
			}
		}

	}

	public void setCfovParams(int cps) {
		cfov_params = cps;
	}

	public float getCfov() {
		return cfov;
	}

}
