/*
 * Shows a first-run screen where the user types a keyword, then turns that keyword into a first
 * saved search and hands it to SearchSAD as a "firstSearch" task. Pressing the save button and
 * pressing the keyboard's search action both end in saveData, so the two paths build identical
 * searches. A screen view is recorded with the application's shared Analytics tracker when the
 * screen is created.
 */
package com.calleren;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleren.SAD.SearchSAD;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.model.SearchModel;

public class WelcomeFirstActivity extends Activity {

    private Tracker mTracker;
    Activity activity;
    boolean firstTime = false;

    /**
     * Forwards taps on the save button to saveData; the qualified this reaches the activity from
     * inside the anonymous class.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        public void onClick(View v) {
            WelcomeFirstActivity.this.saveData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_first);
        setTitle(getResources().getString(R.string.welcome_title) + " " + getResources().getString(R.string.app_name));
        activity = this;

        // Google Analytics - begin
        mTracker = ((CallerenApplication) getApplication()).getDefaultTracker();

        // [START screen_view_hit]
        mTracker.setScreenName("Welcome Inicio");
        // The screen name is set on the tracker first because the hit is sent with whatever screen
        // name the tracker holds at send time.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
        // Google Analytics - end

        EditText editText = (EditText) findViewById(R.id.welcome_keyword);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action saves; returning false for any other action
                // leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    saveData();
                    handled = true;
                }
                return handled;
            }
        });

        Button button = (Button) findViewById(R.id.btn_welcome_save);
        button.setOnClickListener(buttonClick);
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
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * The keyword is not checked, so an empty field still produces a search. The location is the
     * description of the first entry in getRegions(), so that list must hold at least one region,
     * and the sending period is fixed at 6.
     */
    private void saveData() {

        EditText editText = ((EditText) findViewById(R.id.welcome_keyword));

        String keyword = editText.getText().toString();

        // Le creo la primera busqueda
        ConfigurationValues config = ConfigurationValues.getInstance();
        SearchModel searchModel = new SearchModel();
        searchModel.setKeyword(keyword);
        searchModel.setCountry(config.getDefaultCountry());
        searchModel.setLocation(config.getRegions().get(0).getDescription());
        searchModel.setSendingPeriod(6);

        SearchSAD sad = new SearchSAD(this, searchModel);
        sad.execute("firstSearch");
    }

}
