/*
 * Test helpers that reach the portfolio screens under Robolectric as a member would and read what
 * they show. Every navigation first drains the application's queue of started activities. It then
 * starts or takes a PortfolioActivity and passes it to loaded, which holds until the pager has an
 * adapter. tab and list likewise hold until the pager or a list reaches a given state. The
 * remaining helpers read or tap views and the latest dialog.
 */
package com.dordevik.dordevik.portfolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.UtilitiesDordevik;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reaches the portfolio screens as a member does and reads what they show. */
final class Screens {
    /**
     * Pager indexes read from the adapter's Kotlin companion, so tab() selects the same index the
     * adapter gives each page; tests pass these rather than literals.
     */
    static final int GALLERY = PortfolioPageAdapter.Companion.getGALLERY(), STATS = PortfolioPageAdapter.Companion.getSTATS(),
            BALANCE = PortfolioPageAdapter.Companion.getBALANCE(), MISSIONS = PortfolioPageAdapter.Companion.getMISSIONS(),
            BRANDS = PortfolioPageAdapter.Companion.getBRANDS();

    private Screens() {
    }

    /** Forgets the screens started so far, so the next one taken is the one the test causes. */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The profile tab of the bottom navigation. */
    static PortfolioActivity own(ExplorerActivity explorer) {
        // Older starts are cleared so that TestSupport.next finds the start that selecting the
        // profile item causes, not one left in the queue before.
        drain();
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_perfil);
        return loaded(TestSupport.next(PortfolioActivity.class));
    }

    /** Another member's portfolio, opened as a tap on that member does. */
    static PortfolioActivity of(Activity from, int idUser) {
        return open(UtilitiesDordevik.INSTANCE.getIntentToUserPortfolio(from, idUser));
    }

    /** The next screen started, whatever its kind (a chooser, a page). */
    static Intent started() {
        // A one-slot array, since a lambda captures only effectively final locals; the condition
        // both takes the next intent off the queue and keeps it, so the intent seen by the final
        // check is the one returned.
        Intent[] next = new Intent[1];
        TestSupport.waitFor("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static PortfolioActivity open(Intent intent) {
        drain();
        return loaded(Robolectric.buildActivity(PortfolioActivity.class, intent).setup().get());
    }

    /**
     * The screen counts as loaded once its pager has an adapter; the same activity is returned, so
     * calls can be chained.
     */
    static PortfolioActivity loaded(PortfolioActivity p) {
        ViewPager pager = p.findViewById(R.id.po_portfolio__pages_viewpager);
        TestSupport.waitFor("profile", () -> pager.getAdapter() != null);
        return p;
    }

    /**
     * An index with no tab makes getTabAt return null and the call throw; otherwise it holds until
     * the pager's current item equals tab, since a selected tab alone does not show that the pager
     * followed.
     */
    static void tab(PortfolioActivity p, int tab) {
        ((TabLayout) p.findViewById(R.id.po_portfolio_tabLayout)).getTabAt(tab).select();
        ViewPager pager = p.findViewById(R.id.po_portfolio__pages_viewpager);
        TestSupport.waitFor("tab " + tab, () -> pager.getCurrentItem() == tab);
    }

    /** The list, once it holds at least min rows. */
    static RecyclerView list(Activity a, int id, int min) {
        // min counts adapter items, not laid-out rows, and 0 only asks for an adapter; id must be
        // a resource id, because its entry name labels the wait.
        RecyclerView list = a.findViewById(id);
        TestSupport.waitFor("list " + a.getResources().getResourceEntryName(id),
                () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return list;
    }

    /** Row pos of the list, bound apart from the screen's layout. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int pos) {
        // The cast lets bindViewHolder accept the holder; the holder is made for pos's view type
        // and is never attached to list, and pos must be below the adapter's item count.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The leading count of a stats line such as "3 Seguidores". */
    static int count(Activity a, int id) {
        // "3 Seguidores" splits into "3" and "Seguidores", giving 3; text not led by a plain
        // integer, such as "1,200 Seguidores", throws NumberFormatException.
        return Integer.parseInt(text(a, id).split(" ")[0]);
    }

    /** The message of the dialog shown last (the app's AlertDialogs are androidx ones). */
    static String message() {
        // getLatestDialog gives null when no dialog has been shown, and the next line then throws.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Accepts the dialog shown last. */
    static void ok() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the button of the full-screen "done" dialog shown over the activity. */
    static void done(Activity a) {
        TestSupport.waitFor("done dialog", () -> a.findViewById(R.id.dialog_success_send_button) != null);
        a.findViewById(R.id.dialog_success_send_button).performClick();
    }

    /**
     * Only this view's own visibility flag counts, not its parents'; an id with no view gives
     * false.
     */
    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
