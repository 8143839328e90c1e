/*
 * Robolectric tests of PortfolioActivity as its owner and as another member: the header, sharing,
 * each tab's lists, the follow screens, reporting, blocking and the rate prompt. rebuild() and
 * fragment() find a tab's fragment and recreate its view in place, to check that data loaded
 * earlier is shown again. Other steps detach a fragment, or leave its tab, while a request is
 * still out, so the answer arrives with no view. Counts read on the stats tab are reused as the
 * expected sizes for the gallery filters and mission rows, so that tab must load first.
 */
package com.dordevik.dordevik.portfolio;

import static com.dordevik.dordevik.portfolio.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.operation.UtilitiesDordevik;
import com.dordevik.stubs.StubServers;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The own portfolio and another member's, reached from the profile tab and the followers list. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    /** Destroys the fragment's view and builds a new one, as a return from the back stack does. */
    private static void rebuild(FragmentActivity a, Fragment f) {
        // commitNow runs each transaction at once; detach destroys the view but keeps the fragment
        // and its fields, and attach builds the view again.
        FragmentManager fm = a.getSupportFragmentManager();
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the type that the manager holds, and fails the test if
        // there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void ownPortfolioHeaderShareAndTabs() {
        PortfolioActivity p = Screens.own(TestSupport.signIn("ana@example.com", "ana12345"));
        assertEquals("Ana", text(p, R.id.po_portfolio_name_textView));
        assertEquals("@ana_foto", text(p, R.id.po_portfolio_alias_textView));
        assertTrue(shown(p, R.id.po_portfolio_share_imageView));
        assertFalse(shown(p, R.id.po_portfolio_follow_imageView));
        p.findViewById(R.id.po_portfolio_share_imageView).performClick();
        // The share tap starts a chooser; the actual share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/@ana_foto"));

        tab(p, STATS);
        assertTrue(count(p, R.id.po_stats_followers_textView) >= 2);
        assertTrue(count(p, R.id.po_stats_followings_textView) >= 1);
        assertTrue(shown(p, R.id.po_stats_numTotal_textView));
        // Needs a non-space character after the prefix and a four-digit year somewhere after it.
        assertTrue(text(p, R.id.po_stats_since_textView).matches("Miembro desde \\S.*\\d{4}.*"));
        // These counts become the expected row counts for the gallery filter and mission steps
        // below.
        int all = count(p, R.id.po_stats_numPhotosUpload_textView), approved = count(p, R.id.po_stats_numAceptedForSale_textView),
                inMissions = count(p, R.id.po_stats_numPhotosMissions_textView), won = count(p, R.id.po_stats_missionWon_textView);
        // Rebuilt views show the avatars and the photos again.
        rebuild(p, fragment(p, MyStatsFragment.class));
        // The third avatar in each row shows only if the rebuilt view is filled from the data
        // loaded before.
        assertTrue(shown(p, R.id.po_stats_follower3__imageView));
        assertTrue(shown(p, R.id.po_stats_following3_imageView));

        // The gallery's filter: approved, from missions, all.
        TestSupport.deviceSpinners();
        tab(p, GALLERY);
        Spinner filter = p.findViewById(R.id.po_my_gallery_filter_spinner);
        assertTrue(shown(p, R.id.po_my_gallery_filter_spinner));
        // Pairs of spinner position and expected row count: 1 gives approved photos, 4 gives
        // photos from missions, 0 gives all.
        int[][] choices = {{1, approved}, {4, inMissions}, {0, all}};
        for (int[] c : choices) {
            filter.setSelection(c[0]);
            RecyclerView photos = list(p, R.id.po_my_gallery_list_photos, 0);
            TestSupport.waitFor("filter " + c[0], () -> photos.getAdapter().getItemCount() == c[1]);
            // A row made for an earlier filter opens the list shown now.
            TestSupport.waitFor("row", () -> photos.findViewHolderForAdapterPosition(0) != null);
            // The photo screen receives the whole filtered list under "LIST PHOTOS", so its size
            // must equal the filter's count.
            photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_image).performClick();
            assertEquals(c[1], started().getParcelableArrayListExtra("LIST PHOTOS").size());
        }
        // After the rebuild the list must show every photo, the count of the last filter applied.
        rebuild(p, fragment(p, MyGalleryFragment.class));
        list(p, R.id.po_my_gallery_list_photos, all);

        tab(p, MISSIONS);
        // The list holds two rows besides the won missions: a header at position 0 and the first
        // mission title at position 1.
        RecyclerView missions = list(p, R.id.po_userMission_lisrCustom_RecyclerView, 2 + won);
        assertEquals(won + " misiones ganadas", text(row(missions, 0), R.id.po_my_balance_title_header_textView));
        assertEquals("Mercados de México", text(row(missions, 1), R.id.item_usermission_title_textView));

        tab(p, BRANDS);
        // Two rows, with the brand's name read at position 1.
        RecyclerView brands = list(p, R.id.po_my_brands_listBrands_recylcerView, 2);
        assertEquals("Café Aurora", text(row(brands, 1), R.id.po_item_my_brand_name_textView));
        list(p, R.id.po_my_brands_listbrandPhotos_recylcerView, 1);
        assertTrue(shown(p, R.id.po_my_brands_filterPhotos_spinner));
    }

    @Test
    public void followersLeadToAnotherMembersPortfolio() {
        PortfolioActivity own = Screens.own(TestSupport.signIn("ana@example.com", "ana12345"));
        tab(own, STATS);
        own.findViewById(R.id.po_stats_moreFollowers__imageView).performClick();
        FollowersFollowingsActivity follows = TestSupport.next(FollowersFollowingsActivity.class);
        RecyclerView followers = list(follows, R.id.po_follows_listFollowers, 2);
        // The position of the member in the followers list, or -1 if no row has that alias.
        int beto = position(followers, "@beto.mx");
        assertTrue(beto >= 0);

        ((TabLayout) follows.findViewById(R.id.po_follows_tabLayout)).getTabAt(1).select();
        RecyclerView[] followings = new RecyclerView[1];
        TestSupport.waitFor("followings", () -> {
            // The followings page is the fragment whose getType() is 1; its list is read from its
            // own view because the followers page uses the same id.
            for (androidx.fragment.app.Fragment f : follows.getSupportFragmentManager().getFragments())
                if (f instanceof FollowersFollowingsFragment && ((FollowersFollowingsFragment) f).getType() == 1)
                    followings[0] = f.getView().findViewById(R.id.po_follows_listFollowers);
            return followings[0] != null && followings[0].getAdapter() != null;
        });
        assertTrue(position(followings[0], "@beto.mx") >= 0);

        // A follow list whose view is gone when its first page answers, then built again, shows that page.
        for (int type = 0; type < 2; type++) {
            Bundle args = new Bundle();
            // Uses the same user id as the follows screen, or 0 if its intent has none.
            args.putInt("idUser", follows.getIntent().getIntExtra("idUser", 0));
            args.putInt("type", type);
            FollowersFollowingsFragment f = new FollowersFollowingsFragment();
            f.setArguments(args);
            FragmentManager fm = follows.getSupportFragmentManager();
            // The fragment is added and at once detached, so its first page is answered while it
            // has no view.
            fm.beginTransaction().add(android.R.id.content, f).commitNow();
            fm.beginTransaction().detach(f).commitNow();
            // A set adapter shows that the answer arrived while the view was gone.
            TestSupport.waitFor("answer without a view", () -> f.getAdapterFollowers() != null);
            // Attaching again must build the list from the answer already held.
            fm.beginTransaction().attach(f).commitNow();
            RecyclerView users = f.getView().findViewById(R.id.po_follows_listFollowers);
            TestSupport.waitFor("list built again", () -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0);
        }

        Screens.drain();
        row(followers, beto).findViewById(R.id.item_follower_cardView).performClick();
        PortfolioActivity other = Screens.loaded(TestSupport.next(PortfolioActivity.class));
        // Tapping the follower's card opens that member's portfolio, with 2 as the id extra.
        assertEquals(2, other.getIntent().getIntExtra(PortfolioActivity.Companion.getID_USER(), 0));
        assertEquals("@beto.mx", text(other, R.id.po_portfolio_alias_textView));
        assertTrue(shown(other, R.id.po_portfolio_follow_imageView));
        assertFalse(shown(other, R.id.po_portfolio_share_imageView));
        // Another member's portfolio shows follow instead of share and has no navigation bar.
        assertFalse(shown(other, R.id.po_navigation));
        list(other, R.id.po_my_gallery_list_photos, 1);
        assertFalse(shown(other, R.id.po_my_gallery_filter_spinner));

        tab(other, STATS);
        assertFalse(shown(other, R.id.po_stats_numTotal_textView));
        // Another member's balance lists the photos sold, without amounts or withdrawal.
        tab(other, BALANCE);
        RecyclerView sold = list(other, R.id.po_my_balance_list_payed, 1);
        // Rows of another member's sales keep the price view GONE.
        assertEquals(android.view.View.GONE, row(sold, 0).findViewById(R.id.po_record_price_textView).getVisibility());
        assertFalse(shown(other, R.id.po_my_balance_withdraw_button));
        assertTrue(shown(other, R.id.po_my_balance_record_title_textView));

        tab(other, BRANDS);
        assertEquals("Panadería La Espiga", text(row(list(other, R.id.po_my_brands_listBrands_recylcerView, 2), 1), R.id.po_item_my_brand_name_textView));
        list(other, R.id.po_my_brands_listbrandPhotos_recylcerView, 1);
        assertFalse(shown(other, R.id.po_my_brands_filterPhotos_spinner));
    }

    private static int position(RecyclerView users, String alias) {
        for (int i = 0; i < users.getAdapter().getItemCount(); i++)
            if (text(row(users, i), R.id.item_follower_userAliasTextView).equals(alias)) return i;
        return -1;
    }

    @Test
    public void anotherMembersSalesPageReportAndBlock() {
        StubServers servers = TestSupport.backend();
        int member = 5;
        // Eleven sold photos, so the list first shows ten rows and scrolling past the end loads
        // the eleventh.
        for (int i = 0; i < 11; i++) servers.sellPhoto(servers.addPhoto(member, "Venta " + i, "venta"));
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        PortfolioActivity p = Screens.of(explorer, member);
        tab(p, BALANCE);
        RecyclerView sold = list(p, R.id.po_my_balance_list_payed, 10);
        // Scrolling to the last loaded row and then past it starts the request for the next page.
        sold.scrollToPosition(9);
        sold.scrollBy(0, 2000);
        list(p, R.id.po_my_balance_list_payed, 11);

        shadowOf(p).clickMenuItem(R.id.menu_report_user);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the reason at position 1 sends the report; the toast confirms it was answered.
        reasons.getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor("report", () -> "El usuario ha sido reportado".equals(ShadowToast.getTextOfLatestToast()));

        // From the first tab, back (as after blocking) leads to the explorer.
        tab(p, GALLERY);
        Screens.drain();
        shadowOf(p).clickMenuItem(R.id.menu_block_user);
        TestSupport.waitFor("block", () -> "El usuario ha sido bloqueado".equals(ShadowToast.getTextOfLatestToast()));
        // After blocking, the next screen started must be the explorer.
        TestSupport.nextIntent(ExplorerActivity.class);
    }

    @Test
    public void brandPageFailingAfterTheTabIsLeft() {
        StubServers servers = TestSupport.backend();
        int member = servers.addUser("portafolio.marcas@example.com", "marcas12345");
        servers.addBrand("Marca Extensa", 1, "portafolio.marcas@example.com", 90);
        PortfolioActivity p = Screens.of(TestSupport.signIn("ana@example.com", "ana12345"), member);
        tab(p, BRANDS);
        // The first page of brand photos holds ten rows.
        RecyclerView photos = list(p, R.id.po_my_brands_listbrandPhotos_recylcerView, 10);
        BrandsFragment brands = fragment(p, BrandsFragment.class);
        // Waiting for loading to end makes sure the next scroll starts a new request.
        TestSupport.waitFor("page loaded", () -> !brands.getLoading());
        // The member is suspended as the next page is asked for, and the tab is left before its error arrives.
        servers.setBlocked("portafolio.marcas@example.com", true);
        photos.scrollBy(0, 5000);
        // The scroll must have started the next page before the tab is left.
        assertTrue(brands.getLoading());
        tab(p, GALLERY);
        // The failing answer must still clear loading after the tab has been left.
        TestSupport.waitFor("page answered", () -> !brands.getLoading());
    }

    @Test
    public void ratePromptOnTheBalanceTab() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        SessionDordevik session = SessionDordevik.getSession(explorer);
        // As a "payment sent" push does.
        session.updateIsRateApp(1, explorer);
        // Opened straight on the balance tab, as the push's intent would open it.
        PortfolioActivity p = Screens.open(UtilitiesDordevik.INSTANCE.getIntentToUserPortfolio(explorer, session.getIdent(),
                BALANCE));
        // Page index 2 is the balance tab in the pager.
        TestSupport.waitFor("balance tab", () -> ((androidx.viewpager.widget.ViewPager) p.findViewById(R.id.po_portfolio__pages_viewpager)).getCurrentItem() == 2);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must set the rate state to 2 and open the app's store page.
        TestSupport.waitFor("rated", () -> SessionDordevik.getSession(p).getIsRateApp() == 2);
        assertEquals("market://details?id=com.dordevik.dordevik", shadowOf(p).getNextStartedActivity().getDataString());
    }
}
