/*
 * Starts MainActivity, the launcher, under different backend and stored states and checks which
 * screens it opens. On a first run it opens the tutorial and the login hub together and finishes.
 * Later runs open only the hub, unless the published version forces the update screen or a stored
 * session sends them through the terms check to the explorer. The test that changes the published
 * version restores it in finally, so later starts are not sent to the update screen.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dordevik.dordevik.BuildConfig;
import com.dordevik.dordevik.MainActivity;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.tutorials.Intro2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's gates: tutorial, forced update, session and terms check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Jobs 1 and 10: the first start shows the tutorial over the login hub; later starts only the hub. */
    @Test
    public void firstRunShowsTutorialOverLoginHub() {
        TestSupport.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One launch starts two screens in order: the tutorial, then the hub beneath it.
        Intro2Activity intro = TestSupport.next(Intro2Activity.class);
        TestSupport.nextIntent(LoginActivity.class);
        assertTrue(main.isFinishing());
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // After moving to the last of the five pages, the test taps the view at index 1 in the
        // pager's parent, which is expected to close the tutorial.
        pager.setCurrentItem(4);
        ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
        assertTrue(intro.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.nextIntent(LoginActivity.class);
        // Lets pending work run first, so a late tutorial start would be caught by the null check.
        TestSupport.waitFor("idle", () -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Jobs 1 and 9: a version below the published one leads only to the update screen, which opens the store. */
    @Test
    public void outdatedVersionForcesUpdate() {
        // The published version is changed for this test only.
        TestSupport.backend().setAndroidVersion("5.7.0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            UpdateDordevikActivity update = TestSupport.next(UpdateDordevikActivity.class);
            update.findViewById(R.id.l_update_dordevik_download).performClick();
            Intent store = shadowOf(update).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The download button opens the store listing for the app's own package.
            assertEquals("market://details?id=com.dordevik.dordevik", store.getDataString());
        } finally {
            TestSupport.backend().setAndroidVersion(BuildConfig.VERSION_NAME);
        }
    }

    /** Job 1: a session with the current terms goes to the explorer; a token the server refuses closes it. */
    @Test
    public void sessionGoesThroughTermsCheck() throws Exception {
        String mail = LoginFlow.freshMail("inicio");
        // Terms version 8 is the one acceptance stores in TermsTest, so this member passes the
        // terms check.
        LoginFlow.account(mail, "inicio123", 8, "");
        // Stores a signed-in session before the launcher runs.
        LoginFlow.session(mail, "inicio123");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.nextIntent(ExplorerActivity.class);

        Context app = RuntimeEnvironment.getApplication();
        // Overwrites the saved token with one the server does not know.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("token", "caducado").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A refused token sends the launcher back to the tutorial and hub, and the session token
        // is cleared.
        TestSupport.nextIntent(Intro2Activity.class);
        TestSupport.nextIntent(LoginActivity.class);
        assertNull(SessionDordevik.getSession(app).getToken());
    }
}
