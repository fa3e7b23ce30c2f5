/*
 * Pins small rules that sit behind the screens: the relative-date labels at each boundary, how
 * DBQuery fills its parameters, the default country taken from the locale, and HttpManager's
 * answers for a good page, an error page and an unreachable server. Each rule is called directly
 * rather than through an activity.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.calleren.configuration.Configuration;
import com.calleren.configuration.ConfigurationValues;
import com.calleren.http.HttpManager;
import com.calleren.sqllite.DBQuery;
import com.calleren.utils.DateUtil;

import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    /** The relative date of an offer at each boundary. */
    @Test
    public void relativeDate() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Pairs just below and at each unit boundary show that labels floor rather than round:
        // 3599 s gives 59 min (3599/60 = 59.98), and 3600 s gives 1 h.
        long[] secondsAgo = {59, 60, 119, 120, 3599, 3600, 7199, 7200, 86399, 86400, 172799, 172800};
        String[] shown = {"Ahora", "Hace 1 min", "Hace 1 min", "Hace 2 min", "Hace 59 min", "Hace 1 h", "Hace 1 h",
                "Hace 2 h", "Hace 23 h", "Hace 1 d", "Hace 1 d", "Hace 2 d"};
        for (int i = 0; i < shown.length; i++) {
            // The label is computed a moment after this date is made, so the gap must stay under a
            // second or a case such as 119 s would cross into the next minute.
            Date date = new Date(System.currentTimeMillis() - secondsAgo[i] * 1000);
            assertEquals(shown[i], DateUtil.getRelativeDate(ctx, date));
        }
    }

    /** DBQuery: parameters fill the '?' in order, strings quoted and escaped, no re-replacement, extras ignored. */
    @Test
    public void queryParameters() {
        DBQuery query = new DBQuery("SELECT * FROM t WHERE a=? AND b=? AND c=?");
        query.setInt(5);
        // The quote inside this string is doubled to '', and its '?' must not be taken as another
        // placeholder.
        query.setString("it's ?");
        query.setLong(7L);
        // With only three '?', this fourth value is dropped.
        query.setString("extra");
        assertEquals("SELECT * FROM t WHERE a=5 AND b='it''s ?' AND c=7", query.getQueryToExecute());
    }

    /** The default country follows the locale's country among those loaded; a missing id's position is the id. */
    @Test
    public void defaultCountryFromLocale() {
        Flows.install();
        ConfigurationValues conf = ConfigurationValues.getInstance();
        Locale locale = Locale.getDefault();
        // The default Locale is JVM-wide, so it is restored in finally and the default country
        // recomputed, which keeps later tests on the original locale.
        try {
            Locale.setDefault(new Locale("es", "AR"));
            conf.setDefaultCountry();
            assertEquals(3, conf.getDefaultCountry());
        } finally {
            Locale.setDefault(locale);
            conf.setDefaultCountry();
        }
        assertEquals(1, conf.getDefaultCountry());
        // Id 3 sits at position 2 of the loaded list, while id 9, which is not in the list, comes
        // back as its own value.
        assertEquals(2, conf.getCountryPositionById(3));
        assertEquals(9, conf.getCountryPositionById(9));
    }

    /** HttpManager: the body of a page; null for an error answer or an unreachable server. */
    @Test
    public void getFromUrl() {
        String url = Configuration.getUrlServer() + "get-pdi.jsp?name=blog&lang=es";
        assertTrue(HttpManager.getFromURL(url).contains("blog/es/"));
        assertNull(HttpManager.getFromURL(Configuration.getUrlServer() + "unknown.jsp"));
        // Once the server stops, the address built from the https.proxyPort property is expected
        // to give null rather than throw.
        stopServer();
        assertNull(HttpManager.getFromURL("https://127.0.0.1:" + System.getProperty("https.proxyPort") + "/"));
    }
}
