/*
 * Robolectric tests of the explore home screen against the stub backend: what it shows, where its
 * controls lead, and how it reacts to session problems. Each test signs in, as a seeded account or
 * a fresh member from ExploreSupport, and waits for the home answer. It then clicks views and
 * checks the next started activity or intent through the TestSupport helpers. Backend state is
 * changed directly or through API calls to set up each case, such as a new photo, a block or a
 * broken token, before the screen is built or refreshed.
 */
package com.dordevik.dordevik.capptuexplorer;

import static com.dordevik.dordevik.TestSupport.next;
import static com.dordevik.dordevik.TestSupport.nextIntent;
import static com.dordevik.dordevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dordevik.dordevik.MainActivity;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.WebViewGenericActivity;
import com.dordevik.dordevik.login.BlockedActivity;
import com.dordevik.dordevik.login.LoginActivity;
import com.dordevik.dordevik.models.ExploreResponse;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12, 18, 19: the explore home, sharing its feed photo, and a banner's web page. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerHomeTest {

    @Test
    public void homeBannerToWebAndShareFeedPhoto() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        ViewPager banners = explorer.findViewById(R.id.e_tip_viewPager);
        TextView feedAlias = explorer.findViewById(R.id.e_feed_alias_textView);
        // The banner pager and the feed alias are both filled from the same home answer, so
        // waiting for both means the whole home has been bound.
        waitFor("home", () -> banners.getAdapter() != null && feedAlias.length() > 0);
        ExploreResponse home = explorer.getExploreResponse();
        // The seeded backend serves two banners, while the other expected values are taken from
        // the response itself.
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(home.getMost_sold().size(), ((RecyclerView) explorer.findViewById(R.id.e_most_sold_recyclerView)).getAdapter().getItemCount());
        assertEquals("@" + home.getFeed().getUser().getStr_alias(), feedAlias.getText().toString());
        assertEquals("@" + home.getRecommended().getAlias(), ((TextView) explorer.findViewById(R.id.e_suggestion_alias_textView)).getText().toString());

        // Must come before the share click so the SDK is set up and the share can start
        // FacebookActivity.
        ExploreSupport.facebookReady();
        explorer.findViewById(R.id.e_feed_share_imageView).performClick();
        Bundle args = nextIntent(FacebookActivity.class).getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        // The shared link ends with the feed photo's id, which ties the share to the photo on the
        // card.
        assertEquals("https://www.photoapp.example/foto/" + home.getFeed().getId_photo(), args.getBundle("params").getString("link"));

        banners.getChildAt(0).performClick();
        WebViewGenericActivity web = next(WebViewGenericActivity.class);
        // The banner opens the generic web screen on a path under the backend's web address,
        // checked through the WebView shadow.
        assertEquals(TestSupport.backend().getWebUrl() + "misiones/1/", shadowOf((WebView) web.findViewById(R.id.generic_web_view)).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsHome() throws Exception {
        ExplorerActivity explorer = ExploreSupport.signInFresh("refresco");
        SwipeRefreshLayout swipe = explorer.findViewById(R.id.e_explore_swipe_container);
        waitFor("home", () -> ReflectionHelpers.getField(explorer, "exploreResponse") != null);
        // A fresh member follows nobody, so the home has no feed photo and the feed card stays
        // hidden.
        assertEquals(View.GONE, explorer.findViewById(R.id.e_feed_cardView).getVisibility());
        // The author and the photo are made, and the author followed through the API, after the
        // home has loaded. Only the refresh can bring them to the screen.
        int author = TestSupport.backend().addUser("autor" + System.nanoTime() + "@example.com", "clave1234");
        int newest = TestSupport.backend().addPhoto(author, "Recién subida", "nueva");
        ExploreSupport.api().UserFollow(ExploreSupport.token(), "" + author).execute();
        ExploreSupport.refresh(swipe);
        // After the refresh the new photo leads the recents and becomes the feed photo, which
        // makes the card visible.
        assertEquals(newest, explorer.getExploreResponse().getRecents().get(0).getId_photo());
        assertEquals(newest, explorer.getExploreResponse().getFeed().getId_photo());
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.e_feed_cardView).getVisibility());
    }

    @Test
    public void searchDialogOpensPhotoAndUserSearch() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        explorer.findViewById(R.id.e_search_imageView).performClick();
        // In the first dialog, the neutral button opens the photo search dialog and the negative
        // button opens the user search dialog.
        AlertDialog photos = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        // Submitting an empty photo search only shows a toast and starts nothing.
        press(photos, DialogInterface.BUTTON_POSITIVE);
        assertEquals(explorer.getString(R.string.e_search_photodesc), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EditText photoInput = (EditText) shadowOf(photos).getView();
        photoInput.setText("paseo");
        // The keyboard's search action submits just as the positive button does.
        photoInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("paseo", nextIntent(SearchActivity.class).getStringExtra("SEARCH_PHOTOS"));

        explorer.findViewById(R.id.e_search_imageView).performClick();
        AlertDialog users = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        ((EditText) shadowOf(users).getView()).setText("beto");
        press(users, DialogInterface.BUTTON_POSITIVE);
        Intent search = nextIntent(SearchActivity.class);
        assertEquals("beto", search.getStringExtra("SEARCH_USERS"));
        // A user search carries only its own extra.
        assertFalse(search.hasExtra("SEARCH_PHOTOS"));
    }

    /**
     * Returns the latest dialog after the click: the newly opened one, or the same dialog when the
     * click opened none. The always-true wait lets the click's queued work run first.
     */
    private static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitFor("dialog", () -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void blockedAccountFromStartGoesToBlockedScreen() throws Exception {
        String mail = ExploreSupport.fresh("bloqueo");
        // The session is stored before the block, so MainActivity goes straight to the explorer,
        // and the explorer's own request meets the block.
        ExploreSupport.session(mail);
        TestSupport.backend().setBlocked(mail, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        ExplorerActivity explorer = next(ExplorerActivity.class);
        // The blocked screen must be the next start, and the explorer finishes behind it.
        nextIntent(BlockedActivity.class);
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void invalidTokenClosesSessionAndReturnsToLogin() throws Exception {
        ExploreSupport.session(ExploreSupport.fresh("caduca"));
        Context app = RuntimeEnvironment.getApplication();
        // Overwrites the saved token with one the backend does not know, so the explorer's first
        // request is rejected.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("token", "caducado").commit();
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        Intent login = nextIntent(LoginActivity.class);
        // The login intent must carry both CLEAR_TOP and SINGLE_TOP, and the mask ignores any
        // other flags it has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertTrue(explorer.isFinishing());
        // The rejected token is also wiped from the stored session.
        assertNull(SessionDordevik.getSession(app).getToken());
    }
}
