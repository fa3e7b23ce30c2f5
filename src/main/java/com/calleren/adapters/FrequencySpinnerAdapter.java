/*
 * Feeds a spinner of Frequency choices and builds a fresh TextView both for the closed spinner and
 * for each drop-down row, instead of inflating the layout resource. getPosition maps a frequency
 * id back to its list position so that a caller can preselect an entry.
 */
package com.calleren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calleren.R;
import com.calleren.model.pdi.Frequency;

import java.util.List;

/*
 * adapter for frequency spinner
 */
public class FrequencySpinnerAdapter extends ArrayAdapter<Frequency> {

	private List<Frequency> items;
	private int resource;
	private Context context;
	
	public FrequencySpinnerAdapter(Context context, int resource, List<Frequency> items) {
		super(context, resource, items);
		this.items = items;
		this.resource = resource;
		this.context = context;
        
    }
	
	
	/*
	 * Get Shown View
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is built on every call. Only the closed view
        // carries the down-arrow drawable on its right.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(30, 0, 30 , 0);
        textView.setText(getItem(position).getDescription());
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flecha_down, 0);
        textView.setTextSize(16);
        return textView;
    }

	/*
	 * Get Drop Down View
	 */
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // Drop-down rows get vertical padding and centring that the closed view lacks.
        textView.setPadding(30, 10, 30 , 10);
        textView.setText(getItem(position).getDescription());
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Frequency getItem(int index) {
		return items.get(index);
	}
	
	/**
	 * Linear scan by id. With ids [1, 7, 30], an idFreq of 7 returns 1. An absent id returns -1,
	 * and with repeated ids the first match wins.
	 */
	public int getPosition(int idFreq) {
		
		int index = 0;
		
		for(Frequency freq: items){
			if(freq.getId() == idFreq){
				return index;				
			}else{
				index ++;
			}
		}
		return -1;					
	}
	
	/**
	 * Ids are simply positions, so an item's id changes if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
