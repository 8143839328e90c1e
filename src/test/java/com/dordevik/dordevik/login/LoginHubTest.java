/*
 * Drives the login hub through onFacebookProfile, handing it the profile fields directly, and
 * checks where each kind of member is sent. A first sign-in with an unknown id goes through
 * FirstTimeActivity. That form's accept button hands an intent back to the hub, which then opens
 * the explorer and finishes. A second sign-in with the same id skips the form. Blocked members and
 * the return from account deletion are checked separately. Ids and mails are built from the clock
 * so each run works on accounts of its own.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.portfolio.ConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the login hub's Facebook sign-in (driven from the profile the SDK hands over) and its returns. */
@RunWith(RobolectricTestRunner.class)
public class LoginHubTest {

    /** A new member gets the first-time form filled from Facebook (job 6, location allowed); the next sign-in goes straight in. */
    @Test
    public void facebookNewThenKnownMember() {
        TestSupport.backend();
        // Location is granted up front so the form has no reason to ask for it; the assertNull on
        // the last requested permission depends on this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String fbid = String.valueOf(System.nanoTime()), mail = LoginFlow.freshMail("face");
        ActivityController<LoginActivity> hub = Robolectric.buildActivity(LoginActivity.class).setup();
        // The birthday arrives month first with slashes and the gender as a word. The form is
        // expected to show the date day first with dashes and to select spinner position 1 for
        // this gender.
        hub.get().onFacebookProfile(fbid, "Luisa", "Mora", mail, "07/14/1990", "female", "");
        FirstTimeActivity form = TestSupport.next(FirstTimeActivity.class);
        assertNull(shadowOf(form).getLastRequestedPermission());
        assertEquals("Luisa", FirstTimeTest.text(form, R.id.l_edittext_username));
        assertEquals("Mora", FirstTimeTest.text(form, R.id.l_edittext_userlastname));
        assertEquals("14-07-1990", FirstTimeTest.text(form, R.id.l_edittext_userbirthday));
        assertEquals(1, ((Spinner) form.findViewById(R.id.l_spinner_gender)).getSelectedItemPosition());
        // A base-36 clock suffix keeps the alias from being one that is already taken.
        FirstTimeTest.type(form, R.id.l_edittext_alias, "lu" + Long.toString(System.nanoTime(), 36));
        FirstTimeTest.type(form, R.id.l_textview_zipcode, "44100");
        form.findViewById(R.id.l_button_registerAccept).performClick();
        // The form's accept starts the hub again. Feeding that intent to the existing controller's
        // newIntent is what lets the same hub move on to the explorer and finish.
        hub.newIntent(TestSupport.nextIntent(LoginActivity.class));
        TestSupport.nextIntent(ExplorerActivity.class);
        assertTrue(hub.get().isFinishing());

        // Closing the session makes the second hub sign in afresh instead of finding a kept
        // session.
        SessionDordevik.getSession(RuntimeEnvironment.getApplication()).closeSession(RuntimeEnvironment.getApplication());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Same id as the first sign-in, so the member is now known and only the explorer should
        // start.
        again.onFacebookProfile(fbid, "Luisa", "Mora", mail, "07/14/1990", "female", "");
        TestSupport.nextIntent(ExplorerActivity.class);
        SessionDordevik session = SessionDordevik.getSession(RuntimeEnvironment.getApplication());
        assertEquals(fbid, session.getFbid());
        assertTrue(session.getToken() != null);
    }

    @Test
    public void facebookBlockedMemberAndDeletedAccountNotice() throws Exception {
        String fbid = String.valueOf(System.nanoTime()), mail = LoginFlow.freshMail("faceblock");
        // The account is created straight through the API, so the backend has an existing member
        // it can block before the hub signs in.
        LoginFlow.api().PostLoginFacebook(mail, fbid, "", "").execute();
        TestSupport.backend().setBlocked(mail, true);
        Robolectric.buildActivity(LoginActivity.class).setup().get().onFacebookProfile(fbid, "Bea", "Paz", mail, "", "", "");
        TestSupport.nextIntent(BlockedActivity.class);

        // This extra, put in by the configuration screen after an account is deleted, makes the
        // hub open with the deletion notice.
        Intent deleted = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(ConfigurationActivity.IS_FROM_DELETE_ACCOUNT, true);
        Robolectric.buildActivity(LoginActivity.class, deleted).setup();
        assertEquals(LoginFlow.str(R.string.l_login_account_deleted), LoginFlow.message());
    }
}
