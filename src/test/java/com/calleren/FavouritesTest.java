/*
 * Robolectric tests of the favourites page. Favourites are marked through the job list's context
 * menu, then shown, opened and unmarked. Opening the page also reconciles local favourites with
 * the server's list.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.calleren.configuration.DeviceInfo;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    /** A favourite is listed, opens its detail, can be unmarked; the web button shows address and PIN. */
    @Test
    public void favouritesPage() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // Entry 0 of the first row's context menu marks that offer as a favourite.
        Flows.contextMenu((ListView) drawer.findViewById(R.id.offerList), 0, 0);
        Flows.tapDrawer(drawer, CallerenDrawerActivity.FAVORITES);
        ListView list = (ListView) drawer.findViewById(R.id.offerList);
        assertEquals(1, list.getCount());
        assertTrue(texts(drawer).contains("Programador Android"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(texts(next()).contains("Programador Android"));

        // The web button sits on the drawer's favourites page; idle lets the screen it starts come
        // up.
        drawer.findViewById(R.id.btn_fav_web).performClick();
        idle();
        FavouritesUrlActivity web = (FavouritesUrlActivity) next();
        // The PIN is read from the server's user record for this device, so the screen must show
        // the value the server assigned.
        int pin = server.users.get(DeviceInfo.getInstance().getId()).pin;
        assertTrue(texts(web).contains("Consulta tus favoritas desde cualquier navegador en http://jobsite.example"));
        assertTrue(texts(web).contains("Tu PIN: " + pin));

        // On the favourites list, entry 0 unmarks the offer, which leaves both the server and the
        // list.
        Flows.contextMenu(list, 0, 0);
        assertTrue(server.favouritesOf(DeviceInfo.getInstance().getId()).isEmpty());
        assertEquals(0, list.getCount());
    }

    /** FavouriteSAD "updateFav": a favourite the server lacks is unmarked only when published within the month. */
    @Test
    public void syncUnmarksOnlyRecentFavouritesMissingOnServer() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        JobVacancyDAO dao = new JobVacancyDAO(drawer);
        // Milliseconds in a day: 24 × 3,600,000 = 86,400,000.
        long day = 24 * 3600_000L;
        for (int id = 100; id <= 101; id++) {
            JobVacancyModel job = new JobVacancyModel();
            job.setId(id);
            job.setTitle("Oferta " + id);
            // Offer 100 is 2 days old and offer 101 is 40 days old. Neither is on the server's
            // list of favourites.
            job.setPublishedDate(new Date(System.currentTimeMillis() - (id == 100 ? 2 : 40) * day));
            dao.insert(job);
            dao.checkJobAsFavourite(job);
        }
        // No answer from the server: nothing is unmarked.
        server.bodies.put("get-fav-jobs.jsp", "");
        Flows.tapDrawer(drawer, CallerenDrawerActivity.FAVORITES);
        assertEquals(2, dao.getFavouriteJobs().size());
        server.bodies.clear();
        // With the normal answer restored, offer 100, which falls within the month, is unmarked.
        // Offer 101 is older and stays.
        Flows.tapDrawer(drawer, CallerenDrawerActivity.FAVORITES);
        assertEquals(1, dao.getFavouriteJobs().size());
        assertEquals(101, dao.getFavouriteJobs().get(0).getId());
        assertEquals(1, ((ListView) drawer.findViewById(R.id.offerList)).getCount());
    }
}
