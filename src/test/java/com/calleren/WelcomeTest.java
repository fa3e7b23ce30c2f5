/*
 * Runs the welcome flow after install. It saves the first alert either with the save button or
 * with the keyboard search action, then leaves the three-page welcome pager for the job list.
 * assertAlertAndStored checks the single alert the server received and returns the local offer ids
 * in DAO order: 3, 1, 2 for Programador, and only 4 for Enfermero.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calleren.fragments.JobListFragment;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import jobserver.JobServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    /** The only alert on the server and the ids of the offers stored locally. */
    private static List<Integer> assertAlertAndStored(String keyword) {
        // Only one alert is expected, so saving must not post it twice.
        assertEquals(1, server.alerts.size());
        JobServer.Alert alert = server.alerts.values().iterator().next();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), alert.device);
        assertEquals(keyword, alert.keyword);
        // The same country, location and sending period are expected whichever keyword is saved.
        assertEquals(1, alert.country);
        assertEquals("Madrid", alert.location);
        assertEquals(6, alert.sendingPeriod);
        List<Integer> ids = new ArrayList<>();
        // The ids are collected in getJobs order, which callers compare as an ordered list.
        for (JobVacancyModel job : new JobVacancyDAO(RuntimeEnvironment.getApplication()).getJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    /** The button saves the first alert and its offers; the last welcome page opens the job list. */
    @Test
    public void buttonSavesAlertThenLastPageOpensJobList() {
        WelcomeFirstActivity welcome = Flows.install();
        ((EditText) welcome.findViewById(R.id.welcome_keyword)).setText("Programador");
        welcome.findViewById(R.id.btn_welcome_save).performClick();
        // idle() lets the alert request and the offer download finish before the server and the
        // database are read.
        idle();
        assertEquals(List.of(3, 1, 2), assertAlertAndStored("Programador"));

        WelcomeViewActivity pages = (WelcomeViewActivity) next();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPagerId);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pages).contains(pages.getString(R.string.welcome_beep_tab)));
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        idle();
        assertTrue(texts(pages).contains(pages.getString(R.string.welcome_fav_tab)));
        View next = null;
        // Every page has a next button, and the loop keeps the visible one; if none is visible,
        // next stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_welcome_next);
            if (button.getVisibility() == View.VISIBLE) {
                next = button;
            }
        }
        next.performClick();
        idle();
        // The pages finish and the drawer opens on the job list.
        assertTrue(pages.isFinishing());
        CallerenDrawerActivity drawer = (CallerenDrawerActivity) next();
        assertTrue(Flows.page(drawer) instanceof JobListFragment);
    }

    /** The keyboard's search action saves the same way; Back on the welcome pages opens the job list. */
    @Test
    public void searchActionSavesAlertThenBackOpensJobList() {
        WelcomeFirstActivity welcome = Flows.install();
        EditText keyword = (EditText) welcome.findViewById(R.id.welcome_keyword);
        keyword.setText("Enfermero");
        // Fires the editor action the keyboard's search key would send, without touching the save
        // button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(List.of(4), assertAlertAndStored("Enfermero"));

        WelcomeViewActivity pages = (WelcomeViewActivity) next();
        // Back on the welcome pages skips the pages that remain and opens the job list directly.
        pages.onBackPressed();
        idle();
        CallerenDrawerActivity drawer = (CallerenDrawerActivity) next();
        assertTrue(Flows.page(drawer) instanceof JobListFragment);
    }
}
