/*
 * Downloads job vacancies from the server in the background, stores them through JobVacancyDAO
 * and, for the "jobs" action, shows the stored list on the activity's offerList view. params[0]
 * picks the action: "jobs" fetches by device id, and "lastJobs" fetches by a search id and a
 * search count. The JSON is parsed with a custom date format, reordered and inserted into the
 * database. Malformed JSON switches the action to "restart", which in onPostExecute removes the
 * saved registration id and relaunches the app. The progress dialog is always shown in
 * onPreExecute and always dismissed in onPostExecute.
 */
package com.calleren.SAD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calleren.R;
import com.calleren.adapters.JobAdapter;
import com.calleren.configuration.Configuration;
import com.calleren.http.HttpManager;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.RefreshableListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class JobsSAD extends AsyncTask<String, Void, String> {
    
    private static final String URL_JOB_VACANCIES = Configuration.getUrlServer() + "get-jobs.jsp";
    private static final String URL_LAST_JOB_VACANCIES = Configuration.getUrlServer() + "get-last-jobs.jsp";
    
    private String action;
    
    private ProgressDialog progressDialog = null;
    
    private Activity activity;

    /**
     * Filled by deserializeJson on the background thread. It is null when the response is null,
     * and each later use of it sits inside a caught NullPointerException.
     */
    List<JobVacancyModel> vacancies = null;

    public JobsSAD(Activity act) {
		activity = act;
    }
    
	protected void onPreExecute() {
    	// Shows the dialog on the parent activity when there is one, otherwise on the activity
    	// itself.
    	Activity act = activity.getParent();
		act = (act == null) ? activity : activity.getParent();
		
		// cerrar el circulo del pull to refresh
		RefreshableListView rlv = (RefreshableListView) activity.findViewById(R.id.offerList);
		// The cast requires offerList to be a RefreshableListView, or the task fails before the
		// download starts.
		rlv.completeRefreshing();
		
    	progressDialog = ProgressDialog.show(act, activity.getResources().getString(R.string.progress_downloading_offers_title), 
    			activity.getResources().getString(R.string.progress_please_wait), true);
    }
    
    protected String doInBackground(String... params) {
        taskBackground(params);
        return null;
    }
    
    protected void onPostExecute(String result) {
    	// Only "jobs" redraws the list. "lastJobs" only stores data, so for it this method just
    	// dismisses the dialog.
    	if ("jobs".equalsIgnoreCase(action)) {
    		printData();
    		
		} else if("restart".equalsIgnoreCase(action)) {
            // Remove registration id
            SharedPreferences preferences = activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.remove("AppRegistrationID");
                // apply() writes the change asynchronously, so the relaunch below does not wait
                // for it to reach disk.
                editor.apply();
            }
            
            // restart application
            Intent mStartActivity = activity.getBaseContext().getPackageManager()
            		.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            // CLEAR_TOP removes any activities above the launched one if it is already in the
            // task.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mStartActivity);
            
		}
        // This unconditional dismiss matches the unconditional show in onPreExecute.
        progressDialog.dismiss();
    }
    
	protected void taskBackground(String... params) {
        String response = null;
        
        // "lastJobs" needs params[1] and params[2], and "jobs" needs params[1]. Any other value
        // leaves response null, so Gson yields null vacancies and nothing is stored.
        action = params[0];
        
        if ("lastJobs".equalsIgnoreCase(action)) {
        	response =  getLastJobVacancies(params[1], params[2]);
        	
        } else if ("jobs".equalsIgnoreCase(action)) {
            response =  getJobVacancies(params[1]);
        }
        
        // Only a JsonSyntaxException switches to "restart". processData is then skipped, so
        // nothing from the bad response reaches the database.
        try {
        	deserializeJson(response);
			processData();
        
        } catch (JsonSyntaxException e) {
        	// restart app
        	action = "restart";
        }
	}

	private void deserializeJson(String response) {
		// Dates arrive as "dd-MM-yyyy HH:mm:ss" strings. If parsing fails, the value stays the
		// current time instead of failing the whole list.
		JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
			@SuppressLint("SimpleDateFormat")
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				Date date = new Date();
				if (json != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");     
					try {     
						date = formatter.parse(json.getAsString());
					} catch (ParseException e) {     
						e.printStackTrace();
					}
				}
				return date;
			}
		};
		
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, deser);
        
        Gson gson = gsonBuilder.create();
        
        // A null response gives null here. Malformed JSON throws JsonSyntaxException up to
        // taskBackground.
        this.vacancies = gson.fromJson(response, new TypeToken<List<JobVacancyModel>>(){}.getType());
	}
	
	private String getJobVacancies(String device) {
        return HttpManager.getFromURL(URL_JOB_VACANCIES + "?device=" + device);
    }
    
    private String getLastJobVacancies(String searchId, String searchesNum) {
        return HttpManager.getFromURL(URL_LAST_JOB_VACANCIES + "?searchId="+searchId+"&searchesNum="+searchesNum);
    }
    
    private void processData() {
        JobVacancyDAO jobVacancyDAO = new JobVacancyDAO(activity);
        
        // For "lastJobs", entries with id 0 get local ids counting down from minJobVacancyId, and
        // the first non-zero id ends the loop. Example: the minimum is -3 and the list is [0, 0,
        // 57, 0], so the ids become -4 and -5, the loop stops at 57, and the trailing 0 is left
        // untouched.
        if ("lastJobs".equalsIgnoreCase(action)) {
            int id = 0;
            int minId = 0;
            try {
                minId = jobVacancyDAO.minJobVacancyId();
                
                for (JobVacancyModel job : this.vacancies) {
                    id = job.getId();
                    
                    // el job ya existe, ya se han recuperado todos los nuevos por lo tanto salimos del bucle
                    if (id != 0) {
                        break;
                    }
                    
                    minId--;
                    job.setId(minId);
                }
            } catch (NullPointerException ex) {
            }
        }
        
        // ponerlo al reves para que las nuevas queden las primeras
        try {
            if (this.vacancies.size() > 0) {
                // After the reverse, the server's first entry is inserted last.
                Collections.reverse(this.vacancies);
            }
        } catch (NullPointerException ex) {
        }
        
        this.saveData();
        
        // Runs after the insert, so it also sees the rows stored just now.
        jobVacancyDAO.deleteLast(100);
    }
    
    private void saveData() {
        try {
            JobVacancyDAO dao = new JobVacancyDAO(activity);
            dao.insertAll(this.vacancies);
        } catch (NullPointerException ex) {
        }
    }
    
    private void printData() {
        JobVacancyDAO jobVacancyDAO = new JobVacancyDAO(activity);
        // The list comes from the database, not from this download's vacancies.
        List<JobVacancyModel> jobVacancies = jobVacancyDAO.getJobs();
        
        ListView lv = (ListView) activity.findViewById(R.id.offerList);
        ImageView noOffers = (ImageView) activity.findViewById(R.id.help_no_offers);
        
        boolean empty = jobVacancies.isEmpty();
        
        // Any exception while updating views is swallowed, and the views already changed stay as
        // they are.
        try {
            if (!empty) {
                // The title is the OFFERS_TOTAL format string filled with the number of stored
                // jobs, for example 12.
                activity.setTitle(activity.getString(R.string.OFFERS_TOTAL, jobVacancies.size()));
                noOffers.setVisibility(View.GONE);
                
                lv.setVisibility(View.VISIBLE);
                
                JobAdapter jobAdapter = new JobAdapter(activity, R.layout.adapter_job_simple, jobVacancies);
                lv.setAdapter(jobAdapter);
                jobAdapter.notifyDataSetChanged();
                
            } else {
                // titulo sin total de ofertas
                activity.setTitle(R.string.beep_list_title);
                
                // ocultar lista y mostar help
                lv.setVisibility(ListView.GONE);
                
                noOffers.setVisibility(View.VISIBLE);
                noOffers.setImageResource(R.drawable.help_no_offers);
            }
            
        } catch (Exception ex) {
        }
    }
}
