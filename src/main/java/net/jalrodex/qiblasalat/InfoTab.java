/*
 * Shows informational pages in swipeable tabs, one InformationFragment per tab, and forwards
 * search text to them. onCreate reads the app language and per-language display switches from
 * MyPrefs. It adds the tn and ar tabs always, and adds the French, Doua, English and Spanish tabs
 * when their switch or language is on, then sizes the pager adapter from the final tab count.
 * currentLang holds the tag of the selected tab. An incoming intent action can preselect a tab,
 * and broadcastQuery uses currentLang to pick the local broadcast action for each query typed in
 * the search view.
 */
package net.jalrodex.qiblasalat;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentPagerAdapter;

public class InfoTab extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * The show flags come from stored preferences; each is flag is true only for the matching app
     * language and also serves as its show flag's default.
     */
    boolean showArabic, showFrench, showEnglish, showSpanish, showTurkish, isTurkish, isFrench, isEnglish, isArabic, isSpanish ;
    String lang, defaultLang;
    TabLayout.Tab tabTunisian, tabArabic, tabFrench, tabEnglish, tabSpanish, tabDoua;
    ViewPager viewPager;
    TabLayout tabLayout;
    String currentLang;
    boolean initialized = false;
    String  prefsName = "MyPrefs";
    /**
     * Number of tabs actually added and the adapter's page count; it stays 0 until onCreate
     * finishes adding tabs.
     */
    int tabCount = 0;
    int startTab = 0;

    /**
     * Each tab tag selects one action name. For example, with the FR tab selected the query goes
     * out as MESSAGE_RECEIVED_FR, so only receivers of that action get it.
     */
    public void broadcastQuery(String query){
        Intent brIntent = new Intent();
        brIntent.putExtra("query",query);
        switch (currentLang){
            case "tn" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA");break;
            case "ar" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED");break;
            case "fr" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR");break;
            case "en" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN");break;
            case "es" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES");break;
            case "doua" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA");break;
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(brIntent);

    }



    @Override
    public void onBackPressed() {
        // super finishes this screen first; the new intent then brings MainActivity forward, and
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance in the task to the top instead
        // of starting a second one.
        super.onBackPressed();
        Intent goHome = new Intent(this, MainActivity.class);
        goHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goHome);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_tab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        defaultLang = getString(R.string.lang_app);
        lang = prefs.getString("lang",defaultLang);
        currentLang = lang;
        isFrench = lang.equals("fr");
        isArabic = lang.equals("ar");
        isEnglish = lang.equals("en");
        isSpanish = lang.equals("es");
        isTurkish = lang.equals("tr");
        // When no switch has been saved, only the app language's own switch counts as on; for
        // example, lang "en" makes showEnglish true and the others false.
        showArabic = prefs.getBoolean("MessageAr",isArabic);
        showFrench = prefs.getBoolean("MessageFr",isFrench);
        showEnglish = prefs.getBoolean("MessageEn",isEnglish);
        showSpanish = prefs.getBoolean("MessageEs",isSpanish);
        showTurkish = prefs.getBoolean("MessageTr",isTurkish);

        InfoTabPagerAdapter infoTabPagerAdapter = new InfoTabPagerAdapter(getSupportFragmentManager());


        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(infoTabPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // The tn and ar tabs are added unconditionally and first, so position 0 is always tn and
        // position 1 always ar.
        tabTunisian = tabLayout.newTab();
        tabTunisian.setText("أدعية").setTag("tn");
        tabLayout.addTab(tabTunisian);
        tabArabic = tabLayout.newTab();
        tabArabic.setText("عربي").setTag("ar");
        tabLayout.addTab(tabArabic);

        // French as the language or switch adds two tabs, FR and then Doua.
        if(isFrench || showFrench){
            tabFrench = tabLayout.newTab();
            tabFrench.setText("FR").setTag("fr");
            tabLayout.addTab(tabFrench);

            tabDoua = tabLayout.newTab();
            tabDoua.setText("Dou`ā").setTag("doua");
            tabLayout.addTab(tabDoua);
        }
        if(isEnglish || showEnglish){
            tabEnglish = tabLayout.newTab();
            tabEnglish.setText("EN").setTag("en");
            tabLayout.addTab(tabEnglish);
        }
        if(isSpanish || showSpanish){
            tabSpanish = tabLayout.newTab();
            tabSpanish.setText("ES").setTag("es");
            tabLayout.addTab(tabSpanish);

        }
        else if (tabSpanish != null) tabLayout.removeTab(tabSpanish);

        // The adapter was first set while tabCount was 0; setting it again after counting makes
        // the pager pick up one page per tab.
        tabCount = tabLayout.getTabCount();
        viewPager.setAdapter(infoTabPagerAdapter);
        // startTab is 0, so this is always "tn" here.
        currentLang = String.valueOf(tabLayout.getTabAt(startTab).getTag());

        // An action naming a language opens its tab and sets currentLang directly, because the
        // listener below that tracks selection is not registered yet.
        String action = getIntent().getAction();
        if(action != null){

            switch (action) {

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED":
                    currentLang = "ar";
                    tabLayout.selectTab(tabArabic);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR":
                    currentLang = "fr";
                    tabLayout.selectTab(tabFrench);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN":
                    currentLang = "en";
                    tabLayout.selectTab(tabEnglish);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES":
                    currentLang = "es";
                    tabLayout.selectTab(tabSpanish);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA":
                    currentLang = "tn";
                    tabLayout.selectTab(tabTunisian);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA":
                    currentLang = "doua";
                    tabLayout.selectTab(tabDoua);
                    break;


            }

        }

        // Registered last, so later taps and swipes keep currentLang equal to the selected tab's
        // tag.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentLang = String.valueOf(tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info_tab, menu);
        MenuItem searchItem = menu.findItem(R.id.searchInfo);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Both submitted text and every edit are broadcast, so pages receive the query as it is
        // typed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                broadcastQuery(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                broadcastQuery(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public class InfoTabPagerAdapter extends FragmentPagerAdapter{

        @Override
        public int getCount() {
            // Read on each call, so the count set at the end of onCreate applies once the adapter
            // is set again.
            return tabCount;
        }


        @Override
        public Fragment getItem(int position) {
            // Pages map to tabs by index, since the two listeners added in onCreate keep tab and
            // page positions equal. The tab's tag is passed as the fragment's first argument, with
            // an empty second argument.
            return InformationFragment.newInstance(String.valueOf(tabLayout.getTabAt(position).getTag()),"");
        }

        InfoTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
