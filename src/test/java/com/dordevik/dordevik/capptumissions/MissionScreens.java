/*
 * Helpers that drive the missions screens through their views the way a tester would. openTab
 * yields the list activity. search and waitCount filter it and wait for paging. position, card and
 * tap locate and press one card, and detail follows the tap to the detail screen. Every wait goes
 * through TestSupport.waitFor with a condition re-checked until it holds, so helpers that scroll
 * or tap do so from inside or before such a wait. The text and shown overloads read a view by id,
 * either across an activity's whole window or inside one card view.
 */
package com.dordevik.dordevik.capptumissions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

/** Drives the missions screens as a member does: the tab, the search box and the cards. */
final class MissionScreens {
    private MissionScreens() {
    }

    /**
     * Builds a short word for tagging test data: "zq" plus the nanosecond clock modulo 100000000
     * in base 36. A remainder of 35 gives "zqz" and 36 gives "zq10", so titles carrying it can be
     * isolated by a search.
     */
    static String tag() {
        return "zq" + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** Opens the missions tab from the explorer; the first-run intro is left for the caller. */
    static NewMissionsActivity openTab(ExplorerActivity explorer) {
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_mission);
        return TestSupport.next(NewMissionsActivity.class);
    }

    static RecyclerView cards(NewMissionsActivity list) {
        return list.findViewById(R.id.m_list_missions);
    }

    /** Searches by title until the list holds `count` missions. */
    static void search(NewMissionsActivity list, String word, int count) {
        // Waits for any running load to end first, so the search is not sent while an earlier page
        // or the first load is still coming in.
        TestSupport.waitFor("list idle", () -> !list.getLoading());
        // The search icon toggles the box. Tapping it while the box is visible leaves the search
        // and shows all missions again, as the tests do deliberately, so it is tapped only to open
        // a hidden box.
        if (list.findViewById(R.id.m_list_search_mission_editText).getVisibility() != View.VISIBLE) {
            list.findViewById(R.id.m_list_search_button_imageView).performClick();
        }
        EditText box = list.findViewById(R.id.m_list_search_mission_editText);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitCount(list, count);
    }

    /** Waits, scrolling for later pages, until the list holds `count` missions. */
    static void waitCount(NewMissionsActivity list, int count) {
        // The condition runs again on every poll, so it both nudges the list and tests it.
        TestSupport.waitFor(count + " missions", () -> {
            RecyclerView r = cards(list);
            // Only when idle and short of the target, it scrolls 50 pixels down, or back up at the
            // bottom edge, so the list's scroll handling can ask for a later page. With more than
            // count missions it never scrolls.
            if (!list.getLoading() && list.getListMissions().size() < count) r.scrollBy(0, r.canScrollVertically(1) ? 50 : -50);
            // Requires the model list and the adapter to agree on count, so a page fetched but not
            // yet shown as cards does not pass.
            return !list.getLoading() && list.getListMissions().size() == count && r.getAdapter() != null && r.getAdapter().getItemCount() == count;
        });
    }

    /**
     * Linear search on exact title equality over the activity's mission list. A missing title
     * fails the test with the title in the message instead of returning -1.
     */
    static int position(NewMissionsActivity list, String title) {
        for (int i = 0; i < list.getListMissions().size(); i++) {
            if (title.equals(list.getListMissions().get(i).getStr_title())) return i;
        }
        throw new AssertionError("no card " + title);
    }

    static View card(NewMissionsActivity list, String title) {
        int at = position(list, title);
        // RecyclerView binds holders only for positions near the viewport, so the card is scrolled
        // into range and the wait lasts until its holder exists.
        cards(list).scrollToPosition(at);
        TestSupport.waitFor("card " + title, () -> cards(list).findViewHolderForAdapterPosition(at) != null);
        return cards(list).findViewHolderForAdapterPosition(at).itemView;
    }

    /** Taps a card (a second after any earlier tap, as SafeClickListener wants). */
    static void tap(NewMissionsActivity list, String title) {
        // Advancing Robolectric's main looper clock by one second also runs any posted work that
        // falls due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card(list, title).findViewById(R.id.m_card_cardView).performClick();
    }

    /** Taps the card and waits until the detail screen has its mission from the server. */
    static NewDetailMissionActivity detail(NewMissionsActivity list, String title) {
        tap(list, title);
        NewDetailMissionActivity d = TestSupport.next(NewDetailMissionActivity.class);
        // The date text stays empty until the detail has filled in the mission, so a non-empty
        // date marks the server's answer as applied.
        TestSupport.waitFor("detail " + title, () -> text(d, R.id.m_detail_date_mission_textView).length() > 0);
        return d;
    }

    /**
     * Searches from the decor view, so any view in the activity's window is found. The View
     * overload searches only under a given card or row.
     */
    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(android.app.Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
