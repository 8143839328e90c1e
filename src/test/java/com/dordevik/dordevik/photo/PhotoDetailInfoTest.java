package com.dordevik.dordevik.photo;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: the photo info dialog of the detail, for user, mission and brand photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailInfoTest {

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
        int photo = Fixtures.photo(owner[1], 0, "Con datos"), brandPhoto = Fixtures.photo(owner[1], 1, "Marca con datos");
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("curioso")[0], "clave12345");
        PhotoDetailActivity d = Fixtures.open(explorer, false, "PHOTOS_USER", false, photo);
        View v = info(d, "Con datos", "Puebla");
        assertEquals(String.valueOf(photo), text(v, R.id.po_moreinfo_id_textView));
        assertEquals(d.getString(R.string.ph_more_info_pending), text(v, R.id.po_moreinfo_apply_textView));
        v.findViewById(R.id.po_moreinfo_close_imageView).performClick();
        TestSupport.waitFor("closed", () -> d.getSupportFragmentManager().findFragmentByTag("DIALOG_INFO") == null);

        info(Fixtures.open(explorer, false, "PHOTOS_MISSION", false, photo), "Con datos", "Puebla");

        PhotoDetailActivity b = Fixtures.loaded(Fixtures.openBrand(explorer, false, brandPhoto, 1));
        View bv = info(b, "Marca con datos", "Calle 5");
        assertEquals("ID: " + brandPhoto, text(bv, R.id.po_moreinfo_id_textView));
        assertEquals(" " + b.getString(R.string.ph_more_info_approved), text(bv, R.id.po_moreinfo_apply_textView));
    }
}
