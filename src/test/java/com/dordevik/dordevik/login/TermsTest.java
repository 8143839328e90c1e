/*
 * A member whose account carries terms version 7 signs in, and the launcher is expected to stop at
 * ActualizacionTerms instead of the explorer. Accept works only once the box is ticked. After
 * acceptance the stored terms version is 8, and the next launch goes straight to the explorer.
 */
package com.dordevik.dordevik.login;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.dordevik.dordevik.MainActivity;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.SessionDordevik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a member with old terms is stopped at the start until accepting the new ones. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void oldTermsMustBeAcceptedBeforeExplorer() throws Exception {
        String mail = LoginFlow.freshMail("terminos");
        LoginFlow.account(mail, "terminos1", 7, "");
        SessionDordevik session = LoginFlow.session(mail, "terminos1");
        Robolectric.buildActivity(MainActivity.class).setup();
        ActualizacionTerms terms = TestSupport.next(ActualizacionTerms.class);
        // The user id travels as a string extra, not an int.
        assertEquals(String.valueOf(session.getIdent()), terms.getIntent().getStringExtra("USER_ID"));

        // The detail image only opens the full terms; it does not count as acceptance.
        terms.findViewById(R.id.l_terms_detailImageView).performClick();
        TestSupport.nextIntent(TermsCondsActivity.class);
        // Accepting without the box ticked brings up the must-accept dialog.
        terms.findViewById(R.id.l_terms_aceptarTextView).performClick();
        assertEquals(LoginFlow.str(R.string.l_terms_mustaccept), LoginFlow.message());
        LoginFlow.press(DialogInterface.BUTTON_POSITIVE);

        terms.findViewById(R.id.l_terms_acceptImageView).performClick();
        terms.findViewById(R.id.l_terms_aceptarTextView).performClick();
        TestSupport.nextIntent(ExplorerActivity.class);
        // The accepted version is read back through SessionDordevik's static getter.
        assertEquals(8, SessionDordevik.getVersionTerms());

        // A second launch shows the new version was kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.nextIntent(ExplorerActivity.class);
    }
}
