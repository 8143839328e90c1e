/*
 * Robolectric tests of the photo grid screens and of recommended users on the home. They cover
 * paging, follow and unfollow, and how the result on one screen reaches the others through
 * broadcasts. Tests sign in as fresh members, open a grid or a portfolio from the home, press
 * follow buttons, and watch drawables switch between the isfollowing and isnotfollowing resources.
 * The API is queried to confirm backend state, and reflection reads private fields. The private
 * helpers at the end find rows by alias or users by id, and press a portfolio's follow button once
 * it is enabled.
 */
package com.dordevik.dordevik.capptuexplorer;

import static com.dordevik.dordevik.TestSupport.next;
import static com.dordevik.dordevik.TestSupport.nextIntent;
import static com.dordevik.dordevik.TestSupport.waitFor;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.api;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.drawable;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.ExploreResponse;
import com.dordevik.dordevik.models.RecommendedUser;
import com.dordevik.dordevik.operation.UtilitiesDordevik;
import com.dordevik.dordevik.photo.GridPhotoActivity;
import com.dordevik.dordevik.portfolio.PortfolioActivity;
import com.dordevik.stubs.StubServers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13 and 16: the photo grids and recommended users, follow and unfollow with their broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GridAndFollowTest {

    @Test
    public void recentGridPagesToTheEnd() throws Exception {
        // Made first so the recents hold at least one extra page beyond the first.
        ExploreSupport.pager();
        ExplorerActivity explorer = ExploreSupport.signInFresh("rejilla");
        explorer.findViewById(R.id.e_more_recent_textView).performClick();
        ActivityController<GridPhotoActivity> screen = Robolectric.buildActivity(GridPhotoActivity.class, nextIntent(GridPhotoActivity.class));
        int[] inserted = ExploreSupport.showWatchingInserts(screen, R.id.p_grid_recyclerView);
        GridPhotoActivity grid = screen.get();
        assertEquals(grid.getString(R.string.e_title_recents), ((TextView) grid.findViewById(R.id.p_grid_title_textView)).getText().toString());
        RecyclerView list = grid.findViewById(R.id.p_grid_recyclerView);
        // The expected total is the backend's own count of recent photos, so the test fits
        // whatever else the run has uploaded.
        int total = api().GetExploreListPhotos(token(), "recent", null).execute().body().getCount();
        ExploreSupport.pageToEnd(list, total);
        assertEquals(total, list.getAdapter().getItemCount());
        // The last insert must end at the total and start on a page boundary; with 25 photos it
        // would be {20, 5}.
        assertEquals(total, inserted[0] + inserted[1]);
        assertEquals(0, inserted[0] % 10);
        assertEquals(View.GONE, grid.findViewById(R.id.p_grid_progressBar).getVisibility());
    }

    @Test
    public void followRecommendedAndFollowBroadcasts() throws Exception {
        ExploreSupport.pager();
        ExplorerActivity explorer = ExploreSupport.signInFresh("seguidor");
        ImageView card = explorer.findViewById(R.id.e_suggestion_follow_imageView);
        TextView cardAlias = explorer.findViewById(R.id.e_suggestion_alias_textView);
        waitFor("recommended user", () -> cardAlias.length() > 0);
        int recommended = explorer.getUserRecommend().getId_user();
        // A fresh member follows nobody, so the card starts on the not-following icon.
        assertEquals(R.drawable.isnotfollowing, drawable(card));
        card.performClick();
        waitFor("follow", () -> drawable(card) == R.drawable.isfollowing);
        // Confirms the follow on the backend, not only on the icon.
        assertTrue(api().GetUserData(token(), "" + recommended).execute().body().is_following());

        explorer.findViewById(R.id.e_suggestions_cardView).performClick();
        PortfolioActivity portfolio = next(PortfolioActivity.class);
        assertEquals(recommended, portfolio.getIntent().getIntExtra("idUser", 0));
        // The recommended user is already followed, so this click unfollows, and the home card
        // learns of it only through the broadcast.
        follow(portfolio);
        waitFor("unfollow broadcast", () -> drawable(card) == R.drawable.isnotfollowing);
        assertFalse(explorer.getUserRecommend().is_following());

        explorer.findViewById(R.id.e_suggestions_more_textView).performClick();
        GridPhotoActivity grid = next(GridPhotoActivity.class);
        RecyclerView list = grid.findViewById(R.id.p_grid_recyclerView);
        waitFor("recommended users", () -> list.getChildCount() > 1);
        // Takes the first row unless it shows the card's user, in which case it takes the second;
        // this is why the wait asked for more than one row.
        View other = list.getChildAt(cardAlias.getText().toString().equals(alias(list.getChildAt(0))) ? 1 : 0);
        String otherAlias = alias(other);
        assertEquals(R.drawable.isnotfollowing, drawable(other.findViewById(R.id.item_suggestion_follow_imageView)));
        other.findViewById(R.id.item_suggestion_user_info_layout).performClick();
        follow(next(PortfolioActivity.class));
        // The row is looked up again by alias on each check, so the condition always reads
        // whichever view currently shows that user.
        waitFor("follow broadcast", () -> drawable(row(list, otherAlias).findViewById(R.id.item_suggestion_follow_imageView)) == R.drawable.isfollowing);
        // The follow broadcast concerns another user, so the card must not change.
        assertEquals(R.drawable.isnotfollowing, drawable(card));
        ExploreSupport.refresh(grid.findViewById(R.id.p_grid_swipe_refresh));
        // After a refresh, the followed user is gone from the suggestions and the list is not
        // empty.
        waitFor("list without the followed user", () -> {
            for (int i = 0; i < list.getChildCount(); i++) if (otherAlias.equals(alias(list.getChildAt(i)))) return false;
            return list.getChildCount() > 0;
        });
    }

    @Test
    public void followDoneElsewhereIsKept() throws Exception {
        ExplorerActivity explorer = ExploreSupport.signInFresh("doble");
        ImageView card = explorer.findViewById(R.id.e_suggestion_follow_imageView);
        TextView cardAlias = explorer.findViewById(R.id.e_suggestion_alias_textView);
        waitFor("recommended user", () -> cardAlias.length() > 0);
        String recommended = "" + explorer.getUserRecommend().getId_user();
        explorer.findViewById(R.id.e_suggestions_more_textView).performClick();
        RecyclerView list = next(GridPhotoActivity.class).findViewById(R.id.p_grid_recyclerView);
        waitFor("recommended users", () -> list.getChildCount() > 0);
        ImageView rowFollow = row(list, cardAlias.getText().toString()).findViewById(R.id.item_suggestion_follow_imageView);
        rowFollow.performClick();
        waitFor("row follow", () -> drawable(rowFollow) == R.drawable.isfollowing);

        card.performClick();
        // The follow was done from the list row, yet clicking the card must leave the user
        // followed rather than undo it. The wait lasts until the card accepts clicks again.
        waitFor("already following", card::isClickable);
        assertTrue(explorer.getUserRecommend().is_following());
        card.performClick();
        waitFor("unfollow", card::isClickable);
        // The second click now unfollows, as the backend confirms.
        assertFalse(api().GetUserData(token(), recommended).execute().body().is_following());
    }

    /** Following every candidate leaves no recommended card; a follow elsewhere still works, and the card comes back. */
    @Test
    public void homeWithoutRecommendedUser() throws Exception {
        ExploreSupport.session(ExploreSupport.fresh("todos"));
        int last = 0;
        ExploreResponse home;
        // Follows each recommended user until the home offers none, capped at 200 rounds. The
        // assignment in the condition reloads the home on each round, and last keeps the final id
        // followed.
        for (int i = 0; i < 200 && (home = api().GetHome(token()).execute().body()).getRecommended() != null; i++)
            api().UserFollow(token(), "" + (last = home.getRecommended().getId_user())).execute();
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        waitFor("home", () -> ReflectionHelpers.getField(explorer, "exploreResponse") != null);
        View card = explorer.findViewById(R.id.e_suggestions_cardView);
        // With no candidate left, the card is hidden.
        assertEquals(View.GONE, card.getVisibility());

        PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class,
                UtilitiesDordevik.INSTANCE.getIntentToUserPortfolio(explorer, last)).setup().get();
        // That user is followed, so this click unfollows and makes them a candidate again, which
        // the refresh brings back to the card.
        follow(portfolio);
        ImageView unfollow = portfolio.findViewById(R.id.po_portfolio_follow_imageView);
        waitFor("unfollow", () -> drawable(unfollow) == R.drawable.isnotfollowing);
        ExploreSupport.refresh(explorer.findViewById(R.id.e_explore_swipe_container));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(last, explorer.getUserRecommend().getId_user());
    }

    /** A row bound again for a user with fewer photos keeps none of the previous user's photos. */
    @Test
    public void recycledRowDropsOtherUsersPhotos() {
        int full = ExploreSupport.pager();
        StubServers servers = TestSupport.backend();
        int few = servers.addUser("unafoto" + System.nanoTime() + "@example.com", "clave1234");
        servers.addPhoto(few, "Sola", "sola");
        ExploreSupport.signInFresh("filas").findViewById(R.id.e_suggestions_more_textView).performClick();
        RecyclerView list = next(GridPhotoActivity.class).findViewById(R.id.p_grid_recyclerView);
        waitFor("recommended users", () -> list.getAdapter() != null);
        RecommendedUserAdapter adapter = (RecommendedUserAdapter) list.getAdapter();
        List<RecommendedUser> users = ReflectionHelpers.getField(adapter, "listRecommendedUser");
        // One holder is bound twice by hand, as a recycled row would be: first to the member with
        // twelve photos, then to the member with one.
        RecommendedUserAdapter.RecommendedUserHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, index(users, full));
        ImageView fourth = row.itemView.findViewById(R.id.item_suggestion_photo4_imageView);
        assertTrue(fourth.hasOnClickListeners());
        adapter.bindViewHolder(row, index(users, few));
        // Bound to the one-photo member, the fourth slot must lose both the click listener and the
        // image left from the earlier user.
        assertFalse(fourth.hasOnClickListeners());
        assertNull(fourth.getDrawable());
    }

    /**
     * Returns the position of the user in the adapter's list and fails the test if the id is
     * absent.
     */
    private static int index(List<RecommendedUser> users, int id) {
        for (int i = 0; i < users.size(); i++) if (users.get(i).getId_user() == id) return i;
        throw new AssertionError("no user " + id);
    }

    private static void follow(PortfolioActivity portfolio) {
        View follow = portfolio.findViewById(R.id.po_portfolio_follow_imageView);
        // Waits until the button is enabled before clicking. Each click toggles the follow state,
        // so the caller's setup decides whether this follows or unfollows.
        waitFor("portfolio", follow::isEnabled);
        follow.performClick();
    }

    private static String alias(View row) {
        return ((TextView) row.findViewById(R.id.item_suggestion_alias_textView)).getText().toString();
    }

    /**
     * Searches only the rows currently laid out, so the user must be on screen.
     */
    private static View row(RecyclerView list, String alias) {
        for (int i = 0; i < list.getChildCount(); i++) if (alias.equals(alias(list.getChildAt(i)))) return list.getChildAt(i);
        throw new AssertionError("no row " + alias);
    }
}
