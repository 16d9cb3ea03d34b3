/*
 * Shows a list of posts read from the local Posts table for one language and post type, and
 * refreshes that list when a matching local broadcast arrives. onCreateView picks the language,
 * type and broadcast action from the section_tag argument, runs queryPosts once and registers a
 * new receiver. The receiver stores the broadcast's query text and runs queryPosts again for the
 * same language and type. queryPosts builds the SQL selection, partly through buildTitleFilter,
 * and swaps the RecyclerView adapter, closing the cursor it replaces. onStart and onStop keep the
 * receiver registered only while the fragment is started, and receiverRegistered stops it being
 * registered twice.
 */
package net.jalrodex.qiblasalat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prayer.IslamDatabaseHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InformationFragment extends Fragment {

    /**
     * Latest search text taken from a broadcast. It outlives view recreation, so the query in
     * onCreateView repeats the last search; null or empty means no title filter.
     */
    String query;
    String receiverAction;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view instead of
     * inflating another.
     */
    View rootView;
    String prefsName = "MyPrefs";
    /**
     * Row limit passed straight to the query as its LIMIT text. It is read from the queryLimit
     * argument in each onCreateView.
     */
    String queryLimit = "";
    InformationFragment cachedFragment = null;
    /**
     * Replaced by a new instance in every onCreateView; onStart and onStop act on whichever
     * instance is current.
     */
    BroadcastReceiver contentReceiver;
    /**
     * True from a registration until the next onStop; onStart registers only when it is false.
     */
    boolean receiverRegistered = false;
    /**
     * Cursor behind the adapter currently shown, kept so the next successful query can close it.
     */
    Cursor shownCursor;

    /**
     * Reads title, body and media for the given language and type and shows them in listviewInfo.
     * Any type other than dua matches rows of type date or dars, whatever string was passed, while
     * dua matches only dua rows. Duas come oldest _id first and the rest newest first. Any
     * exception is caught, and the shown list stays as it was.
     */
    private void queryPosts (String lang, String type, View rootView, String query, String queryLimit) {

        try {
            IslamDatabaseHelper islamDatabaseHelper = new IslamDatabaseHelper(getContext());
            SQLiteDatabase db = islamDatabaseHelper.getReadableDatabase();

            String[] columns = {
                    "title",
                    "body",
                    "media",
            };
            String sortFilter = "_id " + (type.equals("dua") ? "ASC" : "DESC");

            String[] titleFilter = buildTitleFilter(query);
            String selection = "";
            String[] selectionArgs = {};

            // With a query, the word clauses are put in front and all arguments are joined into
            // one string, then split on comma-space. For query "light day", type dars and lang en,
            // the selection is "title LIKE ? AND title LIKE ? AND lang = ? AND (type = ? OR type =
            // ?)" and the arguments are %light%, %day%, en, date, dars. The trailing space
            // buildTitleFilter leaves is what separates its last clause from AND.
            if (query != null && !query.equals("")) {

                if (!type.equals("dua")) {
                    selection = titleFilter[0] + "AND lang = ? AND (type = ? OR type = ?)";
                    selectionArgs = (titleFilter[1] + ", " + lang + ", " + "date" + ", " + "dars").split(", ");
                } else {
                    selection = titleFilter[0] + "AND lang = ? AND type = ?";
                    selectionArgs = (titleFilter[1] + ", " + lang + ", " + type).split(", ");
                }

            } else {

                if (!type.equals("dua")) {
                    selection = "lang = ? AND (type = ? OR type = ?)";
                    selectionArgs = new String[]{lang, "date", "dars"};
                } else {
                    selection = "lang = ? AND type = ?";
                    selectionArgs = new String[]{lang, type};
                }

            }

            Cursor cursor = db.query("Posts", columns,
                    selection,
                    selectionArgs,
                    null, null, sortFilter, queryLimit);

            if (cursor != null) {

                // The adapter is installed even when no row comes back, so a search that finds
                // nothing shows an empty list. The cursor of the list it replaces is closed.
                RecyclerView listviewInfo = rootView.findViewById(R.id.listviewInfo);
                listviewInfo.setLayoutManager(new LinearLayoutManager(getContext()));

                listviewInfo.setAdapter(new MessageAdapter(getContext(), cursor, lang));
                if (shownCursor != null) shownCursor.close();
                shownCursor = cursor;
            }
        } catch(Exception e) {

        }
    }


    /**
     * onCreateView reads back the section_tag and queryLimit keys; section_tag picks the language,
     * type and broadcast action.
     */
    public static InformationFragment newInstance(String sectionTag, String queryLimit) {

        InformationFragment fragment = new InformationFragment();

        Bundle args = new Bundle();
        args.putString("section_tag", sectionTag);
        args.putString("queryLimit", queryLimit);

        fragment.setArguments(args);
        return fragment;
    }

    // Builds a "title LIKE ?" clause per word and the matching comma-separated arguments
    private String[] buildTitleFilter(String query) {

        String titleFilter = "";
        String titleArgs = "";

        if(query != null && !query.equals("")) {

            // Words are split on single spaces, so repeated spaces give an empty word whose
            // pattern %% matches every title.
            String[] titleWords = query.split(" ");

            for (int i = 0; i < titleWords.length; i++) {

                // The last word gets a trailing space instead of AND, and no comma after its
                // argument. Example: "a b" gives "title LIKE ? AND title LIKE ? " and "%a%, %b%".
                String titleWordSepFilter = i == titleWords.length - 1 ? " " : " AND ";
                String titleWordSepArgs = i == titleWords.length - 1 ? "" : ", ";
                titleFilter += "title LIKE ?" + titleWordSepFilter;
                titleArgs += "%" + titleWords[i] + "%" + titleWordSepArgs;

            }
        }

        // Both strings are empty when query is null or empty.
        return new String[]{titleFilter, titleArgs};
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers again what onStop unregistered when the view was kept.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(contentReceiver, new IntentFilter(receiverAction));
            receiverRegistered = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        receiverRegistered = false;
        // Paired with the registration at the end of onCreateView, which creates a new receiver
        // each time, or with the one onStart makes again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contentReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getArguments() != null) {
            queryLimit = getArguments().getString("queryLimit");
        }

        if(rootView == null) {

            rootView = inflater.inflate(R.layout.information, container, false);
        }

        // Built anew on each view creation. It reads the query extra, which is null when absent
        // and so clears the search, then reruns queryPosts with the language and type that match
        // the broadcast action.
        contentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                    try {
                        query = intent.getStringExtra("query");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each action maps back to the language and type its section uses; for example
                    // MESSAGE_RECEIVED_DOUA gives French duas, and unknown actions fall back to
                    // English dars. Only receiverAction is registered, so one case is reached.
                    if (intent.getAction() != null) {

                        switch (intent.getAction()) {
                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED":
                                queryPosts("ar", "dars", rootView, query, queryLimit);
                                break;

                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN":
                                queryPosts("en", "dars", rootView, query, queryLimit);
                                break;

                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR":
                                queryPosts("fr", "dars", rootView, query, queryLimit);
                                break;

                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES":
                                queryPosts("es", "dars", rootView, query, queryLimit);
                                break;

                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA":
                                queryPosts("ar", "dua", rootView, query, queryLimit);
                                break;

                            case "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA":
                                queryPosts("fr", "dua", rootView, query, queryLimit);
                                break;

                            default:
                                queryPosts("en", "dars", rootView, query, queryLimit);
                                break;
                        }

                    }
            }
        };

        // section_tag sets the data and the action together: tn means Arabic duas, doua French
        // duas, ar, en, fr and es their dars lists, and anything else English dars.
        if(getArguments() != null) {
            String posttype = getArguments().getString("section_tag");

            switch (posttype) {
                case "ar":
                    queryPosts("ar", "dars", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED";
                    break;

                case "en":
                    queryPosts("en", "dars", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                    break;

                case "fr":
                    queryPosts("fr", "dars", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_FR";
                    break;

                case "es":
                    queryPosts("es", "dars", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_ES";
                    break;

                case "doua":
                    queryPosts("fr", "dua", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DOUA";
                    break;

                case "tn":
                    queryPosts("ar", "dua", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_DUA";
                    break;

                default:
                    queryPosts("en", "dars", rootView, query, queryLimit);
                    receiverAction = "net.jalrodex.qiblasalat.MESSAGE_RECEIVED_EN";
                    break;
            }
        }

        // Registered after receiverAction is set above. onStart runs after this, sees
        // receiverRegistered true and skips a second registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(contentReceiver, new IntentFilter(receiverAction));
        receiverRegistered = true;
        return rootView;
    }
}
