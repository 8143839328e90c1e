/*
 * Runs one new account through the whole entry flow against StubServers. It registers from
 * LoginMail, activates the account on the server, and logs in, which the app answers by opening
 * FirstTimeActivity with that address. Last, it signs in an existing account and waits until the
 * explorer's most-sold list has items.
 */
package com.dordevik.dordevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.login.FirstTimeActivity;
import com.dordevik.dordevik.login.LoginMail;
import com.dordevik.dordevik.login.RegisterMailActivity;
import com.dordevik.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Signs up, activates, logs in through LoginMail and loads the explore home, all on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest {

    @Test
    public void signUpActivateLoginAndExplore() {
        StubServers servers = TestSupport.backend();
        LoginMail login = Robolectric.buildActivity(LoginMail.class).setup().get();
        login.findViewById(R.id.l_button_gotoregister).performClick();
        // This is peeked, not consumed, so next below still finds the register intent. The record
        // keeps the request code needed to hand the result back.
        ShadowActivity.IntentForResult forResult = shadowOf(login).peekNextStartedActivityForResult();
        // The address is typed with a trailing space. The later check on FirstTimeActivity's mail
        // extra shows it arrives trimmed.
        RegisterMailActivity register = TestSupport.next(RegisterMailActivity.class);
        ((EditText) register.findViewById(R.id.registerMailLabel)).setText("nueva@example.com ");
        ((EditText) register.findViewById(R.id.registerPsswLabel)).setText("secreta1");
        ((EditText) register.findViewById(R.id.registerConfirmPssw)).setText("secreta1");
        register.findViewById(R.id.l_register_accept_button).performClick();
        TestSupport.waitFor("sign-up", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Delivers the register screen's result to LoginMail by hand, because Robolectric does not
        // pass results between activities that were built separately.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());

        assertTrue(servers.activate("nueva@example.com"));
        login.findViewById(R.id.l_button_login).performClick();
        Intent firstTime = TestSupport.nextIntent(FirstTimeActivity.class);
        assertEquals("nueva@example.com", firstTime.getStringExtra("mail"));

        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        RecyclerView mostSold = explorer.findViewById(R.id.e_most_sold_recyclerView);
        TestSupport.waitFor("explore home", () -> mostSold.getAdapter() != null && mostSold.getAdapter().getItemCount() > 0);
    }
}
