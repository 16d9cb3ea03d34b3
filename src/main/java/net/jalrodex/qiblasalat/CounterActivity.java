/*
 * Keeps a tap counter that survives restarts: the value is read from the MyPrefs preferences under
 * counter_subha when the screen is created, raised by the count button, zeroed by the reset
 * button, and written back after every change.
 */
package net.jalrodex.qiblasalat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CounterActivity extends AppCompatActivity {

    Button resetButton, countButton;
    TextView countText;
    int count;
    String countString;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String prefsName = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);

        resetButton = findViewById(R.id.resetBut);
        countButton = findViewById(R.id.countBut);
        countText = findViewById(R.id.countView);

        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);
        // One editor is kept and reused for every write; apply() saves in the background without
        // blocking the click.
        prefsEditor = prefs.edit();
        // Defaults to 0 when nothing has been stored yet.
        count = prefs.getInt("counter_subha",0);
        countString = String.valueOf(count);
        countText.setText(countString);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 0;
                // count and the stored value are reset together, so the next tap shows 1.
                countText.setText("0");
                prefsEditor.putInt("counter_subha", 0);
                prefsEditor.apply();
            }
        });

        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                countString = String.valueOf(count);
                countText.setText(countString);
                prefsEditor.putInt("counter_subha",count);
                prefsEditor.apply();
            }
        });


    }
}
