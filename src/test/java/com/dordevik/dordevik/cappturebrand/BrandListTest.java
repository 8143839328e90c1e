/*
 * Robolectric tests of the brand list tab: the one-time intro, the country and name filters,
 * paging with pull-to-refresh, and how BrandListAdapter rebinds a recycled row. Every test enters
 * through Brands.openList, which selects the tab in the explorer. Filters and scrolling then go
 * through Brands helpers that wait for the activity to finish loading before anything is asserted.
 * The paging test adds its brands to the backend before opening the list, so the first request
 * already sees them.
 */
package com.dordevik.dordevik.cappturebrand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.models.BrandsResponse;
import com.dordevik.stubs.StubServers;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrandListTest {

    /** Job 31: the tab shows the intro once, then México's live brands with their creator and badge. */
    @Test
    public void tabShowsIntroOnceAndMexicoBrands() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        CapptureYourBrandActivity list = Brands.openList(explorer, true);
        // The country selector shows a short code, and México is the default selection.
        assertEquals("MX", ((TextView) list.findViewById(R.id.br_changecountry_textview)).getText().toString());
        assertEquals("Álbum Café Aurora", Brands.title(list, 0));
        View aurora = Brands.row(list, 0);
        assertEquals("Creado por @beto.mx", ((TextView) aurora.findViewById(R.id.br_item_created_textView)).getText().toString());
        // A brand with a creator shows the "created by" line and the badge. The next brand has
        // neither, and both views are INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.VISIBLE, aurora.findViewById(R.id.br_item_verify_imageView).getVisibility());
        View espiga = Brands.row(list, 1);
        assertEquals("Álbum Panadería La Espiga", ((TextView) espiga.findViewById(R.id.br_item_title_textView)).getText().toString());
        assertEquals(View.INVISIBLE, espiga.findViewById(R.id.br_item_created_textView).getVisibility());
        assertEquals(View.INVISIBLE, espiga.findViewById(R.id.br_item_verify_imageView).getVisibility());

        // openList consumes the list activity from the started queue. Finding nothing further
        // afterwards shows the intro is not started a second time.
        Brands.openList(explorer, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void countryAndNameFilters() {
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("ana@example.com", "ana12345"), true);
        View placeholder = list.findViewById(R.id.br_placeholder_textView);
        RecyclerView rv = list.findViewById(R.id.br_list_RecyclerView);
        Brands.country(list, "Argentina");
        assertEquals("AR", ((TextView) list.findViewById(R.id.br_changecountry_textview)).getText().toString());
        // Only one Argentine brand exists in the fixture data, so the filtered adapter holds
        // exactly one row.
        assertEquals(1, Brands.adapterCount(list));
        assertEquals("Álbum Yerba Sur", Brands.title(list, 0));

        // The padded lowercase query has no match among the Argentine brands, so the placeholder
        // replaces the list. Later, the same text under México finds "Café Aurora", so the test
        // expects the query to be trimmed and matched without regard to case.
        Brands.search(list, "  aurora ");
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());

        Brands.country(list, "México");
        // Changing country clears the search field and brings the list back, even though a search
        // had emptied it.
        assertEquals("", ((EditText) list.findViewById(R.id.br_foundbrand_editText)).getText().toString());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertTrue(Brands.adapterCount(list) >= 2);
        Brands.search(list, "  aurora ");
        assertEquals(1, Brands.adapterCount(list));
        assertEquals("Álbum Café Aurora", Brands.title(list, 0));
    }

    /** Paging to the last page stops the spinner; a pull refresh reloads the first page. */
    @Test
    public void pagingAndRefresh() {
        StubServers servers = TestSupport.backend();
        // %02d pads to two digits (1 becomes "01"), so the names compare as text in numeric order.
        // The positions asserted for rows 11 and 0 rely on that order.
        for (int i = 1; i <= 12; i++) servers.addBrand(String.format("Marca EU %02d", i), 5, "beto@example.com", 0);
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("ana@example.com", "ana12345"), true);
        Brands.country(list, "Estados Unidos");
        // The first page holds 10 of the 12 brands.
        assertEquals(10, Brands.adapterCount(list));
        // Scrolling to row 9, the last of page one, triggers the request for page two.
        Brands.row(list, 9);
        TestSupport.waitFor("page 2", () -> Brands.adapterCount(list) == 12);
        Brands.loaded(list);
        assertEquals("Álbum Marca EU 12", Brands.title(list, 11));
        // Scrolling to the top and back to the bottom once all 12 are loaded must not start
        // another request. The spinner stays hidden and the count stays 12, because the last page
        // has been reached.
        Brands.row(list, 0);
        Brands.row(list, 11);
        TestSupport.waitFor("idle", () -> true);
        assertEquals(View.GONE, list.findViewById(R.id.br_list_progressBar).getVisibility());
        assertEquals(12, Brands.adapterCount(list));

        // Added after the list loaded, so only a refresh can show it. "00" sorts before "01",
        // putting it in row 0.
        servers.addBrand("Marca EU 00", 5, "beto@example.com", 0);
        SwipeRefreshLayout refresh = list.findViewById(R.id.br_list_SwipeRefresh);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener. The test therefore marks it
        // refreshing, as a pull would, and calls the private mListener directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        TestSupport.waitFor("refresh", () -> !refresh.isRefreshing());
        // After the refresh the list holds 10 of the 13 brands, not 13. This shows that refreshing
        // restarts paging from the first page.
        assertEquals(10, Brands.adapterCount(list));
        assertEquals("Álbum Marca EU 00", Brands.title(list, 0));
    }

    /** A row bound again for a brand without any image does not keep the previous brand's picture. */
    @Test
    public void recycledRowDropsOtherBrandsImage() {
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("beto@example.com", "beto12345"), true);
        RecyclerView rv = list.findViewById(R.id.br_list_RecyclerView);
        BrandListAdapter adapter = (BrandListAdapter) rv.getAdapter();
        // This holder, bound for row 0, is rebound below to a different brand.
        BrandListAdapter.BrandsViewHolder holder = (BrandListAdapter.BrandsViewHolder) rv.findViewHolderForAdapterPosition(0);
        ImageView image = holder.itemView.findViewById(R.id.br_item_background_imageView);
        // Any drawable works here; it plays the part of the picture left from the brand the row
        // showed before.
        image.setImageDrawable(new ColorDrawable(0xff0000ff));
        ArrayList<BrandsResponse> brands = new ArrayList<>();
        // A brand with no image, so binding has nothing to load into the background view.
        brands.add(new BrandsResponse(99, "Sin imagen", false));
        adapter.ChangeBrandList(brands);
        // The adapter's data is replaced, then the same holder is bound directly, as happens to a
        // recycled view. The old drawable must be cleared rather than left in place.
        adapter.onBindViewHolder(holder, 0);
        assertNull(image.getDrawable());
    }
}
