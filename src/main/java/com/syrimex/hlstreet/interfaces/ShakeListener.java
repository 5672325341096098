/*
 * Turns accelerometer readings into shake callbacks. The constructor calls start(), which
 * registers this object with the sensor service at game rate. onSensorChanged compares each
 * reading taken at least 70 ms after the last kept one with that previous reading, and calls the
 * registered OnShakeListener when the scaled change reaches the threshold. stop() unregisters and
 * clears isListening so a later start() registers again; start() and stop() are synchronized.
 */
package com.syrimex.hlstreet.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听: watches the accelerometer and calls OnShakeListener.onShake when the phone is
 * shaken. It starts listening when it is made; stop() and start() pause and resume it.
 */
public class ShakeListener implements SensorEventListener {

    /**
     * 速度阈值: change of the summed acceleration per 10 s (m/s² × 10000 / ms) that counts as a
     * shake.
     */
    private static final int SPEED_THRESHOLD = 3000;
    /**
     * 两次检测的时间间隔 (ms)
     */
    private static final int UPDATE_INTERVAL_TIME = 70;

    private Context mContext;
    private SensorManager sensorManager;
    private Sensor sensor;
    private OnShakeListener onShakeListener;
    /**
     * Holds registerListener's result, so start() tries again if registration failed or no
     * accelerometer was found.
     */
    private boolean isListening;

    /**
     * Previous kept reading and its time; lastUpdateTime 0 means nothing is kept yet, which
     * start() restores.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public ShakeListener(Context context) {
        mContext = context;
        start();
    }

    /**
     * 开始检测
     */
    public synchronized void start() {
        if (isListening) {
            return;
        }
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            lastUpdateTime = 0;
            isListening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止检测
     */
    public synchronized void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        isListening = false;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Readings closer than 70 ms to the last kept one are dropped without updating any state.
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first reading after start() only seeds lastX/Y/Z, since its deltas would be measured
        // against old or zero values.
        boolean first = lastUpdateTime == 0;
        lastUpdateTime = currentUpdateTime;
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (first) {
            return;
        }
        // Length of the change vector per millisecond times 10000: deltas (3,4,0) over 100 ms give
        // 5/100*10000 = 500, no shake; a length of 21 over 70 ms gives 3000, which fires onShake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 摇晃监听接口
     */
    public interface OnShakeListener {
        void onShake();
    }
}
