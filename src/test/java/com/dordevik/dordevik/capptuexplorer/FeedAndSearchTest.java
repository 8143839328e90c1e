/*
 * Robolectric tests of paging in the news feed and the search screen, where each list loads ten
 * rows at first and more as the user scrolls. They rely on the 12-photo paging member from
 * ExploreSupport, which they either follow or search for. showWatchingInserts records the last
 * inserted range, so a final {10, 2} proves the second page arrived as one insert after the first
 * ten. The feed test also makes one page request fail by blocking that member for a moment, then
 * checks that the list recovers.
 */
package com.dordevik.dordevik.capptuexplorer;

import static com.dordevik.dordevik.TestSupport.nextIntent;
import static com.dordevik.dordevik.TestSupport.waitFor;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.api;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 14 and 15: the news feed and the photo and user search, with their paging. */
@RunWith(RobolectricTestRunner.class)
public class FeedAndSearchTest {

    @Test
    @Config(qualifiers = "h800dp")
    public void newsFeedPagesAndSurvivesAFailedPage() throws Exception {
        StubServers servers = TestSupport.backend();
        int pager = ExploreSupport.pager();
        String mail = ExploreSupport.fresh("lector");
        // A stored session lets the reader follow the paging member through the API before signing
        // in, so the feed then holds its 12 photos.
        ExploreSupport.session(mail);
        api().UserFollow(token(), "" + pager).execute();
        ExplorerActivity explorer = TestSupport.signIn(mail, "clave1234");
        TextView cardAlias = explorer.findViewById(R.id.e_feed_alias_textView);
        waitFor("feed card", () -> cardAlias.length() > 0);
        explorer.findViewById(R.id.e_feed_more_textView).performClick();
        // The feed screen is rebuilt from the intent the click started, so the test drives its
        // lifecycle itself.
        ActivityController<FeedExploreActivity> screen = Robolectric.buildActivity(FeedExploreActivity.class, nextIntent(FeedExploreActivity.class));
        int[] inserted = ExploreSupport.showWatchingInserts(screen, R.id.e_feed_recyclerView);
        FeedExploreActivity feed = screen.get();
        RecyclerView list = feed.findViewById(R.id.e_feed_recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());
        waitFor("first row", () -> list.getChildCount() > 0);
        // The first row is the same post the home feed card showed.
        assertEquals(cardAlias.getText(), ((TextView) list.getChildAt(0).findViewById(R.id.item_feed_user_alias_textView)).getText());

        // While the member is blocked, the load started by reaching row 9 is the one meant to
        // fail. The finally block unblocks it even if the wait throws, because other tests share
        // this member.
        servers.setBlocked(ExploreSupport.pagerMail, true);
        try {
            list.scrollToPosition(9);
            ExploreSupport.settle();
        } finally {
            servers.setBlocked(ExploreSupport.pagerMail, false);
        }
        // The failed page must not leave the spinner showing.
        assertEquals(View.GONE, feed.findViewById(R.id.e_feed_progressBar).getVisibility());
        ExploreSupport.pageToEnd(list, 12);
        // Still {10, 2}: the failed attempt inserted nothing, and the later load added the last
        // two rows in one go.
        assertArrayEquals(new int[]{10, 2}, inserted);
        assertEquals(View.GONE, feed.findViewById(R.id.e_feed_progressBar).getVisibility());
    }

    @Test
    public void userAndPhotoSearchPage() {
        StubServers servers = TestSupport.backend();
        ExploreSupport.pager();
        String name = "buscame" + System.nanoTime();
        // The shared nanosecond prefix makes exactly these 12 members match the user search.
        for (int i = 0; i < 12; i++) servers.addUser(name + i + "@example.com", "clave1234");
        TestSupport.signIn("ana@example.com", "ana12345");

        assertPages(SearchActivity.SEARCH_USERS, name);
        assertPages(SearchActivity.SEARCH_PHOTOS, "paseo");
        SearchActivity none = search(SearchActivity.SEARCH_PHOTOS, "nada" + name).setup().get();
        waitFor("no results", () -> none.findViewById(R.id.e_search_no_found_search_layout).getVisibility() == View.VISIBLE);
        // A search with no match shows the not-found layout and never sets an adapter.
        assertNull(((RecyclerView) none.findViewById(R.id.e_search_recycler_view)).getAdapter());
    }

    private static ActivityController<SearchActivity> search(String kind, String text) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(kind, text));
    }

    private static void assertPages(String kind, String text) {
        ActivityController<SearchActivity> screen = search(kind, text);
        int[] inserted = ExploreSupport.showWatchingInserts(screen, R.id.e_search_recycler_view);
        SearchActivity search = screen.get();
        RecyclerView list = search.findViewById(R.id.e_search_recycler_view);
        ExploreSupport.pageToEnd(list, 12);
        assertArrayEquals(new int[]{10, 2}, inserted);
        assertEquals(View.GONE, search.findViewById(R.id.e_progressBar).getVisibility());
    }
}
