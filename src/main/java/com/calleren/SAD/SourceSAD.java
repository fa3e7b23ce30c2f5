package com.calleren.SAD;

import android.os.AsyncTask;

import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;
import com.calleren.model.JobVacancyModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Save the click to the offer link.
 */
public class SourceSAD extends AsyncTask<String, Void, String> {

    private final static String URL_SOURCE = Configuration.getUrlServer() + "source-create.jsp";

    private JobVacancyModel job = null;
    private String job_url = null;

    /**
     * Constructor.
     *  @param job_url URL link.
     * @param job clicked job.
     */
    public SourceSAD (String job_url, JobVacancyModel job) {
        this.job_url = job_url;
        this.job = job;
    }

    /**
     * Save the click.
     */
    protected String doInBackground(String... params) {
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // The target URL is encoded because it is sent as a query value; the device id is
            // added as is.
            String myParams = "&url=" + URLEncoder.encode(job_url, "UTF-8") + "&device=" + deviceInfo.getId();
            HttpManager.getFromURL(URL_SOURCE + "?job_id=" + job.getId() + myParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Send the request with no progress dialog.
     */
    protected void onPreExecute() {
    }
}
