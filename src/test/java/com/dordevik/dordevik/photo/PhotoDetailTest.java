/*
 * Drives the photo detail screen from each place that opens it (the explore grid, the owner's
 * portfolio gallery, a brand album and a notification) against the backend reached through
 * TestSupport and Fixtures. Each test signs in, polls with TestSupport.waitFor until a list or
 * view is filled, clicks it, and takes the started screen with TestSupport.next or its intent with
 * nextIntent. Every start a click causes must be taken before the next start is checked, or the
 * checks read the wrong intent. Server state is checked directly with Fixtures.call instead of
 * through the screen.
 */
package com.dordevik.dordevik.photo;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.comments.CommentsActivity;
import com.dordevik.dordevik.models.NotificationDordevik;
import com.dordevik.dordevik.models.PhotoUser;
import com.dordevik.dordevik.notificaciones.NotificationActivity;
import com.dordevik.dordevik.notificaciones.NotificationAdapter;
import com.dordevik.dordevik.operation.PhotoUserUtilities;
import com.dordevik.dordevik.portfolio.PortfolioActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 26: the photo detail pager, its counts and links, the owner's edit and delete, opened from a notification. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {

    /**
     * True once the toolbar menu holds the report item; it appears later for someone else's photo,
     * so callers poll it, and the owner's own photo never gets it.
     */
    private static boolean hasMenu(PhotoDetailActivity d) {
        return ((Toolbar) d.findViewById(R.id.ph_detail_toolbar)).getMenu().findItem(R.id.br_Report) != null;
    }

    /**
     * Accepts the latest alert from Fixtures.alert, used both for delete confirmations and to
     * dismiss error alerts.
     */
    private static void confirm() {
        Fixtures.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void exploreGridOpensPagerWithCountsUserAndComments() {
        // Index 0 of a Fixtures.user array is the sign-in name, index 1 the credential passed to
        // Fixtures.call and Fixtures.photo, and index 2 the user id used in the notifications
        // path.
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("mirona")[0], "clave12345");
        RecyclerView recent = explorer.findViewById(R.id.e_recent_recyclerView);
        // The grid fills asynchronously, and the detail is expected to open on the same index of
        // its list as the cell clicked, here 1.
        TestSupport.waitFor("recents", () -> recent.findViewHolderForAdapterPosition(1) != null);
        recent.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cell_image).performClick();
        PhotoDetailActivity d = Fixtures.loaded(TestSupport.next(PhotoDetailActivity.class));
        List<PhotoUser> list = d.getListPhotoUsers();
        PhotoUser shown = list.get(1);
        assertEquals(shown.getStr_title(), text(d, R.id.ph_detail_title_photo_textView));
        assertEquals(String.valueOf(shown.getLikes()), text(d, R.id.ph_detail_likes_textView));
        assertEquals(String.valueOf(shown.getComments()), text(d, R.id.ph_detail_comments_textView));
        // The views label carries a word after the number, so only its shape is checked.
        assertTrue(text(d, R.id.ph_detail_views_textView).matches("\\d+ visitas"));
        assertEquals(shown.getAddress().getStr_city(), text(d, R.id.ph_detail_place_textView));
        // A photo that belongs to someone else shows neither edit nor delete.
        assertEquals(View.GONE, d.findViewById(R.id.ph_detail_edit_photo_button).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ph_detail_delete_imageView).getVisibility());
        TestSupport.waitFor("menu", () -> hasMenu(d));

        ((ViewPager) d.findViewById(R.id.ph_detail_photo_viewPager)).setCurrentItem(2, false);
        // The page changes at once without animation, but the title follows only after that page's
        // details arrive, hence the poll on item 2's title.
        TestSupport.waitFor("next photo", () -> text(d, R.id.ph_detail_title_photo_textView).equals(list.get(2).getStr_title()));
        d.findViewById(R.id.ph_detail_user_view).performClick();
        // The user view opens the portfolio of the page now shown, item 2, not the one the screen
        // opened on; 0 is what getIntExtra returns if the extra is missing.
        assertEquals(list.get(2).getUser().getId_user(), TestSupport.nextIntent(PortfolioActivity.class).getIntExtra("idUser", 0));
        d.findViewById(R.id.ph_lienearlayout_comments).performClick();
        // The comments screen receives the photo id as a String under the key "ID_POTHO", spelled
        // as it stands.
        assertEquals(String.valueOf(list.get(2).getId_photo()), TestSupport.nextIntent(CommentsActivity.class).getStringExtra("ID_POTHO"));
    }

    @Test
    public void ownerDeletesFromPortfolioGalleryAndBrandPhoto() {
        String[] me = Fixtures.user("detalle");
        // The second argument picks the kind of photo: 0 for a plain one, 1 for a brand one, which
        // the test later looks up under the lobs/photos path.
        int photo = Fixtures.photo(me[1], 0, "Mi foto para borrar");
        int brandPhoto = Fixtures.photo(me[1], 1, "Mi foto de marca");
        ExplorerActivity explorer = TestSupport.signIn(me[0], "clave12345");
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_perfil);
        PortfolioActivity portfolio = TestSupport.next(PortfolioActivity.class);
        // The gallery may not be inflated yet, so the null check has to come before the cast.
        TestSupport.waitFor("gallery", () -> portfolio.findViewById(R.id.po_my_gallery_list_photos) != null
                && ((RecyclerView) portfolio.findViewById(R.id.po_my_gallery_list_photos)).findViewHolderForAdapterPosition(0) != null);
        RecyclerView gallery = portfolio.findViewById(R.id.po_my_gallery_list_photos);
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_image).performClick();
        PhotoDetailActivity d = Fixtures.loaded(TestSupport.next(PhotoDetailActivity.class));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ph_detail_edit_photo_button).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ph_detail_delete_imageView).getVisibility());
        // On the owner's own photo the report menu is never added, so this is checked without
        // waiting.
        assertFalse(hasMenu(d));
        d.findViewById(R.id.ph_detail_delete_imageView).performClick();
        confirm();
        // Deleting sends the user to the portfolio; taking that intent keeps later nextIntent
        // calls aligned.
        TestSupport.nextIntent(PortfolioActivity.class);
        assertTrue(d.isFinishing());
        // Fixtures.call yields null when the GET finds nothing, which proves the photo is gone on
        // the server.
        assertNull(Fixtures.call("GET", "photos/" + photo, me[1], null));

        PhotoDetailActivity b = Fixtures.loaded(Fixtures.openBrand(explorer, true, brandPhoto, 1));
        // On a brand photo the owner may still delete, but edit and the comments row are hidden.
        assertEquals(View.GONE, b.findViewById(R.id.ph_detail_edit_photo_button).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.ph_lienearlayout_comments).getVisibility());
        b.findViewById(R.id.ph_detail_delete_imageView).performClick();
        confirm();
        TestSupport.nextIntent(PortfolioActivity.class);
        assertNull(Fixtures.call("GET", "lobs/photos/" + brandPhoto, me[1], null));

        // A brand photo that is gone: the error is shown and accepting it closes the screen.
        PhotoDetailActivity gone = Fixtures.openBrand(explorer, false, brandPhoto, 1);
        assertEquals("No encontrado.", ((android.widget.TextView) Fixtures.alert().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Accepting the error closes the screen asynchronously, so its finishing state is polled.
        TestSupport.waitFor("closed", gone::isFinishing);
    }

    @Test
    public void notificationOpensCommentsOnceAndIsMarkedRead() {
        String[] owner = Fixtures.user("avisos"), fan = Fixtures.user("fan");
        int photo = Fixtures.photo(owner[1], 0, "Foto comentada"), other = Fixtures.photo(owner[1], 0, "Otra foto");
        // The fan's comment gives the owner a notification about this photo.
        assertNotNull(Fixtures.call("POST", "photos/" + photo + "/comments", fan[1], "comment=Linda"));
        ExplorerActivity explorer = TestSupport.signIn(owner[0], "clave12345");
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_Notification);
        NotificationActivity inbox = TestSupport.next(NotificationActivity.class);
        TestSupport.waitFor("inbox", () -> !inbox.getLoading() && inbox.getNotificationAdapter() != null);
        NotificationAdapter adapter = inbox.getNotificationAdapter();
        List<NotificationDordevik> rows = adapter.getListNotifications();
        int at = 0;
        while (rows.get(at).getTypeOfViewHolderNotification() != 2 || rows.get(at).getId_element() != photo) at++;
        int notice = rows.get(at).getId_notification();
        // The holder is built and bound by hand for that position, so the click does not depend on
        // which rows are laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(inbox.findViewById(R.id.n_notification_recyclerView), 2);
        adapter.bindViewHolder(row, at);
        row.itemView.findViewById(R.id.item_noti_layout).performClick();
        Intent open = TestSupport.nextIntent(PhotoDetailActivity.class);
        assertEquals(notice, open.getIntExtra("id_notification", 0));
        // Built from the captured intent so the screen sees id_notification; loading it opens the
        // comments at once.
        Fixtures.loaded(Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get());
        assertEquals(String.valueOf(photo), TestSupport.nextIntent(CommentsActivity.class).getStringExtra("ID_POTHO"));
        // Marking the notice read happens on the server after opening, so the owner's list is
        // polled until that entry's bool_read is true; a missing entry counts as not yet read.
        TestSupport.waitFor("read", () -> {
            for (JsonElement e : Fixtures.call("GET", "users/" + owner[2] + "/notifications", owner[1], null).getAsJsonArray("results"))
                if (e.getAsJsonObject().get("id_notification").getAsInt() == notice) return e.getAsJsonObject().get("bool_read").getAsBoolean();
            return false;
        });

        // Asked to open the comments, the detail opens them for the first photo only, not again on a swipe.
        PhotoDetailActivity d = Fixtures.open(explorer, true, "PHOTOS_USER", true, photo, other);
        // The one automatic comments start is taken here, so after the swipe the queue must be
        // empty.
        TestSupport.nextIntent(CommentsActivity.class);
        ((ViewPager) d.findViewById(R.id.ph_detail_photo_viewPager)).setCurrentItem(1, false);
        TestSupport.waitFor("second photo", () -> text(d, R.id.ph_detail_title_photo_textView).equals("Otra foto"));
        // getNextStartedActivity returns null when nothing was started since the last start taken.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void lateAnswerOfAnotherPageAndCommentsAfterClosing() {
        String[] owner = Fixtures.user("paginas");
        int first = Fixtures.photo(owner[1], 0, "Primera"), second = Fixtures.photo(owner[1], 0, "Segunda");
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("rapido")[0], "clave12345");
        // The controller is kept so the screen can be destroyed later in this test.
        ActivityController<PhotoDetailActivity> c = Fixtures.controller(explorer, "PHOTOS_USER", first, second);
        PhotoDetailActivity d = Fixtures.loaded(c.get());

        // The answer for the second page arrives after the user is back on the first one: it is dropped.
        d.getDetailPhotoUser(second);
        // Releases the pending answers; the late one for the second page must not replace the
        // first page now shown.
        Fixtures.answered();
        assertEquals("Primera", text(d, R.id.ph_detail_title_photo_textView));
        assertEquals(first, d.getCurrentPhotoUser().getId_photo());

        // Once the screen is closed, a new comment count no longer reaches it.
        PhotoUser shown = d.getCurrentPhotoUser();
        // The screen is destroyed before the new count is sent.
        c.pause().stop().destroy();
        shown.setComments(shown.getComments() + 1);
        // Sends the raised comment count to listeners; the destroyed screen must not pick it up.
        PhotoUserUtilities.INSTANCE.sendNumberOfComments(RuntimeEnvironment.getApplication(), shown);
        // A condition that is always true only lets queued work run before the check.
        TestSupport.waitFor("idle", () -> true);
        // The label keeps the count from before the increment, one less than the object now holds.
        assertEquals(String.valueOf(shown.getComments() - 1), text(d, R.id.ph_detail_comments_textView));
    }
}
