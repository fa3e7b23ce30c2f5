/*
 * Shows the locally stored job list inside a host activity, and reloads it through a JobsSAD task
 * given "jobs" and the device id on each resume, on each pull-to-refresh and from the refresh menu
 * item. The host must implement OnFragmentInteractionListener. onAttach stores that listener
 * together with the activity and context, and later callbacks depend on them, so attach has to
 * come before onCreateView and onResume. Tapping a row opens JobViewActivity. The long-press menu
 * marks, unmarks, deletes or shares a job through JobVacancyDAO, FavouriteSAD and ShorturlSAD. If
 * the DeviceInfo singleton holds no id, one is read from shared preferences.
 */
package com.calleren.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.calleren.JobViewActivity;
import com.calleren.R;
import com.calleren.SAD.FavouriteSAD;
import com.calleren.SAD.JobsSAD;
import com.calleren.SAD.ShorturlSAD;
import com.calleren.configuration.DeviceInfo;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.RefreshableListView;

public class JobListFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {


    /**
     * Holds the host cast in onAttach; the help image's click handler reports to it when it is not
     * null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Found through the activity's view tree on every resume, and read again by both context-menu
     * callbacks to fetch the pressed row's JobVacancyModel.
     */
    RefreshableListView jobsListView;
    RelativeLayout mainView;
    private PublisherAdView adView;
    DeviceInfo deviceInfo;
    /**
     * Set from getActivity() in onAttach; it serves as the Context for view lookups, preferences,
     * JobsSAD and JobVacancyDAO.
     */
    Activity activity;
    /**
     * This is the attach context, which onAttach requires to implement the listener; the refresh
     * listener casts it to Activity.
     */
    Context context;

    public JobListFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without being attached to the container, because the fragment
        // manager adds the returned view itself.
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_job_list, container, false);

        super.onCreate(savedInstanceState);

        deviceInfo = DeviceInfo.getInstance();

        // The id is filled only when it is null or empty, so an id already set elsewhere wins; if
        // the preferences lack "AppRegistrationID", the id stays null.
        if (deviceInfo.getId() == null || "".equals(deviceInfo.getId())) {
            SharedPreferences settings =activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            String id = settings.getString("AppRegistrationID", null);
            deviceInfo.setId(id);
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up on the activity, so the fragment's layout must already be in the
        // activity's hierarchy when onResume runs.
        jobsListView = (RefreshableListView) activity.findViewById(R.id.offerList);
        jobsListView.setOnItemClickListener(this);
        JobsSAD jobsSAD = new JobsSAD(activity);

        jobsSAD.execute(new String[]{"jobs", deviceInfo.getId()});

        ImageView imageHelp = (ImageView) activity.findViewById(R.id.help_no_offers);

        imageHelp.setOnClickListener(this);

        // This call replaces the listener set just above, so a tap on the help image goes to
        // mListener rather than to the fragment's empty onClick.
        imageHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });

        // Each pull-to-refresh builds a new JobsSAD with the same two arguments used on resume.
        RefreshableListView.OnRefreshListener onRefreshListener = new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshableListView listView) {
                JobsSAD jobsSAD = new JobsSAD((Activity)context);
                jobsSAD.execute(new String[]{"jobs", deviceInfo.getId()});
            }
        };

        jobsListView.setOnRefreshListener(onRefreshListener);

        // A transparent cache color hint keeps the list's background visible while it scrolls.
        jobsListView.setCacheColorHint(0);
        // Registering the list makes a long press call onCreateContextMenu with
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(jobsListView);
        if (adView != null) {
            adView.resume();
        } else {
            activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        }

        // Opening the list clears every notification the app has posted.
        NotificationManager mNotificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();



    }

    /**
     * An incompatible host fails at attach time with a RuntimeException instead of failing later
     * at a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();


        this.context = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The ad is paused before super.onPause, and in onDestroy it is released before
     * super.onDestroy.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        System.gc();
    }

    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

   /**
    * The adapter row id is narrowed to int and sent as "itemId", with "favourites" set to false.
    */
   @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        Intent intent = new Intent(context, JobViewActivity.class);
        intent.putExtra("itemId", (int)id);
        intent.putExtra("favourites", false);
        startActivity(intent);
    }


    /**
     * Returns true for the four known menu ids, including the add item, which does nothing, and
     * false otherwise so that other handlers can take the item. The two remove options clear local
     * rows before reloading; remove-all also runs FavouriteSAD with "deleteAllFav".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        JobsSAD jobsSAD = new JobsSAD(activity);
        JobVacancyDAO jobDAO = new JobVacancyDAO(activity);
        switch (item.getItemId()) {
            case R.id.mnu_add_offers:
                break;
            case R.id.mnu_job_list_refresh:
                jobsSAD.execute(new String[] { "jobs", deviceInfo.getId() });
                break;
            case R.id.mnu_job_list_remove_no_fav:
                jobDAO.deleteNoFavourites();
                jobsSAD.execute(new String[] { "jobs", deviceInfo.getId() });
                break;
            case R.id.mnu_job_list_remove_all:
                jobDAO.deleteAll();
                jobsSAD.execute(new String[] { "jobs", deviceInfo.getId() });
                FavouriteSAD favouriteSAD = new FavouriteSAD();
                favouriteSAD.execute(new String[] { "deleteAllFav" });
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The item ids 1 to 4 added here are the cases in onContextItemSelected. Only one of 1
     * (unmark) or 2 (mark) appears, chosen by the row's favourite flag; for example, a row with
     * favourite 1 gets items 1, 3 and 4.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.offerList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            JobVacancyModel item = (JobVacancyModel) jobsListView.getItemAtPosition(position);
            if (item.getFavourite() == 1) {
                menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.ctxmnu_job_list_uncheckFav));
            } else {
                menu.add(Menu.NONE, 2, 1, getResources().getString(R.string.ctxmnu_job_list_checkFav));
            }
            menu.add(Menu.NONE, 3, 2, getResources().getString(R.string.ctxmnu_job_list_del));
            menu.add(Menu.NONE, 4, 3, getResources().getString(R.string.ctxmnu_job_list_share));
            menu.setHeaderTitle(getResources().getString(R.string.ctxmnu_actions));
        }
    }

    /**
     * Changes the local database first, then syncs favourites through FavouriteSAD, and then calls
     * onResume to reload the list. Returns true for every item, handled or not.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        JobVacancyModel jobActual = (JobVacancyModel) jobsListView.getItemAtPosition(position);
        JobVacancyDAO jobDAO = new JobVacancyDAO(context);
        if (jobActual != null) {
            switch (item.getItemId()) {
                case 1://Desmarcar como favorito
                    jobDAO.uncheckJobAsFavourite(jobActual);
                    jobActual.setFavourite(0);
                    // Jobs with an id of 0 or below are changed locally only, and no FavouriteSAD
                    // runs for them.
                    if (jobActual.getId() > 0) {
                        new FavouriteSAD(jobActual, false).execute(new String[]{"changeFav"});
                    }
                    onResume();
                    break;
                case 2://marcar como favorito
                    jobDAO.checkJobAsFavourite(jobActual);
                    jobActual.setFavourite(1);
                    if (jobActual.getId() > 0) {
                        new FavouriteSAD(jobActual, true).execute(new String[]{"changeFav"});
                    }
                    onResume();
                    break;
                case 3://borrar
                    jobDAO.deleteOffer(jobActual.getId());
                    // Deleting a favourite also sends a FavouriteSAD change with false for that
                    // job.
                    if (jobActual.getFavourite() == 1) {
                        if (jobActual.getId() > 0) {
                            new FavouriteSAD(jobActual, false).execute(new String[]{"changeFav"});
                        }
                    }
                    onResume();
                    break;
                case 4://compartir
                    ShorturlSAD shorturlSAD = new ShorturlSAD(activity, jobActual);
                    shorturlSAD.execute();
                    break;
                default:
                    break;
            }
        }

        return true;
    }

}
