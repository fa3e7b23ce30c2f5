/*
 * Robolectric tests for the alert editor screens and the similar-keywords screen, run against a
 * fake job server set up by the rule. Each test starts from Flows.firstRun with a keyword, opens
 * an editor, changes fields and saves. It then compares the server's stored alerts, read through
 * alerts(), with the expected ones.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.calleren.adapters.FrequencySpinnerAdapter;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.MultiSelectSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import jobserver.JobServer.Alert;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertEditorTest {

    /**
     * JUnit creates a new test instance for each test method, so Flows.server() is evaluated again
     * for every test.
     */
    @Rule
    public final TestRule serverRule = Flows.server();

    /** The editor from the alerts page: of its first row (edit), or of the new-alert button. */
    private static BeeperEditActivity editor(CallerenDrawerActivity drawer, boolean edit) {
        Flows.tapDrawer(drawer, CallerenDrawerActivity.SEARCHES);
        // With edit set, clicking position 0 opens the first saved alert, so a row must exist.
        // firstRun leaves one alert on the server, as editorChecks confirms.
        if (edit) {
            ListView list = (ListView) drawer.findViewById(R.id.beeperList);
            list.performItemClick(list.getChildAt(0), 0, 0);
        } else {
            drawer.findViewById(R.id.btn_new_beepFinder).performClick();
        }
        return (BeeperEditActivity) next();
    }

    private static MultiSelectSpinner regions(Activity editor) {
        return (MultiSelectSpinner) editor.findViewById(R.id.beeper_edit_location);
    }

    private static void save(Activity editor) {
        editor.findViewById(R.id.btn_jobfinder_save).performClick();
        idle();
    }

    /** The server's alerts as "keyword region country period", sorted. */
    private static List<String> alerts() {
        // A TreeSet sorts the strings and drops duplicates, so comparisons ignore the server's
        // storage order. For example, keyword Programador in Jalisco, country 2, period 1 becomes
        // "Programador Jalisco 2 1".
        TreeSet<String> all = new TreeSet<>();
        for (Alert a : server.alerts.values()) {
            all.add(a.keyword + " " + a.location + " " + a.country + " " + a.sendingPeriod);
        }
        return new ArrayList<>(all);
    }

    /** Edit: another country's regions, two regions, frequency; saved one per region, offers stored, similars. */
    @Test
    public void editAndSave() {
        BeeperEditActivity editor = editor(Flows.firstRun("Programador"), true);
        List<String> saved = alerts();
        // Saving with every region cleared must leave the server's alerts exactly as they were.
        regions(editor).setSelection(new ArrayList<String>());
        save(editor);
        assertEquals(saved, alerts());
        ((Spinner) editor.findViewById(R.id.beeper_edit_country)).setSelection(1);
        idle();
        assertEquals(Arrays.asList("Jalisco"), regions(editor).getSelectedStrings());
        regions(editor).performClick();
        // Item 1 of the multi-choice dialog turns on a second region, which the expected list
        // names as Puebla.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((Spinner) editor.findViewById(R.id.beeper_edit_frequency)).setSelection(0);
        save(editor);

        // There is one alert per selected region, each with country 2 and period 1 from frequency
        // index 0. No other alert remains, so the edited alert was replaced.
        assertEquals(Arrays.asList("Programador Jalisco 2 1", "Programador Puebla 2 1"), alerts());
        JobVacancyDAO jobs = new JobVacancyDAO(editor);
        assertNotNull(jobs.getJobById(12));
        assertNotNull(jobs.getJobById(13));
        assertTrue(editor.isFinishing());
        // The save closes the editor and opens the similar-keywords screen, which lists
        // suggestions for the keyword.
        BeeperSimilarsActivity similars = (BeeperSimilarsActivity) next();
        assertTrue(texts(similars).containsAll(Arrays.asList("Programador Android", "Programador Java")));
    }

    /** Checks: no region, no frequency: a toast and nothing saved; no similar keywords: just closes. */
    @Test
    public void editorChecks() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        BeeperEditActivity editor = editor(drawer, false);
        regions(editor).setSelection(new ArrayList<String>());
        save(editor);
        // With no region selected, the save is refused with a toast that names the region field.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Región"));

        regions(editor).setSelection(Arrays.asList("Madrid"));
        ((Spinner) editor.findViewById(R.id.beeper_edit_frequency))
                .setAdapter(new FrequencySpinnerAdapter(editor, android.R.layout.simple_spinner_item, new ArrayList<>()));
        // An empty frequency adapter leaves nothing to pick. The toast must name both country and
        // frequency, and the server still holds only one alert.
        save(editor);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("País"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Frecuencia"));
        assertEquals(1, server.alerts.size());
        editor.finish();

        editor = editor(drawer, false);
        ((EditText) editor.findViewById(R.id.beeper_edit_keyword)).setText("Fontanero & Electricista");
        // A keyword containing an ampersand must reach the server unchanged, stored with Madrid,
        // country 1 and period 6.
        save(editor);
        assertTrue(alerts().contains("Fontanero & Electricista Madrid 1 6"));
        assertTrue(editor.isFinishing());
        assertNull(next());

        // No answer to the creation: nothing breaks and the editor closes.
        server.bodies.put("search-create.jsp", "");
        editor = editor(drawer, false);
        // With an empty body for search-create.jsp, the save still ends with the editor finishing.
        save(editor);
        assertTrue(editor.isFinishing());
    }

    /** Suggestions checked; the checked ones saved for every region, then closed; none checked: closed. */
    @Test
    public void similars() {
        BeeperEditActivity editor = editor(Flows.firstRun("Enfermero"), false);
        ((EditText) editor.findViewById(R.id.beeper_edit_keyword)).setText("Programador Java");
        regions(editor).setSelection(Arrays.asList("Madrid", "Barcelona"));
        save(editor);
        BeeperSimilarsActivity similars = (BeeperSimilarsActivity) next();
        ListView list = (ListView) similars.findViewById(R.id.similarsList);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) list.getChildAt(i)).isChecked());
        }
        // Unchecking the first row leaves two keywords. With two regions, saveData's nested loop
        // creates 2 × 2 = 4 alerts.
        list.getChildAt(0).performClick();
        int before = server.alerts.size();
        similars.findViewById(R.id.btn_similars_save).performClick();
        idle();
        assertEquals(before + 4, server.alerts.size());
        assertTrue(alerts().containsAll(Arrays.asList("Programador Java Junior Barcelona 1 6",
                "Programador Java Junior Madrid 1 6", "Programador Java Senior Barcelona 1 6",
                "Programador Java Senior Madrid 1 6")));
        assertTrue(similars.isFinishing());

        // Relaunched with the same intent, all three rows start checked again. Three clicks
        // uncheck them all, so saveData builds no searches and only finishes, and the count stays
        // at before + 4.
        similars = launch(BeeperSimilarsActivity.class, similars.getIntent());
        list = (ListView) similars.findViewById(R.id.similarsList);
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
        }
        similars.findViewById(R.id.btn_similars_save).performClick();
        idle();
        assertEquals(before + 4, server.alerts.size());
        assertTrue(similars.isFinishing());

        // A list longer than the screen: rows that are reused show their own entry's box.
        ArrayList<String> many = new ArrayList<>();
        // Twelve keywords are more rows than fit on the screen, so scrolling makes the ListView
        // reuse row views.
        for (int i = 0; i < 12; i++) {
            many.add("Palabra " + i);
        }
        similars = launch(BeeperSimilarsActivity.class, new Intent(similars.getIntent()).putStringArrayListExtra("similarKeys", many));
        list = (ListView) similars.findViewById(R.id.similarsList);
        list.getChildAt(0).performClick();
        for (int direction : new int[] {1, -1}) {
            // The list scrolls three row heights down and then back up. Only Palabra 0 is
            // unchecked, so each visible box must match its own entry; a state kept on a reused
            // view would fail this check.
            list.scrollListBy(direction * 3 * list.getChildAt(0).getHeight());
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox row = (CheckBox) list.getChildAt(i);
                assertEquals(row.getText().toString(), !"Palabra 0".equals(row.getText().toString()), row.isChecked());
            }
        }
    }

    /** The older creation screen: Argentina and its regions, fields shown, suggestions, save. */
    @Test
    public void creationScreen() {
        Flows.firstRun("Enfermero");
        BeeperEditFirstActivity first = launch(BeeperEditFirstActivity.class, new Intent());
        // Launched with an empty intent, the older screen defaults to Argentina with Cordoba
        // selected as the region.
        assertEquals("Cordoba", regions(first).getSelectedItem());
        for (int id : new int[] {R.id.autocomplete_list, R.id.beeper_edit_frequency, R.id.btn_jobfinder_save,
                R.id.textView2, R.id.textView3}) {
            assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
        }
        AutoCompleteTextView keyword = (AutoCompleteTextView) first.findViewById(R.id.autocomplete_list);
        // The text is typed one character at a time, with idle() in between, to drive the
        // autocomplete. "Programador J" yields exactly the two Java suggestions.
        for (char c : "Programador J".toCharArray()) {
            keyword.append(String.valueOf(c));
            idle();
        }
        ListAdapter suggestions = keyword.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Programador Java Junior", suggestions.getItem(0));
        assertEquals("Programador Java Senior", suggestions.getItem(1));

        keyword.setText("Programador Java");
        save(first);
        // Cordoba is saved with country 3 and period 6.
        assertTrue(alerts().contains("Programador Java Cordoba 3 6"));
        assertTrue(first.isFinishing());
        assertTrue(next() instanceof BeeperSimilarsActivity);

        // A country with no regions: none to pick.
        server.regions.put("2", new ArrayList<>());
        // Country "2" now has an empty region list, so after the second country is picked the save
        // is refused with the region toast.
        first = launch(BeeperEditFirstActivity.class, new Intent());
        ((Spinner) first.findViewById(R.id.beeper_edit_country)).setSelection(1);
        idle();
        save(first);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Región"));

        // Opened on a saved alert and saved with no region: the alert stays.
        List<String> saved = alerts();
        Alert alert = server.alerts.values().iterator().next();
        // The screen reopens on an existing alert, receiving its keyword, country, id and region
        // as extras. Clearing the regions and saving must leave every alert unchanged.
        first = launch(BeeperEditFirstActivity.class, new Intent().putExtra("keyword", alert.keyword)
                .putExtra("country", alert.country).putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(alert.id)))
                .putStringArrayListExtra("regions", new ArrayList<>(Arrays.asList(alert.location))));
        regions(first).setSelection(new ArrayList<String>());
        save(first);
        assertEquals(saved, alerts());

        // Opened before the data has loaded, and the server answers an error page: no crash.
        ConfigurationValues conf = ConfigurationValues.getInstance();
        // The cached countries, regions and frequencies are cleared, and get-pdi.jsp answers with
        // an HTML page instead of data. The screen must finish rather than crash.
        conf.setCountries(null);
        conf.setRegions(null);
        conf.setFrequencies(null);
        server.bodies.put("get-pdi.jsp", "<html>Error</html>");
        assertTrue(launch(BeeperEditFirstActivity.class, new Intent()).isFinishing());
    }
}
