/*
 * Robolectric tests of the alerts page. Each test runs the welcome flow to make a first alert
 * through the app, adds more alerts straight on the test server with create, then opens the page
 * from the drawer and compares the rendered rows. The rule from Flows starts a fresh server before
 * each test and stops it after, so alerts never carry over from one test to the next.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calleren.configuration.Configuration;
import com.calleren.configuration.DeviceInfo;
import com.calleren.http.HttpManager;
import com.calleren.model.pdi.Country;
import com.calleren.model.pdi.Frequency;
import com.calleren.utils.MultiSelectSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    /** Creates an alert of this device on the server, as the app's editor would. */
    private static void create(String keyword, String region, int country, int frequency) {
        // Builds the query by plain concatenation and files the alert under the current device id,
        // so the page counts it as one of this device's own. An empty keyword is sent as an empty
        // parameter.
        HttpManager.getFromURL(Configuration.getUrlServer() + "search-create.jsp?keyword=" + keyword
                + "&location=" + region + "&frequency=" + frequency + "&country=" + country
                + "&device=" + DeviceInfo.getInstance().getId());
    }

    /** The alerts page's rows, keyword and location of each. */
    private static List<String> rows(CallerenDrawerActivity drawer) {
        // Reads the list's laid-out child views rather than its adapter, so it returns only rows
        // that were actually rendered, each as "keyword | location".
        ListView list = (ListView) drawer.findViewById(R.id.beeperList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.beeper_keyword)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.beeper_location)).getText());
        }
        return rows;
    }

    /** Rows grouped, tap and Edit open the editor filled, Delete, new alert, none: the editor. */
    @Test
    public void alertsPage() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // This alert joins the welcome alert's row, which then reads as several regions; the
        // editor below lists Madrid with Barcelona for it.
        create("Programador", "Barcelona", 1, 6);
        // An empty keyword is shown as "Todas las ofertas".
        create("", "Valencia", 1, 6);
        Flows.tapDrawer(drawer, CallerenDrawerActivity.SEARCHES);
        assertEquals(Arrays.asList("Programador | Varias regiones, Spain", "Todas las ofertas | Valencia, Spain"),
                rows(drawer));

        ListView list = (ListView) drawer.findViewById(R.id.beeperList);
        // A tap on the grouped row opens the editor filled with the group's keyword, country,
        // every region and frequency.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BeeperEditActivity editor = (BeeperEditActivity) next();
        assertEquals("Programador", ((EditText) editor.findViewById(R.id.beeper_edit_keyword)).getText().toString());
        assertEquals(1, ((Country) ((Spinner) editor.findViewById(R.id.beeper_edit_country)).getSelectedItem()).getId());
        assertEquals(Arrays.asList("Madrid", "Barcelona"),
                ((MultiSelectSpinner) editor.findViewById(R.id.beeper_edit_location)).getSelectedStrings());
        assertEquals(6, ((Frequency) ((Spinner) editor.findViewById(R.id.beeper_edit_frequency)).getSelectedItem()).getId());
        editor.finish();

        // Context entry 0 on the second row is the Edit path; it opens the editor with Valencia
        // alone.
        Flows.contextMenu(list, 1, 0);
        editor = (BeeperEditActivity) next();
        assertEquals(Arrays.asList("Valencia"),
                ((MultiSelectSpinner) editor.findViewById(R.id.beeper_edit_location)).getSelectedStrings());
        editor.finish();

        // Entry 1 deletes the whole grouped row, so both Programador alerts leave the server and
        // only Valencia remains.
        Flows.contextMenu(list, 0, 1);
        assertEquals(1, server.alerts.size());
        assertEquals("Valencia", server.alerts.values().iterator().next().location);
        assertEquals(Arrays.asList("Todas las ofertas | Valencia, Spain"), rows(drawer));

        drawer.findViewById(R.id.btn_new_beepFinder).performClick();
        editor = (BeeperEditActivity) next();
        assertEquals("", ((EditText) editor.findViewById(R.id.beeper_edit_keyword)).getText().toString());
        editor.finish();

        // Deleting the last row empties the server's alerts, and opening the page again then goes
        // straight to the editor.
        Flows.contextMenu(list, 0, 1);
        assertTrue(server.alerts.isEmpty());
        Flows.tapDrawer(drawer, CallerenDrawerActivity.SEARCHES);
        assertTrue(next() instanceof BeeperEditActivity);
    }

    /** Grouping: a row joins alerts of the same keyword (any case), country and period only. */
    @Test
    public void groupingKey() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // A lower-case keyword still joins the welcome alert's row.
        create("programador", "Barcelona", 1, 6);
        // A different frequency keeps this alert in a row of its own.
        create("Programador", "Valencia", 1, 1);
        // Country 2 keeps this one apart, shown as Mexico.
        create("Programador", "Jalisco", 2, 6);
        create("Enfermero", "Madrid", 1, 6);
        Flows.tapDrawer(drawer, CallerenDrawerActivity.SEARCHES);
        assertEquals(Arrays.asList("Programador | Varias regiones, Spain", "Programador | Valencia, Spain",
                "Programador | Jalisco, Mexico", "Enfermero | Madrid, Spain"), rows(drawer));
    }
}
