package com.calleren.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calleren.BeeperEditActivity;
import com.calleren.R;
import com.calleren.SAD.SearchSAD;
import com.calleren.adapters.BeeperAdapter;
import com.calleren.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que muestra el listado de búsquedas
 */
public class BeepfindersFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private OnFragmentInteractionListener mListener;
    private Button newBeeperButton;
    Activity activity;
    Context context;
	RelativeLayout mainView;
    private PublisherAdView adView;

    /**
     * Contructor
     */
	public BeepfindersFragment() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_beeper_list must be a RelativeLayout, or this cast throws
        // ClassCastException.
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_beeper_list, container, false);

        newBeeperButton = (Button) mainView.findViewById(R.id.btn_new_beepFinder);
        newBeeperButton.setOnClickListener(this);

        return mainView;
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
    public void onDestroy() {
        // The ad is released before super.onDestroy(). The null check covers the case where no ad
        // view was ever created.
        if (adView!=null)
            adView.destroy();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs SearchSAD with "list" on every resume, which includes coming back from
        // BeeperEditActivity.
        new SearchSAD(activity).execute(new String[]{"list"});

        // The list is looked up in the activity's view hierarchy, not in mainView, so beeperList
        // must already be on screen. Setting the listener again on each resume replaces the
        // previous one.
        ListView beepList = (ListView) activity.findViewById(R.id.beeperList);
        beepList.setOnItemClickListener(this);
        this.registerForContextMenu(beepList);
    }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onResume and the edit and delete helpers use activity, so they only work while the
		// fragment is attached.
		activity = getActivity();
		this.context = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
     * <p>Menejo de eventos a la hora de pulsar el ListView</p>
     * @param parent El {@link AdapterView} donde se ha producido el evento.
     * @param v El {@link View} donde se ha pulsado.
     * @param position El número de indice de la fila.
     * @param id El ID de la fila.
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		this.editBeeper(position);
	}
	/**
     * <p>Menejo de la creación del ContextMenu.</p>
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId() == R.id.beeperList) {
			menu.setHeaderTitle("Acciones");
			// Item ids 1 (edit) and 2 (delete) must match the cases in onContextItemSelected.
			menu.add(0, 1, 1, this.getResources().getString(R.string.jobfinder_menu_edit));
			menu.add(0, 2, 2, this.getResources().getString(R.string.jobfinder_menu_delete));
		}
	}

	/**
     * <p>Menejo de la interacción con la opción elegida en el menú contextual.</p>
     * @param item El {@link MenuItem} seleccionado.
     */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int mPosition = 0;

		// The cast holds because the menu was registered on a ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		mPosition = info.position;

		switch (item.getItemId()) {
		case 1:
            this.editBeeper(mPosition);
            break;
			
		case 2:
            this.deleteBeeper(mPosition);
            break;
		}

		// Returns true for every item, including ids it does not handle, so the selection is
		// consumed here.
		return true;
	}
	
	/**
     * <p>Interfaz de que hay que implementar para comunicar este Fragment con la Activity.</p>
     */
	public interface OnFragmentInteractionListener {

        /**
         * <p>Método al interactuar con el fragmento (clickar en él).</p>
         * @param searches Las búsquedas seleccionadas.
         */
		void onFragmentInteractionSearches(List<SearchModel> searches);
	}

    /**
     * <p>Action listener para el botón de que activa el nuevo BeepFinder</p>
     * @param v la vista que dispara el evento.
     */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_new_beepFinder) {
			this.newBeeper();
		}
	}

	/**
     * <p>Método que llama a la actividad para añadir un nuevo BeepFinder</p>
     */
	public void newBeeper() {
		activity.invalidateOptionsMenu();
		// Creamos la nueva activiy (edición de beeper) para poder añadir uno nuevo
		Intent intent = new Intent(this.context, BeeperEditActivity.class);
		startActivity(intent);
	}
	
	/**
     * <p>Funci&oacute;n que llama a la actividad para editar un BeepFinder.</p>
     */
	private void editBeeper(int position) {
		// Obtenemos el objeto del adapter, y rellenamos los campos.
		List<SearchModel> searchSelected = this.getSearchFromAdapter(position);
        List<String> regionsSearchSelected = new ArrayList<String>();
		ArrayList<Integer> idsSearchSelected = new ArrayList<Integer>();

		// Each adapter row is a group of searches with the same filters. Every location and id in
		// the group is passed to the editor.
		for (SearchModel sModel : searchSelected) {
            regionsSearchSelected.add(sModel.getLocation());
            idsSearchSelected.add(sModel.getId());
		}

		// Keyword, country and frequency are taken from the first search, on the basis that the
		// whole group shares them. An empty group throws IndexOutOfBoundsException.
		SearchModel aSearch = searchSelected.get(0);
		String keywords = aSearch.getKeyword();
		int country = aSearch.getCountry();
		int frequency = aSearch.getSendingPeriod();
		activity.invalidateOptionsMenu();

		Intent intent = new Intent(this.context, BeeperEditActivity.class);
		intent.putExtra("keyword", keywords);
		intent.putExtra("country", country);
		intent.putExtra("frequency", frequency);
		// The extra keys "keyword", "country", "frequency", "ids" and "regions" must match the
		// keys BeeperEditActivity reads.
		intent.putIntegerArrayListExtra("ids", idsSearchSelected);
		// The cast holds because regionsSearchSelected was created as an ArrayList above.
		intent.putStringArrayListExtra("regions", (ArrayList<String>) regionsSearchSelected);
		startActivity(intent);
	}
	
	/**
     * <p>Funci&oacute;n que elimina el BeepFinder seleccionado.</p>
     */
	private void deleteBeeper(int position) {
		// Obtenemos el objeto del adapter, y rellenamos los campos.
		List<SearchModel> searchSelected = this.getSearchFromAdapter(position);
		
		// The row is removed from the adapter right after the delete is started, regardless of how
		// the delete turns out.
		new SearchSAD(activity, searchSelected).execute(new String[]{"multiDelete"});
		ListView beepList = (ListView) activity.findViewById(R.id.beeperList);
		BeeperAdapter itemsAdapter = (BeeperAdapter) beepList.getAdapter();
		// Removes the whole group at this position, not a single search.
		itemsAdapter.remove(itemsAdapter.getItem(position));
		activity.setTitle(R.string.beep_list_title);
	}
	
	/**
     * <p>Función pública para recargar las b&uacute;squedas (realizada desde los SAD).</p>
     */
	public void reloadSearches() {
		ListView beepList = (ListView) activity.findViewById(R.id.beeperList);
		BeeperAdapter itemsAdapter = (BeeperAdapter) beepList.getAdapter();
		// Only redraws the list; the adapter must already hold the new data.
		itemsAdapter.notifyDataSetChanged();
	}
	
	/**
     * <p>Función que recupera la lista de b&uacute;squedas con filtros iguales (por el ListView).</p>
     */
	private List<SearchModel> getSearchFromAdapter(int position) {
		ListView beepList = (ListView) activity.findViewById(R.id.beeperList);
		BeeperAdapter itemsAdapter = (BeeperAdapter) beepList.getAdapter();
		// BeeperAdapter returns a list of searches per row, not a single SearchModel.
		return itemsAdapter.getItem(position);

    }

    public void onBackPressed(){
    }
}
