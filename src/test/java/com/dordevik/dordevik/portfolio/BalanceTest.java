/*
 * Robolectric tests of the portfolio's balance tab against the stub servers. Each test sets up
 * sales on TestSupport.backend(), signs in, opens a portfolio through Screens, and reads the
 * balance list by its header rows. A withdrawal or a cancellation ends in a done dialog whose
 * button restarts PortfolioActivity with CLEAR_TOP. back() follows that intent, so after each such
 * step the test holds a new activity and must read its list again. Screens.drain() comes before
 * each tap whose started screen is then looked up.
 */
package com.dordevik.dordevik.portfolio;

import static com.dordevik.dordevik.portfolio.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.capptumissions.NewMissionsActivity;
import com.dordevik.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance tab in each of its states, the withdrawal, its cancellation and the cash-out screen. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    /**
     * Header titles for the two unpaid states; they are compared with exact string equality.
     */
    private static final String PENDING = "Pendiente de cobro", REQUESTED = "Cobro solicitado";

    private static RecyclerView balance(PortfolioActivity p) {
        // The tab is selected first, so the list that is read belongs to the page now shown.
        Screens.tab(p, BALANCE);
        return list(p, R.id.po_my_balance_list_payed, 1);
    }

    private static String header(RecyclerView rows, int pos) {
        return text(row(rows, pos), R.id.po_my_balance_title_header_textView);
    }

    /**
     * Only rows of view type 0 are treated as headers and read by header(); rows of other types
     * are skipped.
     */
    private static int headers(RecyclerView rows, String title) {
        int n = 0;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            if (rows.getAdapter().getItemViewType(i) == 0 && header(rows, i).equals(title)) n++;
        return n;
    }

    /** Returns to the portfolio from a "done" dialog, as its button does. */
    private static PortfolioActivity back(PortfolioActivity p) {
        // A brand-new activity is built from the returned intent, so callers replace their old
        // reference with the result.
        Screens.done(p);
        Intent again = TestSupport.nextIntent(PortfolioActivity.class);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return Screens.open(again);
    }

    @Test
    public void withdrawToStoredPaypalThenBothStatesThenCancel() {
        StubServers servers = TestSupport.backend();
        servers.payCashouts(1);
        servers.sellPhoto(4);
        PortfolioActivity p = Screens.own(TestSupport.signIn("ana@example.com", "ana12345"));
        RecyclerView rows = balance(p);
        // A fresh sale leaves the balance pending: withdrawal is enabled, and both the cancel link
        // and the record title stay hidden.
        assertEquals(PENDING, header(rows, 0));
        // Whole-dollar amount: "$12.00 USD" matches, "$12.50 USD" does not.
        assertTrue(text(row(rows, 0), R.id.po_my_balance_price_header_textView).matches("\\$\\d+\\.00 USD"));
        assertTrue(p.findViewById(R.id.po_my_balance_withdraw_button).isEnabled());
        assertFalse(shown(p, R.id.po_my_balance_cancel_textView));
        assertFalse(shown(p, R.id.po_my_balance_record_title_textView));

        // Ana has a paid sale: its history.
        Screens.drain();
        // The record link opens the history of paid sales, which must hold a row.
        p.findViewById(R.id.po_my_balance_record_textView).performClick();
        list(TestSupport.next(PhotosSoldRecordsActivity.class), R.id.po_my_balance_records_recyclerView, 1);

        // An account is already stored, so the tap goes straight to the done dialog instead of the
        // cash-out screen.
        p.findViewById(R.id.po_my_balance_withdraw_button).performClick();
        p = back(p);
        rows = balance(p);
        // After the request, its header is first and none is pending, withdrawal is disabled, and
        // cancel is offered.
        assertEquals(REQUESTED, header(rows, 0));
        assertEquals(0, headers(rows, PENDING));
        assertFalse(p.findViewById(R.id.po_my_balance_withdraw_button).isEnabled());
        assertTrue(shown(p, R.id.po_my_balance_cancel_textView));

        // A sale after the request puts a pending header above the requested one, and withdrawal
        // stays off while the request is open.
        servers.sellPhoto(4);
        // A plain intent, not the dialog's one, reloads the portfolio with the new sale.
        p = Screens.open(new Intent(p, PortfolioActivity.class));
        rows = balance(p);
        assertEquals(PENDING, header(rows, 0));
        assertEquals(1, headers(rows, REQUESTED));
        assertFalse(p.findViewById(R.id.po_my_balance_withdraw_button).isEnabled());

        p.findViewById(R.id.po_my_balance_cancel_textView).performClick();
        p = back(p);
        rows = balance(p);
        // Cancelling removes the requested header and enables withdrawal again.
        assertEquals(0, headers(rows, REQUESTED));
        assertTrue(p.findViewById(R.id.po_my_balance_withdraw_button).isEnabled());

        // Withdrawn again, then cancelled and left for the gallery tab before the answer.
        p.findViewById(R.id.po_my_balance_withdraw_button).performClick();
        p = back(p);
        balance(p);
        // The view is kept across the tab change; it turns enabled again once the cancel request
        // is answered, even though the balance tab is no longer shown.
        View cancel = p.findViewById(R.id.po_my_balance_cancel_textView);
        cancel.performClick();
        Screens.tab(p, GALLERY);
        TestSupport.waitFor("cancel answered", cancel::isEnabled);
    }

    @Test
    public void cashOutScreenAsksPaypalThenLastSold() {
        StubServers servers = TestSupport.backend();
        servers.payCashouts(2);
        servers.sellPhoto(5);
        PortfolioActivity p = Screens.own(TestSupport.signIn("beto@example.com", "beto12345"));
        RecyclerView rows = balance(p);
        // Strips the cents, for example "$25.00 USD" becomes "$25", which the cash-out screen must
        // show as "$25 USD" within its text.
        String total = text(row(rows, 0), R.id.po_my_balance_price_header_textView).replaceAll("\\.00 USD", "");

        // No PayPal account yet: the cash-out screen asks for it.
        Screens.drain();
        p.findViewById(R.id.po_my_balance_withdraw_button).performClick();
        PhotosSoldCashoutActivity c = TestSupport.next(PhotosSoldCashoutActivity.class);
        assertTrue(text(c, R.id.po_balance_cashout_totalPrice_textView).contains(total + " USD"));
        EditText mail = c.findViewById(R.id.po_balance_cashout_paypal_editText);
        // Each pair is the typed address and the message expected: an empty field first, then an
        // address with no dotted domain.
        String[][] wrong = {{"", "Escribe tu correo."}, {"beto@pagos", "El correo no es válido."}};
        for (String[] w : wrong) {
            mail.setText(w[0]);
            c.findViewById(R.id.po_balance_cashout_button).performClick();
            assertEquals(w[1], Screens.message());
        }
        mail.setText("beto.pagos@example.com");
        c.findViewById(R.id.po_balance_cashout_button).performClick();
        Screens.done(c);
        // A valid address ends in the done dialog, whose intent goes back to the portfolio with
        // CLEAR_TOP.
        assertTrue((TestSupport.nextIntent(PortfolioActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Paid by the monthly dispersion: only sales already paid are left.
        servers.payCashouts(2);
        p = Screens.open(new Intent(p, PortfolioActivity.class));
        rows = balance(p);
        // With nothing left to collect, only the paid-sales header and one sale remain, and
        // withdrawal is shown but disabled.
        assertEquals("Últimas fotos vendidas", header(rows, 0));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shown(p, R.id.po_my_balance_withdraw_button));
        assertFalse(p.findViewById(R.id.po_my_balance_withdraw_button).isEnabled());
        assertTrue(shown(p, R.id.po_my_balance_record_textView));
    }

    @Test
    public void noSalesOwnAndAnothersBalance() {
        StubServers servers = TestSupport.backend();
        // The id of the second member is kept so their portfolio can be opened as another
        // member's.
        int other = servers.addUser("portafolio.otro@example.com", "otro12345");
        servers.addUser("portafolio.nuevo@example.com", "nuevo12345");
        ExplorerActivity explorer = TestSupport.signIn("portafolio.nuevo@example.com", "nuevo12345");
        PortfolioActivity p = Screens.own(explorer);
        Screens.tab(p, BALANCE);
        // A member without sales gets the empty layout, with a description that only the owner
        // sees.
        TestSupport.waitFor("no sales", () -> shown(p, R.id.po_balance_without_sold));
        assertTrue(shown(p, R.id.po_balance_descriptionNoPhotos_textView));
        assertFalse(shown(p, R.id.po_balance_with_sold));
        Screens.drain();
        // The empty balance's link leads to the missions screen.
        p.findViewById(R.id.po_my_balance_goToMissions_textView).performClick();
        TestSupport.nextIntent(NewMissionsActivity.class);

        PortfolioActivity q = Screens.of(explorer, other);
        Screens.tab(q, BALANCE);
        TestSupport.waitFor("no sales", () -> shown(q, R.id.po_balance_without_sold));
        // Seen from outside, the empty balance shows this title and hides the description.
        assertEquals("Aún no hay ventas", text(q, R.id.po_balance_titleNoPhoto_textView));
        assertFalse(shown(q, R.id.po_balance_descriptionNoPhotos_textView));
    }
}
