/*
 * Shows Country items in a spinner as black text views built in code from each country's
 * description. The closed spinner shows a down-arrow drawable, and the drop-down rows are taller
 * and vertically centred. getPosition turns a server country id into the adapter index, so a
 * caller can preselect a country by its id.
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
import com.calleren.model.pdi.Country;

import java.util.List;

/*
 * adapter for country spinner
 */
public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

	private Context context;

	public CountrySpinnerAdapter(Context context, int resource, List<Country> items) {
		super(context, resource, items);
		this.context = context;
	}

	/*
	 * Get Shown View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(30, 0, 30, 0);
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
		// Drop-down rows have no arrow and 10 px of vertical padding, which makes them taller than
		// the closed view.
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(30, 10, 30, 10);
		textView.setText(getItem(position).getDescription());
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}

	/**
	 * Maps a country id to its list index; -1 when no item has that id.
	 */
	public int getPosition(int idCountry) {
		// The scan runs from the start, so if ids repeat the first index wins. For example, with
		// ids 3, 1, 2 in that order, getPosition(1) returns 1.
		for (int index = 0; index < getCount(); index++) {
			if (getItem(index).getId() == idCountry) {
				return index;
			}
		}
		return -1;
	}
}
