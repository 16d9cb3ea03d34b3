/*
 * Shows a compass dial and a qibla needle that rotate with the device heading. Accelerometer and
 * magnetometer readings pass through a low-pass filter into gravity and geomagnetic, and
 * getRotationMatrix and getOrientation turn them into an azimuth. updateHeading animates both
 * images from the last rotation to the new one. Listeners are registered in onResume only when
 * both sensors exist, and are removed in onPause. The place name and qibla bearing come from
 * shared preferences under the keys "uplace" and "capms".
 */
package net.jalrodex.qiblasalat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class compass extends Activity implements SensorEventListener {
    Sensor accelerometer;
    Sensor magnetometer;
    private ImageView compassImage;
    private ImageView qiblaImage;
    String placeName;
    private float currentRotation = 0f;
    TextView headingText, qiblaText, placeText;
    SharedPreferences prefs;
    String headingLabel;
    float azimuth;
    private float qiblaDirection;
    private SensorManager sensorManager;
    String prefsName = "MyPrefs";
    /**
     * Filter weight on the previous value: each new reading contributes 3%, which smooths jitter
     * at the cost of lag.
     */
    final float filterAlpha = 0.97f;
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init sensor service
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        setContentView(R.layout.compass);
        compassImage = findViewById(R.id.imageViewCompass);
        qiblaImage = findViewById(R.id.imageViewQibla);

        headingText = findViewById(R.id.tvHeading);
        qiblaText = findViewById(R.id.qibla);
        placeText = findViewById(R.id.place);

        placeName = prefs.getString("uplace", "");
        // With no stored bearing, the qibla direction defaults to 0.
        qiblaDirection = prefs.getFloat("capms", 0);

        placeText.setText(placeName);
        qiblaText.setText(getString(R.string.qiblah_maps) + " " + (Math.round(qiblaDirection)));

    }


    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without either sensor nothing is registered, so the heading is never updated.
        if (magnetometer != null && accelerometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
      
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Starting from 0, a steady reading of 9.8 moves the filtered value to 0.294
                    // after one event, so the output ramps up over many events.
                    gravity[0] = filterAlpha * gravity[0] + (1 - filterAlpha) * sensorEvent.values[0];
                    gravity[1] = filterAlpha * gravity[1] + (1 - filterAlpha) * sensorEvent.values[1];
                    gravity[2] = filterAlpha * gravity[2] + (1 - filterAlpha) * sensorEvent.values[2];
                }

                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    geomagnetic[0] = filterAlpha * geomagnetic[0] + (1 - filterAlpha) * sensorEvent.values[0];
                    geomagnetic[1] = filterAlpha * geomagnetic[1] + (1 - filterAlpha) * sensorEvent.values[1];
                    geomagnetic[2] = filterAlpha * geomagnetic[2] + (1 - filterAlpha) * sensorEvent.values[2];
                }

                // The arrays start at zero and fill in gradually; when getRotationMatrix returns
                // false (for example while the vectors are still unusable), this event causes no
                // update.
                if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    // getOrientation gives radians in -π..π; -π/2 becomes -90°, and adding 360
                    // then taking % 360 gives 270, so azimuth stays within 0 to 360.
                    azimuth = (float) (Math.toDegrees(orientation[0]) + 360) % 360;
                    updateHeading(azimuth);
                }
            }

    public void updateHeading(float az) {
        // Hapus desimal dan ubah az menjadi integer
        String azInt = String.valueOf(Math.round(az));

        // Both values are compared after rounding to whole degrees: a bearing of 295.4 matches a
        // heading of 294.6, since both round to 295.
        if (Math.round(qiblaDirection) == Math.round(az)) {
            headingText.setTextColor(Color.parseColor("#4F9C2C"));
        } else {
            headingText.setTextColor(Color.parseColor("#FF0000"));
        }

        headingLabel = getString(R.string.cap) + " " + (azInt) + "°";
        headingText.setText(headingLabel);

        float currentDegrees = currentRotation;

        // The dial turns from the previous rotation to -az, so north on the image stays pointing
        // north as the device turns.
        Animation animationCompass = new RotateAnimation(currentDegrees, -az, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        animationCompass.setDuration(500);
        animationCompass.setFillAfter(true);

        // Animate the qibla needle
        float qiblaDegrees = qiblaDirection + currentDegrees;
        // The needle ends at qiblaDirection - az, which is the qibla bearing relative to the
        // screen. With a bearing of 295, a previous heading of 10 (currentRotation -10) and a new
        // heading of 20, it animates from 285 to 275.
        Animation animationQibla = new RotateAnimation(
                qiblaDegrees, qiblaDirection - az, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        animationQibla.setDuration(500);
        animationQibla.setFillAfter(true);

        compassImage.startAnimation(animationCompass);
        qiblaImage.startAnimation(animationQibla);

        // Stored as the starting angle for the next event's animations.
        currentRotation = -az;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
