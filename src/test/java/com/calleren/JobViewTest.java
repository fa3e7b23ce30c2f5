/*
 * Drives the job detail screen against the server object that records clicks, favourites and short
 * links. A row tapped in the drawer's offer list opens a JobViewActivity, and its shown ViewPager
 * page is found by scroll position and then clicked. Each started Intent is read from the
 * application shadow after idle() lets queued work finish, so the actions and addresses the detail
 * builds can be compared with what the server recorded. The last test calls ShareUtil directly,
 * first with no Facebook app resolvable and then with one registered in the shadow package
 * manager.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calleren.configuration.DeviceInfo;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;
import com.calleren.utils.ShareUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobViewTest {

    /**
     * Wraps every test method as a JUnit rule, giving it the server state that the assertions read
     * through server.
     */
    @Rule
    public final TestRule serverRule = Flows.server();

    /** Taps the row at this position of the drawer's list; the detail that opens. */
    private static JobViewActivity open(CallerenDrawerActivity drawer, int position) {
        // The cast on next() only holds if this tap started the detail, so a caller must not start
        // another activity between the tap and this call.
        shadowOf((ListView) drawer.findViewById(R.id.offerList)).performItemClick(position);
        return (JobViewActivity) next();
    }

    /** The page that the detail shows. */
    private static View page(JobViewActivity view) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.job_pager);
        // A ViewPager also keeps neighbouring pages as children; the shown one is the child whose
        // left edge equals the pager's horizontal scroll. With 1080-px pages and scrollX 1080,
        // that is the second page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up with the scroll, as with an empty pager or one caught
        // mid-scroll.
        throw new AssertionError("no page shown");
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    private static int favouriteIcon(JobViewActivity view) {
        // Compares icons by the resource id the shadow records for the drawable, so callers can
        // check against R.drawable constants.
        return shadowOf(((ImageButton) view.findViewById(R.id.btn_favourite)).getDrawable()).getCreatedFromResId();
    }

    private static Intent started() {
        // idle() runs first so the click's queued work has finished before the next started
        // activity is taken; the call gives null if none was started.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The tapped offer shown and marked read, apply with its click, favourite, favourites only. */
    @Test
    public void detailFromListAndFavourites() {
        // The drawer lists the offers for this keyword in the order 3, 1, 2, so position 1 is the
        // offer with id 1.
        CallerenDrawerActivity drawer = Flows.firstRun("Programador");
        String device = DeviceInfo.getInstance().getId();
        JobViewActivity view = open(drawer, 1);
        assertEquals("Programador Java Senior", title(page(view)));
        // Opening the detail alone marks the offer as read in the local database (checked = 1).
        assertEquals(1, new JobVacancyDAO(view).getJobById(1).getChecked());

        page(view).findViewById(R.id.btn_apply).performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://jobsite.example/oferta/1", link.getDataString());
        // The apply click is also recorded on the server, with the offer id as a string and the id
        // from DeviceInfo.
        assertEquals("1", server.clicks.get(0).jobId);
        assertEquals(device, server.clicks.get(0).device);

        view.findViewById(R.id.btn_favourite).performClick();
        // idle() lets the favourite request reach the server before both the local flag and the
        // server set are checked.
        idle();
        assertEquals(1, new JobVacancyDAO(view).getJobById(1).getFavourite());
        assertTrue(server.favouritesOf(device).contains(1));
        // After marking, the button shows icono_add_favourite; after the unmark further down, it
        // shows icono_remove_favourite.
        assertEquals(R.drawable.icono_add_favourite, favouriteIcon(view));
        // Finishing the detail returns to the drawer, so the list can be reloaded through the
        // drawer menu.
        view.finish();

        Flows.tapDrawer(drawer, CallerenDrawerActivity.JOBS);
        View row = ((ListView) drawer.findViewById(R.id.offerList)).getChildAt(1);
        // The row of the offer opened above now has this solid background colour, read from its
        // ColorDrawable.
        assertEquals(0xffeff0db, ((ColorDrawable) row.findViewById(R.id.itemContainer).getBackground()).getColor());

        Flows.tapDrawer(drawer, CallerenDrawerActivity.FAVORITES);
        JobViewActivity favourite = open(drawer, 0);
        // The favourites list has only the one marked offer, so its detail pager holds a single
        // page, opened from position 0.
        assertEquals(1, ((ViewPager) favourite.findViewById(R.id.job_pager)).getAdapter().getCount());
        assertEquals("Programador Java Senior", title(page(favourite)));
        favourite.findViewById(R.id.btn_favourite).performClick();
        idle();
        // Unmarking from the favourites detail clears the flag both in the local database and on
        // the server.
        assertEquals(0, new JobVacancyDAO(view).getJobById(1).getFavourite());
        assertFalse(server.favouritesOf(device).contains(1));
        assertEquals(R.drawable.icono_remove_favourite, favouriteIcon(favourite));
    }

    /** Facebook, Twitter and mail share the server's short link. */
    @Test
    public void shares() {
        // Position 0 is the offer with id 3, titled Programador Android, whose full link ends in
        // /oferta/3.
        JobViewActivity view = open(Flows.firstRun("Programador"), 0);

        page(view).findViewById(R.id.shareFacebook).performClick();
        Intent facebook = started();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The expected short link is built from the code the server recorded for the offer's full
        // link, so it matches whatever code the server handed out.
        String shortLink = "http://jobsite.example/s/" + server.shortLinks.get("http://jobsite.example/oferta/3");
        // Uri.encode also escapes ':' and '/', so the whole short link sits inside the u
        // parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(shortLink), facebook.getDataString());

        page(view).findViewById(R.id.shareTwitter).performClick();
        Intent twitter = started();
        // Twitter goes through a chooser, and the tweet intent itself is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, twitter.getAction());
        Intent tweet = twitter.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("Programador Android")
                + "&url=" + Uri.encode(shortLink), tweet.getDataString());

        page(view).findViewById(R.id.shareMail).performClick();
        // Mail is unwrapped from its chooser the same way; its body only has to contain the short
        // link.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Programador Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(shortLink));

        // An error page instead of a short link: the offer's own link is shared.
        server.bodies.put("shorturl-create.jsp", "<html>Error</html>");
        // The expected address below is the full link, encoded the same way as the short one was
        // before.
        page(view).findViewById(R.id.shareFacebook).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("http://jobsite.example/oferta/3"),
                started().getDataString());
    }

    /** ShareUtil: Twitter's address encoded, short link preferred; Facebook app used when installed. */
    @Test
    public void shareUtilAddresses() {
        // A bare Activity supplies the package manager that the second ShareFacebook call is
        // checked against.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JobVacancyModel job = new JobVacancyModel();
        // The title holds '+', ' ' and '&', which become %2B, %20 and %26, so C++ & Java is
        // expected as C%2B%2B%20%26%20Java.
        job.setTitle("C++ & Java");
        // The link's own '?', '=' and '&' have to be escaped as well, or they would split the
        // query of the tweet address.
        job.setLink("http://jobsite.example/oferta/1?a=1&b=2");
        ShareUtil share = new ShareUtil();
        assertEquals("https://twitter.com/intent/tweet?text=C%2B%2B%20%26%20Java&url="
                + Uri.encode(job.getLink()), share.ShareTwitter(job).getDataString());
        // Once a short link is set, it replaces the full link in both addresses.
        job.setShortLink("http://jobsite.example/s/1");
        assertEquals("https://twitter.com/intent/tweet?text=C%2B%2B%20%26%20Java&url=http%3A%2F%2Fjobsite.example%2Fs%2F1",
                share.ShareTwitter(job).getDataString());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fjobsite.example%2Fs%2F1",
                share.ShareFacebook(activity, job).getDataString());

        // With an ACTION_SEND text/plain target in the Facebook package resolvable, ShareFacebook
        // is expected to give an explicit send intent to that component instead of the sharer web
        // address.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app);
        Intent facebook = share.ShareFacebook(activity, job);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals(new ComponentName("com.facebook.katana", app.activityInfo.name), facebook.getComponent());
        // Only the short link is sent as the text.
        assertEquals("http://jobsite.example/s/1", facebook.getStringExtra(Intent.EXTRA_TEXT));
    }
}
