/*
 * Lets the user create or edit a saved search made of a keyword, a country, one or more regions
 * and a sending frequency, and stores it as one SearchModel per selected region. onCreate fills
 * the spinners from the ConfigurationValues singleton and, when intent extras are present,
 * preloads them with the search being edited, including its ids and region names. Picking a
 * country other than the default starts a PdiSAD "regions" request, while the default country
 * reuses the regions read at creation through refreshLocationSpinner. Saving starts the
 * "multiDelete" of the old ids before the "multiSave" of the new set.
 */
package com.calleren;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleren.SAD.PdiSAD;
import com.calleren.SAD.SearchSAD;
import com.calleren.adapters.CountrySpinnerAdapter;
import com.calleren.adapters.FrequencySpinnerAdapter;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.SearchModel;
import com.calleren.model.pdi.Country;
import com.calleren.model.pdi.Frequency;
import com.calleren.model.pdi.Region;
import com.calleren.utils.MultiSelectSpinner;

import java.util.ArrayList;
import java.util.List;

public class BeeperEditActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private Activity activity;

	private SearchModel search = null;
	/**
	 * Region names from the extras, restored as the selection only while the picked country is
	 * still the one from the extras.
	 */
	List <String> multiRegions = null;
	/**
	 * Regions read from ConfigurationValues at creation, reused whenever the default country is
	 * picked again.
	 */
	List <Region> regions = null;
	/**
	 * Ids of the searches being edited, from the extras; null when creating, so deleteData sends
	 * nothing.
	 */
	ArrayList<Integer> ids = null;

	public Toolbar toolbar;
	private TextView titleBar;
	private ImageView imageBar;

	boolean firstTime = false;

	/**
	 * Country id from the extras, left at -1 when the screen is opened without extras.
	 */
	int countryExtras = -1;
	/**
	 * Id of the country last picked, set in onItemSelected and compared with countryExtras in
	 * refreshLocationSpinner.
	 */
	int countrySelected = -1;

	/**
	 * Analytics tracker from the application, used in onResume to send a screen view.
	 */
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beeper_edit);

		activity = this;

		CallerenApplication application = (CallerenApplication) getApplication();
		mTracker = application.getDefaultTracker();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		titleBar = (TextView) toolbar.findViewById(R.id.actionbar_textview);
		imageBar = (ImageView) toolbar.findViewById(R.id.actionbar_image);
		imageBar.setVisibility(View.GONE);

		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ConfigurationValues configurationValues = ConfigurationValues.getInstance();
		// With no countries loaded yet, a PdiSAD load is started and the lists built below stay
		// empty for this creation.
		if (configurationValues.getCountries()==null){
			PdiSAD pdiSAD = new PdiSAD(this, false);
			pdiSAD.execute("");
		}

		Bundle bundle = getIntent().getExtras();

		List<Country> countries = new ArrayList<Country>();
		regions = new ArrayList<Region>();
	 	List<Frequency> frequencies = new ArrayList<Frequency>();

		// addAll throws NullPointerException on a null list, so each empty catch leaves that list
		// empty instead of failing onCreate.
		try{
			countries.addAll(configurationValues.getCountries());
		}catch (NullPointerException e){}

		try{
			regions.addAll(configurationValues.getRegions());
		}catch(NullPointerException e){}

		try{
			frequencies.addAll(configurationValues.getFrequencies());
		}catch(NullPointerException e){}

		EditText textSearch = (EditText) findViewById(R.id.beeper_edit_keyword);
		textSearch.setHint(R.string.jobfinder_what_hint);

		// Preselects the default country by its position; extras can override it below.
		int pais = configurationValues.getCountryPositionById(configurationValues.getDefaultCountry());
		Spinner spinner = (Spinner) findViewById(R.id.beeper_edit_country);
		spinner.setAdapter(new CountrySpinnerAdapter(this, android.R.layout.simple_spinner_item, countries));
		spinner.setSelection(pais);
		spinner.setOnItemSelectedListener(this);
		
		MultiSelectSpinner spinnerLocation = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);
		spinnerLocation.setItemsRegion(regions);
		spinnerLocation.setEnabled(true);

		final Spinner spinnerFreq = (Spinner) findViewById(R.id.beeper_edit_frequency);
		spinnerFreq.setAdapter(new FrequencySpinnerAdapter(this, android.R.layout.simple_spinner_item, frequencies));
		// Position 5 is the frequency shown when no extras name one.
		spinnerFreq.setSelection(5);
		
		// Extras mean an edit, so the stored keyword, country, frequency, ids and regions are
		// restored; a getPosition result of -1 keeps the default selection, e.g. an extras country
		// missing from the list leaves the default country shown.
		if (bundle != null) {
			titleBar.setText(getResources().getString(R.string.title_activity_beeper_edit));
			textSearch.setText(bundle.getString("keyword"));
			countryExtras = bundle.getInt("country");
			int position = ((CountrySpinnerAdapter)spinner.getAdapter()).getPosition(countryExtras);
			if (position>-1) spinner.setSelection(position);

			position = ((FrequencySpinnerAdapter)spinnerFreq.getAdapter()).getPosition(bundle.getInt("frequency"));
			if (position>-1) spinnerFreq.setSelection(position);
			
			ids = bundle.getIntegerArrayList("ids");
			multiRegions = bundle.getStringArrayList("regions");
			
			spinnerLocation.setSelection(multiRegions);
			
		} else {
			titleBar.setText(getResources().getString(R.string.jobfinder_create));
		}
		
		Button btnSave = (Button) findViewById(R.id.btn_jobfinder_save);
		btnSave.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		// Root view clicks reach onClick, which acts only on the save button id.
		findViewById(R.id.RootView).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Send a screen view.

		if (getIntent().getExtras()!=null) {
			// The screen name tells editing (extras present) from creating.
			mTracker.setScreenName("Editar beepfinder");
		}else{
			mTracker.setScreenName("Añadir beepfinder");
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.btn_jobfinder_save:{
			saveData();
		}
		break;
		}
	}

	/**
	 * Finishes the activity; public so code holding this activity can close the screen.
	 */
	public void closeEdition(){
		finish();
	}

    /**
     * Replaces the region choices and chooses a selection: the extras regions while the picked
     * country equals the extras country, otherwise the first region. Example: editing a search for
     * country 5, switching to 7 selects the first region of 7, and switching back to 5 restores
     * the saved regions. An empty list makes get(0) throw, and the selection is left unset.
     */
    public void refreshLocationSpinner(List <Region> regions) {
        MultiSelectSpinner spinnerLocation = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);
		spinnerLocation.setItemsRegion(regions);

		if (multiRegions!=null && countrySelected==countryExtras) {
			spinnerLocation.setSelection(multiRegions);
		}else{
			List<String> selectedLocations = new ArrayList<String>();
			try{
				selectedLocations.add(regions.get(0).getDescription());
				spinnerLocation.setSelection(selectedLocations);
			}catch(IndexOutOfBoundsException e){}
		}
    }

	
	/**
	 * Builds id-only SearchModels from ids and starts one "multiDelete" request; nothing is sent
	 * when ids is null or empty.
	 */
	private void deleteData(){
		if (ids!=null && ids.size()>0) {
			List<SearchModel> searches = new ArrayList<SearchModel>();
			for (int id: ids){
				SearchModel search = new SearchModel();
				search.setId(id);
				searches.add(search);
			}
			SearchSAD searchSAD = new SearchSAD(this, searches);
			searchSAD.execute("multiDelete");
		}
	}
	
	/**
	 * Builds one SearchModel per selected region, all sharing keyword, country and frequency, and
	 * stops at the first model validateModel rejects. Since validation depends only on the shared
	 * country and frequency, either every model passes or the first fails and the list stays
	 * empty, so nothing is saved.
	 */
	private void saveData(){
		MultiSelectSpinner spinnerLocations = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);

		List<String> selectedStrings = spinnerLocations.getSelectedStrings();
		if (selectedStrings!= null && selectedStrings.size()>0){
			try{
				EditText edText = (EditText) findViewById(R.id.beeper_edit_keyword);
				// getSelectedItem returns null for an empty spinner, so the cast and getId throw
				// NullPointerException, which the catch below reports as a missing country or
				// frequency.
				int country = ((Country)((Spinner)findViewById(R.id.beeper_edit_country)).getSelectedItem()).getId();
				int frequency = ((Frequency)((Spinner)findViewById(R.id.beeper_edit_frequency)).getSelectedItem()).getId();

				List<SearchModel> searches = new ArrayList<SearchModel>();
				for(String location : selectedStrings){
					SearchModel search = new SearchModel();
					search.setKeyword(edText.getText().toString());
					search.setCountry(country);
					search.setLocation(location);
					search.setSendingPeriod(frequency);
					boolean validate = validateModel(search);
					if (!validate) break;
					searches.add(search);
				}

				if (searches.size()>0) {
					// Existing searches are deleted by id only once the new set is valid, so editing
					// does not leave duplicates; with no ids nothing is deleted.
					deleteData();
					SearchSAD searchSAD = new SearchSAD(this, searches);
					searchSAD.execute("multiSave");
				}
			}catch(NullPointerException np){
				// Both fields are listed because the exception does not tell which spinner was
				// empty.
				String error = getResources().getString(R.string.jobfinder_error_title)+":\n\n";
				error+= "  - "+getResources().getString(R.string.jobfinder_country)+"\n";
				error+= "  - "+getResources().getString(R.string.jobfinder_frequency)+"\n";
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
		}else{
			// No region selected, so nothing is deleted or saved.
			String error = getResources().getString(R.string.jobfinder_error_title)+":\n\n";
			error+= "  - "+getResources().getString(R.string.jobfinder_region)+"\n";
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Adds one line per missing field to a single toast; a country or frequency id of 0 makes the
	 * model invalid, while a null location only adds its line.
	 */
	private boolean validateModel(SearchModel search){
		String error = getResources().getString(R.string.jobfinder_error_title)+":\n\n";
		boolean valid = true;
		
		if (search.getCountry()==0){
			error+= "  - "+getResources().getString(R.string.jobfinder_country)+"\n";
			valid = false;
		}
		
		if (search.getLocation()==null){
			error+= "  - "+getResources().getString(R.string.jobfinder_region)+"\n";
		}
		
		if (search.getSendingPeriod()==0){
			error+= "  - "+getResources().getString(R.string.jobfinder_frequency)+"\n";
			valid = false;
		}
		
		if (!valid) Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		
		return valid;
	}

	/* Listener de Spinners */

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		// For the country spinner, records the picked id; a non-default country starts a PdiSAD
		// "regions" request, and the default country reapplies the regions read at creation at
		// once.
		switch (adapter.getId()){
			case R.id.beeper_edit_country:
				countrySelected = ((Country)adapter.getSelectedItem()).getId();
				int defaultCountryId = ConfigurationValues.getInstance().getDefaultCountry();
				if (countrySelected!=defaultCountryId) {
					PdiSAD pdiSAD = new PdiSAD(this, countrySelected);
					pdiSAD.execute("regions");
				}else{
					refreshLocationSpinner(regions);
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
