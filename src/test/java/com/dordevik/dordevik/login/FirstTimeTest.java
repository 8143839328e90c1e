/*
 * Tests of the first-time profile form shown after an account's first login: the location
 * permission request, the terms page, the alias, birthday and country checks, and what the server
 * stores. The first test reaches the form through e-mail login with location denied and meets each
 * validation dialog in turn. The second opens the form from an intent carrying only a token and a
 * user id, with location granted, and checks that one tap disables the button. Both read the saved
 * profile back by logging in through the API.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.LoginUserDataResponse;
import com.dordevik.dordevik.operation.SessionDordevik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 6, without the device location (the Facebook test fills it with the location allowed). */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeTest {

    @Test
    public void profileWithoutLocationLeadsToExplorer() throws Exception {
        String mail = LoginFlow.freshMail("perfil"), alias = "eva" + Long.toString(System.nanoTime(), 36);
        // Terms 0 leaves the profile unfilled, so logging in opens the first-time form instead of
        // the explorer.
        LoginFlow.account(mail, "perfil123", 0, "");
        LoginFlow.typeLogin(mail, "perfil123");
        FirstTimeActivity form = TestSupport.next(FirstTimeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        // The denial goes straight to the form's callback, using the request code the form itself
        // asked with.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        form.findViewById(R.id.l_textview_terminos).performClick();
        TermsCondsActivity page = TestSupport.next(TermsCondsActivity.class);
        // The terms page loads the backend's web base URL plus "terminos/".
        assertEquals(TestSupport.backend().getWebUrl() + "terminos/",
                shadowOf((WebView) page.findViewById(R.id.po_terms_webView)).getLastLoadedUrl());

        // An alias containing a space is refused before any other field is checked.
        type(form, R.id.l_edittext_alias, "eva rios");
        form.findViewById(R.id.l_button_registerAccept).performClick();
        assertEquals(LoginFlow.str(R.string.first_no_blankspaces), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        // The alias gets a base-36 nanoTime suffix, so each run uses one that is not taken.
        type(form, R.id.l_edittext_alias, alias);
        type(form, R.id.l_edittext_username, "Eva");
        type(form, R.id.l_edittext_userlastname, "Ríos");
        // With the alias and names filled but no birthday, the birthday error comes next.
        form.findViewById(R.id.l_button_registerAccept).performClick();
        assertEquals(LoginFlow.str(R.string.l_firstime_birthdayerror), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);

        // Tapping the birthday field first shows an age warning. The date picker appears only
        // after that warning is dismissed.
        form.findViewById(R.id.l_edittext_userbirthday).performClick();
        assertEquals(LoginFlow.str(R.string.l_firstime_agewarnings), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May. The field shows "12-05-1990" and the
        // server stores "1990-05-12".
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("birthday", () -> text(form, R.id.l_edittext_userbirthday).equals("12-05-1990"));
        ((Spinner) form.findViewById(R.id.l_spinner_gender)).setSelection(1);
        TestSupport.waitFor("gender label", () -> text(form, R.id.l_textview_genderdesc).equals("Femenino"));
        assertEquals("", text(form, R.id.l_textview_birthdaydesc));
        ((Spinner) form.findViewById(R.id.l_spinner_loc)).setSelection(6);
        TestSupport.waitFor("country label", () -> text(form, R.id.l_textview_locdesc).equals("Colombia"));
        type(form, R.id.l_textview_zipcode, "06700");
        form.findViewById(R.id.l_button_registerAccept).performClick();

        Intent back = TestSupport.nextIntent(LoginActivity.class);
        // The form returns to the login hub with a flag telling it to go on to the explorer.
        assertTrue(back.getBooleanExtra("com.dordevik.gotoexplore", false));
        SessionDordevik session = SessionDordevik.getSession(RuntimeEnvironment.getApplication());
        assertEquals(alias, session.getAlias());
        assertEquals(8, SessionDordevik.getVersionTerms());
        // Logging in again through the API shows the profile was saved with the chosen birthday
        // and country.
        LoginUserDataResponse saved = LoginFlow.api().PostLogin(mail, "perfil123", 8, "", "").execute().body();
        assertTrue(saved.getUserdata());
        assertEquals("1990-05-12", saved.getBirthday());
        assertEquals("Colombia", saved.getLocation());
    }

    /** A form opened without a mail extra, location allowed: one tap sends once and leads on. */
    @Test
    public void formWithoutMailSendsOnce() throws Exception {
        String mail = LoginFlow.freshMail("sinmail");
        LoginFlow.account(mail, "sinmail1", 0, "");
        LoginUserDataResponse login = LoginFlow.api().PostLogin(mail, "sinmail1", 8, "", "").execute().body();
        // Granted before the form is built, so no permission request interrupts this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FirstTimeActivity.class)
                .putExtra("token", login.getToken()).putExtra("IdUser", login.getId());
        FirstTimeActivity form = Robolectric.buildActivity(FirstTimeActivity.class, open).setup().get();
        type(form, R.id.l_edittext_alias, "sm" + Long.toString(System.nanoTime(), 36));
        type(form, R.id.l_edittext_username, "Sara");
        type(form, R.id.l_edittext_userlastname, "Mena");
        // The birthday is typed directly in the form's day-month-year format instead of going
        // through the picker.
        type(form, R.id.l_edittext_userbirthday, "12-05-1990");
        ((Spinner) form.findViewById(R.id.l_spinner_loc)).setSelection(6);
        type(form, R.id.l_textview_zipcode, "06700");
        View accept = form.findViewById(R.id.l_button_registerAccept);
        accept.performClick();
        // The button is disabled right after the tap, before any answer, so a second tap cannot
        // send the form twice.
        assertFalse(accept.isEnabled());
        TestSupport.nextIntent(LoginActivity.class);
        assertEquals("Colombia", LoginFlow.api().PostLogin(mail, "sinmail1", 8, "", "").execute().body().getLocation());
    }

    /**
     * Sets the text only; no IME action is fired.
     */
    static void type(FirstTimeActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static String text(FirstTimeActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
