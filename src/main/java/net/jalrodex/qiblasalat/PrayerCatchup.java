/*
 * Collects a count of missed prayers, a period unit and a set of prayer checkboxes, then stores
 * per-prayer counts before opening PrayerCatchupView. The text watcher keeps the submit button
 * enabled only while the count field has text. The spinner lists day, week, month and year labels
 * from string resources. submitSettings turns the count into a prayer total by the chosen unit and
 * saves one JSON entry per checkbox, with the total for checked prayers and 0 for the rest. It
 * also resets the checked counter and saves the period label.
 */
package net.jalrodex.qiblasalat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PrayerCatchup extends AppCompatActivity {
    private EditText numberInput;
    String prefsName = "MyPrefs";
    private Spinner periodSpinner;
    /**
     * One flag per prayer checkbox, set by submitSettings in the grid's child order.
     */
    boolean[] checkedBoxes = {false, false, false, false, false};
    private Button submitButton;
    private String dayLabel, weekLabel, yearLabel, monthLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_settings);
        periodSpinner = findViewById(R.id.dropdownPeriod);
        numberInput = findViewById(R.id.numberOfPrayers);
        submitButton = findViewById(R.id.button);
        dayLabel = getResources().getString(R.string.day);
        weekLabel = getResources().getString(R.string.week);
        yearLabel = getResources().getString(R.string.year);
        monthLabel = getResources().getString(R.string.month);
        // Listener for the count field that turns the submit button on and off.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Enabled while a number is entered, disabled again once the field is emptied
                submitButton.setEnabled(s.length() > 0);
            }
        });
        // Options are added in the order day, week, month, year; submitSettings matches the
        // selected label against these same strings.
        periodSpinner = findViewById(R.id.dropdownPeriod);
        List<String> periodOptions = new ArrayList<>();
        periodOptions.add(dayLabel);
        periodOptions.add(weekLabel);
        periodOptions.add(monthLabel);
        periodOptions.add(yearLabel);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, periodOptions);
        periodSpinner.setAdapter(adapter);
    }
    public void submitSettings(View view) {
        Intent catchupIntent = new Intent(this, PrayerCatchupView.class);
        // The count is read as whole units of the chosen period.
        int numberOfPrayers = Integer.parseInt(String.valueOf(numberInput.getText()));
        GridLayout prayerCheckboxes = findViewById(R.id.checkboxes);
        // Get the selected period
        String selectedPeriod = periodSpinner.getSelectedItem().toString();

        // Week multiplies by 7, month by 31 and year by 366, and day leaves the count as is; for
        // example, 2 months gives 62.
        if (selectedPeriod.equals(weekLabel)) {
            numberOfPrayers = numberOfPrayers * 7;
        } else if (selectedPeriod.equals(monthLabel)) {
            numberOfPrayers = numberOfPrayers * 31;
        } else if (selectedPeriod.equals(yearLabel)) {
            numberOfPrayers = numberOfPrayers * 366;
        }
        // Store the number of prayers somewhere to use later
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray prayersArray = new JSONArray();
        // Every child of the grid is cast to CheckBox. Checked boxes store the total and unchecked
        // ones store 0, so 2 months with the first and third boxes checked gives [62,0,62,0,0].
        for (int i = 0; i < prayerCheckboxes.getChildCount(); i++) {
            CheckBox prayerCheckbox = (CheckBox) prayerCheckboxes.getChildAt(i);
            if (prayerCheckbox.isChecked()) {
                prayersArray.put(numberOfPrayers);
                checkedBoxes[i] = true;
            } else {
                prayersArray.put(0);
            }
        }
        // Convert the JSON array to a string and save it to shared preferences
        editor.putString("remaining", prayersArray.toString());
        // The checked counter under this key is reset to 0 each time new totals are saved.
        editor.putInt(getString(R.string.numberOfPrayersChecked), 0);
        // The period label is saved in the display language, as it appears in the spinner.
        editor.putString(getString(R.string.period), selectedPeriod);
        editor.apply();
        startActivity(catchupIntent);
    }
}
