/*
 * Shared fixtures for the explore screen tests, all run against the stub backend from TestSupport.
 * Members are made with unique addresses, so tests never share an account. pager() builds one
 * member with 12 photos a single time and keeps it in static fields for every test that needs more
 * rows than a first page. The other helpers sign in through the API, read the stored token, drive
 * a screen's lifecycle, page a list or trigger a refresh. Each leans on TestSupport.waitFor to let
 * queued answers be handled.
 */
package com.dordevik.dordevik.capptuexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.dordevik.dordevik.services.HttpDordevikApiService;
import com.dordevik.stubs.StubServers;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Explore tests' fixtures: fresh members, a member with more photos than a page, list paging. */
final class ExploreSupport {
    /**
     * Zero means the paging member has not been made yet, and pager() checks this before creating
     * anything.
     */
    static int pagerId;
    /**
     * Address of the paging member, kept so tests can block and unblock that account.
     */
    static String pagerMail;

    private ExploreSupport() {
    }

    static String fresh(String name) {
        // The nanosecond stamp keeps each address unique, so every caller gets a member with no
        // follows, likes or photos of its own.
        String mail = name + System.nanoTime() + "@example.com";
        TestSupport.backend().addUser(mail, "clave1234");
        return mail;
    }

    static ExplorerActivity signInFresh(String name) {
        return TestSupport.signIn(fresh(name), "clave1234");
    }

    /** A member with 12 published photos titled "Paseo N" (tag "paseo"), made once per run. */
    static synchronized int pager() {
        StubServers s = TestSupport.backend();
        if (pagerId == 0) {
            pagerMail = "paseante" + System.nanoTime() + "@example.com";
            pagerId = s.addUser(pagerMail, "clave1234");
            // Twelve photos are two more than the first page of ten that the list tests expect, so
            // exactly one further page of two is left to load.
            for (int i = 1; i <= 12; i++) s.addPhoto(pagerId, "Paseo " + i, "paseo");
        }
        return pagerId;
    }

    /** A stored session for the account, as a past sign-in leaves it. */
    static void session(String mail) throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in through the API rather than the login screen and stores the body as the
        // session, so a screen started afterwards finds a signed-in user.
        SessionDordevik.getSession(app).setSession(api().PostLogin(mail, "clave1234", 8, "", "").execute().body(), app);
    }

    static HttpDordevikApiService api() {
        return HttpDordevikApiAdapter.INSTANCE.getApiService();
    }

    static String token() {
        // Builds the authorization value the API calls take from the token of the stored session.
        return "Token " + SessionDordevik.getSession(RuntimeEnvironment.getApplication()).getToken();
    }

    static int drawable(View image) {
        // Reads which drawable resource Robolectric recorded for the image, so tests can compare
        // it against ids such as R.drawable.isfollowing. The view must be an ImageView.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** As on a device: INTERNET is granted and Facebook's init provider has run at start. */
    static void facebookReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Both steps must come before a share click so the Facebook SDK can start its activity
        // under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    }

    /** Brings the screen up, shows it once its list has the first page, and watches inserts. */
    static int[] showWatchingInserts(ActivityController<? extends Activity> screen, int listId) {
        RecyclerView list = screen.create().start().resume().get().findViewById(listId);
        // The observer is attached only after the adapter exists, so the first page is not counted
        // and the array reports later pages only.
        TestSupport.waitFor("first page", () -> list.getAdapter() != null);
        // Holds the start and count of the latest insert, and {-1, 0} means none arrived. With 12
        // rows and pages of ten, a full run ends at {10, 2}.
        int[] inserted = {-1, 0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        screen.visible();
        return inserted;
    }

    /** Scrolls to the end until the list holds all items. */
    static void pageToEnd(RecyclerView list, int total) {
        // Runs at most five rounds and stops as soon as the count reaches total. With 10 of 12
        // loaded, before is 10, the list jumps to row 9, and the wait ends once the count passes
        // 10.
        for (int i = 0; i < 5 && list.getAdapter().getItemCount() < total; i++) {
            int before = list.getAdapter().getItemCount();
            // Going to the top first makes the jump to the last loaded row a real change of
            // position, even when the list already rests at the end. The always-true wait gives
            // the list a pass between the two scrolls.
            list.scrollToPosition(0);
            TestSupport.waitFor("layout", () -> true);
            list.scrollToPosition(before - 1);
            TestSupport.waitFor("next page", () -> list.getAdapter().getItemCount() > before);
        }
    }

    /** A pull-to-refresh gesture, then its answer. */
    static void refresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestSupport.waitFor("refresh", () -> !swipe.isRefreshing());
    }

    /** Lets about a second of answers arrive and be handled. */
    static void settle() {
        int[] steps = {0};
        // Post-increment makes the condition true only on its 42nd check, so this waits for a
        // number of checks, not for any event.
        TestSupport.waitFor("answers", () -> steps[0]++ > 40);
    }
}
