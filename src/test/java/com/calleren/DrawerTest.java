/*
 * Robolectric tests of the navigation drawer's pages and actions. Each test reaches the job list
 * through Flows.firstRun, then taps drawer items and checks the fragment, title, launched intents,
 * dialogs or toasts. The helpers read results from Robolectric shadows: started pops the next
 * intent the application launched, webUrl reads the WebView of the page now shown, and asks with
 * answer drive the rating dialog. A fresh test server wraps each test through the rule.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calleren.utils.AppRate;

import java.security.Permission;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    private static Intent started() {
        // Each call takes one queued intent off the list, so two clicks need two checks in the
        // same order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Expects a chooser that wraps a mailto intent whose first recipient is the address resource
     * and whose subject is the subject resource. Both arguments are string resource ids, not text.
     */
    private static void assertEmail(int address, int subject) {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String to = RuntimeEnvironment.getApplication().getString(address);
        assertEquals("mailto:" + to, email.getDataString());
        assertEquals(to, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static String title(CallerenDrawerActivity drawer) {
        return ((TextView) drawer.findViewById(R.id.actionbar_textview)).getText().toString();
    }

    private static String webUrl(CallerenDrawerActivity drawer) {
        // Casts the shown page's root view to WebView, so this works only while a web page is on
        // screen.
        return shadowOf((WebView) Flows.page(drawer).getView()).getLastLoadedUrl();
    }

    /** How to publish shows its text; the image and the button each open an email to publish. */
    @Test
    public void howToPublish() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        Flows.tapDrawer(drawer, CallerenDrawerActivity.ADDOFFERS);
        assertEquals("¿Tienes una oferta de empleo? Publícala gratis enviándonos un correo con el puesto, la empresa y el lugar de trabajo.",
                ((TextView) drawer.findViewById(R.id.how_publish_text)).getText().toString());
        drawer.findViewById(R.id.how_publish_image).performClick();
        assertEmail(R.string.email_publish_address, R.string.email_publish_subject);
        drawer.findViewById(R.id.how_publish_button).performClick();
        assertEmail(R.string.email_publish_address, R.string.email_publish_subject);
    }

    /** Blog loads the server's blog address, Privacy its page, a notification's extras their page. */
    @Test
    public void webPages() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        Flows.tapDrawer(drawer, CallerenDrawerActivity.BLOG);
        // The expected address is the server's blog entry under the "en" key.
        assertEquals(server.blogs.get("en"), webUrl(drawer));
        assertEquals("Blog", title(drawer));
        Flows.tapDrawer(drawer, CallerenDrawerActivity.PRIVACY);
        assertEquals("https://www.privacy-host.example/politica_privacidad_moviles.html", webUrl(drawer));
        assertEquals("Privacidad", title(drawer));

        // A notification launch: its url extra reaches a new drawer, whose page loads that
        // address.
        launch(MainActivity.class, new Intent().putExtra("typeNotification", "1")
                .putExtra("url", "http://jobsite.example/news").putExtra("title", "Noticia"));
        CallerenDrawerActivity notified = (CallerenDrawerActivity) next();
        assertEquals("http://jobsite.example/news", webUrl(notified));
    }

    /** Rate opens the store page; from the third launch AppRate asks: Later asks again, Rate and No stop asking. */
    @Test
    public void rate() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        // The Rate item opens the store's market link for the app's package.
        Flows.tapDrawer(drawer, CallerenDrawerActivity.RATE);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calleren", store.getDataString());

        // This launch is counted, but AppRate does not ask yet.
        assertNull(asks(drawer));
        // The launch inside answer shows the dialog. Later keeps asking, so the launch inside the
        // next answer shows it again.
        answer(drawer, AlertDialog.BUTTON_NEUTRAL);
        answer(drawer, AlertDialog.BUTTON_POSITIVE);
        // Rate opened the store, and from then on a launch shows no dialog.
        assertEquals("market://details?id=com.calleren", started().getDataString());
        assertNull(asks(drawer));
        // Clearing AppRate's preferences resets its counts and choices. After two more launches,
        // answer's own launch is the third since the reset and asks again. No then stops it.
        drawer.getSharedPreferences("apprate_prefs", 0).edit().clear().commit();
        asks(drawer);
        asks(drawer);
        answer(drawer, AlertDialog.BUTTON_NEGATIVE);
        assertNull(asks(drawer));
    }

    /** A launch as the drawer counts it; the rating dialog it shows, or null. */
    private static AlertDialog asks(CallerenDrawerActivity drawer) {
        AppRate.app_launched(drawer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing and is not a ProgressDialog counts as a question,
        // because ProgressDialog is an AlertDialog subclass.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private static void answer(CallerenDrawerActivity drawer, int button) {
        AlertDialog dialog = asks(drawer);
        assertEquals("Valora la aplicación", shadowOf(dialog).getTitle());
        // The click is followed by idle so work it posts, such as starting the store, runs before
        // the checks.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Contact opens an email chooser to the contact address. */
    @Test
    public void contact() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        Flows.tapDrawer(drawer, CallerenDrawerActivity.CONTACT);
        assertEmail(R.string.email_contact_address, R.string.email_contact_subject);
    }

    /** Runs the drawer's slide to its end, as the frames drawn meanwhile would. */
    private static void settle(DrawerLayout layout) {
        // Robolectric draws no frames, so the clock is moved on one second and computeScroll is
        // called by hand. This finishes the DrawerLayout's slide before isDrawerOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        idle();
    }

    /** Recreated with its saved state (a rotation), the drawer keeps its page and that page's menu. */
    @Test
    public void recreated() {
        Flows.firstRun("Programador");
        // A second drawer is built after firstRun. recreate destroys it and rebuilds it from its
        // saved instance state, as a rotation does.
        ActivityController<CallerenDrawerActivity> later = Robolectric.buildActivity(CallerenDrawerActivity.class).setup();
        later.recreate();
        idle();
        assertTrue(Flows.page(later.get()) instanceof com.calleren.fragments.JobListFragment);
        // The page's options menu has to be rebuilt too, so the refresh item is back on the
        // toolbar.
        assertNotNull(later.get().toolbar.getMenu().findItem(R.id.mnu_job_list_refresh));
    }

    /** The menu button opens and closes the drawer, titles follow the page, Back twice within 2 s ends the app. */
    @Test
    public void drawer() {
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        View nav = drawer.findViewById(R.id.nav_view);
        ImageButton menu = null;
        ViewGroup toolbar = drawer.toolbar;
        // The toolbar's navigation button is taken as its ImageButton child; if there are several,
        // the last one found is used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) menu = (ImageButton) toolbar.getChildAt(i);
        }
        menu.performClick();
        settle(layout);
        assertTrue(layout.isDrawerOpen(nav));
        menu.performClick();
        settle(layout);
        assertFalse(layout.isDrawerOpen(nav));
        assertEquals("Ofertas (3)", title(drawer));
        Flows.tapDrawer(drawer, CallerenDrawerActivity.SEARCHES);
        assertEquals("Mis alertas", title(drawer));

        // The first Back shows the exit toast and opens a 2 s window.
        drawer.onBackPressed();
        assertEquals("Pulsa atrás otra vez para salir", ShadowToast.getTextOfLatestToast());
        // Waiting 2 s lets the window expire, so the next Back counts as a first press again. It
        // shows a second toast and does not exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // This Back falls within 2 s of the previous one and exits. System.exit would stop the
        // test JVM, so a SecurityManager turns it into a SecurityException. checkPermission is
        // left empty so that setting the manager back to null is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            assertThrows(SecurityException.class, drawer::onBackPressed);
        } finally {
            // The manager is removed in finally so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // The process kill is recorded even though exit threw, so the app kills the process before
        // it calls exit.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
