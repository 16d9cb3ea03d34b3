/*
 * Tracks how many missed prayers remain for each of five prayers, indexed 0 to 4, and charts past
 * progress. The five counts live in remainingCounts, which onCreate loads from the "remaining"
 * JSON array in shared preferences and shows in five EditText fields that the plus and minus
 * handlers edit. submitCatchup compares those fields with remainingCounts, writes today's five
 * PrayerRecord rows through the Room DAO, saves the fields back to preferences and offers an undo
 * that works on the records it kept in fields. onStart draws one chart line per prayer over the
 * past month, using each record's order as its x position.
 */
package net.jalrodex.qiblasalat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import app.prayer.PrayerDao;
import app.prayer.PrayerRecord;

import org.json.JSONArray;
import org.json.JSONException;

public class PrayerCatchupView extends AppCompatActivity {


    /**
     * One editor is reused for every write; both submitCatchup and its undo action store the
     * "remaining" key through it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String prefsName = "MyPrefs";

    AppDatabase database;
    PrayerDao dao;

    /**
     * These hold today's records from the latest submitCatchup, and the snackbar's undo reads
     * these fields when clicked, so a second submit before undo makes undo act on the newer
     * records.
     */
    PrayerRecord fajrRecord;
    PrayerRecord dhuhrRecord;
    PrayerRecord asrRecord;
    PrayerRecord maghribRecord;
    PrayerRecord ishaRecord;

    EditText fajrCountInput;
    EditText dhuhrCountInput;
    EditText asrCountInput;
    EditText maghribCountInput;
    EditText ishaCountInput;

    DateFormat dateFormat;

    /**
     * Outstanding count per prayer, from fajr at index 0 to isha at index 4, matching timeOfPrayer
     * in the records; it keeps the value as of the last load or submit, and submitCatchup compares
     * the fields against it.
     */
    int[] remainingCounts = new int[5];

    LineChart chart;

    Button catchUpButton;


    /**
     * A decrement is allowed only while the field's count for that prayer is above zero, so it
     * never goes below zero. An empty or non-numeric field makes parseInt throw
     * NumberFormatException.
     */
    public void reduceAmountPrayers(View view) {
        switch (view.getId()) {
            case R.id.reduceFajr:
                if (!(Integer.parseInt(fajrCountInput.getText().toString()) > 0))
                    break;
                fajrCountInput.setText(String.valueOf(Integer.parseInt(fajrCountInput.getText().toString()) - 1));
                break;
            case R.id.reduceDhohr:
                if (!(Integer.parseInt(dhuhrCountInput.getText().toString()) > 0))
                    break;
                dhuhrCountInput.setText(String.valueOf(Integer.parseInt(dhuhrCountInput.getText().toString()) - 1));
                break;
            case R.id.reduceAsr:
                if (!(Integer.parseInt(asrCountInput.getText().toString()) > 0))
                    break;
                asrCountInput.setText(String.valueOf(Integer.parseInt(asrCountInput.getText().toString()) - 1));
                break;
            case R.id.reduceMaghrib:
                if (!(Integer.parseInt(maghribCountInput.getText().toString()) > 0))
                    break;
                maghribCountInput.setText(String.valueOf(Integer.parseInt(maghribCountInput.getText().toString()) - 1));
                break;
            case R.id.reduceIcha:
                if (!(Integer.parseInt(ishaCountInput.getText().toString()) > 0))
                    break;
                ishaCountInput.setText(String.valueOf(Integer.parseInt(ishaCountInput.getText().toString()) - 1));
                break;
        }
    }

    /**
     * Increments the count field of the clicked add button, with no upper bound; an empty or
     * non-numeric field throws NumberFormatException, and a field at 2147483647 wraps to
     * -2147483648.
     */
    public void addAmountPrayers(View view) {
        switch (view.getId()) {
            case R.id.addFajr:
                fajrCountInput.setText(String.valueOf(Integer.parseInt(fajrCountInput.getText().toString()) + 1));
                break;
            case R.id.addDhohr:
                dhuhrCountInput.setText(String.valueOf(Integer.parseInt(dhuhrCountInput.getText().toString()) + 1));
                break;
            case R.id.addAsr:
                asrCountInput.setText(String.valueOf(Integer.parseInt(asrCountInput.getText().toString()) + 1));
                break;
            case R.id.addMaghrib:
                maghribCountInput.setText(String.valueOf(Integer.parseInt(maghribCountInput.getText().toString()) + 1));
                break;
            case R.id.addIcha:
                ishaCountInput.setText(String.valueOf(Integer.parseInt(ishaCountInput.getText().toString()) + 1));
                break;

        }
    }

    /**
     * Starts the PrayerCatchup activity without finishing this one, so back returns here.
     */
    public void goToSettings(View view) {
        Intent intent = new Intent(this, PrayerCatchup.class);
        startActivity(intent);

    }


    /**
     * For each prayer it loads today's record or builds a new one, notes how the field moved
     * relative to remainingCounts, then saves all five records, stores the fields as the new
     * remaining counts and shows a snackbar whose action reverts the change. A lowered field is
     * added to the record's count; a raised field leaves the record unchanged.
     */
    public void submitCatchup(View view) {

        LocalDate now = LocalDate.now();
        JSONArray array = new JSONArray();

        int fajrDiff = 0;
        int dhuhrDiff = 0;
        int asrDiff = 0;
        int maghribDiff = 0;
        int ishaDiff = 0;

        // Whichever order is set here, lastOrder or lastOrder + 1, is overwritten below before any
        // record is saved.
        fajrRecord = dao.findPrayer(now, 0);
        if (fajrRecord != null) {
            fajrRecord.order = dao.findLastOrder();
        } else {
            fajrRecord = new PrayerRecord();
            fajrRecord.order = dao.findLastOrder() + 1;
            fajrRecord.date = now;
            fajrRecord.timeOfPrayer = 0;
        }
        // Example: remaining 5 and field 3 give fajrDiff = 3 - 5 = -2, and count -= -2 raises the
        // record's count by 2, the number caught up. Remaining 3 and field 5 keep the count and
        // set fajrDiff to the old 3 so undo can restore it. Equal values leave fajrDiff at 0.
        if (remainingCounts[0] > Integer.parseInt(fajrCountInput.getText().toString())) {
            fajrDiff = Integer.parseInt(fajrCountInput.getText().toString()) - remainingCounts[0];
            fajrRecord.count -= fajrDiff;
        } else if (remainingCounts[0] < Integer.parseInt(fajrCountInput.getText().toString()))
            fajrDiff = remainingCounts[0];
        // The field value becomes the new baseline, so a later submit only counts changes made
        // after this one. If the old value was 0 and the field rose, fajrDiff stays 0 and undo
        // leaves this prayer as it is.
        remainingCounts[0] = Integer.parseInt(fajrCountInput.getText().toString());


        // Dhuhr, asr, maghrib and isha repeat the fajr steps with timeOfPrayer 1 to 4 and their
        // own slot in remainingCounts.
        dhuhrRecord = dao.findPrayer(now, 1);
        if (dhuhrRecord != null) {
            dhuhrRecord.order = dao.findLastOrder();
        } else {
            dhuhrRecord = new PrayerRecord();
            dhuhrRecord.order = dao.findLastOrder() + 1;
            dhuhrRecord.date = now;
            dhuhrRecord.timeOfPrayer = 1;
        }
        if (remainingCounts[1] > Integer.parseInt(dhuhrCountInput.getText().toString())) {
            dhuhrDiff = Integer.parseInt(dhuhrCountInput.getText().toString()) - remainingCounts[1];
            dhuhrRecord.count -= dhuhrDiff;
        } else if (remainingCounts[1] < Integer.parseInt(dhuhrCountInput.getText().toString()))
            dhuhrDiff = remainingCounts[1];
        remainingCounts[1] = Integer.parseInt(dhuhrCountInput.getText().toString());


        asrRecord = dao.findPrayer(now, 2);
        if (asrRecord != null) {
            asrRecord.order = dao.findLastOrder();
        } else {
            asrRecord = new PrayerRecord();
            asrRecord.order = dao.findLastOrder() + 1;
            asrRecord.date = now;
            asrRecord.timeOfPrayer = 2;
        }
        if (remainingCounts[2] > Integer.parseInt(asrCountInput.getText().toString())) {
            asrDiff = Integer.parseInt(asrCountInput.getText().toString()) - remainingCounts[2];
            asrRecord.count -= asrDiff;
        } else if (remainingCounts[2] < Integer.parseInt(asrCountInput.getText().toString()))
            asrDiff = remainingCounts[2];
        remainingCounts[2] = Integer.parseInt(asrCountInput.getText().toString());


        maghribRecord = dao.findPrayer(now, 3);
        if (maghribRecord != null) {
            maghribRecord.order = dao.findLastOrder();
        } else {
            maghribRecord = new PrayerRecord();
            maghribRecord.order = dao.findLastOrder() + 1;
            maghribRecord.date = now;
            maghribRecord.timeOfPrayer = 3;
        }
        if (remainingCounts[3] > Integer.parseInt(maghribCountInput.getText().toString())) {
            maghribDiff = Integer.parseInt(maghribCountInput.getText().toString()) - remainingCounts[3];
            maghribRecord.count -= maghribDiff;
        } else if (remainingCounts[3] < Integer.parseInt(maghribCountInput.getText().toString()))
            maghribDiff = remainingCounts[3];
        remainingCounts[3] = Integer.parseInt(maghribCountInput.getText().toString());


        ishaRecord = dao.findPrayer(now, 4);
        if (ishaRecord != null) {
            ishaRecord.order = dao.findLastOrder();
        } else {
            ishaRecord = new PrayerRecord();
            ishaRecord.order = dao.findLastOrder() + 1;
            ishaRecord.date = now;
            ishaRecord.timeOfPrayer = 4;
        }
        if (remainingCounts[4] > Integer.parseInt(ishaCountInput.getText().toString())) {
            ishaDiff = Integer.parseInt(ishaCountInput.getText().toString()) - remainingCounts[4];
            ishaRecord.count -= ishaDiff;
        } else if (remainingCounts[4] < Integer.parseInt(ishaCountInput.getText().toString()))
            ishaDiff = remainingCounts[4];
        remainingCounts[4] = Integer.parseInt(ishaCountInput.getText().toString());


        // Read once, before any insert, so all five rows get the same order value.
        int lastOrder = dao.findLastOrder();

        // No rows for today means all five records are inserted with the next order, lastOrder +
        // 1, giving today a new x position on the chart; otherwise they are updated in place with
        // the current highest order.
        if (dao.findPrayersByDate(now).isEmpty()) {

            fajrRecord.order = lastOrder + 1;
            dao.insert(fajrRecord);
            dhuhrRecord.order = fajrRecord.order;
            dao.insert(dhuhrRecord);
            asrRecord.order = fajrRecord.order;
            dao.insert(asrRecord);
            maghribRecord.order = fajrRecord.order;
            dao.insert(maghribRecord);
            ishaRecord.order = fajrRecord.order;
            dao.insert(ishaRecord);

        } else {

            fajrRecord.order = lastOrder;
            dao.update(fajrRecord);
            dhuhrRecord.order = lastOrder;
            dao.update(dhuhrRecord);
            asrRecord.order = lastOrder;
            dao.update(asrRecord);
            maghribRecord.order = lastOrder;
            dao.update(maghribRecord);
            ishaRecord.order = lastOrder;
            dao.update(ishaRecord);
        }

        // Stores the new counts in prayer order, the same five-element layout that onCreate reads
        // back.
        for (int amount : remainingCounts)
            array.put(amount);

        prefsEditor.putString("remaining", array.toString());
        prefsEditor.apply();

        // Effectively final copies let the undo listener read this submit's differences after the
        // method returns.
        int finalFajrDiff = fajrDiff;
        int finalDhuhrDiff = dhuhrDiff;
        int finalAsrDiff = asrDiff;
        int finalMaghribDiff = maghribDiff;
        int finalIshaDiff = ishaDiff;
        Snackbar.make(findViewById(R.id.baseLayout), getResources().getString(R.string.snackbar), Snackbar.LENGTH_LONG)
                .setBackgroundTint(getResources().getColor(R.color.colorPrimaryDark))
                .setAction(getResources().getString(R.string.snackbar_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONArray array = new JSONArray();

                        // A negative diff means the record's count was raised on submit; adding it
                        // back lowers the count and subtracting it from the slot restores the old
                        // remaining value, e.g. count 7 with diff -2 becomes 5 and remaining 3
                        // becomes 5. A positive diff is the old remaining value itself and is put
                        // back directly, with no database write.
                        if (finalFajrDiff < 0) {
                            fajrRecord.count += finalFajrDiff;
                            dao.update(fajrRecord);
                            remainingCounts[0] -= finalFajrDiff;
                            fajrCountInput.setText(String.valueOf(remainingCounts[0]));
                        } else if (finalFajrDiff > 0) {
                            remainingCounts[0] = finalFajrDiff;
                            fajrCountInput.setText(String.valueOf(finalFajrDiff));
                        }

                        if (finalDhuhrDiff < 0) {
                            dhuhrRecord.count += finalDhuhrDiff;
                            dao.update(dhuhrRecord);
                            remainingCounts[1] -= finalDhuhrDiff;
                            dhuhrCountInput.setText(String.valueOf(remainingCounts[1]));
                        } else if (finalDhuhrDiff > 0) {
                            remainingCounts[1] = finalDhuhrDiff;
                            dhuhrCountInput.setText(String.valueOf(finalDhuhrDiff));
                        }

                        if (finalAsrDiff < 0) {
                            asrRecord.count += finalAsrDiff;
                            dao.update(asrRecord);
                            remainingCounts[2] -= finalAsrDiff;
                            asrCountInput.setText(String.valueOf(remainingCounts[2]));
                        } else if (finalAsrDiff > 0) {
                            remainingCounts[2] = finalAsrDiff;
                            asrCountInput.setText(String.valueOf(finalAsrDiff));
                        }

                        if (finalMaghribDiff < 0) {
                            maghribRecord.count += finalMaghribDiff;
                            dao.update(maghribRecord);
                            remainingCounts[3] -= finalMaghribDiff;
                            maghribCountInput.setText(String.valueOf(remainingCounts[3]));
                        } else if (finalMaghribDiff > 0) {
                            remainingCounts[3] = finalMaghribDiff;
                            maghribCountInput.setText(String.valueOf(finalMaghribDiff));
                        }

                        if (finalIshaDiff < 0) {
                            ishaRecord.count += finalIshaDiff;
                            dao.update(ishaRecord);
                            remainingCounts[4] -= finalIshaDiff;
                            ishaCountInput.setText(String.valueOf(remainingCounts[4]));
                        } else if (finalIshaDiff > 0) {
                            remainingCounts[4] = finalIshaDiff;
                            ishaCountInput.setText(String.valueOf(finalIshaDiff));
                        }

                        // Saves the restored counts under the same key, so the next onCreate shows
                        // the reverted values.
                        for (int amount : remainingCounts)
                            array.put(amount);

                        prefsEditor.putString("remaining", array.toString());
                        prefsEditor.apply();

                        Snackbar.make(findViewById(R.id.baseLayout), getResources().getString(R.string.snackbar_reverted), Snackbar.LENGTH_SHORT)
                                .setBackgroundTint(getResources().getColor(R.color.colorPrimaryDark)).show();
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE); //For the shared preferences
        prefsEditor = prefs.edit();

        dateFormat = new SimpleDateFormat("dd/MM/yyyy", getResources().getConfiguration().locale);

        setContentView(R.layout.activity_catchup_calculation);

        // allowMainThreadQueries lets every DAO call in this activity, including the ones in
        // submitCatchup and the x-axis formatter, run synchronously on the UI thread; without it
        // Room throws on those calls.
        database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "prayers").allowMainThreadQueries().build();
        dao = database.prayerDao();

        catchUpButton = findViewById(R.id.catchUp);

        // Nothing stored yet reads as an empty array, and malformed stored JSON is caught; both
        // leave the unread slots at zero. More than five
        // stored entries would throw ArrayIndexOutOfBoundsException.
        try {
            JSONArray remaining = new JSONArray(prefs.getString("remaining", "[]"));
            for (int i = 0; i < remaining.length(); i++)
                remainingCounts[i] = remaining.getInt(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The fields are filled only after remainingCounts is loaded, so each starts at its stored
        // value or 0.
        fajrCountInput = findViewById(R.id.countFajr);
        fajrCountInput.setText(String.valueOf(remainingCounts[0]));

        dhuhrCountInput = findViewById(R.id.countDhohr);
        dhuhrCountInput.setText(String.valueOf(remainingCounts[1]));

        asrCountInput = findViewById(R.id.countAsr);
        asrCountInput.setText(String.valueOf(remainingCounts[2]));

        maghribCountInput = findViewById(R.id.countMaghrib);
        maghribCountInput.setText(String.valueOf(remainingCounts[3]));

        ishaCountInput = findViewById(R.id.countIcha);
        ishaCountInput.setText(String.valueOf(remainingCounts[4]));


    }

    @Override
    protected void onStart() {
        super.onStart();


        // The chart is rebuilt on every start, so it reflects rows written since the previous
        // start.
        LocalDate now = LocalDate.now();
        LocalDate minusOneMonth = now.minusMonths(1);

        // Each record becomes a point with x = order and y = count; e.g. a fajr record with order
        // 12 and count 3 plots at (12, 3).
        List<PrayerRecord> fajrRecords = dao.findPrayersInRange(0, minusOneMonth, now);
        List<Entry> fajrPrayers = new ArrayList<>();
        for (PrayerRecord p : fajrRecords)
            fajrPrayers.add(new Entry(p.order, p.count));

        List<PrayerRecord> dhuhrRecords = dao.findPrayersInRange(1, minusOneMonth, now);
        List<Entry> dhuhrPrayers = new ArrayList<>();
        for (PrayerRecord p : dhuhrRecords)
            dhuhrPrayers.add(new Entry(p.order, p.count));

        List<PrayerRecord> asrRecords = dao.findPrayersInRange(2, minusOneMonth, now);
        List<Entry> asrPrayers = new ArrayList<>();
        for (PrayerRecord p : asrRecords)
            asrPrayers.add(new Entry(p.order, p.count));

        List<PrayerRecord> maghribRecords = dao.findPrayersInRange(3, minusOneMonth, now);
        List<Entry> maghribPrayers = new ArrayList<>();
        for (PrayerRecord p : maghribRecords)
            maghribPrayers.add(new Entry(p.order, p.count));

        List<PrayerRecord> ishaRecords = dao.findPrayersInRange(4, minusOneMonth, now);
        List<Entry> ishaPrayers = new ArrayList<>();
        for (PrayerRecord p : ishaRecords)
            ishaPrayers.add(new Entry(p.order, p.count));

        chart = findViewById(R.id.chart);

        // FAJR SET

        LineDataSet fajrSet = new LineDataSet(fajrPrayers, getResources().getString(R.string.fajr));
        fajrSet.setColor(Color.rgb(102, 138, 190));
        fajrSet.setCircleColor(Color.rgb(102, 138, 190));

        // DHUHR SET

        LineDataSet dhuhrSet = new LineDataSet(dhuhrPrayers, getResources().getString(R.string.dhuhr));
        dhuhrSet.setColor(Color.rgb(241, 196, 15));
        dhuhrSet.setCircleColor(Color.rgb(241, 196, 15));

        // ASR SET

        LineDataSet asrSet = new LineDataSet(asrPrayers, getResources().getString(R.string.asr));
        asrSet.setColor(Color.rgb(253, 97, 89));
        asrSet.setCircleColor(Color.rgb(253, 97, 89));

        // MAGHRIB SET

        LineDataSet maghribSet = new LineDataSet(maghribPrayers, getResources().getString(R.string.maghrib));
        maghribSet.setColor(Color.rgb(128, 0, 0));
        maghribSet.setCircleColor(Color.rgb(128, 0, 0));

        // ISHA SET

        LineDataSet ishaSet = new LineDataSet(ishaPrayers, getResources().getString(R.string.isha));
        ishaSet.setColor(Color.rgb(57, 30, 58));
        ishaSet.setCircleColor(Color.rgb(57, 30, 58));

        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(fajrSet);
        lineDataSets.add(dhuhrSet);
        lineDataSets.add(asrSet);
        lineDataSets.add(maghribSet);
        lineDataSets.add(ishaSet);

        LineData data = new LineData(lineDataSets);
        data.setHighlightEnabled(false);
        // Point labels show counts without decimals: a y of 3.0 prints as "3".
        data.setValueFormatter(new ValueFormatter() {

            private final DecimalFormat format = new DecimalFormat("###");

            @Override
            public String getPointLabel(Entry entry) {
                return format.format(entry.getY());
            }
        });
        chart.setData(data);


        // X values are record orders, so each axis label looks up the date stored for that order
        // and prints it as day/month; an order with no stored date gets an empty label. Each label
        // costs one database query on the UI thread.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                LocalDate date = dao.findDateByOrder((int) value);
                return date == null ? "" : date.format(DateTimeFormatter.ofPattern("dd/MM"));
            }
        };
        XAxis xAxis = chart.getXAxis();
        // A granularity of 1 keeps axis steps whole, so no x label falls between two orders and
        // counts read as whole numbers.
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(formatter);

        chart.getAxisLeft().setGranularity(1);
        chart.getAxisRight().setGranularity(1);

        chart.getDescription().setEnabled(false);

        chart.setVisibleXRangeMaximum(6); // allow 6 values to be displayed at once on the x-axis, not more

        // Scrolls so the six-step window ends at the newest order; with lastOrder 20 the left edge
        // is at 14.
        chart.moveViewToX(dao.findLastOrder()-6);

        // don't forget to refresh the drawing
        chart.notifyDataSetChanged();
        chart.invalidate();

    }

    /**
     * Starts MainActivity as a new launch and finishes this activity, instead of only returning to
     * whatever was below it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
