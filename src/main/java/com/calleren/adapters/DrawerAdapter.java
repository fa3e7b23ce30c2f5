/*
 * Supplies drawer rows for an array of strings. Each row is inflated from the layout resource
 * given to the constructor, or reused when the list passes back a recycled view. Its drawer_text
 * TextView is then filled with the string at that position.
 */
package com.calleren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calleren.R;

public class DrawerAdapter extends ArrayAdapter<String>{

	static final int JOBS=0;
	static final int SEARCHES=1;
	static final int FAVORITES=2;
	static final int BLOG=3;
	static final int ADDOFFERS=4;
	static final int RATE=5;
	static final int CONTACT=6;
	static final int PRIVACY=7;
	private String[] items;
	private int resource;
	private Context ctx;
	
	public DrawerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		ctx=context;
		items=objects;
		resource=textViewResourceId;
	}
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The layout is inflated only when there is no recycled row, so one view object serves
        // many positions.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated layout must contain a TextView with id drawer_text, or the lookup below
            // returns null and setText fails.
            v = vi.inflate(resource, null);
        }
        String name = items[position];
        TextView nameText=(TextView) v.findViewById(R.id.drawer_text);
        nameText.setText(name);
        // The colour is set on every call, so recycled rows get it too.
        nameText.setTextColor(ctx.getResources().getColor(R.color.color_blanco_fondo));
        return v;
	}	
}
