/*
 * Fills list rows for premium services with the title, description and SKU. Each row also shows
 * either the price or an "acquired" label, depending on whether the service is active. The image
 * is looked up at runtime by the drawable name stored in the service. A row is inflated from the
 * given layout only when no recycled view is passed in.
 */
package com.calleren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleren.R;
import com.calleren.model.pdi.PremiumService;

import java.util.List;

public class PremiumServAdapter extends ArrayAdapter<PremiumService> {

	private List<PremiumService> items;
	private int resource;
	private Context context;
	
	public PremiumServAdapter(Context context, int resource, List<PremiumService> items) {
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
		
		PremiumService item = items.get(position);
		
		if (item != null) {
			
			// All six views are used without null checks, so the row layout must contain each of
			// them.
			TextView title = (TextView) v.findViewById(R.id.premium_title);
			TextView text = (TextView) v.findViewById(R.id.premium_text);
			TextView price = (TextView) v.findViewById(R.id.premium_price);
			TextView acquired = (TextView) v.findViewById(R.id.premium_acquired);
			TextView sku = (TextView) v.findViewById(R.id.premium_sku);
			ImageView img_premium = (ImageView) v.findViewById(R.id.premium_image);
			
			
			//print all values
			title.setText(item.getTitle());
			
			// Both branches set both visibilities, so a recycled row from an active service does
			// not carry its state into an inactive one.
			if(item.isActive()){
				price.setVisibility(View.GONE);
				acquired.setVisibility(View.VISIBLE);
				
			}else{
				acquired.setVisibility(View.GONE);
				price.setVisibility(View.VISIBLE);
				price.setText(item.getPrice());
			}
									
			text.setText(item.getDescription());
			sku.setText(item.getSku());
			
			//get id from name of the image in the service
			int resId = context.getResources().getIdentifier(item.getImage_name(), "drawable", context.getPackageName());			
			img_premium.setImageResource(resId);
		}
		return v;
	}
	
	
}
