/*
 * Reaches sign-up and password recovery through the login screen's links and checks the dialog
 * each answer brings. fill types mail, password and confirmation into RegisterMailActivity and
 * presses accept, so a mismatch and an address in use can both be tried on one screen. The
 * recovery test makes its own account and tries an unknown address first. It then reads the new
 * password out of the last mail the backend keeps for that address and signs in with it through
 * the API.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5, from the e-mail login screen (the sign-up's success is in StandInBackendTest). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndRecoverTest {

    @Test
    public void registerRefusesBadFormAndTakenMail() {
        LoginMail login = LoginFlow.openLoginMail();
        login.findViewById(R.id.l_button_gotoregister).performClick();
        RegisterMailActivity register = TestSupport.next(RegisterMailActivity.class);
        fill(register, "ana@example.com", "secreta1", "secreta2");
        // Confirmation differs from the password, so error 5 comes up even though this address is
        // also taken; the mismatch is checked first.
        assertEquals(LoginFlow.str(R.string.l_registermail_error5), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        fill(register, "ana@example.com", "secreta1", "secreta1");
        // With matching passwords, the address already in use is answered with type 0, and the
        // screen stays open for another try.
        assertEquals(LoginFlow.str(R.string.l_auth_detail_type0), LoginFlow.message());
        assertFalse(register.isFinishing());
    }

    /** The new password that the mail brings signs in. */
    @Test
    public void recoverPasswordMailsNewPassword() throws Exception {
        String mail = LoginFlow.freshMail("olvido");
        // Makes the account whose password will be replaced.
        LoginFlow.account(mail, "olvido123", 0, "");
        LoginMail login = LoginFlow.openLoginMail();
        login.findViewById(R.id.l_textview_forgetPssw).performClick();
        RecoverPasswordActivity recover = TestSupport.next(RecoverPasswordActivity.class);
        ((EditText) recover.findViewById(R.id.recover_password_editText)).setText("nadie@example.com");
        recover.findViewById(R.id.recover_password_send_button).performClick();
        assertEquals(LoginFlow.str(R.string.l_auth_detail_type2), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the not-found dialog also closes the recovery screen, so it is opened again
        // from the login link.
        assertTrue(recover.isFinishing());
        login.findViewById(R.id.l_textview_forgetPssw).performClick();
        recover = TestSupport.next(RecoverPasswordActivity.class);

        ((EditText) recover.findViewById(R.id.recover_password_editText)).setText(mail);
        recover.findViewById(R.id.recover_password_send_button).performClick();
        assertEquals(LoginFlow.str(R.string.l_DetailLogin_SendEmailRecover), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(recover.isFinishing());
        String body = TestSupport.backend().lastMail(mail);
        // The new password is taken as the last space-separated word of the mail body; a body that
        // ends any other way breaks this.
        String password = body.substring(body.lastIndexOf(' ') + 1);
        // Signing in through the API, not the form, checks only that the server accepts the mailed
        // password.
        assertTrue(LoginFlow.api().PostLogin(mail, password, 8, "", "").execute().isSuccessful());
    }

    /**
     * All three fields are set before accept is pressed, so every call is a complete submission.
     */
    private static void fill(RegisterMailActivity register, String mail, String password, String confirm) {
        ((EditText) register.findViewById(R.id.registerMailLabel)).setText(mail);
        ((EditText) register.findViewById(R.id.registerPsswLabel)).setText(password);
        ((EditText) register.findViewById(R.id.registerConfirmPssw)).setText(confirm);
        register.findViewById(R.id.l_register_accept_button).performClick();
    }
}
