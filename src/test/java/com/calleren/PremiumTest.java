/*
 * Checks the premium purchase screen against IabHelper. Purchases fail unless setStorePays(true)
 * has been called, and their callbacks are posted to the main looper, so every tap is followed by
 * idle(). Success is read from three places: the PremAdsPref flag in AppPreferences, the texts on
 * screen and the purchases the server recorded.
 */
package com.calleren;

import static host.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calleren.utils.vending.IabHelper;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Rule
    public final TestRule serverRule = Flows.server();

    @After
    public void tearDown() {
        // The pay switch is static, so it is reset after each test; otherwise a later test would
        // buy successfully.
        IabHelper.setStorePays(false);
    }

    private static boolean adsPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
                .getBoolean("PremAdsPref", false);
    }

    private static void tap(PremiumActivity premium) {
        ListView list = premium.premiumListView;
        // The first row is the only product, and its click starts the purchase flow; idle() then
        // runs the posted result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    /** The service with its store price; unpaid stores nothing; paid stores, tells the server, shows "Adquirido"; again: a toast. */
    @Test
    public void buyPremium() {
        // The app's start runs first so that a user exists on the server, and the purchase's
        // device is later compared with that only user.
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        PremiumActivity premium = launch(PremiumActivity.class, new Intent());
        assertEquals("Sin publicidad", ((TextView) premium.findViewById(R.id.premium_title)).getText().toString().trim());
        assertTrue(texts(premium).contains("0,99 €"));

        tap(premium);
        assertFalse(adsPref());
        // An unpaid purchase touches neither the flag nor the server.
        assertTrue(server.purchases.isEmpty());

        IabHelper.setStorePays(true);
        tap(premium);
        assertTrue(adsPref());
        assertEquals("publicidad", server.purchases.get(0).sku);
        assertEquals(server.users.keySet().iterator().next(), server.purchases.get(0).device);
        List<String> texts = texts(premium);
        assertTrue(texts.contains("Adquirido"));
        assertFalse(texts.contains("0,99 €"));

        tap(premium);
        // A third tap on a service already owned only shows a toast, and the purchase count stays
        // at one.
        assertEquals("Ya tienes este servicio", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.purchases.size());
    }

    /** BillingPurchase: a start restores a purchase as active only with the payload sku + "-calleren". */
    @Test
    public void startRestoresOnlyPurchasesWithOwnPayload() {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        IabHelper.setStorePays(true);
        // IabHelper keeps the SKU with its payload in shared preferences, so each pass overwrites
        // the last one and the next MainActivity start queries it back.
        for (String payload : new String[] {"publicidad-calleren", "publicidad-other"}) {
            new IabHelper(main, "").launchPurchaseFlow(main, "publicidad", 1, (result, purchase) -> { }, payload);
            launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            // Only a payload ending in -calleren counts. For publicidad-other the start must also
            // clear the flag set in the first pass, since false is expected here.
            boolean own = payload.endsWith("-calleren");
            assertEquals(own, adsPref());
            List<String> texts = texts(launch(PremiumActivity.class, new Intent()));
            assertEquals(own, texts.contains("Adquirido"));
            assertEquals(!own, texts.contains("0,99 €"));
        }
    }
}
