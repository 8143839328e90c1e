/*
 * Tests the detail's more-info dialog for user, mission and brand photos. Each test creates an
 * owner's photos through Fixtures, signs in as another account, opens the detail and taps the menu
 * item. info() then waits for the DIALOG_INFO fragment and checks the fields that every photo made
 * by Fixtures.photo shares. Further cases cover a tag that contains '%', recreation while the
 * dialog is shown, a dialog dismissed before its answer arrives, and a token the server has logged
 * out.
 */
package com.dordevik.dordevik.photo;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.SessionDordevik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 30: the photo info dialog of the detail, for user, mission and brand photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailInfoTest {

    /**
     * Size "800px x 600px", category Viajes, three tags and "#uno" first all come from
     * Fixtures.photo's defaults; waiting for the title is needed because the dialog's view exists
     * before its data arrives.
     */
    private static View info(PhotoDetailActivity d, String title, String place) {
        shadowOf(d).clickMenuItem(R.id.br_MoreInfo);
        View v = Fixtures.dialog(d, "DIALOG_INFO");
        TestSupport.waitFor("info", () -> text(v, R.id.po_moreinfo_title_textView).equals(title));
        assertEquals("800px x 600px", text(v, R.id.po_moreinfo_size_textView));
        assertEquals("Viajes", text(v, R.id.po_moreinfo_category_textView));
        assertEquals(place, text(v, R.id.po_moreinfo_locale_textView));
        ViewGroup tags = v.findViewById(R.id.br_tagFlowLayout);
        assertEquals(3, tags.getChildCount());
        assertEquals("#uno", ((TextView) tags.getChildAt(0)).getText().toString());
        return v;
    }

    @Test
    public void infoOfUserMissionAndBrandPhotos() {
        String[] owner = Fixtures.user("info");
        // Brand 1 sends the second photo through lobs/photos, so it is a brand photo of the same
        // owner.
        int photo = Fixtures.photo(owner[1], 0, "Con datos"), brandPhoto = Fixtures.photo(owner[1], 1, "Marca con datos");
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("curioso")[0], "clave12345");
        PhotoDetailActivity d = Fixtures.open(explorer, false, "PHOTOS_USER", false, photo);
        // A user photo shows the city Puebla as its place.
        View v = info(d, "Con datos", "Puebla");
        // The user photo shows its id bare and the pending label, while the brand photo below
        // prefixes "ID: " and shows the approved label after a space.
        assertEquals(String.valueOf(photo), text(v, R.id.po_moreinfo_id_textView));
        assertEquals(d.getString(R.string.ph_more_info_pending), text(v, R.id.po_moreinfo_apply_textView));
        v.findViewById(R.id.po_moreinfo_close_imageView).performClick();
        TestSupport.waitFor("closed", () -> d.getSupportFragmentManager().findFragmentByTag("DIALOG_INFO") == null);

        // The same photo opened with the mission list type must give the same dialog.
        info(Fixtures.open(explorer, false, "PHOTOS_MISSION", false, photo), "Con datos", "Puebla");

        PhotoDetailActivity b = Fixtures.loaded(Fixtures.openBrand(explorer, false, brandPhoto, 1));
        // A brand photo shows the street, Calle 5, as its place instead of the city.
        View bv = info(b, "Marca con datos", "Calle 5");
        assertEquals("ID: " + brandPhoto, text(bv, R.id.po_moreinfo_id_textView));
        assertEquals(" " + b.getString(R.string.ph_more_info_approved), text(bv, R.id.po_moreinfo_apply_textView));
    }

    @Test
    public void tagWithPercentAndInfoAfterRecreation() {
        String[] owner = Fixtures.user("porcentaje");
        // The tags are encoded with enc, so the '%' reaches the server and the chip must show
        // "#100%" literally.
        int photo = Fixtures.photo(owner[1], 0, "Con descuento", "&tags=" + Fixtures.enc("100%,dos,tres"));
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("giro")[0], "clave12345");
        // The controller is kept, so the screen can be recreated while the dialog is up.
        ActivityController<PhotoDetailActivity> c = Fixtures.controller(explorer, "PHOTOS_USER", photo);
        PhotoDetailActivity d = Fixtures.loaded(c.get());
        shadowOf(d).clickMenuItem(R.id.br_MoreInfo);
        ViewGroup tags = Fixtures.dialog(d, "DIALOG_INFO").findViewById(R.id.br_tagFlowLayout);
        TestSupport.waitFor("tags", () -> tags.getChildCount() == 3);
        assertEquals("#100%", ((TextView) tags.getChildAt(0)).getText().toString());

        // Turned while the dialog is shown, the screen brings the dialog back with the same photo.
        View again = Fixtures.dialog(c.recreate().get(), "DIALOG_INFO");
        // The dialog on the recreated screen must fill in the same title again.
        TestSupport.waitFor("info again", () -> text(again, R.id.po_moreinfo_title_textView).equals("Con descuento"));

        // The info screen shows the same tag.
        Intent intent = new Intent(d, PhotoMoreInfoActivity.class).putExtra(PhotoMoreInfoActivity.TYPE_PHOTO, PhotoMoreInfoActivity.PHOTOS_USER)
                .putExtra(PhotoMoreInfoActivity.PHOTO, d.getCurrentPhotoUser());
        // Built from the detail's current photo with the user type, the info activity must show
        // the same three tags.
        PhotoMoreInfoActivity screen = Robolectric.buildActivity(PhotoMoreInfoActivity.class, intent).setup().get();
        ViewGroup screenTags = screen.findViewById(R.id.br_tagFlowLayout);
        TestSupport.waitFor("screen tags", () -> screenTags.getChildCount() == 3);
        assertEquals("#100%", ((TextView) screenTags.getChildAt(0)).getText().toString());
    }

    @Test
    public void infoClosedBeforeItsAnswerAndRefusedCatalog() {
        String[] owner = Fixtures.user("cerrada"), me = Fixtures.user("impaciente");
        int photo = Fixtures.photo(owner[1], 0, "Sin esperar");
        PhotoDetailActivity d = Fixtures.open(TestSupport.signIn(me[0], "clave12345"), false, "PHOTOS_USER", false, photo);
        shadowOf(d).clickMenuItem(R.id.br_MoreInfo);
        // Pending transactions are run so that the fragment exists before it is dismissed, and run
        // again so that the dismissal is applied before the answer can arrive.
        d.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("DIALOG_INFO")).dismiss();
        d.getSupportFragmentManager().executePendingTransactions();
        // Once the API client has no running call, the late answer must not have brought the
        // dialog back.
        Fixtures.answered();
        assertNull(d.getSupportFragmentManager().findFragmentByTag("DIALOG_INFO"));

        // The session's token has expired on the server: the catalog is refused and the error is shown once.
        Fixtures.call("POST", "users/" + me[2] + "/logout", SessionDordevik.getSession(d).getToken(), "");
        // Logging out with the session's current token, and an empty form so a body is sent, makes
        // the server refuse that token, so the info request fails with the endpoint error alert.
        shadowOf(d).clickMenuItem(R.id.br_MoreInfo);
        assertEquals(d.getString(R.string.endpoints_error_0), ((TextView) Fixtures.alert().findViewById(android.R.id.message)).getText().toString());
    }
}
