/*
 * Follows the app's start from MainActivity: a first install registering the Firebase token, a
 * later start opening the drawer, the no-network dialog, the token merge with the server, and the
 * favourite sync. Each test reads the AppPreferences file and the server's users, alerts and
 * favourites. restart launches MainActivity again and takes the drawer it opens, so the state left
 * by one start feeds the next.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Set;

import jobserver.JobServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the token the app stores at its first run, and the server keys its users by it.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @Rule
    public final TestRule serverRule = Flows.server();

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    private static CallerenDrawerActivity restart(Intent intent) {
        launch(MainActivity.class, intent);
        // The cast only holds when the start goes straight to the drawer, which needs an earlier
        // install.
        return (CallerenDrawerActivity) next();
    }

    /** A first run stores the token, creates the user on the server and opens the welcome. */
    @Test
    public void firstRunCreatesUserAndOpensWelcome() {
        assertNotNull(Flows.install());
        assertEquals(token, prefs().getString("AppRegistrationID", null));
        JobServer.User user = server.users.get(token);
        assertEquals("US", user.countryCode);
        // Exactly one user is expected, so the install must register only once.
        assertEquals(1, server.users.size());
    }

    /** A later run opens the drawer with the launch extras (the alerts page). */
    @Test
    public void laterRunOpensDrawerWithExtras() {
        Flows.install();
        CallerenDrawerActivity drawer = restart(new Intent(Intent.ACTION_MAIN).putExtra("menu", CallerenDrawerActivity.SEARCHES));
        // The extra reaches the drawer unchanged and selects the alerts page, titled Mis alertas.
        assertEquals(CallerenDrawerActivity.SEARCHES, drawer.getIntent().getIntExtra("menu", -1));
        assertEquals("Mis alertas", ((TextView) drawer.findViewById(R.id.actionbar_textview)).getText().toString());
        // A later start reuses the existing user instead of creating another.
        assertEquals(1, server.users.size());
    }

    /** No network shows the no-connection dialog, Close ends the app, no user is created. */
    @Test
    public void noNetworkShowsDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active, Wi-Fi and mobile networks are all cleared, so no connectivity check finds a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(main).contains(main.getString(R.string.no_internet_connection)));
        assertEquals("Cerrar", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Close kills the app's own process, which the shadow records, and no further activity is
        // started.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(next());
        assertTrue(server.users.isEmpty());
    }

    /** A changed token is merged on the server; a refused or unreadable merge keeps pendingToken. */
    @Test
    public void changedTokenMergedOrKeptPending() {
        Flows.firstRun("Programador");
        // The server knows this device by an older token.
        JobServer.User user = server.users.remove(token);
        // The user and its alerts are moved under "old", and the stored token is set to "old", so
        // the next start sees a changed token.
        user.device = "old";
        server.users.put("old", user);
        server.alerts.values().forEach(a -> a.device = "old");
        prefs().edit().putString("AppRegistrationID", "old").commit();

        restart(new Intent(Intent.ACTION_MAIN));
        // A successful merge leaves pendingToken as an empty string and stores the current token.
        assertEquals("", prefs().getString("pendingToken", null));
        assertEquals(token, prefs().getString("AppRegistrationID", null));
        // The alert follows the user to the new token.
        assertEquals(1, server.searchesOf(token).size());
        assertTrue(server.searchesOf("old").isEmpty());

        // The server refuses a token it doesn't know, and that token stays in pendingToken.
        prefs().edit().putString("AppRegistrationID", "unknown").commit();
        restart(new Intent(Intent.ACTION_MAIN));
        assertEquals("unknown", prefs().getString("pendingToken", null));

        // An HTML error body for the merge call leaves the token pending in the same way.
        server.bodies.put("user-merge.jsp", "<html>Error</html>");
        prefs().edit().putString("AppRegistrationID", "other").commit();
        restart(new Intent(Intent.ACTION_MAIN));
        assertEquals("other", prefs().getString("pendingToken", null));
    }

    /** At a later start a local favourite that the server does not hold is unmarked. */
    @Test
    public void laterRunSyncsFavourites() {
        Flows.firstRun("Programador");
        JobVacancyDAO dao = new JobVacancyDAO(RuntimeEnvironment.getApplication());
        for (JobVacancyModel job : dao.getJobs()) {
            dao.checkJobAsFavourite(job); // ids 3, 1, 2; the server holds only 1
        }
        // The server holds only id 1 for this token, so the start is expected to unmark 3 and 2
        // locally.
        server.favourites.put(token, Set.of(1));
        restart(new Intent(Intent.ACTION_MAIN));
        List<JobVacancyModel> favourites = dao.getFavouriteJobs();
        assertEquals(1, favourites.size());
        assertEquals(1, favourites.get(0).getId());
    }
}
