/*
 * Shows each string as a checkbox row and keeps a separate list of the ticked strings, which
 * clicks add to or remove from. Callers read the result through getCheckedItems. Each row's check
 * state and background are rebuilt from that list every time the row is bound, so recycled rows
 * follow the list rather than their previous state.
 */
package com.calleren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.calleren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of similar keywords; checkedItems starts as a copy of items, so every entry starts
 * out counted as checked.
 */
public class BeeperSimilarsAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private int resource;
	/**
	 * Entries are matched by text, so equal strings share one check state, and remove drops only
	 * one occurrence.
	 */
	List<String> checkedItems;
		
	public BeeperSimilarsAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
		this.items = items;
		this.resource = resource;
		this.checkedItems = new ArrayList<String>(items);
        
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
				
		String item = items.get(position);
		
		CheckBox tt = (CheckBox) v.findViewById(R.id.beeper_similar_checkbox);
		
		// A null or empty entry leaves whatever text the checkbox already had.
		if (item == null || "".equals(item)) {
			
		}else{
			tt.setText(item);
		}
		// A recycled row shows this entry's own check state.
		tt.setChecked(checkedItems.contains(item));
		tt.setBackgroundResource(tt.isChecked() ? R.drawable.checked_similars : R.drawable.unchecked_similars);
		
		// A new listener replaces the previous one each time the row is bound. It takes the text
		// from the clicked checkbox, so it acts on what the row currently shows.
		tt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				CheckBox checkBox = (CheckBox) v;
		        String CBText = checkBox.getText().toString();
		        
		        // By the time onClick runs the CheckBox has already toggled, so isChecked reports
		        // the new state.
		        if (checkBox.isChecked()) {		        	
		        	checkedItems.add(CBText);
		        	checkBox.setBackgroundResource(R.drawable.checked_similars);
		        	
		        } else {
		        	checkedItems.remove(CBText);
		        	checkBox.setBackgroundResource(R.drawable.unchecked_similars);
		            
		        }
						
				
			}
		});
		return v;
	}
	
	/**
	 * Returns the adapter's own list, so later clicks keep changing what the caller holds.
	 */
	public List<String> getCheckedItems(){
		return this.checkedItems;
	}
}
