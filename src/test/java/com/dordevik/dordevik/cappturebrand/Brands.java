/*
 * Test helpers that open the brand tab from the explorer's bottom navigation and drive its country
 * spinner, search box, scrolling and API endpoint. Every helper that changes the list ends with
 * loaded, so callers can read rows right after it returns. Two private fields of the activity,
 * loading and countryBrand, and the API adapter's static API_SERVICE, are read or swapped through
 * Robolectric reflection.
 */
package com.dordevik.dordevik.cappturebrand;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.dordevik.dordevik.services.HttpDordevikApiService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Opens the Love Brands tab as the app does and drives its filters. */
final class Brands {
    private Brands() {
    }

    static CapptureYourBrandActivity openList(ExplorerActivity explorer, boolean firstRun) {
        TestSupport.deviceSpinners();
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_lobs);
        // The list activity is started first and the intro on top of it. The list is taken from
        // the started queue first, then the intro.
        CapptureYourBrandActivity list = TestSupport.next(CapptureYourBrandActivity.class);
        if (firstRun) {
            Activity intro = TestSupport.next(BrandNewSectionActivity.class);
            // Pressing the intro's button is what leaves the intro and lets the list load.
            intro.findViewById(R.id.br_new_section_gotolobs_button).performClick();
        }
        loaded(list);
        return list;
    }

    static void loaded(Activity list) {
        View progress = list.findViewById(R.id.br_list_progressBar);
        // All three conditions must hold at once. A count of -1 means no adapter is attached, so
        // adapterCount >= 0 only requires an adapter. The private loading flag is checked as well,
        // because a hidden progress bar alone is not treated as proof that loading has finished.
        TestSupport.waitFor("brands", () -> progress.getVisibility() == View.GONE && adapterCount(list) >= 0
                && !ReflectionHelpers.<Boolean>getField(list, "loading"));
    }

    static int adapterCount(Activity list) {
        RecyclerView rv = list.findViewById(R.id.br_list_RecyclerView);
        // Returns -1 when no adapter is attached, which tells "no adapter" apart from an empty
        // list (0).
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static void country(Activity list, String name) {
        Spinner spinner = list.findViewById(R.id.br_yourbrands_spinner);
        // The previous country is kept so its change can be detected. If name is already the
        // selected country, the wait below never succeeds, so callers must pick a different one.
        Object before = ReflectionHelpers.getField(list, "countryBrand");
        spinner.setSelection(CapptureYourBrandActivity.Companion.getPositionItem(spinner, name));
        // The spinner reports the choice on its next layout; only then does the list reload.
        TestSupport.waitFor("country " + name, () -> !before.equals(ReflectionHelpers.getField(list, "countryBrand")));
        loaded(list);
    }

    static void search(Activity list, String text) {
        EditText search = list.findViewById(R.id.br_foundbrand_editText);
        search.setText(text);
        // setText alone does not search; the IME search action is fired as the keyboard would fire
        // it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(list);
    }

    static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.br_list_RecyclerView);
        // scrollToPosition only requests a scroll, and the holder exists only after the next
        // layout, hence the wait. Scrolling near the end is also what makes the list fetch its
        // next page.
        rv.scrollToPosition(position);
        TestSupport.waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the step with the app's API calls answered by another part of the stand-in (its web pages answer 404 with an HTML page). */
    static void withApiAt(String base, Runnable step) {
        // The current service is saved so the finally block can restore it even if the step
        // throws.
        Object api = ReflectionHelpers.getStaticField(HttpDordevikApiAdapter.class, "API_SERVICE");
        // A separate Retrofit instance with the Gson converter points at base. Requests then reach
        // that host, and a non-JSON answer fails to parse.
        ReflectionHelpers.setStaticField(HttpDordevikApiAdapter.class, "API_SERVICE", new Retrofit.Builder().baseUrl(base)
                .addConverterFactory(GsonConverterFactory.create()).build().create(HttpDordevikApiService.class));
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(HttpDordevikApiAdapter.class, "API_SERVICE", api);
        }
    }

    /**
     * Goes through row, so the list is scrolled to position and its holder is bound before the
     * title is read.
     */
    static String title(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.br_item_title_textView)).getText().toString();
    }
}
