/*
 * Main screen that hosts a navigation drawer and swaps the page fragment shown in content_frame.
 * Drawer taps, the launch intent's extras and fragment callbacks all go through selectItem.
 * selectItem replaces currentFragment, sets the toolbar title, sends an Analytics screen view,
 * invalidates the options menu and closes the drawer. The options menu is rebuilt from the exact
 * class of currentFragment and is empty while the drawer is open. The drawer toggle's callbacks
 * swap the toolbar text between mTitle and mDrawerTitle. Back is handled as a double press that
 * ends the process.
 */
package com.calleren;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleren.SAD.FavouriteSAD;
import com.calleren.SAD.JobsSAD;
import com.calleren.adapters.JobAdapter;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.configuration.DeviceInfo;
import com.calleren.fragments.BeepfindersFragment;
import com.calleren.fragments.BlogFragment;
import com.calleren.fragments.FavoritesFragment;
import com.calleren.fragments.HowPublishFragment;
import com.calleren.fragments.JobListFragment;
import com.calleren.model.JobVacancyModel;
import com.calleren.model.SearchModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.AppRate;
import com.calleren.utils.EmailUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Clase encargada de gestionar las opciones del menú de la aplicación
 * y controlar el ciclo de vida de los fragmentos
 */

public class CallerenDrawerActivity extends AppCompatActivity
		implements MenuItem.OnMenuItemClickListener, JobListFragment.OnFragmentInteractionListener {

	/**
	 * Drawer option titles in the same order as the position constants, so indexOf turns a tapped
	 * title back into its position.
	 */
	List<String> mOptionsTitles;
	private NavigationView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Shown in the toolbar while the drawer is open; mTitle is shown when it closes and is updated
	 * by setTitle.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private DrawerLayout mDrawerLayout;
	private TextView titleBar;
	private ImageView imageBar;
	private Tracker mTracker;

	// url y título recibidos en los extras de una notificación
	private String extraUrl, extraTitle = "";
	private List<SearchModel> currentSearches;

	/**
	 * Set by the first back press and cleared by a Runnable posted for 2000 ms later; a second
	 * press while it is true ends the process.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * Page currently in content_frame; both options-menu callbacks choose a menu by its exact
	 * class.
	 */
	Fragment currentFragment;
	Bundle currentArgs;
	NavigationView navigationView;

	/**
	 * Positions in the navigation menu and in options_array; selectItem passes them straight to
	 * getMenu().getItem, so their order must match the menu. EXTRAS (8) is used for a page opened
	 * from a notification.
	 */
	static final int JOBS = 0;
	static final int SEARCHES = 1;
	static final int FAVORITES = 2;
	static final int ADDOFFERS = 3;
	static final int BLOG = 4;
	static final int RATE = 5;
	static final int CONTACT = 6;
	static final int PRIVACY = 7;
	static final int EXTRAS = 8;

	public Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nav_default);

		//Añadimos Analytics
		mTracker = ((CallerenApplication) getApplication()).getDefaultTracker();

		mDrawerTitle = "";
		mTitle = "";

		// Get our options...
		mOptionsTitles = Arrays.asList(getResources().getStringArray(R.array.options_array));
		// Get a reference to our DrawerLayout and NavigationView
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (NavigationView) findViewById(R.id.nav_view);
		if (mDrawerList != null) {
			setupDrawerContent(mDrawerList);
		}

		// Ancho del menú lateral según el ancho de la pantalla
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		double width = metrics.widthPixels;
		// The drawer takes 85% of the screen width, e.g. a 1080 px wide screen gives a 918 px
		// drawer.
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams)mDrawerList.getLayoutParams();
		// El tamaño se aplicará como porcentaje
		width = (width * 0.85);
		lp.width = (int)width;
		mDrawerList.setLayoutParams(lp);

		// Provide custom styling for toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Provide support for toolbar experience on all devices
		setSupportActionBar(toolbar);
		// Enable the support action bar home button
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			// Remove default title (e.g. app name, activity name)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Change icon home button to "menu"
		toolbar.setNavigationIcon(R.drawable.menu);

		titleBar = (TextView) toolbar.findViewById(R.id.actionbar_textview);
		imageBar = (ImageView) toolbar.findViewById(R.id.actionbar_image);

		// Set up the ActionBarDrawerToggle, which handles opening
		// and closing the drawer
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.MENU_ITEM_GESTION,
				R.string.jobfinder_cancel) {

			// Restores mTitle. The image comes back only if onDrawerOpened hid it as INVISIBLE;
			// after setTitle has made it GONE it stays gone. Invalidating the menu brings back the
			// page's menu items.
			public void onDrawerClosed(View view) {
				titleBar.setText(mTitle);
				if(imageBar.getVisibility() == View.INVISIBLE) {
					imageBar.setVisibility(View.VISIBLE);
				}
				invalidateOptionsMenu();
			}

			// Invalidating here empties the options menu, because both menu callbacks inflate
			// nothing while the drawer is open.
			public void onDrawerOpened(View drawerView) {
				titleBar.setText(mDrawerTitle);
				if(imageBar.getVisibility() == View.VISIBLE) {
					imageBar.setVisibility(View.INVISIBLE);
				}
				invalidateOptionsMenu();
			}
		};

		// Without this registration, the overridden open and close callbacks above would never
		// run.
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// Launch routing: a type "1" notification with a url opens the EXTRAS web page; a "menu"
		// extra picks a position directly; otherwise JOBS is chosen only on a fresh start, so a
		// recreated activity keeps its restored fragment, which becomes the current one.
		Bundle extras = getIntent().getExtras();
		// extras.get compares as an Object, so typeNotification must be the String "1"; an int 1
		// falls through to the other branches.
		if(extras != null && extras.get("typeNotification") != null
				&& extras.get("typeNotification").equals("1") && extras.get("url") != null) {
			extraUrl = extras.getString("url");
			extraTitle = extras.getString("title");

			this.selectItem(EXTRAS);
		} else if (extras != null && extras.get("menu") != null) {
			this.selectItem(extras.getInt("menu"));
		} else if (savedInstanceState == null) {
			this.selectItem(JOBS);
		} else {
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}

		AppRate.app_launched(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// On a first menu pass with currentFragment still null, getClass throws; the catch returns
		// false so no menu is shown.
		try {
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
			menu.clear();
			if(!mDrawerLayout.isDrawerOpen(mDrawerList))
			{
				// Exact class match: any other page, including a subclass of these two, gets an
				// empty menu.
				if(currentFragment.getClass().equals(JobListFragment.class)){
					inflater.inflate(R.menu.menu_job_list, menu);
				} else if(currentFragment.getClass().equals(com.calleren.fragments.FavoritesFragment.class)){
					inflater.inflate(R.menu.menu_favourite_job_list, menu);
				}

				// onMenuItemClick returns false, so each click goes on to onOptionsItemSelected.
				for (int index = 0; index < menu.size(); index++) {
					menu.getItem(index).setOnMenuItemClickListener(this);
				}

			}
			return true;
		} catch(NullPointerException e)
		{
			return false;
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Runs on every invalidateOptionsMenu and rebuilds the menu from scratch; it expects
		// currentFragment to be set by then.
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		if(!mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			if(currentFragment.getClass().equals(JobListFragment.class)){
				inflater.inflate(R.menu.menu_job_list, menu);
			} else if(currentFragment.getClass().equals(com.calleren.fragments.FavoritesFragment.class)){
				inflater.inflate(R.menu.menu_favourite_job_list, menu);
			}

		}
		for (int index = 0; index < menu.size(); index++) {
			menu.getItem(index).setOnMenuItemClickListener(this);
		}
		return true;
	}

	private void setupDrawerContent(NavigationView navigationView) {
		// Kept so that selectItem can mark the chosen item as checked.
		this.navigationView = navigationView;

		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						menuItem.setChecked(true);
						String name = menuItem.getTitle().toString();
						// A title that is missing from options_array gives -1 here, so the menu
						// titles must match the array entries exactly.
						selectItem(mOptionsTitles.indexOf(name));
						return true;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		JobsSAD jobsSAD = new JobsSAD(this);
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		item.setChecked(true);
		switch(item.getItemId())
		{
			case R.id.mnu_job_list_refresh:
				// Reload asks for "jobs" with this device's id.
				jobsSAD.execute("jobs", deviceInfo.getId());
				return true;
			// Deletes every local job, reloads the list, and then asks for all favourites to be
			// deleted with "deleteAllFav".
			case R.id.mnu_job_list_remove_all:
				new JobVacancyDAO(this).deleteAll();
				jobsSAD.execute("jobs", deviceInfo.getId());
				//Borrado de favoritos devuelto
				FavouriteSAD fsad = new FavouriteSAD();
				fsad.execute("deleteAllFav");
				return true;
			case R.id.mnu_job_list_remove_no_fav:
				new JobVacancyDAO(this).deleteNoFavourites();
				jobsSAD.execute("jobs", deviceInfo.getId());
				return true;
			// Instead of reloading, this rebinds offerList with what getFavouriteJobs still
			// returns. If offerList is not on screen, the exception from setAdapter is printed and
			// ignored.
			case R.id.mnu_job_list_remove_only_fav:
				JobVacancyDAO jobVacancyDAO = new JobVacancyDAO(this);
				jobVacancyDAO.deleteOnlyFavourites();
				FavouriteSAD fsad2 = new FavouriteSAD();
				fsad2.execute("deleteAllFav");
				ListView listOffers = (ListView) findViewById(R.id.offerList);
				List<JobVacancyModel> favouriteJobs = jobVacancyDAO.getFavouriteJobs();
				JobAdapter adapter = new JobAdapter(this,  R.layout.adapter_job_simple, favouriteJobs);
				try {

					listOffers.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.mnu_add_offers:
				selectItem(ADDOFFERS);
				return true;

			// Other items, including the toolbar home icon, go to the drawer toggle, which opens
			// or closes the drawer.
			default:
				if (mDrawerToggle.onOptionsItemSelected(item)) {
					return true;
				}
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * CONTACT opens an email chooser and leaves the page as it is. Every other position checks its
	 * drawer item, swaps the fragment where one is set, and then updates the title and Analytics.
	 */
	private void selectItem(int position) {
		if (position == CONTACT) {
			//Añadimos Analytics
			mTracker.setScreenName("Contacto");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			// Show email
			Intent chooserIntent = Intent.createChooser(
					new EmailUtil().prepareEmailContact(this),
					getResources().getString(R.string.offer_visualization_email));
			startActivity(chooserIntent);
			// Close the drawer...
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			navigationView.getMenu().getItem(position).setChecked(true);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The old page's removal is queued in the same transaction as the replace below, so
			// both are applied by one commit.
			if (currentFragment != null) {
				// Se borra el fragmento actual
				ft.remove(currentFragment);
			}

			switch(position){
				case JOBS:
					currentFragment = new JobListFragment();
					break;
				case SEARCHES:
					currentFragment = new BeepfindersFragment();
					break;
				case FAVORITES:
					currentFragment = new FavoritesFragment();
					break;
				case ADDOFFERS:
					currentFragment = new HowPublishFragment();
					break;
				case BLOG:
					currentFragment = new BlogFragment();
					// BLOG and PRIVACY reuse BlogFragment, which receives the address to load
					// through its "url" argument.
					currentArgs = new Bundle();
					ConfigurationValues config = ConfigurationValues.getInstance();
					currentArgs.putString("url", config.getBlog());
					currentFragment.setArguments(currentArgs);
					break;
				case PRIVACY:
					currentFragment = new BlogFragment();
					currentArgs = new Bundle();
					currentArgs.putString("url", "https://www.privacy-host.example/politica_privacidad_moviles.html");
					currentFragment.setArguments(currentArgs);
					break;
				// Opens the store listing for this app's package and creates no new fragment. If
				// no store app is installed, ActivityNotFoundException is caught and nothing
				// happens.
				case RATE:
					Intent go_google_play =
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getResources().getString(R.string.app_package_name)));
					try {
						startActivity(go_google_play);
					} catch (ActivityNotFoundException e) {
						// No app store on the device.
					}
					break;

				// Loads the url taken from the notification extras in onCreate.
				case EXTRAS:
					currentFragment = new BlogFragment();
					currentArgs = new Bundle();
					currentArgs.putString("url", this.extraUrl);
					currentFragment.setArguments(currentArgs);
					break;
				default:
					break;
			}



			if (currentFragment != null) {
				ft.replace(R.id.content_frame, currentFragment);
				// Each swap is recorded on the back stack, although onBackPressed below does not
				// pop it.
				ft.addToBackStack(null);
				ft.commit();
			}

			// Highlight the selected item, update the title, and close the drawer
			mDrawerList.setCheckedItem(position);
			// Positions without a case here, such as EXTRAS, keep the previous title and send no
			// screen view.
			if(position != PRIVACY) {
				switch (position) {
					case JOBS:
						setTitle(getString(R.string.beep_list_title));
						//Añadimos Analytics
						mTracker.setScreenName("Lista Ofertas");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
					case SEARCHES:
						setTitle(getString(R.string.jobfinder_title));
						//Añadimos Analytics
						mTracker.setScreenName("Mis alertas");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
					case FAVORITES:
						setTitle(getString(R.string.favourite_list_title));
						//Añadimos Analytics
						mTracker.setScreenName("Mis favoritos");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
					case ADDOFFERS:
						setTitle(getString(R.string.how_add_offers_title));
						//Añadimos Analytics
						mTracker.setScreenName("Info publicar oferta");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
					case BLOG:
						setTitle(getString(R.string.blog_title));
						//Añadimos Analytics
						mTracker.setScreenName("Blog");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
					case RATE:
						setTitle("");
						//Añadimos Analytics
						mTracker.setScreenName("Valorar la app");
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						break;
				}
			} else {
				setTitle(getString(R.string.privacy_title));
				//Añadimos Analytics
				mTracker.setScreenName("Política de privacidad");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
			// Rebuilds the options menu for the new page's class.
			invalidateOptionsMenu();

			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;

		titleBar.setText(mTitle);

		titleBar.setVisibility(View.VISIBLE);
		imageBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Shifts a list row down by one, so row 1 selects JOBS (0).
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CallerenDrawerActivity.this.selectItem(position-1);
		}

	}

	@Override
	public void onFragmentInteraction() {
		this.selectItem(SEARCHES);
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			// The second press within 2000 ms ends the whole process instead of closing only this
			// activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
			return;
		}else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.DOUBLE_BACK_TO_EXIT, Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

}
