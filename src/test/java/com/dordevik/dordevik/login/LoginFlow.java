/*
 * Shared steps for the sign-in tests: unique accounts prepared through the API, the e-mail login
 * form, and the app's message dialogs. api first makes sure the backend is running, then returns
 * the app's own Retrofit service, so accounts are prepared against the same server the screens
 * talk to. message and press act on ShadowDialog's latest dialog, so they only ever see the most
 * recent one.
 */
package com.dordevik.dordevik.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.LoginUserDataResponse;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.dordevik.dordevik.services.HttpDordevikApiService;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the sign-in tests: fresh accounts, the e-mail login form, the app's dialogs. */
final class LoginFlow {
    private LoginFlow() {
    }

    static String freshMail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    static HttpDordevikApiService api() {
        // Called for its effect: the backend is ready before the service is used.
        TestSupport.backend();
        return HttpDordevikApiAdapter.INSTANCE.getApiService();
    }

    /** Signs up and activates an account; with terms > 0 its profile is filled at that terms version. */
    static void account(String mail, String password, int terms, String contactMail) throws IOException {
        api().PostSignUp(mail, password).execute();
        // The account is activated on the backend directly, with no mail round trip.
        TestSupport.backend().activate(mail);
        // With terms 0 the profile stays empty, so the first login leads to the first-time form.
        if (terms == 0) return;
        String token = api().PostLogin(mail, password, terms, "", "").execute().body().getToken();
        // Fills a fixed profile with a random "u"-prefixed base-36 alias so aliases never clash.
        // The contactMail argument decides whether a contact mail is set.
        api().PostUserdata("Token " + token, "", "u" + Long.toString(System.nanoTime(), 36), "Eva", "Ríos", "1990-01-01",
                "", "Female", "Mexico", terms, contactMail, "06700", "", "", "", "").execute();
    }

    /** Stores the account's session as the login screens do. */
    static SessionDordevik session(String mail, String password) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Logs in at terms version 8, then stores the answer through the app's own session object.
        LoginUserDataResponse data = api().PostLogin(mail, password, 8, "", "").execute().body();
        SessionDordevik session = SessionDordevik.getSession(app);
        session.setSession(data, app);
        return session;
    }

    /** Opens the e-mail login from the hub. */
    static LoginMail openLoginMail() {
        TestSupport.backend();
        // Builds the hub and taps its e-mail button, so the login form is reached the way a user
        // reaches it.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.l_login_mail_button).performClick();
        return TestSupport.next(LoginMail.class);
    }

    /** Types the account and taps the login button. */
    static LoginMail typeLogin(LoginMail login, String mail, String password) {
        ((EditText) login.findViewById(R.id.l_edittext_user)).setText(mail);
        ((EditText) login.findViewById(R.id.l_edittext_password)).setText(password);
        login.findViewById(R.id.l_button_login).performClick();
        return login;
    }

    static LoginMail typeLogin(String mail, String password) {
        return typeLogin(openLoginMail(), mail, password);
    }

    /** Waits for the app's next message dialog and gives its text. */
    static String message() {
        TestSupport.waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing appcompat AlertDialog counts. DatePickerDialog is not one, so an open
            // date picker does not satisfy this wait.
            return d instanceof AlertDialog && d.isShowing();
        });
        // Reads the dialog's android.R.id.message view, which holds its body text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the shown dialog's button (BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The condition is always true. The wait exists only to let queued work after the tap run
        // before the caller goes on.
        TestSupport.waitFor("dialog closed", () -> true);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
