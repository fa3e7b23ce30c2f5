package com.calleren.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.calleren.FavouritesUrlActivity;
import com.calleren.JobViewActivity;
import com.calleren.R;
import com.calleren.SAD.FavouriteSAD;
import com.calleren.SAD.ShorturlSAD;
import com.calleren.SAD.UserSAD;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.configuration.DeviceInfo;
import com.calleren.constants.GeneralConstants;
import com.calleren.model.JobVacancyModel;
import com.calleren.model.User;
import com.calleren.sqllite.JobVacancyDAO;

/** 
 * Clase que muestra el listado de ofertas favoritas.
 *
 */
public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private OnFragmentInteractionListener mListener;
	Activity activity;
	Context context;
	RelativeLayout mainView;
	ListView jobsListView;
    private PublisherAdView adView;

	/**
     * Contructor
     */
	public FavoritesFragment() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain btn_fav_web. It is made visible here explicitly.
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_job_list, container, false);
        Button jobFavList = (Button) mainView.findViewById(R.id.btn_fav_web);
        jobFavList.setVisibility(View.VISIBLE);
        jobFavList.setOnClickListener(this);

        return mainView;
    }

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
		this.context = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Favourites are refreshed on every resume. favToOff and the context menu actions call
		// onResume directly to get the same reload.
		new FavouriteSAD(activity, true).execute(new String[]{"updateFav"});
		
		if (adView!=null)
			adView.resume();
		else
			activity.getSharedPreferences(GeneralConstants.APP_PREF, Context.MODE_PRIVATE);

		jobsListView = (ListView) mainView.findViewById(R.id.offerList);
		// A transparent cache color hint stops the list from painting a solid background while
		// scrolling.
		jobsListView.setCacheColorHint(0);
		jobsListView.setOnItemClickListener(this);
		// The click listener and context menu are attached again on every resume, including the
		// direct calls after a context action.
		this.registerForContextMenu(jobsListView);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onPause() {
        if (adView!=null)
            adView.pause();
        super.onPause();
    }
	
	 @Override
    public void onDestroy() {
        if (adView!=null)
            adView.destroy();
        super.onDestroy();
        System.gc();
    }

	/**
     * Interfaz de que hay que implementar para comunicar este Fragment con la Activity.
     */
	public interface OnFragmentInteractionListener {

        /**
         * Método al interactuar con el fragmento (clickar en él).
         * @param uri URI del objeto seleccionado (si es un navigation drawer, p.e)
         */
		void onFragmentInteraction(Uri uri);
	}

    /**
     * Action listener para el botón de la web
     */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_fav_web) {
			int pin = ConfigurationValues.getInstance().getUserPin();
			// A pin of 0 or above opens the web favourites at once. With -1, this tap only asks
			// UserSAD for a pin for this device and opens nothing.
			if (pin>-1){
				Intent webfavs = new Intent(activity, FavouritesUrlActivity.class);
				webfavs.putExtra("pin", pin);
				startActivity(webfavs);
			}
			else {
				User toChange = new User();
				toChange.setDeviceId(DeviceInfo.getInstance().getId());
				new UserSAD(activity, toChange).execute(new String[]{"getPin"});
			}
		}
		
	}

	/**
     * <p>Menejo de eventos a la hora de pulsar el ListView</p>
     * @param parent El {@link AdapterView} donde se ha producido el evento.
     * @param view El {@link View} donde se ha pulsado.
     * @param position El número de indice de la fila.
     * @param id El ID de la fila.
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, JobViewActivity.class);
		intent.putExtra("favourites", true);
		// The row id is narrowed to int because "itemId" is sent as an int; ids beyond the int
		// range would be truncated.
		intent.putExtra("itemId", (int) id);
		startActivity(intent);
	}
	
	/**
     * <p>Método para quitar un favorito de la BBDD.</p>
	 * @param job JobVacancyModel que debe ser borrado.
     */
	public void favToOff(JobVacancyModel job) {
		JobVacancyDAO jvdao = new JobVacancyDAO(context);
		jvdao.uncheckJobAsFavourite(job);
		// The local database and the in-memory model are both updated before the list is reloaded.
		job.setFavourite(0);
		this.onResume();
	}
	
	/**
     * <p>Menejo de la creación creación del ContextMenu.</p>
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId() == R.id.offerList) {
			AdapterView.AdapterContextMenuInfo info = 
					(AdapterView.AdapterContextMenuInfo) menuInfo;
			int jobSelectedPosition = info.position;
			JobVacancyModel job = (JobVacancyModel) this.jobsListView.getItemAtPosition(jobSelectedPosition);
			
			// Favourite == 1 offers the uncheck item (id 1); any other value offers the check item
			// (id 2). Ids 1 to 4 must match onContextItemSelected.
			if (job.getFavourite()==1){
				menu.add(0, 1, 1, this.getResources().getString(R.string.ctxmnu_job_list_uncheckFav));
			} else {
				menu.add(0, 2, 1, this.getResources().getString(R.string.ctxmnu_job_list_checkFav));
			}
			
			menu.add(0, 3, 2, this.getResources().getString(R.string.ctxmnu_job_list_del));
			menu.add(0, 4, 3, this.getResources().getString(R.string.ctxmnu_job_list_share));
			menu.setHeaderTitle(this.getResources().getString(R.string.ctxmnu_actions));
		}
	}
	
	/**
     * <p>Menejo de la interacción con la opción elegida en el menú contextual.</p>
     * @param item El {@link MenuItem} seleccionado.
     */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int mPosition = 0;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mPosition = info.position;
		JobVacancyModel job = (JobVacancyModel) this.jobsListView.getItemAtPosition(mPosition);
		JobVacancyDAO jvdao = new JobVacancyDAO(context);
		
		// When no item is at the position, nothing happens, but the selection is still consumed.
		if (job!=null) {
			switch (item.getItemId()) {
				case 1:
					jvdao.uncheckJobAsFavourite(job);
					job.setFavourite(0);
					// Jobs with an id of 0 or below skip the server call; only the local change
					// applies.
					if (job.getId()>0)
						new FavouriteSAD(job, false).execute(new String[]{"changeFav"});
					this.onResume();
					break;
				case 2:
					jvdao.checkJobAsFavourite(job);
					job.setFavourite(1);
					if (job.getId()>0)
						new FavouriteSAD(job, true).execute(new String[]{"changeFav"});
					this.onResume();
					break;
				case 3:
					// The local row is deleted first. The job object is still used afterwards to
					// send the favourite removal for positive ids.
					jvdao.deleteOffer(job.getId());
					if (job.getId()>0)
						new FavouriteSAD(job, false).execute(new String[]{"changeFav"});
					this.onResume();
					break;
				case 4:
					// Sharing leaves the list as it is, so there is no reload.
					new ShorturlSAD(activity, job).execute();
					break;
			}
		}

		return true;
	}

    public void onBackPressed(){

    }
}
