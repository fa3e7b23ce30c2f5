package com.calleren;

import static host.AppHost.idle;
import static host.AppHost.launch;
import static host.AppHost.next;
import static host.AppHost.startServer;
import static host.AppHost.stopServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps that a person takes through the app, shared by the tests.
 */
class Flows {

    /** The server stand-in, fresh around each test. */
    static TestRule server() {
        // ExternalResource calls after in a finally block, so the server stops even when a test
        // fails.
        return new ExternalResource() {
            @Override
            protected void before() {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    /** A fresh install started from the launcher: the welcome screen that follows. */
    static WelcomeFirstActivity install() {
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        return (WelcomeFirstActivity) next();
    }

    /** A fresh install whose first alert is this keyword, on to the job list. */
    static CallerenDrawerActivity firstRun(String keyword) {
        WelcomeFirstActivity welcome = install();
        ((EditText) welcome.findViewById(R.id.welcome_keyword)).setText(keyword);
        welcome.findViewById(R.id.btn_welcome_save).performClick();
        idle();
        // Back leaves the screen that follows saving and leads on to the drawer.
        next().onBackPressed();
        idle();
        return (CallerenDrawerActivity) next();
    }

    /** Taps the drawer's item at this position. */
    static void tapDrawer(CallerenDrawerActivity drawer, int position) {
        NavigationView navigation = (NavigationView) drawer.findViewById(R.id.nav_view);
        ((MenuBuilder) navigation.getMenu()).performItemAction(navigation.getMenu().getItem(position), 0);
        idle();
    }

    /** The page that the drawer shows. */
    static Fragment page(CallerenDrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Long-presses the row at this position and picks the context menu's entry at index. */
    static void contextMenu(ListView list, int position, int index) {
        // getChildAt reaches only laid-out rows, counted from the first one visible.
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        // Assumes the context menu is the latest dialog and is an AlertDialog. Any other dialog
        // makes the cast fail.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }
}
