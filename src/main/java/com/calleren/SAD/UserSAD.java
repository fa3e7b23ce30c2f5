/*
 * Sends user requests to the server in the background without a progress dialog: registering the
 * device, reporting favourites use, or fetching the user's PIN. doInBackground keeps the chosen
 * action in a field so that onPostExecute can open the favourites screen once a PIN has been
 * fetched. Parse errors and null responses are swallowed and leave stored state unchanged.
 */
package com.calleren.SAD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calleren.FavouritesUrlActivity;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.http.HttpManager;
import com.calleren.model.Results;
import com.calleren.model.User;

public class UserSAD extends AsyncTask<String, Void, String> {

    private static final String URL_USER_CREATION = Configuration.getUrlServer() + "user-create.jsp";
    private static final String URL_USER_USES_FAV = Configuration.getUrlServer() + "user-uses-fav.jsp";
    private static final String URL_GET_PIN = Configuration.getUrlServer() + "user-get-pin.jsp";

    private User user = null;
    private Activity activity = null;
    private String countryCode;
    private String action;
    /**
     * -1 means no PIN was received; onPostExecute navigates only when the value is above -1.
     */
    private int userPin = -1;

    /**
     * Constructor.
     *
     * @param user     User application object.
     * @param activity The activity
     */
    public UserSAD(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    public UserSAD(Activity activity, User user, String countryCode) {
        this.activity = activity;
        this.user = user;
        this.countryCode = countryCode;
    }

    /**
     * Leaves activity null, so this constructor suits only paths that never touch the activity.
     */
    public UserSAD(User user, String countryCode) {
        this.user = user;
        this.countryCode = countryCode;
    }

    /**
     * Send the request with no progress dialog.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs the user action named by the first parameter; any other action creates the user.
     *
     * @param params Action to execute.
     */
    protected String doInBackground(String... params) {
        action = params[0];
            // A null response makes fromJson return null, and the next getCode call in
            // createUserAction or getPin then throws a NullPointerException. That exception is
            // caught here together with malformed JSON, so the task ends quietly.
            try {
                if (action.equals("usesFav")) {
                    checkUsesFav();
                } else if (action.equals("getPin")) {
                    getPin();
                } else {
                    createUserAction();
                }
            } catch (JsonSyntaxException | NullPointerException e) {
            }
        return null;
    }

    protected void onPostExecute(final String result) {
        // Only getPin has a UI step, and only when a PIN was parsed.
        if ("getPin".equals(action) && userPin > -1) {
            Intent intent = new Intent(activity, FavouritesUrlActivity.class);
            intent.putExtra("pin", userPin);
            activity.startActivity(intent);
        }
    }

    private void createUserAction() throws JsonSyntaxException, NullPointerException {
        String jsonResult = HttpManager.getFromURL(URL_USER_CREATION + "?device="+ user.getDeviceId() +"&type=" + user.getDeviceType() + "&country_code=" + countryCode);
        Gson gson = new Gson();
        Results results = gson.fromJson(jsonResult, Results.class);

        // Any code other than "-1" counts as success. The result is then parsed as an integer and
        // stored as userId in the private AppPreferences file, which apply writes asynchronously.
        if(!"-1".equals(results.getCode())) {
            SharedPreferences.Editor edit = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit();
            edit.putInt("userId", Integer.parseInt(results.getResult()));
            edit.apply();
        }
    }

    private void checkUsesFav() throws JsonSyntaxException, NullPointerException {
        String jsonResult = HttpManager.getFromURL(URL_USER_USES_FAV + "?device=" + user.getDeviceId());
        Gson gson = new Gson();
        // The parsed reply is discarded; the request itself is the effect, and malformed JSON only
        // throws into the caller's catch.
        gson.fromJson(jsonResult, Results.class);
    }

    private void getPin() throws JsonSyntaxException, NullPointerException {
        String jsonResult = HttpManager.getFromURL(URL_GET_PIN + "?device=" + user.getDeviceId());
        Gson gson = new Gson();
        Results results = gson.fromJson(jsonResult, Results.class);
        // Example: a reply with code "0" and result "1234" sets userPin to 1234 and stores it in
        // ConfigurationValues. onPostExecute then starts FavouritesUrlActivity with the extra pin
        // = 1234.
        if(!"-1".equals(results.getCode())) {
            userPin = Integer.parseInt(results.getResult());
            ConfigurationValues.getInstance().setUserPin(userPin);
        }
    }
}
