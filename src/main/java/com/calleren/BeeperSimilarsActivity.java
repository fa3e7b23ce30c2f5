package com.calleren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.calleren.SAD.SearchSAD;
import com.calleren.adapters.BeeperSimilarsAdapter;
import com.calleren.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tras guardar una alerta, propone palabras clave parecidas; las marcadas se guardan como alertas
 * nuevas con el mismo país, regiones y frecuencia.
 */
public class BeeperSimilarsActivity extends AppCompatActivity {

	private BeeperSimilarsAdapter similarsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beeper_similars);
		setTitle(getResources().getString(R.string.jobfinder_create));

		// The keywords come from the "similarKeys" extra, one row per entry.
		ArrayList<String> similarKeys = getIntent().getStringArrayListExtra("similarKeys");
		similarsAdapter = new BeeperSimilarsAdapter(this, R.layout.adapter_beeper_similar, similarKeys);
		ListView similarsList = (ListView) findViewById(R.id.similarsList);
		similarsList.setAdapter(similarsAdapter);

		Button btnSave = (Button) findViewById(R.id.btn_similars_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}

	/**
	 * Una alerta por cada palabra marcada y cada región; sin ninguna marcada se cierra sin más.
	 */
	private void saveData() {
		Bundle extras = getIntent().getExtras();
		List<SearchModel> searches = new ArrayList<SearchModel>();
		// Each checked keyword is crossed with each region. For example, 2 keywords and 2 regions
		// give 4 alerts, all with the country and frequency from the extras.
		for (String keyword : similarsAdapter.getCheckedItems()) {
			// "regions" is read again on every keyword pass. With no regions nothing is built, and
			// the screen just closes.
			for (String region : extras.getStringArrayList("regions")) {
				SearchModel search = new SearchModel();
				search.setKeyword(keyword);
				search.setCountry(extras.getInt("country"));
				search.setLocation(region);
				search.setSendingPeriod(extras.getInt("frequency"));
				searches.add(search);
			}
		}

		// If nothing is checked or there are no regions, it closes without calling the server.
		if (searches.isEmpty()) {
			finish();
		} else {
			new SearchSAD(this, searches).execute("similarsSave");
		}
	}
}
