/*
 * Renders one list row per group of saved searches, where each group is a list of SearchModel
 * entries. The row shows the first entry's keyword, then either that entry's location or a
 * "several regions" string when the group has more than one entry, followed by the country name
 * from the ConfigurationValues singleton. A row is inflated from the given layout only when no
 * recycled view is passed in.
 */
package com.calleren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calleren.R;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.SearchModel;

import java.util.List;

public class BeeperAdapter extends ArrayAdapter<List<SearchModel>> {

	private List<List<SearchModel>> items;
	private int resource;
	private Context context;
	
	//configuration
	ConfigurationValues configurationValues;
	
	public BeeperAdapter(Context context, int resource, List<List<SearchModel>> items) {
		super(context, resource, items);
		this.items = items;
		this.resource = resource;
		this.context = context;
		this.configurationValues = ConfigurationValues.getInstance();
        
    }
	
	/**
	 * We overwrite getView so we can set the items from scratch
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
				
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.resource, null);
		}
		
		// Only the first entry of the group supplies the keyword and country, so each group must
		// hold at least one entry or this get throws.
		SearchModel item = items.get(position).get(0);
		
		if (item != null) {
			
			TextView tt = (TextView) v.findViewById(R.id.beeper_keyword);
			TextView bt = (TextView) v.findViewById(R.id.beeper_location);
			
			if (tt != null) {
				//We set StrKeyword
				String StrKeyword = item.getKeyword();
				// An empty keyword is replaced by the "all offers" string; a null keyword is
				// passed through unchanged.
				if("".equals(StrKeyword)){
					StrKeyword = this.context.getString(R.string.jobfinder_all_offers);
				}
				tt.setText(StrKeyword);
			
			}
			if (bt != null) {
				//We set Location and Country
				String locations = "";
				// Example: a group of three searches shows the several-regions string, then ", "
				// and the country name of the first entry.
				if(items.get(position).size() == 1){
					locations = item.getLocation();
				}else{
					locations = context.getString(R.string.jobfinder_several_regions);
				}
				bt.setText(locations + ", " + configurationValues.getCountryNameById(item.getCountry()));
			}
		}
		return v;
	}
}
