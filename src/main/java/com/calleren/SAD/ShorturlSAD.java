/*
 * Asks the server in the background for a short link to a job's URL, then opens a share flow for
 * that job. onPreExecute shows a progress dialog. doInBackground calls createShorturl and records
 * the sharing medium from its single parameter. onPostExecute copies the short link onto the job,
 * closes the dialog and starts the intent for that medium. When the server gives no readable
 * answer, the job's full link is used as its short link.
 */
package com.calleren.SAD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calleren.R;
import com.calleren.configuration.Configuration;
import com.calleren.http.HttpManager;
import com.calleren.model.JobVacancyModel;
import com.calleren.model.Results;
import com.calleren.utils.EmailUtil;
import com.calleren.utils.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Creates a short URL for the selected job and shares it.
 */
public class ShorturlSAD extends AsyncTask<String, Void, String> {

    private final static String URL_SHORTURL_CREATE = Configuration.getUrlServer() + "shorturl-create.jsp";

    private ProgressDialog progressDialog = null;
    private JobVacancyModel jobSelected = null;
    private Activity activity = null;
    private String shorturl = null;
    /**
     * Starts empty so that, unless execute received exactly one parameter, onPostExecute falls
     * through to the generic share chooser.
     */
    private String media = "";

    /**
     *
     * @param activity Activity.
     * @param jobSelected job of the alert.
     */
    public ShorturlSAD(Activity activity, JobVacancyModel jobSelected) {
        this.activity = activity;
        this.jobSelected = jobSelected;
    }

    /**
     * Shows the progress dialog messages while the short URL is created.
     */
    protected void onPreExecute() {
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
     * Creates the short URL and stores the sharing medium.
     *
     * @param params Sharing medium.
     */
    protected String doInBackground(String... params) {
        createShorturl();
        // Zero or several parameters leave media empty.
        if(params.length==1){
            media = params[0];
        }

        return null;
    }
    /**
     * Hide progress dialog after the background task is completed.
     */
    protected void onPostExecute(String result) {
        Intent intent;
        // A null or empty result leaves the job's existing short link untouched.
        if(shorturl != null && !"".equals(shorturl)) {
            jobSelected.setShortLink(shorturl);
        }
        progressDialog.dismiss();
        switch (media) {
            // The Facebook intent is started directly; every other medium goes through a chooser
            // that uses the same email title string.
            case "facebook":
                intent = new ShareUtil().ShareFacebook(activity, jobSelected);
                activity.startActivity(intent);
                break;
            case "mail":
                intent = new EmailUtil().prepareEmail(activity, jobSelected);
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.offer_visualization_email)));
                break;
            case "twitter":
                intent = new ShareUtil().ShareTwitter(jobSelected);
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.offer_visualization_email)));
                break;
            default:
                intent = new EmailUtil().prepareShare(activity, jobSelected);
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.offer_visualization_email)));
                break;
        }
    }

    private void createShorturl() {
        String link;
        try {
            // The job link is percent-encoded because it is sent as a query value; if UTF-8 were
            // unavailable, the raw link is sent.
            link = URLEncoder.encode(jobSelected.getLink(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            link = jobSelected.getLink();
        }
        String url = URL_SHORTURL_CREATE + "?url=" + link;
        try {
            String jsonResult = HttpManager.getFromURL(url);
            Gson gson = new Gson();
            // A null response makes fromJson return null, so getResult throws and the catch falls
            // back to the full job link, as it also does for malformed JSON. A parsed reply with
            // no result leaves shorturl null, and onPostExecute then keeps the old short link.
            Results results = gson.fromJson(jsonResult, Results.class);
            shorturl = results.getResult();
        }catch (NullPointerException | JsonSyntaxException e){
            shorturl = jobSelected.getLink();
        }
    }
}
