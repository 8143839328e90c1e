/*
 * Signs in with e-mail and password through the real login form, then checks what lands in
 * SessionDordevik and which dialog or screen follows. TestSupport.signIn and LoginFlow.typeLogin
 * type into LoginMail and press login. Dialogs are read with LoginFlow.message and dismissed with
 * LoginFlow.press. The push token comes from FirebaseInstanceId, whose static failure field makes
 * the token fetch fail in one test. State that a later step reads, such as a stored token, is
 * written just before that step.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the e-mail login and its answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginMailTest {

    @Test
    public void signInSavesSessionWithPushToken() {
        TestSupport.signIn("beto@example.com", "beto12345");
        SessionDordevik session = SessionDordevik.getSession(RuntimeEnvironment.getApplication());
        // The seeded account behind this address is expected to carry id 2.
        assertEquals(2, session.getIdent());
        assertNotNull(session.getToken());
        // The session keeps exactly the token the instance id hands out at sign-in.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), session.getTokenFCMFirebase());
    }

    /** A failed push-token fetch still signs in, without a token. */
    @Test
    public void signInWithoutPushToken() {
        // The field is static, so it is cleared in finally even if sign-in throws; left set, it
        // would take the token away from later tests too.
        FirebaseInstanceId.failure = new IllegalStateException("sin servicio");
        try {
            TestSupport.signIn("beto@example.com", "beto12345");
        } finally {
            FirebaseInstanceId.failure = null;
        }
        // A failed fetch leaves an empty string in the session, not null.
        assertEquals("", SessionDordevik.getSession(RuntimeEnvironment.getApplication()).getTokenFCMFirebase());
    }

    /** A blocked member leaves the form for the blocked screen, whose button closes the session. */
    @Test
    public void blockedGoesToBlockedScreen() {
        Context app = RuntimeEnvironment.getApplication();
        LoginMail login = LoginFlow.typeLogin("bloqueado@example.com", "bloq12345");
        BlockedActivity blocked = TestSupport.next(BlockedActivity.class);
        assertTrue(login.isFinishing());
        // A token is written only after the blocked screen is up, so the null check at the end
        // shows that the OK button itself clears it.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("token", "previo").commit();
        blocked.findViewById(R.id.l_blocked_ok_button).performClick();
        Intent hub = TestSupport.nextIntent(LoginActivity.class);
        // CLEAR_TOP makes the hub take the place of the screens stacked above it instead of
        // opening a second copy.
        assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(SessionDordevik.getSession(app).getToken());
    }

    /** An inactive account is offered a new activation mail. */
    @Test
    public void inactiveAccountResendsActivationMail() throws Exception {
        String mail = LoginFlow.freshMail("inactiva");
        // Sign-up leaves the account inactive and mails an activation link. That first mail is
        // kept to compare with the resent one.
        LoginFlow.api().PostSignUp(mail, "inactiva1").execute();
        String first = TestSupport.backend().lastMail(mail);
        LoginFlow.typeLogin(mail, "inactiva1");
        // The dialog text is the resource message, a space, then the address that was typed.
        assertEquals(LoginFlow.str(R.string.l_login_forward_email_message) + " " + mail, LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginFlow.str(R.string.l_login_forward_email_send_message), LoginFlow.message());
        String second = TestSupport.backend().lastMail(mail);
        // A resend has to produce a new mail that still holds an activation path.
        assertFalse(second.equals(first));
        assertTrue(second.contains("/activate/"));
    }

    /** Form checks first, then the server's error types mapped to their messages. */
    @Test
    public void errorsShowTheirMessages() {
        // An address with no dot in its domain is turned down by the form's own check.
        LoginMail login = LoginFlow.typeLogin("ana@example", "x");
        assertEquals(LoginFlow.str(R.string.l_loginmail_mailerror2), LoginFlow.message());
        // Login stays disabled while the error dialog is showing and comes back only once it is
        // dismissed.
        assertFalse(login.findViewById(R.id.l_button_login).isEnabled());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.findViewById(R.id.l_button_login).isEnabled());

        // The same screen is reused, so each dialog is dismissed before the next attempt. A wrong
        // password for an existing account maps to type 3, and an unknown address to type 2.
        LoginFlow.typeLogin(login, "ana@example.com", "equivocada");
        assertEquals(LoginFlow.str(R.string.l_auth_detail_type3), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        LoginFlow.typeLogin(login, "nadie@example.com", "nadie123");
        assertEquals(LoginFlow.str(R.string.l_auth_detail_type2), LoginFlow.message());
    }
}
