/*
 * Builds the same tabbed information screen as InfoTab, without setting up a toolbar, and picks
 * tabs only by the stored per-language switches. Arabic is on unless switched off and brings both
 * the tn and ar tabs; French brings FR and Doua, and English and Spanish bring one tab each.
 * currentLang follows the selected tab and decides which local broadcast action carries each
 * search query. An intent action can preselect a tab at start.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentPagerAdapter;

public class InfoTabTv extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Here the is flags only serve as defaults for the French, English, Spanish and Turkish
     * switches; Arabic defaults to true regardless of language.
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
     * Tabs actually added, which may be 0 when every switch is off; the adapter reports it as its
     * page count.
     */
    int tabCount = 0;
    int startTab = 0;

    /**
     * Same mapping as in InfoTab: "tn" goes to MESSAGE_RECEIVED_DUA, the action its list listens
     * for, though onCreate opens that tab on MESSAGE_RECEIVED_TN. A code outside these six leaves
     * the intent with no action.
     */
    public void broadcastQuery(String query){
        // The query travels in the extra named "query"; only the action depends on currentLang.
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

        // Sent locally, where InformationFragment's lists listen.
        LocalBroadcastManager.getInstance(this).sendBroadcast(brIntent);

    }



    @Override
    public void onBackPressed() {
        // super finishes this screen; then MainActivity is brought forward, with
        // FLAG_ACTIVITY_REORDER_TO_FRONT reusing an instance already in the task.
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
        // Unlike InfoTab, a saved false here removes the tn and ar tabs too; with no saved value
        // both appear for every app language.
        showArabic = prefs.getBoolean("MessageAr",true);
        // Example: lang "fr" with nothing saved shows tn, ar, FR and Doua; lang "en" shows tn, ar
        // and EN.
        showFrench = prefs.getBoolean("MessageFr",isFrench);
        showEnglish = prefs.getBoolean("MessageEn",isEnglish);
        showSpanish = prefs.getBoolean("MessageEs",isSpanish);
        showTurkish = prefs.getBoolean("MessageTr",isTurkish);

        InfoTabTvPagerAdapter infoTabTvPagerAdapter = new InfoTabTvPagerAdapter(getSupportFragmentManager());


        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(infoTabTvPagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Tab positions follow the order of these blocks; for example, with Arabic off and French
        // on, position 0 is FR.
        if(showArabic) {
            tabTunisian = tabLayout.newTab();
            tabTunisian.setText("أدعية").setTag("tn");
            tabLayout.addTab(tabTunisian);
            tabArabic = tabLayout.newTab();
            tabArabic.setText("عربي").setTag("ar");
            tabLayout.addTab(tabArabic);
        }
        if(showFrench){
            tabFrench = tabLayout.newTab();
            tabFrench.setText("FR").setTag("fr");
            tabLayout.addTab(tabFrench);

            tabDoua = tabLayout.newTab();
            tabDoua.setText("Dou`ā").setTag("doua");
            tabLayout.addTab(tabDoua);
        }
        if(showEnglish){
            tabEnglish = tabLayout.newTab();
            tabEnglish.setText("EN").setTag("en");
            tabLayout.addTab(tabEnglish);
        }
        if(showSpanish){
            tabSpanish = tabLayout.newTab();
            tabSpanish.setText("ES").setTag("es");
            tabLayout.addTab(tabSpanish);

        }
        else if (tabSpanish != null) tabLayout.removeTab(tabSpanish);

        // Set after all tabs are added, and the adapter is set again so the pager learns the real
        // page count.
        tabCount = tabLayout.getTabCount();
        viewPager.setAdapter(infoTabTvPagerAdapter);
        // While tn and ar are shown, position 0 is the tn tab, so currentLang starts as "tn". With
        // no tab shown it stays the app language.
        if (tabCount > 0) currentLang = String.valueOf(tabLayout.getTabAt(startTab).getTag());

        // Preselects the tab named by the launch action and sets currentLang directly, because the
        // tracking listener is added only afterwards.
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

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_TN":
                    currentLang = "tn";
                    tabLayout.selectTab(tabTunisian);
                    break;

                case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA":
                    currentLang = "doua";
                    tabLayout.selectTab(tabDoua);
                    break;


            }

        }

        // From here on every selection, by tap or swipe, stores the tab's tag in currentLang.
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

        // The search view is tied to the platform search configuration only when the search
        // service is available.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Submitted queries and each text change both go through broadcastQuery, so the selected
        // page gets the query while it is typed.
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

    public class InfoTabTvPagerAdapter extends FragmentPagerAdapter{

        @Override
        public int getCount() {
            // Read on every call, so the value set near the end of onCreate is the page count.
            return tabCount;
        }


        @Override
        public Fragment getItem(int position) {
            // Page index equals tab index because the pager and tab listeners keep them in step.
            // The tab's tag is passed as the fragment's first argument and an empty string as the
            // second.
            return InformationFragment.newInstance(String.valueOf(tabLayout.getTabAt(position).getTag()),"");
        }

        InfoTabTvPagerAdapter(FragmentManager fm) {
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
