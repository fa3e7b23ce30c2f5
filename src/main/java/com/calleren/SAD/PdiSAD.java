/*
 * Downloads reference data from get-pdi.jsp (countries, regions, frequencies and a blog string),
 * stores it in the ConfigurationValues singleton, then moves the app to its next screen. params[0]
 * selects the mode. "" or "firstTime" fetches everything, while "regions" fetches only the regions
 * of the country given to the constructor and refreshes a location spinner. After a full fetch, ""
 * starts the main application flow and "firstTime" opens the welcome screen. The progress dialog
 * is shown and dismissed only when showProcess is true.
 */
package com.calleren.SAD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calleren.BeeperEditActivity;
import com.calleren.BeeperEditFirstActivity;
import com.calleren.CallerenDrawerActivity;
import com.calleren.MainActivity;
import com.calleren.R;
import com.calleren.WelcomeFirstActivity;
import com.calleren.configuration.Configuration;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.http.HttpManager;
import com.calleren.model.Results;
import com.calleren.model.pdi.Country;
import com.calleren.model.pdi.Frequency;
import com.calleren.model.pdi.Region;

import java.util.List;

public class PdiSAD extends AsyncTask<String, Void, String> {

    private static final String URL_JOB_VACANCIES = Configuration.getUrlServer() + "get-pdi.jsp";
    
    private ProgressDialog progressDialog = null;
    private String pdiName = null;
    private List<Region> regions = null;
    private List<Frequency> frequencies = null;
    private List<Country> countries = null;
    private String blog = null;
    
    /**
     * Used only by the "regions" mode. The constructors that do not set it leave it at 0.
     */
    private int countryId=0;
    /**
     * Defaults to true, and only the boolean constructor can turn the dialog off.
     */
    private boolean showProcess=true;
    private Activity activity;

    public PdiSAD(Activity act) {
        activity = act;
    }
    
    public PdiSAD(Activity act, int country) {
        activity = act;
        countryId = country;
    }
    
    public PdiSAD(Activity act, boolean show) {
        activity = act;
        showProcess = show;
    }

    @Override
    protected void onPreExecute() {
        if (showProcess) {
            Activity act = activity.getParent();
            act = (act==null)?activity:activity.getParent();
            progressDialog = ProgressDialog.show(act, activity.getResources().getString(R.string.progress_connecting),
                    activity.getResources().getString(R.string.progress_please_wait), true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        pdiName = params[0];

        // Solo si es la primera vez, o reiniciado nos descargamos todos los PDIs
        if("".equals(pdiName) || "firstTime".equals(pdiName)) {
            ConfigurationValues conf = ConfigurationValues.getInstance();
            // Countries are fetched and setDefaultCountry runs before the region and frequency
            // requests. Those requests read conf.getDefaultCountry(), so they use the default set
            // here.
            countries = getCountries();
            if (countries != null) {
                conf.setCountries(countries);
                conf.setDefaultCountry();
            }
            
            regions = getRegions();
            frequencies = getFrequencies();
            
            // A failed download returns null and leaves the values already held in
            // ConfigurationValues unchanged.
            if (regions != null) {
                conf.setRegions(regions);
            }
            
            if (frequencies != null) {
                conf.setFrequencies(frequencies);
            }
            
            blog = getBlog();
            // getBlog returns "" on any failure, so only a real string replaces the stored blog.
            if (blog != null && !"".equals(blog)) {
                ConfigurationValues.getInstance().setBlog(blog);
            }
        } else if("regions".equalsIgnoreCase(pdiName)) {
            regions = getRegions(countryId);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (showProcess) {
            progressDialog.dismiss();
        }
        
        // Only a non-null region list reaches a spinner. Any activity other than
        // BeeperEditFirstActivity is cast to BeeperEditActivity, so the calling activity must be
        // one of those two.
        if ("regions".equalsIgnoreCase(pdiName) && regions != null) {
            if (activity instanceof BeeperEditFirstActivity) {
                ((BeeperEditFirstActivity) activity).refreshLocationSpinner(regions);
            } else {
                ((BeeperEditActivity) activity).refreshLocationSpinner(regions);
            }
            
        } else if ("".equals(pdiName)) {
            // Desde MainActivity se arranca la aplicación;
            // desde cualquier otra actividad hay que lanzar CallerenDrawerActivity
            try {
                // The cast doubles as the type test. On a ClassCastException,
                // CallerenDrawerActivity is opened with CLEAR_TOP and the current activity is
                // finished.
                MainActivity actMain = (MainActivity) activity;
                actMain.startApplication();
            } catch(ClassCastException ex) {
                Intent myIntent = new Intent(activity.getApplicationContext(), CallerenDrawerActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.finish();
                activity.startActivity(myIntent);
            }
        } else if("firstTime".equals(pdiName)) {
            Intent i = new Intent(activity, WelcomeFirstActivity.class);
            activity.startActivity(i);
            // quitamos la pantalla actual
            activity.finish();
        }
    }
    
    
    /**
     * Obtiene los datos de country del servicio web.
     */
    private List<Country> getCountries() {
        String response = null;

        // Obtenemos los ids
        ConfigurationValues conf = ConfigurationValues.getInstance();
        
        // The language comes from ConfigurationValues' default language.
        response = HttpManager.getFromURL(URL_JOB_VACANCIES + "?name=country&lang=" + conf.getDefaultLanguage());

        // A missing response and malformed JSON both give null, which doInBackground treats as
        // "keep the old countries".
        if (response != null) {
            // Deserializamos, de json a objetos
            Gson gson = new Gson();
            try {
                return gson.fromJson(response, new TypeToken<List<Country>>() {
                }.getType());
            } catch (JsonSyntaxException ex) {
                // formato de country erroneo
                return null;
            }
        } else {
            // Sin respuesta del servidor
            return null;
        }
    }

    /**
     * Obtiene los datos de region del país por defecto del servicio web.
     */
    private List<Region> getRegions() {
        // Obtenemos el país almacenado
        ConfigurationValues conf = ConfigurationValues.getInstance();
        // Reads the default country at call time, so in a full fetch this runs after
        // setDefaultCountry.
        int countryId = conf.getDefaultCountry();
        
        return getRegions(countryId);
    }
    
    /**
     * Obtiene los datos de region de un país específico del servicio web.
     */
    private List<Region> getRegions(int countryId) {
        // The parameter shadows the countryId field. The "regions" mode passes the field in
        // explicitly.
        String response = HttpManager.getFromURL(URL_JOB_VACANCIES + "?name=region&country=" + countryId);
        
        if (response != null) {
            // Deserializamos, de json a objetos
            Gson gson = new Gson();
            try {
                return gson.fromJson(response, new TypeToken<List<Region>>() {
                }.getType());
            } catch (JsonSyntaxException ex) {
                // formato de region erroneo
                return null;
            }
        } else {
            // Sin respuesta del servidor
            return null;
        }
    }

    /**
     * Obtiene los datos de frequency del servicio web.
     */
    private List<Frequency> getFrequencies() {
        // Obtenemos el país y el idioma
        ConfigurationValues conf = ConfigurationValues.getInstance();
        int countryId = conf.getDefaultCountry();
        String lang = conf.getDefaultLanguage();
        
        // Frequencies depend on both the default country and the default language.
        String response = HttpManager.getFromURL(URL_JOB_VACANCIES + "?name=frequency&country=" + countryId +"&lang=" + lang);

        if (response != null) {
            // Deserializamos, de json a objetos
            Gson gson = new Gson();
            try {
                return gson.fromJson(response, new TypeToken<List<Frequency>>() {
                }.getType());
            } catch (JsonSyntaxException ex) {
                // formato de frequency erroneo
                return null;
            }
        } else {
            // Sin respuesta del servidor
            return null;
        }
    }

    /**
     * Obtiene el blog del servicio web.
     */
    private String getBlog() {
        String blog = "";
        
        try {
            // Obtenemos el idioma
            ConfigurationValues conf = ConfigurationValues.getInstance();
            String lang = conf.getDefaultLanguage();

            // The country is fixed to 1 in this request, and only the language varies.
            String response = HttpManager.getFromURL(URL_JOB_VACANCIES + "?name=blog&country=1&lang=" + lang);

            Gson gson = new Gson();
            // For a null response, Gson returns null and the next line throws a
            // NullPointerException that is caught. Malformed JSON is caught too, and both cases
            // leave "".
            Results resultado = gson.fromJson(response, Results.class);
            // A null result field also keeps the empty string.
            if (resultado.getResult() != null) {
                blog = resultado.getResult();
            }
        } catch (NullPointerException | JsonSyntaxException ex) {
        }
        
        return blog;
    }
}
