/*
 * Binds job vacancies to list rows. A row is tinted when the job's checked value is positive, and
 * its icon switches to the favourites icon when its favourite value is positive. The title view
 * gets the job title, and the date view gets the relative publish date and the location. A row is
 * inflated from the given layout only when no recycled view is supplied.
 */
package com.calleren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleren.R;
import com.calleren.model.JobVacancyModel;
import com.calleren.utils.DateUtil;

import java.util.List;

public class JobAdapter extends ArrayAdapter<JobVacancyModel> {

	private List<JobVacancyModel> items;
	private int resource;
	private Context context;
	
	public JobAdapter(Context context, int resource, List<JobVacancyModel> items) {
		super(context, resource, items);
		this.items = items;
		this.resource = resource;
		this.context = context;
        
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
		
		JobVacancyModel item = items.get(position);
		
		if (item != null) {
			
			// These three views are used without null checks, so the row layout must contain them.
			RelativeLayout itemContainer = (RelativeLayout) v.findViewById(R.id.itemContainer);
			LinearLayout itemContainerText = (LinearLayout) v.findViewById(R.id.itemContainerText);
			ImageView icon = (ImageView) v.findViewById(R.id.imageView1);
			

			// Both branches set the colour, so a recycled row never keeps the previous job's tint;
			// the icon below is reset the same way.
			if (item.getChecked() > 0) {
				itemContainer.setBackgroundColor(Color.parseColor("#eff0db"));
				itemContainerText.setBackgroundColor(Color.parseColor("#eff0db"));
			}else{
				itemContainer.setBackgroundColor(Color.parseColor("#ffffff"));
				itemContainerText.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			if(item.getFavourite() > 0){
				icon.setImageResource(R.drawable.icono_favoritos_x30);
			}else{
				icon.setImageResource(R.drawable.ic_job_item);
			}
			
			
			
			TextView tt = (TextView) v.findViewById(R.id.job_title);
			TextView dt = (TextView) v.findViewById(R.id.job_date);
			if (tt != null) {
				tt.setText(item.getTitle());
			}
			if (dt != null) {
				// The relative date, the beep_list_en string and the location are joined with
				// single spaces into one line.
				dt.setText(DateUtil.getRelativeDate(context, item.getPublishedDate()) + " " + this.context.getResources().getString(R.string.beep_list_en) + " " + item.getLocation());
			}
		}
		return v;
	}
}
