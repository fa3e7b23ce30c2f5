/*
 * Runs a three-page welcome carousel in a ViewPager, fed by WelcomeModel pages that
 * fillPagesWelcome builds from string and drawable resources, and records one Analytics screen
 * view on creation. Leaving with the back button does not simply return to the previous screen: it
 * finishes this activity and opens the drawer activity on its jobs section. The activity registers
 * itself as page-change and click listener, but those callbacks are empty, so page swipes have no
 * side effects here.
 */
package com.calleren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleren.adapters.WelcomePageAdapter;
import com.calleren.model.WelcomeModel;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Activity activity;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_viewer);
        activity = this;

        List<WelcomeModel> mList = fillPagesWelcome();
        WelcomePageAdapter adapter = new WelcomePageAdapter(this, mList);

        ViewPager pager = (ViewPager) findViewById(R.id.viewPagerId);
        // Page changes reach this activity, whose callbacks do nothing; the pager then starts on
        // index 0, the first page added in fillPagesWelcome.
        pager.setOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        mTracker = ((CallerenApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Welcome Alerta Creada");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /*
        RELLENA LAS DIFERENTES PAGINAS DE BIENVENIDA DE CREAR UNA ALERTA
     */
    private List<WelcomeModel> fillPagesWelcome() {

        // Page order follows insertion order: page one uses the welcome_1 and beep resources, page
        // two the welcome_2 and find ones, page three the welcome_3 and fav ones; adding a page
        // means adding another block here.
        List<WelcomeModel> mList = new ArrayList<>();
        WelcomeModel model;

        // Primera pagina
        model = new WelcomeModel();
        model.setTextIndicaTab(getResources().getString(R.string.welcome_beep_tab));
        model.setTextDescriptionTab(getResources().getString(R.string.welcome_beep_desc));
        model.setImage(R.drawable.welcome_1);
        model.setIcon(R.drawable.welcome_1_icon);
        mList.add(model);

        // Segunda pagina
        model = new WelcomeModel();
        model.setTextIndicaTab(getResources().getString(R.string.welcome_find_tab));
        model.setTextDescriptionTab(getResources().getString(R.string.welcome_find_desc));
        model.setImage(R.drawable.welcome_2);
        model.setIcon(R.drawable.welcome_2_icon);
        mList.add(model);

        // Tercera pagina
        model = new WelcomeModel();
        model.setTextIndicaTab(getResources().getString(R.string.welcome_fav_tab));
        model.setTextDescriptionTab(getResources().getString(R.string.welcome_fav_desc));
        model.setImage(R.drawable.welcome_3);
        model.setIcon(R.drawable.welcome_3_icon);
        mList.add(model);

        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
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
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity by default; the explicit finish and
        // the new intent then replace this screen with CallerenDrawerActivity opened on its JOBS
        // entry through the "menu" extra.
        super.onBackPressed();
        Intent intent = new Intent(activity, CallerenDrawerActivity.class);
        intent.putExtra("menu", CallerenDrawerActivity.JOBS);
        activity.finish();
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
