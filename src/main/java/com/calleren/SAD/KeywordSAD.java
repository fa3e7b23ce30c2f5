/*
 * Fetches keyword suggestions from the server for the first SearchModel in the list: either
 * autocomplete words or similar keywords. params[0] chooses the action. doInBackground downloads
 * into a field, and onPostExecute reads that field on the UI thread. Autocomplete results go to a
 * BeeperEditFirstActivity. Similar keywords close the current screen and open
 * BeeperSimilarsActivity with the search data.
 */
package com.calleren.SAD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calleren.BeeperEditFirstActivity;
import com.calleren.BeeperSimilarsActivity;
import com.calleren.R;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;
import com.calleren.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Función para calcular similares y autocompletar
 *
 */
public class KeywordSAD extends AsyncTask<String, Void, String> {
    private static final String SIMILAR_KEYS_GET = Configuration.getUrlServer() + "similar-keywords-get.jsp";
    private static final String AUTOCOMPLETE_GET = Configuration.getUrlServer() + "search-autocomplete-get.jsp";
    
    private ProgressDialog progressDialog = null;
    private boolean please_wait = false;
    
    private String action;

    private Activity activity;
    /**
     * Must hold at least one search. Only the first element's keyword, country and sending period
     * are used, while every element's location is forwarded for "similars".
     */
    private List<SearchModel> searches = null;
    
    private ArrayList<String> autocompleteWords;
    private ArrayList<String> similarKeys;
    
    public KeywordSAD(Activity a, List<SearchModel> sls, boolean wait) {
		activity = a;
		searches = sls;
		please_wait = wait;
    }

	protected void onPreExecute() {
    	if ( please_wait ){
    		Activity act = activity.getParent();
    		act = (act == null) ? activity : activity.getParent();
    		progressDialog = ProgressDialog.show(act, activity.getResources().getString(R.string.progress_connecting), 
        			activity.getResources().getString(R.string.progress_please_wait), true);
    	}
    }
    
	@Override
	protected String doInBackground(String... option) {
		action = option[0];
		
		String search = searches.get(0).getKeyword();
		int country = searches.get(0).getCountry();
		
		if ( "autocomplete".equalsIgnoreCase(action) ) {
			getAutocompleteWords(search, country);
		} else if ( "similars".equalsIgnoreCase(action) ) {
			getSimilarKeys(search, country);
		}
		return null;
	}
	
    protected void onPostExecute(String option) {
    	if ( "autocomplete".equalsIgnoreCase(action) ) {
    		fillAutocompleteAdapter();
    	} else if ( "similars".equalsIgnoreCase(action) ) {
    		fillSimilarsListAdapter();
    	}
    }
    
    /*
     * obtener las palabras apropiadas para el autocompletado 
     */
	private void getAutocompleteWords(String keyword, int country) {
		// Uri.encode escapes the keyword so spaces and symbols cannot break the query string.
		// Malformed JSON leaves autocompleteWords null.
		String response = HttpManager.getFromURL(AUTOCOMPLETE_GET+"?word="+Uri.encode(keyword)+"&country="+country);
		
		Gson gson = new Gson();
		try {
			autocompleteWords = gson.fromJson(response, new TypeToken<ArrayList<String>>(){}.getType());
		} catch (JsonSyntaxException e) {}
	}
    
    /*
     * obtener las palabras similares a la introducida en la búsqueda
     */
	private void getSimilarKeys(String keyword, int country) {
		DeviceInfo dev = DeviceInfo.getInstance();
		// Unlike the autocomplete request, this one also sends the device id.
		String response = HttpManager.getFromURL(SIMILAR_KEYS_GET+"?word="+Uri.encode(keyword)+"&country="+country+"&device="+dev.getId());
		
		Gson gson = new Gson();
		try {
			similarKeys = gson.fromJson(response, new TypeToken<ArrayList<String>>(){}.getType());
		} catch (JsonSyntaxException e) {}
	}
	
	private void fillAutocompleteAdapter() {
		// A null or empty list does nothing and keeps the current suggestions. Otherwise the cast
		// requires the activity to be a BeeperEditFirstActivity.
		if ( autocompleteWords != null && autocompleteWords.size() > 0) {
			((BeeperEditFirstActivity) activity).refreshAutocomplete(autocompleteWords);
		}
	}

	private void fillSimilarsListAdapter() {
		// Dismisses the dialog made in onPreExecute, so "similars" needs the task built with wait
		// set to true.
		progressDialog.dismiss();
		
		// An empty but non-null list still opens the similars screen. Only null, from a failed
		// parse, skips it.
		if ( similarKeys != null) {
			ArrayList<String> locations = new ArrayList<String>();
			for(SearchModel sl: searches) {
				locations.add(sl.getLocation());
			}
			
			// Finishing first takes this screen out of the back stack, so Back from the similars
			// screen does not return here.
			activity.finish(); // quitar pantalla
			
			Intent intent = new Intent(activity, BeeperSimilarsActivity.class);
			intent.putExtra("keyword", searches.get(0).getKeyword()); 
			intent.putExtra("country", searches.get(0).getCountry());
			intent.putExtra("frequency", searches.get(0).getSendingPeriod());
			intent.putStringArrayListExtra("regions", locations);
			intent.putStringArrayListExtra("similarKeys", similarKeys);
	        activity.startActivity(intent);
		} else {
			// no hay palabras similares
			activity.finish(); // quitar pantalla
		}
	}
}
