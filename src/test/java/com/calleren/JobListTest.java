/*
 * Robolectric tests of the job list page and the job DAO. Offers download from the test server for
 * the device's alerts and appear newest first. They are then refreshed, deleted, marked, shared or
 * trimmed through the menus. The alert helper adds server-side alerts under the Firebase token,
 * ids reads the adapter, and touch feeds raw events for a pull gesture. The DAO test runs on its
 * own, with no flow, against an empty table.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calleren.fragments.BeepfindersFragment;
import com.calleren.fragments.HowPublishFragment;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import jobserver.JobServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobListTest {

    /**
     * Field initialisers run when the test instance is built, before the rule starts the server.
     * The token is the device id that server-side alerts are filed under.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private final JobVacancyDAO dao = new JobVacancyDAO(RuntimeEnvironment.getApplication());

    @Rule
    public final TestRule serverRule = Flows.server();

    private static ListView list(CallerenDrawerActivity drawer) {
        return (ListView) drawer.findViewById(R.id.offerList);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter, not the child views, so rows scrolled out of sight count too; the
        // 101-row test depends on this.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((JobVacancyModel) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static String title(CallerenDrawerActivity drawer) {
        return ((TextView) drawer.findViewById(R.id.actionbar_textview)).getText().toString();
    }

    /** A new alert of this device for "Programador" in a region, added on the server's side. */
    private void alert(int id, String region) {
        JobServer.Alert a = new JobServer.Alert();
        // The keyword and country 1 match the welcome alert, so the next download brings offers
        // for this region too.
        a.id = id; a.device = token; a.keyword = "Programador"; a.country = 1; a.location = region;
        server.alerts.put(id, a);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 50 and meta state at 0; only y changes between events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    /** Offers newest first with their count; options-menu refresh and a pull download new ones. */
    @Test
    public void listShowsNewestFirstAndRefreshes() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        ListView list = list(drawer);
        // Newest first: offer 3 is the newest of the three.
        assertEquals(List.of(3, 1, 2), ids(list));
        assertEquals("Ofertas (3)", title(drawer));

        alert(100, "Barcelona");
        shadowOf(drawer).clickMenuItem(R.id.mnu_job_list_refresh);
        idle();
        // The refresh puts offers 6 and 7 for the new Barcelona alert ahead of the others, and the
        // count in the title goes from 3 to 5.
        assertEquals(List.of(6, 7, 3, 1, 2), ids(list(drawer)));
        assertEquals("Ofertas (5)", title(drawer));

        alert(101, "Sevilla");
        // The list is looked up again after the refresh so the touches reach the list now on
        // screen.
        list = list(drawer);
        // Down at y 10, drag to y 200 and release. This 190-pixel pull starts a refresh that
        // downloads offer 11 for Sevilla.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_UP, 200);
        idle();
        assertEquals(List.of(11, 6, 7, 3, 1, 2), ids(list(drawer)));
    }

    /** Delete non-favourites keeps favourites; delete all empties the list and the server's favourites; how to publish. */
    @Test
    public void optionsMenuDeletesAndHowToPublish() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // Row 1 is offer 1 (the order is 3, 1, 2). Entry 0 marks it as a favourite, so deleting
        // non-favourites leaves it alone.
        Flows.contextMenu(list(drawer), 1, 0);
        shadowOf(drawer).clickMenuItem(R.id.mnu_job_list_remove_no_fav);
        idle();
        assertEquals(List.of(1), ids(list(drawer)));

        // Deleting all drops favourites as well, both locally and on the server.
        shadowOf(drawer).clickMenuItem(R.id.mnu_job_list_remove_all);
        idle();
        assertTrue(dao.getJobs().isEmpty());
        assertTrue(server.favouritesOf(token).isEmpty());

        shadowOf(drawer).clickMenuItem(R.id.mnu_add_offers);
        idle();
        assertTrue(Flows.page(drawer) instanceof HowPublishFragment);
        assertEquals("Cómo publicar", title(drawer));
    }

    /** Context menu marks and unmarks a favourite (on the server too), deletes a row and shares a short link. */
    @Test
    public void contextMenuFavouriteDeleteShare() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // Entry 0 toggles. The first press marks offer 3 on the server and in the database; the
        // second press clears both.
        Flows.contextMenu(list(drawer), 0, 0);
        assertEquals(Set.of(3), server.favouritesOf(token));
        assertEquals(1, dao.getJobById(3).getFavourite());
        Flows.contextMenu(list(drawer), 0, 0);
        assertTrue(server.favouritesOf(token).isEmpty());
        assertEquals(0, dao.getJobById(3).getFavourite());

        // Entry 1 deletes offer 3 from the list and from the database.
        Flows.contextMenu(list(drawer), 0, 1);
        assertEquals(List.of(1, 2), ids(list(drawer)));
        assertNull(dao.getJobById(3));

        // Row 0 is now offer 1, so entry 2 shares it. The text holds the short base plus the code
        // the server made for offer 1's link.
        Flows.contextMenu(list(drawer), 0, 2);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shared, shared.contains(JobServer.SHORT_BASE + server.shortLinks.get("http://jobsite.example/oferta/1")));
    }

    /** No offers show the help image, whose tap opens the alerts page. */
    @Test
    public void noOffersShowHelpThatOpensAlerts() {
        // No offers match this keyword, so the title shows no count.
        CallerenDrawerActivity drawer = Flows.firstRun("Zzzzz");
        View help = drawer.findViewById(R.id.help_no_offers);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, list(drawer).getVisibility());
        assertEquals("Ofertas", title(drawer));
        help.performClick();
        idle();
        assertTrue(Flows.page(drawer) instanceof BeepfindersFragment);
        assertEquals("Mis alertas", title(drawer));
    }

    /** A download keeps the newest 100 offers plus older favourites, newest first. */
    @Test
    public void downloadTrimsTo100PlusFavourites() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        Flows.contextMenu(list(drawer), 2, 0); // offer 2, the oldest, becomes a favourite
        for (int i = 0; i < 120; i++) {
            JobServer.Offer o = new JobServer.Offer();
            // With ageHours = 120 - i, offer 1119 is the newest (1 h) and offer 1000 the oldest
            // (120 h).
            o.id = 1000 + i; o.country = 1; o.region = "Madrid"; o.ageHours = 120 - i;
            o.title = "Programador " + i; o.description = ""; o.link = "http://jobsite.example/n/" + i;
            server.offers.add(o);
        }
        shadowOf(drawer).clickMenuItem(R.id.mnu_job_list_refresh);
        idle();
        List<Integer> ids = ids(list(drawer));
        // The newest 100 run from 1119 down to 1020 (1119 - 99). Offers 3 and 1 fall outside them
        // and go, while favourite 2 is kept after them, giving 101 rows.
        assertEquals(101, ids.size());
        assertEquals(1119, (int) ids.get(0));
        assertEquals(1020, (int) ids.get(99));
        assertEquals(2, (int) ids.get(100));
        assertEquals("Ofertas (101)", title(drawer));
    }

    /** The DAO's deletes by favourite flag, minimum id of an empty table, a missing id. */
    @Test
    public void daoDeletesByFavouriteAndEmptyLookups() {
        // On an empty table the minimum id is 0 and a missing id gives null.
        assertEquals(0, dao.minJobVacancyId());
        assertNull(dao.getJobById(5));
        List<JobVacancyModel> jobs = new ArrayList<>();
        for (int id : new int[] {5, -2, 7}) {
            JobVacancyModel job = new JobVacancyModel();
            job.setId(id);
            job.setPublishedDate(new Date());
            jobs.add(job);
        }
        dao.insertAll(jobs);
        dao.checkJobAsFavourite(jobs.get(2));
        // Ids may be negative, so -2 is the minimum.
        assertEquals(-2, dao.minJobVacancyId());
        // Only offer 7, the favourite, is removed.
        dao.deleteOnlyFavourites();
        assertNull(dao.getJobById(7));
        assertEquals(2, dao.getJobs().size());
        dao.checkJobAsFavourite(jobs.get(0));
        // With 5 now a favourite, -2 is deleted and 5 alone remains.
        dao.deleteNoFavourites();
        assertEquals(1, dao.getJobs().size());
        assertEquals(5, dao.getJobById(5).getId());
    }
}
