/*
 * Counts proximity-sensor events in a full-screen activity, shows the running total and offers a
 * button to reset it. Each reading nearer than the sensor's maximum range adds 0.5 to count, so
 * two near readings show 1.0. The listener is registered in onResume and removed in onPause, and
 * the screen is kept on while a sensor exists; devices without one get a toast and no counting.
 */
package net.jalrodex.qiblasalat;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ProxySensor extends AppCompatActivity {

    Sensor proximitySensor;
    SensorManager sensorManager;

    TextView countView;

    SensorEventListener sensorListener;
    //For keeping track of number of proximity sensor events
    double count;
    /**
     * Latest count as String.valueOf prints a double, e.g. "1.5".
     */
    String lastReading;
    String prefsName = "MyPrefs";
    Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sensor);

        resetButton = findViewById(R.id.resetButton);
        countView = findViewById(R.id.countSensor);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (proximitySensor != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Keep the screen on while the sensor is being used
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else
            Toast.makeText(this, "No proximity sensor found in device.", Toast.LENGTH_SHORT).show();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the counter and its text are reset; lastReading keeps the previous value
                // until the next near reading.
                count = 0.0;
                countView.setText("0");
            }
        });

        sensorListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // A reading at or beyond the maximum range counts as far and adds nothing.
                if (event.values[0] < proximitySensor.getMaximumRange()) {
                    count += 0.5;
                    lastReading = String.valueOf(count);
                    countView.setText(lastReading);
                }

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated after every pause, and only when the device has a proximity
        // sensor.
        if (proximitySensor != null)
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

}
