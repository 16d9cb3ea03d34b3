package net.jalrodex.qiblasalat;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.q_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import n0.r_2;

public class InfoTab extends androidx.appcompat.app.c_2 {

    SharedPreferences prefs;
    boolean showArabic, showFrench, showEnglish, showSpanish, showTurkish, isTurkish, isFrench, isEnglish, isArabic, isSpanish ;
    String lang, defaultLang;
    TabLayout.g_2 tabTunisian, tabArabic, tabFrench, tabEnglish, tabSpanish, tabDoua;
    ViewPager viewPager;
    TabLayout tabLayout;
    String currentLang;
    boolean initialized = false;
    String  prefsName = "MyPrefs";
    int tabCount = 0;
    int startTab = 0;

    /**
     * Picks the broadcast action from currentLang. A code outside these six, such as "tr", leaves
     * the intent with no action. Here "tn" maps to MESSAGE_RECEIVED_DUA, the same spelling
     * onCreate accepts.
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

        t0.a_2.b(this).d(brIntent);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of starting another
        // one.
        Intent goHome = new Intent(this, MainActivity.class);
        goHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goHome);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.jalrodex.qiblasalat.R.layout.activity_info_tab);

        Toolbar toolbar = findViewById(net.jalrodex.qiblasalat.R.id.toolbar);
        p0(toolbar);
        f0().s(true);



        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        defaultLang = getString(R.string.lang_app);
        lang = prefs.getString("lang",defaultLang);
        currentLang = lang;
        isFrench = lang.equals("fr");
        isArabic = lang.equals("ar");
        isEnglish = lang.equals("en");
        isSpanish = lang.equals("es");
        isTurkish = lang.equals("tr");
        // Each Message flag defaults to whether that language is the app language.
        showArabic = prefs.getBoolean("MessageAr",isArabic);
        showFrench = prefs.getBoolean("MessageFr",isFrench);
        showEnglish = prefs.getBoolean("MessageEn",isEnglish);
        showSpanish = prefs.getBoolean("MessageEs",isSpanish);
        showTurkish = prefs.getBoolean("MessageTr",isTurkish);

        InfoTabPagerAdapter infoTabPagerAdapter = new InfoTabPagerAdapter(T());


        viewPager = findViewById(net.jalrodex.qiblasalat.R.id.container);
        viewPager.setAdapter(infoTabPagerAdapter);
        tabLayout = findViewById(net.jalrodex.qiblasalat.R.id.tabs);
        viewPager.c(new TabLayout.h_2(tabLayout));

        tabLayout.h(new TabLayout.j_2(viewPager));
        // The tn and ar tabs are always added first, so position 0 is always the tn tab.
        tabTunisian = tabLayout.D();
        tabTunisian.p("أدعية").o("tn");
        tabLayout.i(tabTunisian);
        tabArabic = tabLayout.D();
        tabArabic.p("عربي").o("ar");
        tabLayout.i(tabArabic);

        // The app-language tab is always added because its is-flag is OR-ed in, and the stored
        // flags can only add further languages. Example: with lang "fr" and nothing stored, the
        // tabs are tn, ar, FR, Dou`ā.
        if(isFrench || showFrench){
            tabFrench = tabLayout.D();
            tabFrench.p("FR").o("fr");
            tabLayout.i(tabFrench);

            // The Dou`ā tab only ever appears together with the French tab.
            tabDoua = tabLayout.D();
            tabDoua.p("Dou`ā").o("doua");
            tabLayout.i(tabDoua);
        }
        if(isEnglish || showEnglish){
            tabEnglish = tabLayout.D();
            tabEnglish.p("EN").o("en");
            tabLayout.i(tabEnglish);
        }
        if(isSpanish || showSpanish){
            tabSpanish = tabLayout.D();
            tabSpanish.p("ES").o("es");
            tabLayout.i(tabSpanish);

        }
        else if (tabSpanish != null) tabLayout.I(tabSpanish);

        // tabCount was still 0 when the adapter was first set. It is read once all tabs exist, and
        // the adapter is set again so the pager shows one page per tab, four in the example above.
        tabCount = tabLayout.getTabCount();
        viewPager.setAdapter(infoTabPagerAdapter);
        // startTab is 0, so currentLang becomes "tn" here whatever lang held.
        currentLang = String.valueOf(tabLayout.A(startTab).i());

        String action = getIntent().getAction();
        if(action != null){

            // These actions match the ones broadcastQuery sends, so an intent carrying one of them
            // opens on the matching tab and points searches at it.
            switch (action) {

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED":
                    currentLang = "ar";
                    tabLayout.L(tabArabic);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR":
                    currentLang = "fr";
                    tabLayout.L(tabFrench);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN":
                    currentLang = "en";
                    tabLayout.L(tabEnglish);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES":
                    currentLang = "es";
                    tabLayout.L(tabSpanish);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA":
                    currentLang = "tn";
                    tabLayout.L(tabTunisian);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA":
                    currentLang = "doua";
                    tabLayout.L(tabDoua);
                    break;


            }

        }

        // currentLang follows the tab handed to this listener, so later searches go to that tab's
        // action.
        tabLayout.h(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g_2 tab) {

            }

            @Override
            public void b(TabLayout.g_2 tab) {
                currentLang = String.valueOf(tab.i());
            }

            @Override
            public void c(TabLayout.g_2 tab) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(net.jalrodex.qiblasalat.R.menu.menu_info_tab, menu);
        MenuItem searchItem = menu.findItem(R.id.searchInfo);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Both callbacks broadcast the text to the current tab's action.
        searchView.setOnQueryTextListener(new SearchView.m_2() {
            @Override
            public boolean a(String query) {
                broadcastQuery(query);

                return true;
            }

            @Override
            public boolean b(String newText) {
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

    public class InfoTabPagerAdapter extends r_2{

        @Override
        public int c() {
            return tabCount;
        }


        /**
         * Pages and tabs share positions. Each page builds its fragment from the code of the tab
         * at the same index, with an empty second argument.
         */
        @Override
        public androidx.fragment.app.i_2 p(int position) {
            return InformationFragment.newInstance(String.valueOf(tabLayout.A(position).i()),"");
        }

        InfoTabPagerAdapter(q_2 fm) {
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
