package com.calleren.SAD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calleren.R;
import com.calleren.adapters.JobAdapter;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Background task that keeps favourite offers in step with the server. The action comes from the
 * first execute argument: "changeFav", "deleteAllFav", "updateFav" or "updateFavInicial".
 */
public class FavouriteSAD extends AsyncTask<String, Void, String> {
    private static final String URL_FAVOURITE = Configuration.getUrlServer() + "user-check-fav.jsp";
    private static final String URL_GET_FAV_IDS = Configuration.getUrlServer() + "get-fav-jobs.jsp";
    private static final String URL_DEL_FAV = Configuration.getUrlServer() + "user-del-fav.jsp";
    
    private ProgressDialog progressDialog = null;
    private boolean please_wait = false;
    private JobVacancyModel job;
    private boolean checked;
    private String action;
    
    private Activity activity;
    private List<JobVacancyModel> vacancies;
    
    public FavouriteSAD() {
    }
    
	public FavouriteSAD(Activity a, boolean wait) {
		activity = a;
		please_wait = wait;
    }
	
	/**
	 * Used for "changeFav". The job id and the checked flag are sent to the server as they are.
	 */
	public FavouriteSAD(JobVacancyModel newJob, boolean newChecked) {
    	job = newJob;
    	checked = newChecked;
	}

    protected void onPreExecute() {
    	if (please_wait) {
    		// When the activity is hosted inside a parent, the dialog is shown on the parent;
    		// otherwise it is shown on the activity itself.
    		Activity act = activity.getParent();
    		act = (act == null) ? activity : activity.getParent();
    		progressDialog = ProgressDialog.show(act, activity.getResources().getString(R.string.progress_connecting), 
        			activity.getResources().getString(R.string.progress_please_wait), true);
    	}
    }
    
    protected String doInBackground(String... option) {
    	// Stored in a field so that onPostExecute, which runs on the UI thread, can branch on the
    	// same action.
    	action = option[0];
    	
    	DeviceInfo dev = DeviceInfo.getInstance();
    	
    	// actualizar el estado de favorito
    	if ("changeFav".equals(action)) {
    		String option2 = "&job_id="+job.getId()+"&check="+checked;
    		HttpManager.getFromURL(URL_FAVOURITE + "?device="+dev.getId()+option2);
    	
    	// eliminamos todos los favoritos
    	} else if ("deleteAllFav".equals(action)) {
    		HttpManager.getFromURL(URL_DEL_FAV + "?device="+dev.getId());
    		
    	// leemos los ofertas marcadas como favoritos desde el sevidor 
    	// y en onPostExecute las comparamos con las actuales
		} else if ("updateFav".equals(action) || "updateFavInicial".equals(action)) {
			String response = HttpManager.getFromURL(URL_GET_FAV_IDS + "?device="+dev.getId());
			Gson gson = new Gson();
			try {
				// On malformed JSON, vacancies stays null. The null check further down then keeps
				// every local favourite marked.
				vacancies = gson.fromJson(response, new TypeToken<List<JobVacancyModel>>(){}.getType());
			} catch (JsonSyntaxException e) {}
		}
    	
        return null;
    }
    
    protected void onPostExecute(String option) {
    	JobVacancyDAO jobVacancyDAO = new JobVacancyDAO(activity);
    	
    	// comprobar si las oferas marcadas como favoritos del servidor 
    	// estan tambien marcadas en local
		if ("updateFav".equals(action) || "updateFavInicial".equals(action)) {
			// restamos un mes
			Calendar before = Calendar.getInstance();  
			// Only offers published after this cutoff can be unmarked. If the task runs on the
			// 15th, the cutoff is the 15th of the previous month, so older local favourites
			// survive even when the server omits them.
			before.add(Calendar.MONTH,-1);  
			java.util.Date lastMonth = before.getTime();  
			
			// obtenemos los ids de los favoritos a partir de los objetos obtenidos de la respuesta del servidor
			List<Integer> favouriteIdsServer = new ArrayList<Integer>();
			// If vacancies is null, the loop throws and the id list stays empty.
			try {
				for (JobVacancyModel job : vacancies) {
					favouriteIdsServer.add(job.getId());
				}
			} catch (NullPointerException e) {}
			
			// comprobamos cuales estan en local pero no en el servidor
			List<JobVacancyModel> offers = jobVacancyDAO.getFavouriteJobs();
			for (JobVacancyModel offer : offers) {
				// sin respuesta del servidor no se desmarca nada
				if ( vacancies != null && offer.getId() > 0 && !favouriteIdsServer.contains(offer.getId()) && offer.getPublishedDate().compareTo(lastMonth) > 0) {
					offer.setFavourite(0);
					jobVacancyDAO.uncheckJobAsFavourite(offer);
				}
			}
		}
		
		// imprimimos los favoritos
    	if ("updateFav".equals(action)) {
    		List<JobVacancyModel> jobVacancies = jobVacancyDAO.getFavouriteJobs();
    		
    		// mostramos los favoritos; sin ninguno la lista queda vacía
			ListView lv = (ListView) activity.findViewById(R.id.offerList);
			// A transparent cache colour hint stops the list background from turning solid while
			// it scrolls.
			lv.setCacheColorHint(0);
			
			JobAdapter jobAdapter = new JobAdapter(activity, R.layout.adapter_job_simple, jobVacancies);
			try {
				lv.setAdapter(jobAdapter);
				jobAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
        
		// The dialog exists only when please_wait was set, so it is dismissed only in that case.
		if (please_wait) {
        	progressDialog.dismiss();
        }
    }
}
