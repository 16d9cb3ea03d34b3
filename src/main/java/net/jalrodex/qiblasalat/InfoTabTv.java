package net.jalrodex.qiblasalat;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.q_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import n0.r_2;

public class InfoTabTv extends androidx.appcompat.app.c_2 {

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
     * Same mapping as in InfoTab, except that "tn" uses MESSAGE_RECEIVED_TN, the spelling onCreate
     * accepts here. A code outside these six leaves the intent with no action.
     */
    public void broadcastQuery(String query){
        Intent brIntent = new Intent();
        brIntent.putExtra("query",query);
        switch (currentLang){
            case "tn" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_TN");break;
            case "ar" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED");break;
            case "fr" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR");break;
            case "en" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN");break;
            case "es" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES");break;
            case "doua" : brIntent.setAction("net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA");break;
        }

        // Sent with sendBroadcast on the application context, as a system-wide broadcast.
        getApplicationContext().sendBroadcast(brIntent);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent goHome = new Intent(this, MainActivity.class);
        goHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goHome);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_tab_tv);

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        defaultLang = getString(R.string.lang_app);
        lang = prefs.getString("lang",defaultLang);
        currentLang = lang;
        isFrench = lang.equals("fr");
        isArabic = lang.equals("ar");
        isEnglish = lang.equals("en");
        isSpanish = lang.equals("es");
        isTurkish = lang.equals("tr");
        // Unlike InfoTab, tn and ar default to shown, and the app language forces no tab. Each
        // language appears only while its Message flag is true.
        showArabic = prefs.getBoolean("MessageAr",true);
        showFrench = prefs.getBoolean("MessageFr",isFrench);
        showEnglish = prefs.getBoolean("MessageEn",isEnglish);
        showSpanish = prefs.getBoolean("MessageEs",isSpanish);
        showTurkish = prefs.getBoolean("MessageTr",isTurkish);

        InfoTabTvPagerAdapter infoTabTvPagerAdapter = new InfoTabTvPagerAdapter(T());


        viewPager = findViewById(net.jalrodex.qiblasalat.R.id.container);
        viewPager.setAdapter(infoTabTvPagerAdapter);
        tabLayout = findViewById(net.jalrodex.qiblasalat.R.id.tabs);
        viewPager.c(new TabLayout.h_2(tabLayout));

        tabLayout.h(new TabLayout.j_2(viewPager));
        // Example: lang "en" with nothing stored gives the tabs tn, ar, EN, so tabCount is 3.
        if(showArabic) {
            tabTunisian = tabLayout.D();
            tabTunisian.p("أدعية").o("tn");
            tabLayout.i(tabTunisian);
            tabArabic = tabLayout.D();
            tabArabic.p("عربي").o("ar");
            tabLayout.i(tabArabic);
        }
        if(showFrench){
            tabFrench = tabLayout.D();
            tabFrench.p("FR").o("fr");
            tabLayout.i(tabFrench);

            // The Dou`ā tab is tied to the French flag.
            tabDoua = tabLayout.D();
            tabDoua.p("Dou`ā").o("doua");
            tabLayout.i(tabDoua);
        }
        if(showEnglish){
            tabEnglish = tabLayout.D();
            tabEnglish.p("EN").o("en");
            tabLayout.i(tabEnglish);
        }
        if(showSpanish){
            tabSpanish = tabLayout.D();
            tabSpanish.p("ES").o("es");
            tabLayout.i(tabSpanish);

        }
        else if (tabSpanish != null) tabLayout.I(tabSpanish);

        // Read after all tabs are added. The adapter is set again because its count was 0 at the
        // first setAdapter.
        tabCount = tabLayout.getTabCount();
        viewPager.setAdapter(infoTabTvPagerAdapter);
        // While tn and ar are shown, position 0 is the tn tab, so currentLang starts as "tn".
        currentLang = String.valueOf(tabLayout.A(startTab).i());

        String action = getIntent().getAction();
        if(action != null){

            // Each action matches one that broadcastQuery sends, so the activity opens on that
            // language's tab.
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

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_TN":
                    currentLang = "tn";
                    tabLayout.L(tabTunisian);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA":
                    currentLang = "doua";
                    tabLayout.L(tabDoua);
                    break;


            }

        }

        // currentLang follows the tab handed to this listener, so later searches use that tab's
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

    public class InfoTabTvPagerAdapter extends r_2{

        @Override
        public int c() {
            return tabCount;
        }


        /**
         * The page at each position builds its fragment from the code of the tab at the same
         * index.
         */
        @Override
        public androidx.fragment.app.i_2 p(int position) {
            return InformationFragment.newInstance(String.valueOf(tabLayout.A(position).i()),"");
        }

        InfoTabTvPagerAdapter(q_2 fm) {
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
