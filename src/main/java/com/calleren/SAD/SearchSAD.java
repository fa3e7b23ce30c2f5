/*
 * Runs search-alert requests against the server off the UI thread, choosing the work from an
 * action string passed to execute. doInBackground sends the action to a list, save, first-search,
 * bulk-save, delete or bulk-delete routine. Each routine sends an HTTP GET built from the server
 * URL, the device id and fields of a SearchModel. onPostExecute then dismisses the progress dialog
 * shown by onPreExecute and reacts to the same action by filling the list view or moving to
 * another screen. The action, the single searchModel and the searches list are fields shared by
 * the background and UI steps, and the bulk routines reuse searchModel as the current item.
 */
package com.calleren.SAD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calleren.BeeperEditActivity;
import com.calleren.R;
import com.calleren.WelcomeViewActivity;
import com.calleren.adapters.BeeperAdapter;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;
import com.calleren.model.Results;
import com.calleren.model.SearchModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Search actions (get, create or delete).
 */
public class SearchSAD extends AsyncTask<String, Void, String> {

    /**
     * The three endpoint URLs are fixed when the class is loaded, so they use whatever server
     * Configuration reports at that moment.
     */
    private final static String URL_SEARCH_GET = Configuration.getUrlServer() + "search-get.jsp";
    private final static String URL_SEARCH_CREATE = Configuration.getUrlServer() + "search-create.jsp";
    private final static String URL_SEARCH_DELETE = Configuration.getUrlServer() + "search-delete.jsp";

    /**
     * Set either by the list constructor or by the "list" action; the bulk actions and the
     * follow-up task started in onPostExecute read it.
     */
    private List<SearchModel> searches = null;
    private Activity activity = null;

    /**
     * Built only by fillSearchListAdapter: one inner list per run of consecutive searches that
     * share keyword, country and sending period.
     */
    private List<List<SearchModel>> multisearches = null;
    private ProgressDialog progressDialog = null;
    /**
     * Input for save and delete; the bulk actions overwrite it with each list item in turn, so
     * afterwards it holds the last item.
     */
    private SearchModel searchModel = null;

    /**
     * Constructor.
     *  @param activity Activity.
     *
     */
    public SearchSAD (Activity activity) {
        this.activity = activity;
    }

    /**
     * Constructor.
     * @param activity Activity.
     * @param searchModel Search model.
     */
    public SearchSAD (Activity activity, SearchModel searchModel) {
        this.activity = activity;
        this.searchModel = searchModel;
    }
    /**
     * Constructor.
     * @param activity Activity.
     * @param searches Search model list.
     */
    public SearchSAD (Activity activity, List<SearchModel> searches) {
        this.activity = activity;
        this.searches = searches;
    }

    /**
     * Set in doInBackground and read again in onPostExecute, which runs after it on the UI thread,
     * so both phases branch on the same action.
     */
    private String action = null;

    /**
     * Invokes the search action
     * @param params Action to executed
     */
    protected String doInBackground(String... params) {
        // Only the first parameter is used and matching ignores case; an unknown action does no
        // work in either phase.
        action = params[0];
        if ("list".equalsIgnoreCase(action)) {
            getSearchesList();
        } else if ("save".equalsIgnoreCase(action)) {
            // The string returned by saveSearch, possibly null, is handed on to lastJobs.
            lastJobs(saveSearch(false));
        } else if ("firstSearch".equalsIgnoreCase(action)) {
            // Same request as save, but with first=true in the query.
            lastJobs(saveSearch(true));
        }
        else if ("multiSave".equalsIgnoreCase(action) || "similarsSave".equalsIgnoreCase(action)) {
            // Each saved search stores its last offers.
            saveSearches();
        } else if ("delete".equalsIgnoreCase(action)) {
            deleteSearch();
        } else if ("multiDelete".equalsIgnoreCase(action)) {
            deleteSearches();
        }
        return null;
    }

    /**
     * Shows the progress dialog messages while load the list of search alerts.
     */
    protected void onPreExecute() {
        // When the activity is embedded in a parent activity, the dialog is attached to the parent
        // instead of the activity itself.
        Context context = activity.getParent();
        if (context == null) {
            context = activity;
        }
        progressDialog = ProgressDialog.show(context,
                activity.getResources().getString(R.string.progress_connecting),
                activity.getResources().getString(R.string.progress_please_wait),
                true);
    }

    /**
     * Hide progress dialog and fill list adapter after the background task is completed.
     */
    protected void onPostExecute(final String result) {
        // The dialog is dismissed first; delete and multiDelete, which have no branch below, only
        // close it.
        progressDialog.dismiss();
        if ("list".equalsIgnoreCase(action)) {
            fillSearchListAdapter();
        } else if ("save".equalsIgnoreCase(action)) {
            // save and multiSave continue with a KeywordSAD task over the searches field.
            new KeywordSAD(activity, searches, true).execute("similars");
        } else if ("multiSave".equalsIgnoreCase(action)){
            new KeywordSAD(activity, searches, true).execute("similars");
        }
        else if ("similarsSave".equalsIgnoreCase(action)) {
            activity.finish();
        } else if ("firstSearch".equalsIgnoreCase(action)) {
            // Once the first search is stored, the user moves to the welcome screen and this
            // activity is closed, so back does not return to it.
            Intent i = new Intent(activity, WelcomeViewActivity.class);
            activity.startActivity(i);
            activity.finish();
        }

    }

    /**
     * Get user search alerts list.
     */
    private void getSearchesList() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // A null response makes Gson return null, leaving searches null, which
        // fillSearchListAdapter handles like an empty list.
        String jsonResult = HttpManager.getFromURL(URL_SEARCH_GET + "?device=" + deviceInfo.getId());

        Gson gson = new Gson();
        Type listType = new TypeToken<List<SearchModel>>() {
        }.getType();
        try {
            // On malformed JSON the catch keeps whatever searches held before.
            this.searches = gson.fromJson(jsonResult, listType);
        } catch (JsonSyntaxException e) {
            // An answer that is not a list is taken as no list.
        }
    }

    /**
     * Fill the alerts list adapter.
     */
    private void fillSearchListAdapter() {
        // With no saved alerts the user is sent to BeeperEditActivity to create one instead of
        // seeing an empty list.
        if (searches != null && searches.size() > 0) {
            multisearches = new ArrayList<>();
            String keyActual = null;
            int countryActual = -1;
            int periodActual = -1;
            // i is the index of the last group in multisearches; it starts at -1 so the first item
            // opens group 0.
            int i = -1;
            for (SearchModel searchModel : searches) {
                // Only adjacent items are grouped, so the server's order matters. Example:
                // keywords Dev, dev, Ops, each with country 1 and period 7, give [[Dev, dev],
                // [Ops]]. The order Dev, Ops, dev gives three groups. keyActual is null only
                // before the first item, so the first item always starts a group.
                if (keyActual != null && keyActual.equalsIgnoreCase(searchModel.getKeyword()) &&
                        countryActual == searchModel.getCountry()
                        && periodActual == searchModel.getSendingPeriod()) {
                    multisearches.get(i).add(searchModel);
                } else {
                    i++;
                    List<SearchModel> item = new ArrayList<>();
                    item.add(searchModel);
                    multisearches.add(item);
                }

                // last keyword
                keyActual = searchModel.getKeyword();
                countryActual = searchModel.getCountry();
                periodActual = searchModel.getSendingPeriod();

            }
            // Each row of the adapter receives a whole group rather than a single search.
            ListView listView = (ListView) activity.findViewById(R.id.beeperList);
            BeeperAdapter beeperAdapter = new BeeperAdapter(activity, R.layout.adapter_beeper_simple, multisearches);
            listView.setAdapter(beeperAdapter);
        } else {
            Intent i = new Intent(activity, BeeperEditActivity.class);
            activity.startActivity(i);
        }
    }

    /**
     * Search action to create a new alert in the database.
     */
    private String saveSearch(boolean userStatus) {
        String result = null;
        if (searchModel != null) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Keyword and location are URI-encoded; frequency, country, device id and the first
            // flag are appended as they are.
            String jsonResult = HttpManager.getFromURL(URL_SEARCH_CREATE + "?keyword=" +
                    Uri.encode(searchModel.getKeyword()) + "&location=" +
                    Uri.encode(searchModel.getLocation()) +
                    "&frequency=" + searchModel.getSendingPeriod() +
                    "&country=" + searchModel.getCountry() +
                    "&device=" + deviceInfo.getId() + "&first=" + userStatus);
            Gson gson = new Gson();
            // A missing, empty or unreadable response leaves no result.
            try {
                // A null response makes fromJson return null, so getResult throws a
                // NullPointerException that is caught, as malformed JSON is; result then stays
                // null.
                Results results = gson.fromJson(jsonResult, Results.class);
                result = results.getResult();
            } catch (NullPointerException | JsonSyntaxException e) {
            }
        }
        return result;
    }
    /**
     * Requires the list constructor. Each item is saved and then followed by lastJobs, one request
     * after another on this background thread.
     */
    private void saveSearches() {
        for (SearchModel t : searches) {
            searchModel = t;
            lastJobs(saveSearch(false));
        }
    }

    /**
     * remove search alerts from the BBDD.
     */
    private void deleteSearch() {
        if (searchModel != null) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // The response is ignored, so a failed delete goes unreported.
            HttpManager.getFromURL(URL_SEARCH_DELETE + "?search=" + searchModel.getId() + "&device=" + deviceInfo.getId());
        }
    }
    /**
     * Requires the list constructor. Items are deleted one by one through deleteSearch, which
     * reads the searchModel field set here.
     */
    private void deleteSearches() {
        for (SearchModel t: searches) {
            searchModel = t;
            deleteSearch();
        }
    }

    private void lastJobs(String location) {
        // The value comes from saveSearch's server result, so a null result is passed on
        // unchanged.
        new JobsSAD(activity).taskBackground("lastJobs", location, String.valueOf(10));
    }
}
