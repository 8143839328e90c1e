/*
 * Tests the edit screen that the owner opens from a photo's detail. edit() creates a fresh account
 * and a published photo through Fixtures, signs in, opens the detail with isMine true, taps edit,
 * and checks that the form is prefilled from the saved photo. It sets the fields me, photo, detail
 * and forResult, which save() and the test bodies read, so it must run first. A save is checked
 * twice: against the JSON the API now returns for the photo, and by handing the edit result back
 * to the detail and waiting for it to refresh.
 */
package com.dordevik.dordevik.photo;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the owner edits a photo's title, tags, category and place from the detail. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoDataTest {
    /**
     * Holds {mail, token, id} from Fixtures.user; save() sends the token at index 1.
     */
    private String[] me;
    private int photo;
    private PhotoDetailActivity detail;
    private ShadowActivity.IntentForResult forResult;

    private EditPhotoData edit() {
        me = Fixtures.user("edita");
        photo = Fixtures.photo(me[1], 0, "Antes");
        ExplorerActivity explorer = TestSupport.signIn(me[0], "clave12345");
        detail = Fixtures.open(explorer, true, "PHOTOS_USER", false, photo);
        detail.findViewById(R.id.ph_detail_edit_photo_button).performClick();
        // Peeking, unlike taking, leaves the intent for TestSupport.next to start the edit screen;
        // the kept request is used later to return the edit result to the detail.
        forResult = shadowOf(detail).peekNextStartedActivityForResult();
        EditPhotoData e = TestSupport.next(EditPhotoData.class);
        // Each prefilled value matches what Fixtures.photo saved: title, category Viajes, the
        // Puebla address and the tag tres.
        assertEquals("Antes", text(e, R.id.ph_upload_photo_title_editText));
        assertEquals("Viajes", text(e, R.id.ph_upload_photo_select_category_textView));
        assertEquals("Calle 5, Puebla, México", text(e, R.id.ph_upload_photo_place_editText));
        assertTrue(tag(e, "#tres") != null);
        return e;
    }

    /**
     * Scans the flow layout's direct children for a TextView whose text equals the given one, "#"
     * included; other children are skipped, and null means there is no such tag.
     */
    private static View tag(Activity e, String text) {
        ViewGroup tags = e.findViewById(R.id.ph_upload_photo_tags_flowLayout);
        for (int i = 0; i < tags.getChildCount(); i++)
            if (tags.getChildAt(i) instanceof TextView && text.equals(((TextView) tags.getChildAt(i)).getText().toString()))
                return tags.getChildAt(i);
        return null;
    }

    /** Searches the place field and taps the first row of the list that comes back. */
    private static void pickPlace(EditPhotoData e, String search) {
        EditText place = e.findViewById(R.id.ph_upload_photo_place_editText);
        place.setText(search);
        // Sends the search action a keyboard would send; the results arrive asynchronously, so the
        // list is waited for until it is visible and has a first row.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = e.findViewById(R.id.ph_upload_list_places_recyclerView);
        TestSupport.waitFor("places", () -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private JsonObject save(EditPhotoData e) {
        e.findViewById(R.id.m_upload_photo_button_2).performClick();
        // The screen finishing marks the save as done; only then is the photo read back from the
        // API with the owner's token.
        TestSupport.waitFor("save", e::isFinishing);
        return Fixtures.call("GET", "photos/" + photo, me[1], null);
    }

    @Test
    public void editTitleTagsCategoryAndPlaceThenDetailRefreshes() {
        EditPhotoData e = edit();
        ((EditText) e.findViewById(R.id.ph_upload_photo_title_editText)).setText("Después");
        // Category button 07 sets the category label, and the saved str_classification below must
        // match it.
        e.findViewById(R.id.ph_upload_photo_cat_07).performClick();
        assertEquals("Comida y Bebidas", text(e, R.id.ph_upload_photo_select_category_textView));
        ((EditText) e.findViewById(R.id.ph_upload_photo_add_tags_editText)).setText("cuatro");
        // The new tag is added after the three existing ones, so the saved order is "uno dos tres
        // cuatro".
        e.findViewById(R.id.ph_upload_photo_add_tags_button).performClick();
        pickPlace(e, "bellas artes");
        assertTrue(text(e, R.id.ph_upload_photo_place_editText).startsWith("Palacio de Bellas Artes"));
        JsonObject saved = save(e);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("Después", saved.get("str_title").getAsString());
        assertEquals("Comida y Bebidas", saved.get("str_classification").getAsString());
        JsonObject address = saved.getAsJsonObject("address");
        assertEquals("Ciudad de México", address.get("str_city").getAsString());
        // The picked place brings its coordinates, here about 19.4352, checked to within 0.001.
        assertEquals(19.4352, address.get("flt_latitude").getAsDouble(), 0.001);
        StringBuilder tags = new StringBuilder();
        for (JsonElement t : saved.getAsJsonArray("tags")) tags.append(t.getAsJsonObject().get("str_tag").getAsString()).append(' ');
        assertEquals("uno dos tres cuatro ", tags.toString());

        // Delivers the edit screen's own result intent to the detail, which refetches the photo
        // and shows the new title and city.
        shadowOf(detail).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        TestSupport.waitFor("refreshed", () -> text(detail, R.id.ph_detail_title_photo_textView).equals("Después"));
        assertEquals("Ciudad de México", text(detail, R.id.ph_detail_place_textView));
    }

    @Test
    public void needsThreeTagsAndFallsBackToCountriesWithoutPlaces() {
        EditPhotoData e = edit();
        // Tapping #uno drops it, which leaves two tags, so the save is refused with a toast and
        // the screen stays open.
        tag(e, "#uno").performClick();
        e.findViewById(R.id.m_upload_photo_button_2).performClick();
        assertEquals(e.getString(R.string.p_tag_error3), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.ph_upload_photo_add_tags_editText)).setText("otra ");
        // Typing text that ends in a space adds the tag without pressing the add button.
        assertTrue(tag(e, "#otra") != null);

        // An empty search is refused by Places: the country list is offered instead.
        pickPlace(e, "");
        // The first row of the country list is Argentina; it is saved with an empty city and a
        // latitude of 0.
        assertEquals("Argentina", text(e, R.id.ph_upload_photo_place_editText));
        JsonObject address = save(e).getAsJsonObject("address");
        assertEquals("Argentina", address.get("str_country").getAsString());
        assertEquals("", address.get("str_city").getAsString());
        assertEquals(0, address.get("flt_latitude").getAsDouble(), 0);
    }

    /** A photo with no place: a place typed but not picked from the list is saved as the country. */
    @Test
    public void typedPlaceOfAPhotoWithoutLocationIsSaved() {
        me = Fixtures.user("sinlugar");
        // The extra form clears the address and zeroes the coordinates, so the edit screen opens
        // with an empty place.
        photo = Fixtures.photo(me[1], 0, "Sin lugar", "&street=&city=&country=&latitude=0&longitude=0");
        detail = Fixtures.open(TestSupport.signIn(me[0], "clave12345"), true, "PHOTOS_USER", false, photo);
        detail.findViewById(R.id.ph_detail_edit_photo_button).performClick();
        EditPhotoData e = TestSupport.next(EditPhotoData.class);
        assertEquals("", text(e, R.id.ph_upload_photo_place_editText));
        ((EditText) e.findViewById(R.id.ph_upload_photo_place_editText)).setText("Chile");
        // Text typed into the place field without picking a row is stored as the country.
        assertEquals("Chile", save(e).getAsJsonObject("address").get("str_country").getAsString());
    }
}
