/*
 * Supplies the onboarding pages of a ViewPager. Each page shows a WelcomeModel's heading,
 * description, picture and icon. Only the last page shows the button that opens
 * CallerenDrawerActivity with the extra menu set to 0 and then finishes the current activity, so
 * the context must be an Activity. Pages are added to the pager when instantiated and removed when
 * the pager destroys them, and the page view itself serves as the key.
 */
package com.calleren.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleren.CallerenDrawerActivity;
import com.calleren.R;
import com.calleren.model.WelcomeModel;

import java.util.List;

public class WelcomePageAdapter extends PagerAdapter {
	private Context context;
	private List<WelcomeModel> items;
	
	public WelcomePageAdapter(Context context, List<WelcomeModel> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public WelcomeModel getItemByPosition(int position){
		return items.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The root of adapter_welcome must be a RelativeLayout for the cast in destroyItem to
		// work.
		return view == object;
	}

	/**
	 * Uses the View-based overload, so the container is cast to ViewPager before the page is
	 * added.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item_view = inflater.inflate(R.layout.adapter_welcome, null);
		                        
		WelcomeModel item = items.get(position);
		if (item != null) {
			
			TextView textIndicaTab = (TextView) item_view.findViewById(R.id.textIndicaTab);
			textIndicaTab.setText(item.getTextIndicaTab());
			TextView textDescription = (TextView) item_view.findViewById(R.id.textDescription);
			textDescription.setText(item.getTextDescriptionTab());
			ImageView welcome_Img = (ImageView) item_view.findViewById(R.id.welcome_Img);
			welcome_Img.setImageResource(item.getImage());
			
			ImageView welcome_Img_icon = (ImageView) item_view.findViewById(R.id.welcome_Img_icon);
			welcome_Img_icon.setImageResource(item.getIcon());
			
			// Only the first page enlarges its heading; every page is inflated fresh, so the other
			// pages keep the layout's text size.
			if (position == 0){
				textIndicaTab.setTextSize(20);
			}
			
			// Example: with 4 items only position 3 shows the button, and a single item makes page
			// 0 both the first and the last page.
			if (position == this.getCount()-1){
				Button btn_welcome_next = (Button) item_view.findViewById(R.id.btn_welcome_next);
				btn_welcome_next.setVisibility(View.VISIBLE);
			}else{
				Button btn_welcome_next = (Button) item_view.findViewById(R.id.btn_welcome_next);
				btn_welcome_next.setVisibility(View.GONE);
			}
			
			// The listener is attached on every page, including pages where the button is gone and
			// cannot be tapped.
			Button btn_welcome_next = (Button) item_view.findViewById(R.id.btn_welcome_next);
			btn_welcome_next.setOnClickListener (new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Finishing after startActivity closes the welcome screen, so Back from the
					// drawer activity does not return to it.
					Intent intentMainActivity = new Intent(context, CallerenDrawerActivity.class);				
					intentMainActivity.putExtra("menu", 0);
					context.startActivity(intentMainActivity);
					((Activity) context).finish();   
		        	
				}
			});
			
		}
		((ViewPager) container).addView(item_view);
		return item_view;
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
	
}
