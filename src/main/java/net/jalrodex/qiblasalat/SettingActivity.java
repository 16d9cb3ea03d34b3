/*
 * Presents the app's prayer-alarm and language settings: it restores them from the "MyPrefs"
 * shared preferences into checkboxes, radio buttons and text fields, and writes every change back.
 * loadAlarmSettings and loadLanguageSettings read the stored values, set each widget's state and
 * only then attach listeners; the listeners write single keys through the shared prefsEditor and,
 * for alarm options, call saveSettings. saveSettings parses the typed angle, time zone, date and
 * tune values, applies everything, then hands an intent to AlarmService.enqueue and sends a
 * broadcast to QiblaWidget. For each of the five prayers and for the "Before" row, the Adhan, Ring
 * and Silent boxes are kept mutually exclusive, while Viber and Repeat toggle on their own. The
 * toggle handlers raise the notification and exact-alarm permission prompts, and one permission
 * result can start downloads of two audio files into the public Downloads folder.
 */
package net.jalrodex.qiblasalat;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import xml.QiblaWidget;

public class SettingActivity extends AppCompatActivity {
    /**
     * Twilight angles read from "fajrAngleF" and "ishaAngleF" (defaults 18 and 13) and written
     * back by saveSettings after it parses the two angle fields.
     */
    private float fajrAngle;
    private float ishaAngle;
    /**
     * These text fields carry no listeners, so their text reaches the preferences only when
     * saveSettings runs.
     */
    private EditText fajrAngleField;
    private EditText ishaAngleField;
    private EditText timeZoneField;
    private EditText tuneFajrField;
    private EditText tuneQiyamField;
    private EditText tuneDhuhrField;
    private EditText tuneAsrField;
    private EditText tuneMaghribField;
    private EditText tuneIshaField;
    private EditText hijriDateField;
    /**
     * Read from "tuneQiyam" with default 20, and kept in step with tuneQiyamField by the load and
     * save methods.
     */
    private int tuneQiyam;
    /**
     * Time zone text stored under "tmz_t"; when that key is absent, loadAlarmSettings defaults it
     * to the device's current offset in hours.
     */
    String timeZoneText;

    /**
     * While this is true, saveSettings leaves "tmz_t" untouched, so text typed in the time zone
     * field is not stored.
     */
    boolean autoTimeZone;
    boolean angleAuto;
    boolean asrHanafi;
    boolean format12;
    /**
     * Name of the single private preferences file; every key this class reads or writes lives
     * there.
     */
    String prefsName = "MyPrefs";
    SharedPreferences prefs;
    /**
     * The initial value is replaced on each load by the "lang" preference, which falls back to the
     * lang_app string resource.
     */
    String language = "ar";
    String defaultLanguage;
    /**
     * Shared editor for all listeners. Each load method replaces it with a fresh editor on the
     * same file, and a put only takes effect once apply runs on it.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Text of the Hijri date field, stored under "hijirDateText" only while autoDate is false.
     */
    String hijriDateText;
    /**
     * When true, the date field shows the "nbm" value instead of hijriDateText, and saveSettings
     * does not store the field's text.
     */
    boolean autoDate;
    /**
     * Message flags for four languages are bound to checkboxes; messageTr is read but bound to no
     * box here. Each flag defaults to whether the app language matches it.
     */
    boolean messageAr;
    boolean messageEn;
    boolean messageFr;
    boolean messageEs;
    boolean messageTr;
    /**
     * Set from language by exact code match. At most one is true, and none is true when the stored
     * code is not one of the eight listed.
     */
    boolean isFrench;
    boolean isArabic;
    boolean isEnglish;
    boolean isSpanish;
    boolean isGerman;
    boolean isTurkish;
    boolean isRussian;
    boolean isFarsi;
    /**
     * Per-prayer Adhan flags. After any Adhan, Ring or Silent handler checks one option, the other
     * two flags of that prayer are false.
     */
    boolean fajrAdhan;
    boolean dhuhrAdhan;
    boolean asrAdhan;
    boolean ishaAdhan;
    boolean maghribAdhan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before any findViewById, and
        // setSupportActionBar must run before getSupportActionBar so that the toolbar supplies the
        // bar whose up button is enabled. onResume runs both load methods again right after this,
        // so on first open they run twice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Toolbar myToolbar = findViewById(R.id.settingtoolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadAlarmSettings();
        loadLanguageSettings();
        requestNotificationPermission();
    }
    @Override
    public void onBackPressed() {
        // Saves after the default back handling; onPause also saves when the screen leaves the
        // foreground.
        super.onBackPressed();
        saveSettings();
    }
    @Override
    public void onPause() {
        // Saving here is what persists typed values such as angles and tune numbers, because those
        // fields have no listeners of their own.
        super.onPause();  // Always call the superclass method first
        saveSettings();
    }

    @Override
    public void onResume() {
        // Reloads from preferences so the widgets show stored values after returning from another
        // screen, such as the exact alarm page started by requestExactAlarmPermissions. Listeners
        // attached by an earlier load are still in place while setChecked runs, so a box whose
        // stored value differs from its current state fires its handler.
        super.onResume();
        loadAlarmSettings();
        loadLanguageSettings();
    }

    // Callback function for result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 12; any other code gets just the superclass handling.
        if (requestCode == 12) {
            // Reads only the first result, so the request is expected to carry exactly one
            // permission; a cancelled request brings none.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the same public Downloads folder that downloadAdhanFile targets with
                // setDestinationInExternalPublicDir, so the existence check looks where a finished
                // download lands.
                final String downloadsPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS+"/";
                String adhanFajrFilePath = downloadsPath + "adhanfajr.mp3";
                String adhanFilePath = downloadsPath + "adhan.mp3";

                File plFajrFile = new File(adhanFajrFilePath);
                File plFile = new File(adhanFilePath);
                // Each file is fetched only if it is missing; when both files are present, nothing
                // is queued.
                if (!plFajrFile.exists()) {
                    downloadAdhanFile("adhanfajr.mp3");
                }
                if (!plFile.exists()) {
                    downloadAdhanFile("adhan.mp3");
                }
            }
        }
    }
    public void loadLanguageSettings() {
        // Reads the language, date and message preferences and sets the radio buttons and
        // checkboxes to match; prefs and prefsEditor are replaced here as well. The editor created
        // here is the one the language, date and message handlers then use.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // With no stored "lang", the choice depends on which localized value of the lang_app
        // resource is loaded.
        defaultLanguage = getString(R.string.lang_app);
        language = prefs.getString("lang", defaultLanguage);
        isFrench = language.equals("fr");
        isArabic = language.equals("ar");
        isEnglish = language.equals("en");
        isSpanish = language.equals("es");
        isGerman = language.equals("de");
        isTurkish = language.equals("tr");
        isRussian = language.equals("ru");
        isFarsi = language.equals("fa");
        // Views are looked up again on every call, so the listeners attached below always act on
        // the current layout's widgets.
        CheckBox autoDateBox = findViewById(R.id.autoDate);
        CheckBox arMessageBox = findViewById(R.id.ArMessage);
        CheckBox frMessageBox = findViewById(R.id.FrMessage);
        CheckBox enMessageBox = findViewById(R.id.EnMessage);
        CheckBox esMessageBox = findViewById(R.id.EsMessage);
        RadioButton ar = findViewById(R.id.lang_ar);
        RadioButton fr = findViewById(R.id.lang_fr);
        RadioButton en = findViewById(R.id.lang_en);
        RadioButton es = findViewById(R.id.lang_es);
        RadioButton de = findViewById(R.id.lang_de);
        RadioButton tr = findViewById(R.id.lang_tr);
        RadioButton ru = findViewById(R.id.lang_ru);
        RadioButton fa = findViewById(R.id.lang_fa);
        // The defaults tie message choices to the language. For example, with language "fr" and
        // nothing stored, MessageFr reads true and the other three read false.
        messageAr = prefs.getBoolean("MessageAr", isArabic);
        messageFr = prefs.getBoolean("MessageFr", isFrench);
        messageEn = prefs.getBoolean("MessageEn", isEnglish);
        messageEs = prefs.getBoolean("MessageEs", isSpanish);
        messageTr = prefs.getBoolean("MessageTr", isTurkish);
        // autoDate defaults to true, so a first run shows the "nbm" value in the date field.
        autoDate = prefs.getBoolean("autoDate", true);
        hijriDateText = prefs.getString("hijirDateText", "");
        hijriDateField = findViewById(R.id.higirDate);
        // This class never writes "nbm"; it only shows it while autoDate is on.
        String nbm = prefs.getString("nbm", "");
        hijriDateField.setText(autoDate?nbm:hijriDateText);

        // Restoring state before any listener is attached keeps these setChecked calls from
        // running handlers on the first load.
        ar.setChecked(isArabic);
        fr.setChecked(isFrench);
        en.setChecked(isEnglish);
        es.setChecked(isSpanish);
        de.setChecked(isGerman);
        tr.setChecked(isTurkish);
        ru.setChecked(isRussian);
        fa.setChecked(isFarsi);
        arMessageBox.setChecked(messageAr);
        frMessageBox.setChecked(messageFr);
        enMessageBox.setChecked(messageEn);
        esMessageBox.setChecked(messageEs);
        // Each language handler acts only when its button becomes checked; the false callback for
        // a button being deselected does nothing.
        ar.setOnCheckedChangeListener(this::onArabicSelected);
        fa.setOnCheckedChangeListener(this::onPersianSelected);
        es.setOnCheckedChangeListener(this::onSpanishSelected);
        de.setOnCheckedChangeListener(this::onGermanSelected);
        ru.setOnCheckedChangeListener(this::onRussianSelected);
        en.setOnCheckedChangeListener(this::onEnglishSelected);
        fr.setOnCheckedChangeListener(this::onFrenchSelected);
        tr.setOnCheckedChangeListener(this::onTurkishSelected);

        // The date box is also restored before its listener is attached, so loading does not
        // rewrite "autoDate".
        autoDateBox.setChecked(autoDate);
        autoDateBox.setOnCheckedChangeListener(this::onAutoDateToggled);

        // Enabling any of these message boxes raises the notification prompt; disabling one only
        // stores false.
        arMessageBox.setOnCheckedChangeListener(this::onMessageArToggled);
        frMessageBox.setOnCheckedChangeListener(this::onMessageFrToggled);
        enMessageBox.setOnCheckedChangeListener(this::onMessageEnToggled);
        esMessageBox.setOnCheckedChangeListener(this::onMessageEsToggled);
    }


    private void onFrenchSelected(CompoundButton compoundButton, boolean b) {
        // Applies the locale to this context's resources and stores "fr" under "lang". The other
        // language handlers below follow the same two steps with their own code.
        if (b) {
            setAppLocale("fr");
            prefsEditor.putString("lang", "fr").apply();
        }
    }


    private void onPersianSelected(CompoundButton compoundButton, boolean b) {
        if (b) {
            setAppLocale("fa");
            prefsEditor.putString("lang", "fa").apply();
        }
    }


    private void onTurkishSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("tr");
            prefsEditor.putString("lang", "tr").apply();
        }
    }
    private void onGermanSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("de");
            prefsEditor.putString("lang", "de").apply();
        }
    }
    private void onSpanishSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("es");
            prefsEditor.putString("lang", "es").apply();
        }
    }


    private void onRussianSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("ru");
            prefsEditor.putString("lang", "ru").apply();
        }
    }

    private void onArabicSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("ar");
            prefsEditor.putString("lang", "ar").apply();
        }
    }

    private void onEnglishSelected(CompoundButton compoundButton, boolean b) {
        if(b) {
            setAppLocale("en");
            prefsEditor.putString("lang", "en").apply();
        }
    }

    private void onAutoDateToggled(CompoundButton compoundButton, boolean b) {
        // Only the flag and the preference change. The date field keeps its current text until the
        // next loadLanguageSettings, and saveSettings reads the flag to decide whether to store
        // that text.
        autoDate = b;
        prefsEditor.putBoolean("autoDate", autoDate).apply();
    }

    private void onMessageArToggled(CompoundButton compoundButton, boolean b) {
        // Enabling asks for notification permission before storing true. The Fr, En and Es
        // handlers below do the same with their own keys.
        if(b){
            requestNotificationPermission();
            prefsEditor.putBoolean("MessageAr", true).apply();

        }
        else {

            // Disabling needs no permission, so only the key is cleared.
            prefsEditor.putBoolean("MessageAr", false).apply();
        }
    }

    private void onMessageFrToggled(CompoundButton compoundButton, boolean b) {
        if (b) {
            requestNotificationPermission();
            prefsEditor.putBoolean("MessageFr", true).apply();

        } else {

            prefsEditor.putBoolean("MessageFr", false).apply();
        }
    }
    private void onMessageEnToggled(CompoundButton compoundButton, boolean b) {
        if(b){
            requestNotificationPermission();
            prefsEditor.putBoolean("MessageEn", true).apply();

        }
        else {

            prefsEditor.putBoolean("MessageEn", false).apply();
        }
    }
    private void onMessageEsToggled(CompoundButton compoundButton, boolean b) {
        if(b){
            requestNotificationPermission();
            prefsEditor.putBoolean("MessageEs", true).apply();

        }
        else {

            prefsEditor.putBoolean("MessageEs", false).apply();
        }
    }
    public void requestNotificationPermission() {
        // Runs only on API 33 and later, where POST_NOTIFICATIONS is a runtime permission; on
        // older versions nothing happens.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111);

                // The toast appears right after the request is sent, whatever the user then
                // answers, and only when the permission was not yet granted.
                Toast.makeText(this, "Please grant Notification permission from App Settings", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setAppLocale(String localeCode) {
        // Builds a language-only locale, for example "tr" with no country, sets it as the process
        // default and pushes it into the base context's resources. The activity is not recreated
        // here, so only resources looked up afterwards use the new language. Angle text is
        // formatted with String.valueOf and parsed with Float.parseFloat, and neither depends on
        // the default locale, so "18.0" round-trips after switching to any of these languages.
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        //Update the config
        this.getBaseContext().getResources().updateConfiguration(config,
                this.getBaseContext().getResources().getDisplayMetrics());

    }

    private void onAutoTimeZoneToggled(CompoundButton compoundButton, boolean b) {
        // saveSettings checks this flag; while it is on, the typed time zone is not stored under
        // "tmz_t".
        autoTimeZone = b;
        prefsEditor.putBoolean("AutoTimeZone", autoTimeZone).apply();
    }
    private void onAngleAutoToggled(CompoundButton compoundButton, boolean b) {
        // Stores the flag under "AngleAuto". saveSettings still parses and saves both angle fields
        // whatever its value.
        angleAuto = b;
        prefsEditor.putBoolean("AngleAuto", angleAuto).apply();
    }


    private void onFormat12Toggled(CompoundButton compoundButton, boolean b) {
        // Writes only the "Format12" preference and does not call saveSettings. The change reaches
        // AlarmService with the next save, pause or alarm toggle.
        prefsEditor.putBoolean("Format12", b).apply();
    }

    private void onAsrHanafiToggled(CompoundButton compoundButton, boolean b) {
        // Same as the Format12 toggle: the asrHanafi field keeps its loaded value and only
        // "AsrHanafi" is written.
        prefsEditor.putBoolean("AsrHanafi", b).apply();
    }

    private void onFajrAdhanToggled(CheckBox fajrRingBox, CheckBox fajrSilentBox,  CompoundButton compoundButton, boolean b) {
        // Checking Adhan clears Fajr Ring and Silent in the fields, the boxes and the preferences.
        // Unchecking a sibling box that was checked fires that box's handler with false, which
        // writes its key and calls saveSettings; a box that is already unchecked fires nothing,
        // since CompoundButton only notifies on a change. For example, with Ring on, checking
        // Adhan runs onFajrRingToggled(false) from inside this handler, then this handler applies
        // and saves, so saveSettings runs twice.
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            fajrAdhan = true;
            fajrRing = false;
            fajrSilent = false;
            fajrRingBox.setChecked(false);
            fajrSilentBox.setChecked(false);
            prefsEditor.putBoolean("FajrAdhan", true);
            prefsEditor.putBoolean("FajrRing", false);
            prefsEditor.putBoolean("FajrSilent", false);
        }
        else {
            fajrAdhan = false;
            prefsEditor.putBoolean("FajrAdhan", false);
        }
        // One apply commits all the puts above together, along with any puts still pending on the
        // shared editor.
        prefsEditor.apply();
        // saveSettings re-parses the text fields, applies again and sends the intents to
        // AlarmService and QiblaWidget, so each toggle reaches them at once.
        saveSettings();
    }


    private void onMaghribAdhanToggled(CheckBox maghribRingBox, CheckBox maghribSilentBox, CompoundButton compoundButton, boolean b) {
        // Same exclusive pattern as Fajr, applied to the Maghrib fields, boxes and keys.
        if(b) {
            requestExactAlarmPermissions();
            requestNotificationPermission();
            maghribAdhan = true;
            maghribRing = false;
            maghribSilent = false;
            maghribRingBox.setChecked(false);
            maghribSilentBox.setChecked(false);
            prefsEditor.putBoolean("MaghribAdhan", true);
            prefsEditor.putBoolean("MaghribRing", false);
            prefsEditor.putBoolean("MaghribSilent", false);
        }
        else {
            maghribAdhan = false;
            prefsEditor.putBoolean("MaghribAdhan", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onMaghribRingToggled(CheckBox maghribAdhanBox, CheckBox maghribSilentBox, CompoundButton compoundButton, boolean isChecked) {
        // Checking Ring clears Maghrib Adhan and Silent; unchecking touches only "MaghribRing".
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            maghribRing = true;
            maghribAdhan = false;
            maghribSilent = false;
            maghribAdhanBox.setChecked(false);
            maghribSilentBox.setChecked(false);
            prefsEditor.putBoolean("MaghribRing", true);
            prefsEditor.putBoolean("MaghribAdhan", false);
            prefsEditor.putBoolean("MaghribSilent", false);
        }
        else {
            maghribRing = false;
            prefsEditor.putBoolean("MaghribRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onMaghribSilentToggled(CheckBox maghribAdhanBox, CheckBox maghribRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Checking Silent clears Maghrib Adhan and Ring. The sibling handlers fired by
        // setChecked(false) write the same false values again.
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            maghribSilent = true;
            maghribRing = false;
            maghribAdhan = false;
            maghribAdhanBox.setChecked(false);
            maghribRingBox.setChecked(false);
            prefsEditor.putBoolean("MaghribSilent", true);
            prefsEditor.putBoolean("MaghribRing", false);
            prefsEditor.putBoolean("MaghribAdhan", false);
        }
        else {
            maghribSilent = false;
            prefsEditor.putBoolean("MaghribSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onIshaAdhanToggled(CheckBox ishaRingBox, CheckBox ishaSilentBox, CompoundButton compoundButton, boolean b) {
        // Isha version of the exclusive Adhan rule: Ring and Silent are cleared in fields, boxes
        // and keys.
        if(b) {
            requestExactAlarmPermissions();
            requestNotificationPermission();
            ishaAdhan = true;
            ishaSilent = false;
            ishaRing = false;
            ishaRingBox.setChecked(false);
            ishaSilentBox.setChecked(false);
            prefsEditor.putBoolean("IshaAdhan", true);
            prefsEditor.putBoolean("IshaSilent", false);
            prefsEditor.putBoolean("IshaRing", false);
        }
        else {
            ishaAdhan = false;
            prefsEditor.putBoolean("IshaAdhan", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onIshaRingToggled(CheckBox ishaAdhanBox, CheckBox ishaSilentBox, CompoundButton compoundButton, boolean isChecked) {
        // The fields are set before the sibling boxes are unchecked. The siblings' handlers then
        // run with false and set those same fields to false again, so the outcome does not change.
        if(isChecked) {
            requestExactAlarmPermissions();
            ishaRing = true;
            ishaAdhan = false;
            ishaSilent = false;
            requestNotificationPermission();
            ishaAdhanBox.setChecked(false);
            ishaSilentBox.setChecked(false);
            prefsEditor.putBoolean("IshaRing", true);
            prefsEditor.putBoolean("IshaAdhan", false);
            prefsEditor.putBoolean("IshaSilent", false);
        }
        else {
            ishaRing = false;
            prefsEditor.putBoolean("IshaRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onIshaSilentToggled(CheckBox ishaAdhanBox, CheckBox ishaRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Same as the Isha Ring handler, with Silent as the option being set.
        if(isChecked) {
            requestExactAlarmPermissions();
            ishaSilent = true;
            ishaRing = false;
            ishaAdhan = false;
            requestNotificationPermission();
            ishaAdhanBox.setChecked(false);
            ishaRingBox.setChecked(false);
            prefsEditor.putBoolean("IshaSilent", true);
            prefsEditor.putBoolean("IshaRing", false);
            prefsEditor.putBoolean("IshaAdhan", false);
        }
        else {
            ishaSilent = false;
            prefsEditor.putBoolean("IshaSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    /**
     * Before group of Adhan, Silent and Ring. The two boxes passed in are unchecked; wiring passes
     * the Silent and Ring boxes.
     */
    private void onBeforeAdhanToggled(CheckBox beforeSilentBox,
                                      CheckBox beforeRingBox, CompoundButton compoundButton, boolean b) {
        // Checking Adhan stores "BeforeAdhan" true and "BeforeSilent" and "BeforeRing" false,
        // following the same exclusive rule as the prayer rows.
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            beforeAdhan = true;
            beforeSilent = false;
            beforeRing = false;
            beforeSilentBox.setChecked(false);
            beforeRingBox.setChecked(false);
            prefsEditor.putBoolean("BeforeAdhan", true);
            prefsEditor.putBoolean("BeforeSilent", false);
            prefsEditor.putBoolean("BeforeRing", false);
        }
        else {
            beforeAdhan = false;
            prefsEditor.putBoolean("BeforeAdhan", false);
        }
        prefsEditor.apply();
        saveSettings();
    }
    /**
     * Viber flags are independent of the Adhan, Ring and Silent group. Each is read in
     * loadAlarmSettings with default false and set by its own handler.
     */
    boolean fajrViber;
    boolean dhuhrViber;
    boolean asrViber;
    boolean maghribViber;
    boolean ishaViber;
    private void onFajrViberToggled(CompoundButton compoundButton, boolean b ) {
        // Stores the box state under "FajrViber", and only enabling asks for permissions.
        // Disabling still calls saveSettings, so the service intent is sent either way. The Dhuhr,
        // Asr, Maghrib, Isha and Before handlers below differ only in key and field.
        fajrViber = b;
        if(b){
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("FajrViber", fajrViber);
        prefsEditor.apply();
        saveSettings();
    }

    private void onDhuhrViberToggled(CompoundButton compoundButton, boolean b ) {
        dhuhrViber = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("DhuhrViber", dhuhrViber);
        prefsEditor.apply();
        saveSettings();
    }

    private void onAsrViberToggled(CompoundButton compoundButton, boolean b ) {
        asrViber = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("AsrViber", asrViber);
        prefsEditor.apply();
        saveSettings();
    }

    private void onMaghribViberToggled(CompoundButton compoundButton, boolean b ) {
        maghribViber = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("MaghribViber", maghribViber);
        prefsEditor.apply();
        saveSettings();
    }

    private void onIshaViberToggled(CompoundButton compoundButton, boolean b ) {
        ishaViber = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("IshaViber", ishaViber);
        prefsEditor.apply();
        saveSettings();
    }

    private void onBeforeViberToggled(CompoundButton compoundButton, boolean b ) {
        beforeViber = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("BeforeViber", beforeViber);
        prefsEditor.apply();
        saveSettings();
    }
    public void requestExactAlarmPermissions() {
        // On API 33 and later, checks three permissions in turn, each with its own request code:
        // 111, 112 and 113.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111);
                Toast.makeText(this, "Please grant Notification permission from App Settings", Toast.LENGTH_LONG).show();
            }

            // For a missing exact-alarm permission, the system exact alarm screen for this package
            // is also started. Leaving for that screen pauses the activity and so runs
            // saveSettings; returning runs the reload in onResume.
            if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.SCHEDULE_EXACT_ALARM) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.SCHEDULE_EXACT_ALARM}, 112);
                Toast.makeText(this, "Please grant use exact alarm permission from App Settings", Toast.LENGTH_LONG).show();
                // Open Exact Alarm Settings screen
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // The package URI makes the settings screen open on this app rather than on a list
                // of apps.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }

            // This check is independent of the one above, so each missing permission makes its own
            // request and starts the screen.
            if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.USE_EXACT_ALARM) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.USE_EXACT_ALARM}, 113);
                Toast.makeText(this, "Please grant use exact alarm permission from App Settings", Toast.LENGTH_LONG).show();
                // Open Exact Alarm Settings screen
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }
    /**
     * Repeat flags, also independent of the exclusive group; each is read with default false.
     */
    boolean fajrRepeat;
    boolean dhuhrRepeat;
    boolean asrRepeat;
    boolean maghribRepeat;
    boolean ishaRepeat;
    private void onFajrRepeatToggled(CompoundButton compoundButton, boolean b) {
        // Same shape as the Viber handlers, keyed "FajrRepeat"; the Dhuhr, Asr, Maghrib, Isha and
        // Before versions differ only in key and field.
        fajrRepeat = b;

        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("FajrRepeat", fajrRepeat);
        prefsEditor.apply();
        saveSettings();
    }

    private void onDhuhrRepeatToggled(CompoundButton compoundButton, boolean b) {
        dhuhrRepeat = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("DhuhrRepeat", dhuhrRepeat);
        prefsEditor.apply();
        saveSettings();
    }
    private void onAsrRepeatToggled(CompoundButton compoundButton, boolean b) {
        asrRepeat = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("AsrRepeat", asrRepeat);
        prefsEditor.apply();
        saveSettings();
    }
    private void onMaghribRepeatToggled(CompoundButton compoundButton, boolean b) {
        maghribRepeat = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("MaghribRepeat", maghribRepeat);
        prefsEditor.apply();
        saveSettings();
    }

    private void onIshaRepeatToggled(CompoundButton compoundButton, boolean b) {
        ishaRepeat = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("IshaRepeat", ishaRepeat);
        prefsEditor.apply();
        saveSettings();
    }
    /**
     * Read from "BeforeRepeat" with default false and set only by its handler.
     */
    boolean beforeRepeat;
    private void onBeforeRepeatToggled(CompoundButton compoundButton, boolean b) {
        beforeRepeat = b;
        if(b) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
        }
        prefsEditor.putBoolean("BeforeRepeat", beforeRepeat);
        prefsEditor.apply();
        saveSettings();
    }

    /**
     * Flags of the Before row. Adhan, Silent and Ring are exclusive, as in the prayer rows; Viber
     * is independent.
     */
    boolean beforeAdhan;
    boolean beforeSilent;
    boolean beforeRing;
    boolean beforeViber;
    private void onBeforeSilentToggled(CheckBox beforeAdhanBox, CheckBox beforeRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Checking Silent clears Before Adhan and Ring; unchecking writes only "BeforeSilent".
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            beforeSilent = true;
            beforeRing = false;
            beforeAdhan = false;
            beforeAdhanBox.setChecked(false);
            beforeRingBox.setChecked(false);
            prefsEditor.putBoolean("BeforeSilent", true);
            prefsEditor.putBoolean("BeforeRing", false);
            prefsEditor.putBoolean("BeforeAdhan", false);
        }
        else {
            beforeSilent = false;
            prefsEditor.putBoolean("BeforeSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    /**
     * Wiring passes the Before Adhan and Silent boxes as the two to uncheck.
     */
    private void onBeforeRingToggled(CheckBox beforeAdhanBox,
            CheckBox beforeSilentBox, CompoundButton compoundButton, boolean isChecked) {
        // Checking Ring stores "BeforeRing" true and clears the two other keys. Any sibling box
        // that was checked fires its handler, which saves once more.
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            beforeRing = true;
            beforeAdhan = false;
            beforeSilent = false;
            beforeAdhanBox.setChecked(false);
            beforeSilentBox.setChecked(false);
            prefsEditor.putBoolean("BeforeRing", true);
            prefsEditor.putBoolean("BeforeAdhan", false);
            prefsEditor.putBoolean("BeforeSilent", false);
        }
        else {
            beforeRing = false;
            prefsEditor.putBoolean("BeforeRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }
    /**
     * Silent flags per prayer. Each one is cleared whenever the Adhan or Ring handler of the same
     * prayer checks its own option.
     */
    boolean fajrSilent;
    boolean dhuhrSilent;
    boolean asrSilent;
    boolean maghribSilent;
    boolean ishaSilent;
    private void onFajrSilentToggled(CheckBox fajrAdhanBox, CheckBox fajrRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Fajr Silent: checking it clears Adhan and Ring for Fajr, and unchecking touches only
        // "FajrSilent".
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            fajrSilent = true;
            fajrRing = false;
            fajrAdhan = false;
            fajrAdhanBox.setChecked(false);
            fajrRingBox.setChecked(false);
            prefsEditor.putBoolean("FajrSilent", true);
            prefsEditor.putBoolean("FajrRing", false);
            prefsEditor.putBoolean("FajrAdhan", false);
        }
        else {
            fajrSilent = false;
            prefsEditor.putBoolean("FajrSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onFajrRingToggled(CheckBox fajrAdhanBox, CheckBox fajrSilentBox, CompoundButton compoundButton, boolean isChecked) {
        // Fajr Ring, the third member of the exclusive Fajr group.
        if(isChecked){
            requestNotificationPermission();
            requestExactAlarmPermissions();
            fajrRing = true;
            fajrAdhan = false;
            fajrSilent = false;
            fajrAdhanBox.setChecked(false);
            fajrSilentBox.setChecked(false);
            prefsEditor.putBoolean("FajrRing", true);
            prefsEditor.putBoolean("FajrAdhan", false);
            prefsEditor.putBoolean("FajrSilent", false);
        }
        else {
            fajrRing = false;
            prefsEditor.putBoolean("FajrRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }
    private void onDhuhrSilentToggled(CheckBox dhuhrAdhanBox, CheckBox dhuhrRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Dhuhr Silent follows the same exclusive pattern with the Dhuhr keys.
        if(isChecked) {
            requestExactAlarmPermissions();
            dhuhrSilent = true;
            dhuhrRing = false;
            dhuhrAdhan = false;
            requestNotificationPermission();
            dhuhrAdhanBox.setChecked(false);
            dhuhrRingBox.setChecked(false);
            prefsEditor.putBoolean("DhuhrSilent", true);
            prefsEditor.putBoolean("DhuhrRing", false);
            prefsEditor.putBoolean("DhuhrAdhan", false);
        }
        else {
            dhuhrSilent = false;
            prefsEditor.putBoolean("DhuhrSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onDhuhrRingToggled(CheckBox dhuhrAdhanBox,
                                    CheckBox dhuhrMuteBox, CompoundButton compoundButton, boolean isChecked) {
        // dhuhrMuteBox receives the Dhuhr Silent box from the wiring in loadAlarmSettings;
        // checking Ring clears that box and the Adhan box.
        if (isChecked) {
            requestExactAlarmPermissions();
            dhuhrRing = true;
            dhuhrAdhan = false;
            dhuhrSilent = false;
            requestNotificationPermission();
            dhuhrAdhanBox.setChecked(false);
            dhuhrMuteBox.setChecked(false);
            prefsEditor.putBoolean("DhuhrRing", true);
            prefsEditor.putBoolean("DhuhrAdhan", false);
            prefsEditor.putBoolean("DhuhrSilent", false);
        } else {
            dhuhrRing = false;
            prefsEditor.putBoolean("DhuhrRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }
    private void onAsrSilentToggled(CheckBox asrAdhanBox, CheckBox asrRingBox, CompoundButton compoundButton, boolean isChecked) {
        // Asr Silent follows the same exclusive pattern with the Asr keys.
        if(isChecked) {
            requestExactAlarmPermissions();
            asrSilent = true;
            asrRing = false;
            asrAdhan = false;
            requestNotificationPermission();
            asrAdhanBox.setChecked(false);
            asrRingBox.setChecked(false);
            prefsEditor.putBoolean("AsrSilent", true);
            prefsEditor.putBoolean("AsrRing", false);
            prefsEditor.putBoolean("AsrAdhan", false);
        }
        else {
            asrSilent = false;
            prefsEditor.putBoolean("AsrSilent", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onAsrRingToggled(CheckBox asrAdhanBox, CheckBox asrMuteBox, CompoundButton compoundButton, boolean isChecked) {
        // asrMuteBox receives the Asr Silent box from the wiring.
        if(isChecked) {
            requestExactAlarmPermissions();
            asrRing = true;
            asrAdhan = false;
            asrSilent = false;
            requestNotificationPermission();
            asrAdhanBox.setChecked(false);
            asrMuteBox.setChecked(false);
            prefsEditor.putBoolean("AsrRing", true);
            prefsEditor.putBoolean("AsrAdhan", false);
            prefsEditor.putBoolean("AsrSilent", false);
        }
        else {
            asrRing = false;
            prefsEditor.putBoolean("AsrRing", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onAsrAdhanToggled(CheckBox asRingBox, CheckBox asMuteBox, CompoundButton compoundButton, boolean isChecked) {
        // asRingBox and asMuteBox receive the Asr Ring and Silent boxes from the wiring.
        if(isChecked) {
            requestExactAlarmPermissions();
            requestNotificationPermission();
            asrAdhan = true;
            asrRing = false;
            asrSilent = false;
            asRingBox.setChecked(false);
            asMuteBox.setChecked(false);
            prefsEditor.putBoolean("AsrAdhan", true);
            prefsEditor.putBoolean("AsrRing", false);
            prefsEditor.putBoolean("AsrSilent", false);
        }
        else {
            asrAdhan = false;
            prefsEditor.putBoolean("AsrAdhan", false);
        }
        prefsEditor.apply();
        saveSettings();
    }

    private void onDhuhrAdhanToggled(CheckBox dhuhrRingBox, CheckBox dhuhrSilentBox, CompoundButton compoundButton, boolean isChecked) {
        // Dhuhr Adhan: checking it clears Dhuhr Ring and Silent.
        if(isChecked) {
            requestNotificationPermission();
            requestExactAlarmPermissions();
            dhuhrAdhan = true;
            dhuhrRing = false;
            dhuhrSilent = false;
            dhuhrRingBox.setChecked(false);
            dhuhrSilentBox.setChecked(false);
            prefsEditor.putBoolean("DhuhrAdhan", true);
            prefsEditor.putBoolean("DhuhrRing", false);
            prefsEditor.putBoolean("DhuhrSilent", false);
        }
        else {
            dhuhrAdhan = false;
            prefsEditor.putBoolean("DhuhrAdhan", false);
        }
        prefsEditor.apply();
        saveSettings();
    }
    public long downloadAdhanFile(String dLink) {
        //audioFile points to the file's location on archive.org
        Uri audioFile = Uri.parse("https://archive.org/download/dhikr_islam/"+dLink);
        DownloadManager downloadManager;
        // Queues a DownloadManager request for the named file from a fixed remote folder and
        // returns the id that enqueue assigns. The system service performs the transfer, so this
        // call returns without waiting for any data.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(audioFile);
        String fileCap = "";
        // Only the exact name "adhanfajr.mp3" gets the Fajr title; any other name gets the general
        // one.
        if (dLink.equals("adhanfajr.mp3")) {
            fileCap = "Adhan Fajr Download";
        } else {
            fileCap = "Adhan Download";
        }


        final String filename = Environment.getExternalStorageDirectory().getPath();
        final String legacy = Environment.DIRECTORY_DOWNLOADS;


        request.setTitle(fileCap);
        // The file keeps its remote name inside the public Downloads folder, which is where
        // onRequestPermissionsResult checks for it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dLink);
        return downloadManager.enqueue(request);
    }
    /**
     * Tune values read from "tuneFa" through "tuneIs", each defaulting to 5. They are shown in
     * their fields and written back by saveSettings.
     */
    private int tuneFa;
    private int tuneDh;
    private int tuneAs;
    private int tuneMa;
    private int tuneIs;

    public void loadAlarmSettings() {
        // Reads every alarm, angle, time zone and tune preference, puts the values into the
        // widgets, then attaches the listeners. Each Adhan, Ring and Silent listener is a lambda
        // that captures the other two boxes of its row, which is how a handler unchecks its
        // siblings. Because onCreate calls this before loadLanguageSettings, the editor created in
        // loadLanguageSettings is the one left in use.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        defaultLanguage = getString(R.string.lang_app);
        //provide default language on first run
        language = prefs.getString("lang", defaultLanguage);
        isArabic = language.equals("ar");
        isEnglish = language.equals("en");
        Calendar cal = Calendar.getInstance(TimeZone.getDefault()); // getInstance calendar
        autoTimeZone = prefs.getBoolean("AutoTimeZone", true);

        // Sum of the raw zone offset and the daylight offset, in milliseconds, for the current
        // moment.
        int zoneOffsetMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // offset in hours
        String zoneOffsetText = String.valueOf(zoneOffsetMillis / 3.6E06);
        // Example: at UTC+5:30 the sum is 19,800,000 ms, and dividing by 3,600,000 gives 5.5, so
        // the default is "5.5"; at UTC+1 with no daylight saving it is "1.0". The computed value
        // is used only while "tmz_t" has never been stored.
        timeZoneText = prefs.getString("tmz_t", zoneOffsetText);
        CheckBox autoTimeZoneBox = findViewById(R.id.autoTimeZone);
        CheckBox angleAutoBox = findViewById(R.id.autoAngle);
        CheckBox format12Box = findViewById(R.id.Box12);
        CheckBox asrHanafiBox = findViewById(R.id.AsHa);

        // Every alarm flag defaults to false, so a first run shows all alarm boxes unchecked.
        fajrAdhan = prefs.getBoolean("FajrAdhan", false);
        dhuhrAdhan = prefs.getBoolean("DhuhrAdhan", false);
        asrAdhan = prefs.getBoolean("AsrAdhan", false);
        maghribAdhan = prefs.getBoolean("MaghribAdhan", false);
        ishaAdhan = prefs.getBoolean("IshaAdhan", false);

        fajrViber = prefs.getBoolean("FajrViber", false);
        dhuhrViber = prefs.getBoolean("DhuhrViber", false);
        asrViber = prefs.getBoolean("AsrViber", false);
        maghribViber = prefs.getBoolean("MaghribViber", false);
        ishaViber = prefs.getBoolean("IshaViber", false);

        fajrSilent = prefs.getBoolean("FajrSilent", false);
        dhuhrSilent = prefs.getBoolean("DhuhrSilent", false);
        asrSilent = prefs.getBoolean("AsrSilent", false);
        maghribSilent = prefs.getBoolean("MaghribSilent", false);
        ishaSilent = prefs.getBoolean("IshaSilent", false);

        fajrRing = prefs.getBoolean("FajrRing", false);
        dhuhrRing = prefs.getBoolean("DhuhrRing", false);
        asrRing = prefs.getBoolean("AsrRing", false);
        maghribRing = prefs.getBoolean("MaghribRing", false);
        ishaRing = prefs.getBoolean("IshaRing", false);

        fajrRepeat = prefs.getBoolean("FajrRepeat", false);
        dhuhrRepeat = prefs.getBoolean("DhuhrRepeat", false);
        asrRepeat = prefs.getBoolean("AsrRepeat", false);
        maghribRepeat = prefs.getBoolean("MaghribRepeat", false);
        ishaRepeat = prefs.getBoolean("IshaRepeat", false);
        beforeAdhan = prefs.getBoolean("BeforeAdhan", false);
        beforeViber = prefs.getBoolean("BeforeViber", false);
        beforeRing = prefs.getBoolean("BeforeRing", false);
        beforeSilent = prefs.getBoolean("BeforeSilent", false);
        beforeRepeat = prefs.getBoolean("BeforeRepeat", false);

        // Box ids are paired by prayer, and each box is wired below to the handler for the same
        // prayer and option.
        CheckBox beforeAdhanBox = findViewById(R.id.BeAd);
        CheckBox beforeViberBox = findViewById(R.id.BeVib);
        CheckBox beforeRingBox = findViewById(R.id.BeRin);
        CheckBox beforeSilentBox = findViewById(R.id.BeSil);
        CheckBox beforeRepeatBox = findViewById(R.id.BeRep);

        CheckBox fajrAdhanBox = findViewById(R.id.FaBox);
        CheckBox dhuhrAdhanBox = findViewById(R.id.DhBox);
        CheckBox asrAdhanBox = findViewById(R.id.AsBox);
        CheckBox maghribAdhanBox = findViewById(R.id.MaBox);
        CheckBox ishaAdhanBox = findViewById(R.id.IsBox);

        CheckBox fajrViberBox = findViewById(R.id.FaVib);
        CheckBox dhuhrViberBox = findViewById(R.id.DhVib);
        CheckBox asrViberBox = findViewById(R.id.AsVib);
        CheckBox maghribViberBox = findViewById(R.id.MaVib);
        CheckBox ishaViberBox = findViewById(R.id.IsVib);

        CheckBox fajrSilentBox = findViewById(R.id.FaSil);
        CheckBox dhuhrSilentBox = findViewById(R.id.DhSil);
        CheckBox asrSilentBox = findViewById(R.id.AsSil);
        CheckBox maghribSilentBox = findViewById(R.id.MaSil);
        CheckBox ishaSilentBox = findViewById(R.id.IsSil);

        CheckBox fajrRingBox = findViewById(R.id.FaRin);
        CheckBox dhuhrRingBox = findViewById(R.id.DhRin);
        CheckBox asrRingBox = findViewById(R.id.AsRin);
        CheckBox maghribRingBox = findViewById(R.id.MaRin);
        CheckBox ishaRingBox = findViewById(R.id.IsRin);

        CheckBox fajrRepeatBox = findViewById(R.id.FaRep);
        CheckBox dhuhrRepeatBox = findViewById(R.id.DhRep);
        CheckBox asrRepeatBox = findViewById(R.id.AsRep);
        CheckBox maghribRepeatBox = findViewById(R.id.MaRep);
        CheckBox ishaRepeatBox = findViewById(R.id.IsRep);

        angleAuto = prefs.getBoolean("AngleAuto", true);
        // Read again with the same key and default, so it matches the earlier read.
        autoTimeZone = prefs.getBoolean("AutoTimeZone", true);
        fajrAngle = prefs.getFloat("fajrAngleF", 18);
        ishaAngle = prefs.getFloat("ishaAngleF", 13);

        asrHanafi = prefs.getBoolean("AsrHanafi", false);
        // The 12-hour format defaults on only when the language is English.
        format12 = prefs.getBoolean("Format12", isEnglish);



        fajrAngleField = findViewById(R.id.fajrAngle);
        ishaAngleField = findViewById(R.id.ishaAngle);
        timeZoneField = findViewById(R.id.editTimeZone);
        // String.valueOf on a float always shows a decimal part; for example, 18 becomes "18.0",
        // which saveSettings parses back to the same value.
        fajrAngleField.setText(String.valueOf(fajrAngle));
        ishaAngleField.setText(String.valueOf(ishaAngle));
        timeZoneField.setText(timeZoneText);

        // Selecting all on focus lets a tap replace the whole value instead of inserting into it.
        fajrAngleField.setSelectAllOnFocus(true);
        ishaAngleField.setSelectAllOnFocus(true);
        timeZoneField.setSelectAllOnFocus(true);

        autoTimeZoneBox.setChecked(autoTimeZone);
        angleAutoBox.setChecked(angleAuto);
        format12Box.setChecked(format12);
        asrHanafiBox.setChecked(asrHanafi);

        // These setChecked calls come before the listeners below, so on the first load no handler
        // runs and restoring state cannot raise permission prompts or saves.
        beforeAdhanBox.setChecked(beforeAdhan);
        beforeViberBox.setChecked(beforeViber);
        beforeSilentBox.setChecked(beforeSilent);
        beforeRingBox.setChecked(beforeRing);
        beforeRepeatBox.setChecked(beforeRepeat);

        fajrAdhanBox.setChecked(fajrAdhan);
        fajrViberBox.setChecked(fajrViber);
        fajrSilentBox.setChecked(fajrSilent);
        fajrRingBox.setChecked(fajrRing);
        fajrRepeatBox.setChecked(fajrRepeat);

        dhuhrAdhanBox.setChecked(dhuhrAdhan);
        dhuhrViberBox.setChecked(dhuhrViber);
        dhuhrSilentBox.setChecked(dhuhrSilent);
        dhuhrRingBox.setChecked(dhuhrRing);
        dhuhrRepeatBox.setChecked(dhuhrRepeat);

        asrAdhanBox.setChecked(asrAdhan);
        asrViberBox.setChecked(asrViber);
        asrSilentBox.setChecked(asrSilent);
        asrRingBox.setChecked(asrRing);
        asrRepeatBox.setChecked(asrRepeat);

        maghribAdhanBox.setChecked(maghribAdhan);
        maghribViberBox.setChecked(maghribViber);
        maghribSilentBox.setChecked(maghribSilent);
        maghribRingBox.setChecked(maghribRing);
        maghribRepeatBox.setChecked(maghribRepeat);

        ishaAdhanBox.setChecked(ishaAdhan);
        ishaViberBox.setChecked(ishaViber);
        ishaSilentBox.setChecked(ishaSilent);
        ishaRingBox.setChecked(ishaRing);
        ishaRepeatBox.setChecked(ishaRepeat);

        // These four settings toggles store a key without enforcing any exclusion between them.
        autoTimeZoneBox.setOnCheckedChangeListener(this::onAutoTimeZoneToggled);
        angleAutoBox.setOnCheckedChangeListener(this::onAngleAutoToggled);
        format12Box.setOnCheckedChangeListener(this::onFormat12Toggled);
        asrHanafiBox.setOnCheckedChangeListener(this::onAsrHanafiToggled);

        // Each lambda passes two boxes from this call's lookups, so the handler unchecks the
        // siblings in the current layout.
        fajrAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onFajrAdhanToggled(fajrRingBox, fajrSilentBox, compoundButton, b));
        fajrViberBox.setOnCheckedChangeListener(this::onFajrViberToggled);
        fajrRingBox.setOnCheckedChangeListener((compoundButton, b) -> onFajrRingToggled(fajrAdhanBox, fajrSilentBox, compoundButton, b));
        fajrSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onFajrSilentToggled(fajrAdhanBox, fajrRingBox, compoundButton, b));
        fajrRepeatBox.setOnCheckedChangeListener(this::onFajrRepeatToggled);

        beforeAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onBeforeAdhanToggled(beforeSilentBox, beforeRingBox, compoundButton, b));
        beforeViberBox.setOnCheckedChangeListener(this::onBeforeViberToggled);
        beforeRingBox.setOnCheckedChangeListener((compoundButton, b) -> onBeforeRingToggled(beforeAdhanBox, beforeSilentBox, compoundButton, b));
        beforeSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onBeforeSilentToggled(beforeAdhanBox, beforeRingBox, compoundButton, b));
        beforeRepeatBox.setOnCheckedChangeListener(this::onBeforeRepeatToggled);

        dhuhrAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onDhuhrAdhanToggled(dhuhrRingBox, dhuhrSilentBox, compoundButton, b));
        dhuhrViberBox.setOnCheckedChangeListener(this::onDhuhrViberToggled);
        dhuhrRingBox.setOnCheckedChangeListener((compoundButton, b) -> onDhuhrRingToggled(dhuhrAdhanBox, dhuhrSilentBox, compoundButton, b));
        dhuhrSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onDhuhrSilentToggled(dhuhrAdhanBox, dhuhrRingBox, compoundButton, b));
        dhuhrRepeatBox.setOnCheckedChangeListener(this::onDhuhrRepeatToggled);

        asrAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onAsrAdhanToggled(asrRingBox, asrSilentBox, compoundButton, b));
        asrViberBox.setOnCheckedChangeListener(this::onAsrViberToggled);
        asrRingBox.setOnCheckedChangeListener((compoundButton, b) -> onAsrRingToggled(asrAdhanBox, asrSilentBox, compoundButton, b));
        asrSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onAsrSilentToggled(asrAdhanBox, asrRingBox, compoundButton, b));
        asrRepeatBox.setOnCheckedChangeListener(this::onAsrRepeatToggled);

        maghribAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onMaghribAdhanToggled(maghribRingBox, maghribSilentBox, compoundButton, b));
        maghribViberBox.setOnCheckedChangeListener(this::onMaghribViberToggled);
        maghribRingBox.setOnCheckedChangeListener((compoundButton, b) -> onMaghribRingToggled(maghribAdhanBox, maghribSilentBox, compoundButton, b));
        maghribSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onMaghribSilentToggled(maghribAdhanBox, maghribRingBox, compoundButton, b));
        maghribRepeatBox.setOnCheckedChangeListener(this::onMaghribRepeatToggled);

        ishaAdhanBox.setOnCheckedChangeListener((compoundButton, b) -> onIshaAdhanToggled(ishaRingBox, ishaSilentBox, compoundButton, b));
        ishaViberBox.setOnCheckedChangeListener(this::onIshaViberToggled);
        ishaRingBox.setOnCheckedChangeListener((compoundButton, b) -> onIshaRingToggled(ishaAdhanBox, ishaSilentBox, compoundButton, b));
        ishaSilentBox.setOnCheckedChangeListener((compoundButton, b) -> onIshaSilentToggled(ishaAdhanBox, ishaRingBox, compoundButton, b));
        ishaRepeatBox.setOnCheckedChangeListener(this::onIshaRepeatToggled);

        // Each tune value defaults to 5 until saveSettings stores a parsed number.
        tuneFa = prefs.getInt("tuneFa", 5);
        tuneDh = prefs.getInt("tuneDh", 5);
        tuneAs = prefs.getInt("tuneAs", 5);
        tuneMa = prefs.getInt("tuneMa", 5);
        tuneIs = prefs.getInt("tuneIs", 5);

        tuneFajrField = findViewById(R.id.tuneFa);
        tuneDhuhrField = findViewById(R.id.tuneDh);
        tuneAsrField = findViewById(R.id.tuneAs);
        tuneMaghribField = findViewById(R.id.tuneMa);
        tuneIshaField = findViewById(R.id.tuneIs);

        tuneFajrField.setText(String.valueOf(tuneFa), TextView.BufferType.EDITABLE);
        tuneDhuhrField.setText(String.valueOf(tuneDh), TextView.BufferType.EDITABLE);
        tuneAsrField.setText(String.valueOf(tuneAs), TextView.BufferType.EDITABLE);
        tuneMaghribField.setText(String.valueOf(tuneMa), TextView.BufferType.EDITABLE);
        tuneIshaField.setText(String.valueOf(tuneIs), TextView.BufferType.EDITABLE);

        // The Qiyam value defaults to 20 and is the first value parsed in the second block of
        // saveSettings.
        tuneQiyam = prefs.getInt("tuneQiyam", 20);
        tuneQiyamField = findViewById(R.id.tuneQi);
        tuneQiyamField.setText(String.valueOf(tuneQiyam), TextView.BufferType.EDITABLE);
        tuneQiyamField.setSelectAllOnFocus(true);

        tuneFajrField.setSelectAllOnFocus(true);
        tuneDhuhrField.setSelectAllOnFocus(true);
        tuneAsrField.setSelectAllOnFocus(true);
        tuneMaghribField.setSelectAllOnFocus(true);
        tuneIshaField.setSelectAllOnFocus(true);
    }

    boolean fajrRing;
    boolean dhuhrRing;
    boolean asrRing;
    boolean maghribRing;
    boolean ishaRing;
    public void saveSettings() {
        // Fields are parsed in order, in two blocks: the angles, then the zone, date and tune
        // values. The first empty or non-numeric one throws and skips the rest of its block only;
        // the skipped values keep their earlier in-memory values.
        try {
            // Float.parseFloat does not follow the default locale, so a comma decimal such as
            // "18,5" throws. If the Fajr field parses and the Isha field fails, only fajrAngle
            // changes.
            fajrAngle = Float.parseFloat(String.valueOf(fajrAngleField.getText()));
            ishaAngle = Float.parseFloat(String.valueOf(ishaAngleField.getText()));
        } catch ( NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // Manual zone text is stored as typed, without a numeric check, so any string reaches
            // "tmz_t".
            if (!autoTimeZone) {
                timeZoneText = String.valueOf(timeZoneField.getText());
                prefsEditor.putString("tmz_t", timeZoneText);
            }
            // The date text is likewise stored without validation whenever automatic date is off.
            if(!autoDate) {
                hijriDateText = String.valueOf(hijriDateField.getText());
                prefsEditor.putString("hijirDateText", hijriDateText);
                Log.d("hijirDateText: ", hijriDateText);
            }

            // Example: with Qiyam "25" and an empty Fajr field, Qiyam becomes 25 and the parse of
            // "" throws, so tuneFa through tuneIs are written back with the values they held
            // before.
            tuneQiyam = Integer.parseInt(String.valueOf(tuneQiyamField.getText()));
            tuneFa = Integer.parseInt(String.valueOf(tuneFajrField.getText()));
            tuneDh = Integer.parseInt(String.valueOf(tuneDhuhrField.getText()));
            tuneAs = Integer.parseInt(String.valueOf(tuneAsrField.getText()));
            tuneMa = Integer.parseInt(String.valueOf(tuneMaghribField.getText()));
            tuneIs = Integer.parseInt(String.valueOf(tuneIshaField.getText()));

        } catch ( NumberFormatException e) {
            e.printStackTrace();
        }

        // These puts run even after a parse failure, and they are committed with the zone and date
        // strings that were put before the parses.
        prefsEditor.putInt("tuneFa", tuneFa);
        prefsEditor.putInt("tuneDh", tuneDh);
        prefsEditor.putInt("tuneAs", tuneAs);
        prefsEditor.putInt("tuneMa", tuneMa);
        prefsEditor.putInt("tuneIs", tuneIs);

        prefsEditor.putInt("tuneQiyam", tuneQiyam);
        prefsEditor.putFloat("fajrAngleF", fajrAngle);
        prefsEditor.putFloat("ishaAngleF", ishaAngle);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers of these preferences in the same process see the new values right after.
        prefsEditor.apply();

        // The intent targets AlarmService with the action "alarm_service_islam_ms" and is passed
        // to its enqueue method.
        Intent shintent = new Intent(this, AlarmService.class);
        shintent.setAction("alarm_service_islam_ms");
        AlarmService.enqueue(this, shintent);
        // An explicit broadcast to the QiblaWidget class with the same action string, sent through
        // the application context.
        Intent intentreceiver = new Intent(this, QiblaWidget.class);
        intentreceiver.setAction("alarm_service_islam_ms");
        getApplicationContext().sendBroadcast(intentreceiver);
    }

}
