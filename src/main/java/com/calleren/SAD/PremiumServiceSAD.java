/*
 * Sends a purchase SKU and this device's id to the server's premium-create endpoint in the
 * background. The response is ignored and no UI is touched.
 */
package com.calleren.SAD;

import android.os.AsyncTask;

import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;

public class PremiumServiceSAD extends AsyncTask<String, Void, String> {
    private static final String URL_PREMIUM_CREATE = Configuration.getUrlServer() + "premium-create.jsp";
    
    /**
     * If null, string concatenation sends the text "null" as the sku parameter.
     */
    private String sku = null;

    public PremiumServiceSAD(String s) {
		sku = s;
    }
	
    @Override
    protected void onPreExecute() {
	}
    
    @Override
    protected String doInBackground(String... option) {
    	DeviceInfo dev = DeviceInfo.getInstance();
    	
    	HttpManager.getFromURL(URL_PREMIUM_CREATE+"?sku="+sku+"&device="+dev.getId());
    	
        return null;
    }
}
