/*
 * Robolectric test of the comments screen opened from a photo's detail: listing, adding and
 * deleting one's own comment, refusing to delete another user's comment, and disabling send when
 * the photo is gone. Two fresh users come from Fixtures, and the other user's comment is posted
 * straight to the API. serverComments reads the comments back from the server to check what was
 * actually stored. The detail screen stays open, and its comment count shows that the comments
 * screen reports each change back to it.
 */
package com.dordevik.dordevik.comments;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.photo.Fixtures;
import com.dordevik.dordevik.photo.PhotoDetailActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 28: a photo's comments from its detail: list, add, delete one's own; others' are refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Joins each comment's text with a trailing bar, in server order. Two comments give "Muy
     * buena|Gracias|" and none gives "", so whole lists can be compared as one string.
     */
    private static String serverComments(int photo, String token) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : Fixtures.call("GET", "photos/" + photo + "/comments", token, null).getAsJsonArray("results"))
            b.append(e.getAsJsonObject().get("str_textcomment").getAsString()).append('|');
        return b.toString();
    }

    /**
     * A position counts as present only once its holder is bound, so this polls until it appears.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * An EXACTLY spec of the current size, so measuring by hand keeps the list's present width and
     * height.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void listAddAndDeleteOwnButNotOthers() throws InterruptedException {
        // As used below, each Fixtures.user result holds the mail at index 0 and the API token at
        // index 1.
        String[] owner = Fixtures.user("comenta"), other = Fixtures.user("visita");
        int photo = Fixtures.photo(owner[1], 0, "Con comentarios");
        assertNotNull(Fixtures.call("POST", "photos/" + photo + "/comments", other[1], "comment=Muy buena"));
        PhotoDetailActivity detail = Fixtures.open(TestSupport.signIn(owner[0], "clave12345"), true, "PHOTOS_USER", false, photo);
        // The comment count on the detail screen reflects the one comment posted above.
        assertEquals("1", text(detail, R.id.ph_detail_comments_textView));
        detail.findViewById(R.id.ph_lienearlayout_comments).performClick();
        CommentsActivity comments = TestSupport.next(CommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.p_comment_recyclerView);
        // The send button is enabled only after the comments load, so its state signals that the
        // list is ready.
        TestSupport.waitFor("comments", () -> comments.findViewById(R.id.p_commnts_send_button).isEnabled());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(other[0].substring(0, other[0].indexOf('@')) + " Muy buena", text(row(list, 0).itemView, R.id.item_comment_description_textView));

        ((EditText) comments.findViewById(R.id.p_cooments_editText)).setText("Gracias");
        View send = comments.findViewById(R.id.p_commnts_send_button);
        send.performClick();
        // The new row is laid out at once; the answers are then run with no layout, so the row keeps that comment.
        list.measure(exactly(list.getWidth()), exactly(list.getHeight()));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The holder for the new comment is captured now, before any answer, and is the one
        // long-clicked later.
        RecyclerView.ViewHolder mine = list.findViewHolderForAdapterPosition(1);
        // Runs the main looper in 5 ms steps, for up to 15 seconds, until send is enabled again,
        // which signals that the post was answered. Unlike waitFor, this loop never lays out the
        // list, so the captured holder is not rebound.
        for (long end = System.currentTimeMillis() + 15000; !send.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Muy buena|Gracias|", serverComments(photo, owner[1]));
        // Before the list reloads, the new comment has its id and its author: it can be deleted.
        mine.itemView.performLongClick();
        // A long click on one's own comment opens a confirmation dialog.
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        // The detail's count rises while the comments screen is still open.
        TestSupport.waitFor("count up", () -> text(detail, R.id.ph_detail_comments_textView).equals("2"));
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion must reach both the server list and the adapter. Checking only one would pass
        // while the other is stale.
        TestSupport.waitFor("deleted", () -> serverComments(photo, owner[1]).equals("Muy buena|") && list.getAdapter().getItemCount() == 1);
        TestSupport.waitFor("count down", () -> text(detail, R.id.ph_detail_comments_textView).equals("1"));

        // Clearing the recorded dialogs ensures the null check below cannot be satisfied by the
        // earlier delete dialog.
        ShadowAlertDialog.reset();
        // Row 0 is now the other user's comment. A long click on it gives a restriction toast,
        // opens no dialog and leaves the server list unchanged.
        row(list, 0).itemView.performLongClick();
        assertEquals(comments.getString(R.string.p_comments_restriction), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Muy buena|", serverComments(photo, owner[1]));

        // Comments that never load (the photo is gone) cannot be answered.
        Fixtures.call("DELETE", "photos/" + photo, owner[1], null);
        detail.findViewById(R.id.ph_lienearlayout_comments).performClick();
        CommentsActivity gone = TestSupport.next(CommentsActivity.class);
        Fixtures.answered();
        // The photo was deleted, so its comments never load and the send button stays disabled.
        assertFalse(gone.findViewById(R.id.p_commnts_send_button).isEnabled());
    }
}
