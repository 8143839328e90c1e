/*
 * Test that signing in with an account whose profile has no contact mail leads to the contact mail
 * screen. The screen starts with the login mail filled in, rejects a malformed address, saves a
 * valid one to the server and can be left with back. LoginFlow creates the account at terms
 * version 8 with an empty contact mail, and the screen is built from the intent that signing in
 * fired.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.MyUserDataResponse;
import com.dordevik.dordevik.operation.SessionDordevik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the explorer asks a member without a contact e-mail for one. */
@RunWith(RobolectricTestRunner.class)
public class ContactMailTest {

    @Test
    public void explorerAsksForContactMail() throws Exception {
        String mail = LoginFlow.freshMail("contacto");
        // Terms version 8 fills the profile, and the empty last argument leaves the contact mail
        // unset, which is what prompts the question.
        LoginFlow.account(mail, "contacto1", 8, "");
        TestSupport.signIn(mail, "contacto1");
        Intent asked = TestSupport.nextIntent(SendContactEmailActivity.class);
        SendContactEmailActivity ask = Robolectric.buildActivity(SendContactEmailActivity.class, asked).setup().get();
        EditText field = ask.findViewById(R.id.send_contact_email_editText);
        assertEquals(mail, field.getText().toString());

        // An address whose domain has no dot is rejected with a dialog, and that dialog must be
        // dismissed before trying again.
        field.setText("eva@correo");
        ask.findViewById(R.id.send_contact_email_send_button).performClick();
        assertEquals(LoginFlow.str(R.string.l_loginmail_mailerror2), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        field.setText("eva@correo.mx");
        ask.findViewById(R.id.send_contact_email_send_button).performClick();
        // The screen finishes only after the save succeeds, so isFinishing is the signal to check
        // the server.
        TestSupport.waitFor("contact mail saved", ask::isFinishing);

        SessionDordevik session = SessionDordevik.getSession(RuntimeEnvironment.getApplication());
        // The profile is read back through the API with a "Token <token>" header, so the check
        // sees what the server stored, not what the screen shows.
        MyUserDataResponse user = LoginFlow.api().GetUserData("Token " + session.getToken(),
                String.valueOf(session.getIdent())).execute().body();
        assertEquals(1, user.getHas_contact_mail());
        assertEquals("eva@correo.mx", user.getStr_contactmail());

        // Back leaves the question.
        SendContactEmailActivity again = Robolectric.buildActivity(SendContactEmailActivity.class, asked).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
