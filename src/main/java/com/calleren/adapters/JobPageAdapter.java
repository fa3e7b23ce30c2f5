/*
 * Supplies the pages of a ViewPager that shows one job vacancy per page. Each page is inflated,
 * filled from its JobVacancyModel and added to the pager, then removed when the pager destroys it.
 * The page's controls call back into JobViewActivity, so the context passed in must be that
 * activity. checkJobFavourite toggles a job's favourite flag in the local database and on the
 * model, notifies the server through FavouriteSAD for jobs with a positive id, and asks the
 * activity to show the matching icon.
 */
package com.calleren.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleren.JobViewActivity;
import com.calleren.R;
import com.calleren.SAD.FavouriteSAD;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.DateUtil;

import java.util.List;

public class JobPageAdapter extends PagerAdapter {
	private Context context;
	private List<JobVacancyModel> items;
	
	
	public JobPageAdapter(Context context, List<JobVacancyModel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public JobVacancyModel getItemByPosition(int position){
		return items.get(position);		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity; the layout root of adapter_job_extended must be a
		// RelativeLayout, or the cast in destroyItem fails.
		return view == object;
	}

	/**
	 * Uses the View-based overload of instantiateItem, so the container is cast to ViewPager. The
	 * returned view is itself the page key that isViewFromObject compares.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		//Get the LayoutInflater to set Views for Tabs
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item_view = inflater.inflate(R.layout.adapter_job_extended, null);
				

		// If the entry is null the page is still added, but without text or listeners.
		JobVacancyModel item = items.get(position);
		if (item != null) {
			
			
			TextView title = (TextView) item_view.findViewById(R.id.title);
			title.setText(item.getTitle());
			
			TextView company = (TextView) item_view.findViewById(R.id.company);
			company.setText(item.getCompany());
			
			TextView location = (TextView) item_view.findViewById(R.id.location);
			location.setText(item.getLocation());
			
			TextView published = (TextView) item_view.findViewById(R.id.published);
			published.setText(DateUtil.getRelativeDate(context, item.getPublishedDate()));
			
			TextView description = (TextView) item_view.findViewById(R.id.description);
			description.setText(item.getDescription());
			// Tapping the description and tapping the apply button both open the job's external
			// link through the activity.
			description.setOnClickListener (new View.OnClickListener() {
	            public void onClick(View v) {
	            	((JobViewActivity) context).viewExternalLink();
	            }
			});
			
			// The three share icons differ only in the channel name passed to createShareIntent.
			ImageView shareFacebook = (ImageView) item_view.findViewById(R.id.shareFacebook);
			shareFacebook.setOnClickListener (new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((JobViewActivity) context).createShareIntent("facebook");
				}
			});
			ImageView shareTwitter = (ImageView) item_view.findViewById(R.id.shareTwitter);
			shareTwitter.setOnClickListener (new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((JobViewActivity) context).createShareIntent("twitter");
				}
				
			});
			ImageView shareMail = (ImageView) item_view.findViewById(R.id.shareMail);
			shareMail.setOnClickListener (new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((JobViewActivity) context).createShareIntent("mail");
					
				}
				
			});
			
			
			Button btn_apply = (Button) item_view.findViewById(R.id.btn_apply);
			btn_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					((JobViewActivity) context).viewExternalLink();					 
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
	
	/**
	 * The in-memory favourite value decides the direction: 0 means add, and any other value means
	 * remove. The database is written before the model is updated, so both hold the new state when
	 * the activity is told to refresh.
	 */
	public void checkJobFavourite(JobVacancyModel item, View v){
		// A new DAO is created on every toggle.
		JobVacancyDAO db = new JobVacancyDAO(context);
		
		//if it is checked as favourite we uncheck it, otherwise we check it as favourite.
		boolean checkedfavourite = true;
		int drawable;
		
		if(item.getFavourite() == 0){
			db.checkJobAsFavourite(item);
			item.setFavourite(1);
			drawable = R.drawable.icono_add_favourite;
		}else{
			db.uncheckJobAsFavourite(item);
			item.setFavourite(0);
			drawable = R.drawable.icono_remove_favourite;
			checkedfavourite = false;
		}
		
		//if item is on the server (id > 0) we send call to server to register the favourite change.
		if(item.getId() > 0){
			// Example: a job with id 0 or below changes only locally; a job with id 42 that is
			// being removed also sends changeFav with checkedfavourite false.
			new FavouriteSAD(item, checkedfavourite).execute("changeFav");
			
		}
		//Show the favourite change
		((JobViewActivity) context).showChangeFavorite(drawable);
	}

}
