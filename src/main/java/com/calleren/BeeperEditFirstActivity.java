/*
 * First-run search editor: the region spinner starts disabled behind a prompt, and
 * refreshLocationSpinner enables it and reveals the keyword, frequency and save views once a
 * non-empty region list arrives. Each country selection stores the country id and starts a PdiSAD
 * "regions" request. The keyword field is an AutoCompleteTextView that starts a KeywordSAD
 * "autocomplete" request with the typed text and the stored country, and refreshAutocomplete
 * installs a word list as its suggestions while typing is ongoing. Saving builds one SearchModel
 * per selected region, starts the deletion of any ids from the extras and then a "multiSave"
 * request.
 */
package com.calleren;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.calleren.SAD.KeywordSAD;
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

public class BeeperEditFirstActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private Activity activity;

	private SearchModel search = null;
	/**
	 * Region names from the extras; when set, they win over the first-region default on every
	 * region refresh.
	 */
	List <String> multiRegions = null;
	/**
	 * Ids of the searches given in the extras; null without extras, so deleteData sends nothing.
	 */
	ArrayList<Integer> ids = null;

	boolean firstTime = false;

	/**
	 * Suggestion list behind autocompleteAdapter; both stay null until refreshAutocomplete first
	 * runs with autocomplete active.
	 */
	ArrayList<String> autocompleteWords;
	ArrayAdapter<String> autocompleteAdapter;
	/**
	 * The running suggestion request, kept so a newer keystroke or a picked suggestion can cancel
	 * it.
	 */
	KeywordSAD keywordSAD;
	private AutoCompleteTextView textSearch;
	/**
	 * Id of the country last picked, sent with each suggestion request; 0 until the country
	 * listener first runs.
	 */
	int selectedCountryId;

	/**
	 * True only while the latest edit inserted exactly one character; deletions, multi-character
	 * pastes and picked suggestions turn it off.
	 */
	boolean autocompleteActive=true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside a parent activity the layout is inflated through the parent's inflater; both
		// branches set the same title.
		if (getParent()!=null){
			setContentView(LayoutInflater.from(getParent()).inflate(R.layout.activity_beeper_edit_first, null));
			setTitle(getResources().getString(R.string.jobfinder_create));
		}else{
			setContentView(R.layout.activity_beeper_edit_first);
			setTitle(getResources().getString(R.string.jobfinder_create));
		}


		activity = this;

		ConfigurationValues configurationValues = ConfigurationValues.getInstance();
		// Starts loading Pdi data when absent; the lists below then stay empty for this creation.
		if (configurationValues.getCountries()==null){
			PdiSAD pdiSAD = new PdiSAD(this, false);
			pdiSAD.execute("");
		}

		Bundle bundle = getIntent().getExtras();

		List<Country> paises = new ArrayList<Country>();
		List <Region> regions = new ArrayList<Region>();
	 	List<Frequency> frequencies = new ArrayList<Frequency>();

		// Each getter may return null before the load completes, as on the edit screen.
		try{
			paises.addAll(configurationValues.getCountries());
		}catch (NullPointerException e){}

		try{
			regions.addAll(configurationValues.getRegions());
		}catch(NullPointerException e){}

		try{
			frequencies.addAll(configurationValues.getFrequencies());
		}catch(NullPointerException e){}

		Spinner spinner = (Spinner) findViewById(R.id.beeper_edit_country);
		spinner.setAdapter(new CountrySpinnerAdapter(this, android.R.layout.simple_spinner_item, paises));
		// Position 2 is the initial country; extras can override it below.
		spinner.setSelection(2);
		spinner.setOnItemSelectedListener(this);
		
		MultiSelectSpinner spinnerLocation = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);
		spinnerLocation.setItemsRegion(regions);
		// The prompt stays shown and the spinner disabled until refreshLocationSpinner receives
		// regions.
		spinnerLocation.setPreSelection(getResources().getString(R.string.jobfinder_select_region));
		spinnerLocation.setEnabled(false);

		textSearch = (AutoCompleteTextView) findViewById(R.id.autocomplete_list);

		final Spinner spinnerFreq = (Spinner) findViewById(R.id.beeper_edit_frequency);
		spinnerFreq.setAdapter(new FrequencySpinnerAdapter(this, android.R.layout.simple_spinner_item, frequencies));
		// Position 5 is the frequency shown when no extras name one.
		spinnerFreq.setSelection(5);
		
		// Extras restore a stored search; a getPosition result of -1 keeps the default selection.
		if (bundle != null) {
			textSearch.setText(bundle.getString("keyword"));
			int position = ((CountrySpinnerAdapter)spinner.getAdapter()).getPosition(bundle.getInt("country"));
			if (position>-1) spinner.setSelection(position);
			
			position = ((FrequencySpinnerAdapter)spinnerFreq.getAdapter()).getPosition(bundle.getInt("frequency"));
			if (position>-1) spinnerFreq.setSelection(position);
			
			ids = bundle.getIntegerArrayList("ids");
			multiRegions = bundle.getStringArrayList("regions");
			
			// The saved region names are set on the spinner now and set again by
			// refreshLocationSpinner after each region load.
			spinnerLocation.setSelection(multiRegions);
			
		}
		
		Button btnSave = (Button) findViewById(R.id.btn_jobfinder_save);
		btnSave.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveData();
			}

		});
		findViewById(R.id.RootView).setOnClickListener(this);

		textSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing one letter reports count 1; a deletion reports 0 and pasting "java"
				// reports 4, so both disable suggestions for that change.
				if (count==1){
					autocompleteActive=true;
				}else{
					autocompleteActive=false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (autocompleteActive) {
					// Once the text is longer than 3 characters, a running keyword request is
					// cancelled without interrupting it and a new one asks for suggestions.
					if (text.length() > 3) {
						if (keywordSAD != null){
							keywordSAD.cancel(false);
							keywordSAD =null;
						}
						// Example: typing the fourth letter of "java" sends "java" with
						// selectedCountryId, while "jav" sends nothing.
						SearchModel typed = new SearchModel();
						typed.setKeyword(text);
						typed.setCountry(selectedCountryId);
						List<SearchModel> searches = new ArrayList<SearchModel>();
						searches.add(typed);
						keywordSAD = new KeywordSAD(activity, searches, false);
						keywordSAD.execute("autocomplete");
					}
				}
			}
		});

		textSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked suggestion cancels any pending request, turns suggestions off and
				// empties the list so the drop-down stays closed, then hides the keyboard and
				// drops focus.
				textSearch.dismissDropDown();
				if (keywordSAD!=null) {keywordSAD.cancel(false);keywordSAD=null;}

				autocompleteActive=false;
				autocompleteWords.clear();
				autocompleteAdapter.notifyDataSetChanged();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);

				textSearch.clearFocus();
			}
		});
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
	 * Applies a loaded region list; a non-empty list enables the spinner and shows the keyword,
	 * frequency and save views, while an empty one leaves them as they were.
	 */
	public void refreshLocationSpinner(List <Region> regions) {
		MultiSelectSpinner spinnerLocation = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);
		spinnerLocation.setItemsRegion(regions);

		if(regions.size()>0) {
			spinnerLocation.setEnabled(true);
			findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			textSearch.setVisibility(View.VISIBLE);
			findViewById(R.id.textView3).setVisibility(View.VISIBLE);
			findViewById(R.id.beeper_edit_frequency).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_jobfinder_save).setVisibility(View.VISIBLE);
		}
		
		// Saved regions from the extras take priority; otherwise the first region, if any, becomes
		// the default selection.
		if (multiRegions!=null) {
			spinnerLocation.setSelection(multiRegions);
		}else if (regions.size()>0) {
			List<String> selectedLocations = new ArrayList<String>();
			selectedLocations.add(regions.get(0).getDescription());
			spinnerLocation.setSelection(selectedLocations);
		}
	}

	/**
	 * With autocomplete off, the current list is cleared instead of replaced, so words delivered
	 * after a pick or a non-typing edit are not shown. Otherwise the words back a new adapter set
	 * on the field, and notifyDataSetChanged runs on whichever adapter is current.
	 */
	public void refreshAutocomplete(ArrayList<String> words) {

		if (!autocompleteActive) {
			autocompleteWords.clear();
		}else{
			autocompleteWords = words;
			autocompleteAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.adapter_autocomplete, autocompleteWords);
			textSearch.setAdapter(autocompleteAdapter);
		}

		autocompleteAdapter.notifyDataSetChanged();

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
	 * Builds one SearchModel per selected region sharing keyword, country and frequency; as
	 * validation checks only the shared country and frequency, either all models pass or the first
	 * fails and nothing is saved.
	 */
	private void saveData(){
		MultiSelectSpinner spinnerLocations = (MultiSelectSpinner) findViewById(R.id.beeper_edit_location);

		List<String> selectedStrings = spinnerLocations.getSelectedStrings();
		if (selectedStrings!= null && selectedStrings.size()>0){
			String keyword = textSearch.getText().toString();
			int country = ((Country)((Spinner)findViewById(R.id.beeper_edit_country)).getSelectedItem()).getId();
			int frequency = ((Frequency)((Spinner)findViewById(R.id.beeper_edit_frequency)).getSelectedItem()).getId();
			
			List<SearchModel> searches = new ArrayList<SearchModel>();
			for(String location : selectedStrings){
				SearchModel search = new SearchModel();
				search.setKeyword(keyword);
				search.setCountry(country);
				search.setLocation(location);
				search.setSendingPeriod(frequency);
				boolean validate = validateModel(search);
				if (!validate) break;
				searches.add(search);
			}

			if (searches.size()>0) {
				// Deletion of the old ids is started only once a non-empty valid set exists, so a
				// rejected save leaves the old searches untouched.
				deleteData();
				SearchSAD searchSAD = new SearchSAD(this, searches);
				searchSAD.execute("multiSave");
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Every picked country, default or not, stores its id for suggestion requests and starts a
		// PdiSAD "regions" request.
		switch (parent.getId()){
			case R.id.beeper_edit_country:
				selectedCountryId = ((Country)parent.getSelectedItem()).getId();
				PdiSAD pdiSAD = new PdiSAD(this, selectedCountryId);
				pdiSAD.execute("regions");
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


}
