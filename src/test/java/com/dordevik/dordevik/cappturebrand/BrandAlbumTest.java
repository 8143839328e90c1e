/*
 * Robolectric tests of a brand's album screen: opening it from a list row, its photo grid with
 * paging and an empty state, opening a photo in the shared photo detail, passing the brand to the
 * camera picker, and reporting a brand photo. Each test signs in through TestSupport and opens the
 * list through Brands. It then builds the next screen from the intent the app actually fired, so
 * the extras the app wrote are exactly what that screen reads. Tests that add brands do so on the
 * backend before opening the list, so the list's first load already includes them.
 */
package com.dordevik.dordevik.cappturebrand;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.operation.UtilitiesDordevik;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.BrandsResponse;
import com.dordevik.dordevik.photo.NewCameraPickerActivity;
import com.dordevik.dordevik.photo.PhotoDetailActivity;
import com.dordevik.dordevik.photo.PhotoToUploadData;
import com.dordevik.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandAlbumTest {

    /**
     * The tap goes to the row's image view. The album is built from the intent the list fired
     * rather than started directly, so this also checks that the list packs every extra the album
     * needs.
     */
    private static BrandDetailScrollingPhotosActivity open(CapptureYourBrandActivity list, int row) {
        Brands.row(list, row).findViewById(R.id.br_black_imageView).performClick();
        Intent intent = TestSupport.nextIntent(BrandDetailScrollingPhotosActivity.class);
        return Robolectric.buildActivity(BrandDetailScrollingPhotosActivity.class, intent).setup().get();
    }

    /**
     * Counts adapter items, not laid-out children, so rows not yet on screen are included.
     * getAdapter is expected to be non-null, which holds once the activity has been set up.
     */
    private static int count(RecyclerView photos) {
        return photos.getAdapter().getItemCount();
    }

    /** Job 33: a list row opens its album; a photo opens the brand photo detail; upload hands the brand to the picker. */
    @Test
    public void albumFromList() {
        // true makes openList dismiss the first-run intro that the tab shows before the list.
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("ana@example.com", "ana12345"), true);
        BrandDetailScrollingPhotosActivity album = open(list, 0);
        // The "brand" extra carries the whole parcelled brand, and its name must be that of the
        // first row in the default list.
        assertEquals("Café Aurora", ((BrandsResponse) album.getIntent().getParcelableExtra("brand")).getStr_name());
        RecyclerView photos = album.findViewById(R.id.br_detail_photos_recyclerView);
        // Photos arrive through an asynchronous call, so the test polls until at least two are
        // loaded before it reads the header or taps the second cell.
        TestSupport.waitFor("photos", () -> count(photos) >= 2);
        assertEquals("Café Aurora", ((TextView) album.findViewById(R.id.br_detail_title_textView)).getText().toString());
        assertEquals("Café de especialidad.", ((TextView) album.findViewById(R.id.br_detail_description_textView)).getText().toString());
        assertEquals(View.GONE, album.findViewById(R.id.br_detail_empty_textView).getVisibility());

        // A non-zero adapter count does not mean cell 1 has a bound view yet, so this waits for
        // its holder.
        TestSupport.waitFor("cells", () -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cell_image).performClick();
        Intent detail = TestSupport.nextIntent(PhotoDetailActivity.class);
        // The detail screen is driven by three extras: a type tag for the brand photo source, the
        // tapped position (1, the second cell) and the full loaded list. The list's size must
        // equal the grid's count.
        assertEquals("PHOTOS_BRAND", detail.getStringExtra("TYPE PHOTO"));
        assertEquals(1, detail.getIntExtra("INDEX CURRENT PHOTO", -1));
        assertEquals(count(photos), detail.getParcelableArrayListExtra("LIST PHOTOS").size());
        PhotoDetailActivity shown = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        TextView title = shown.findViewById(R.id.ph_detail_title_photo_textView);
        // The detail title is filled after setup by a load, so reading it before it is non-empty
        // would see a blank.
        TestSupport.waitFor("photo detail", () -> title.getText().length() > 0);
        assertEquals("Café de la mañana", title.getText().toString());

        album.findViewById(R.id.br_detail_upload_button).performClick();
        // The picker receives one serializable PhotoToUploadData rather than separate extras, and
        // its brand id and name tie the upload to this album.
        PhotoToUploadData data = (PhotoToUploadData) TestSupport.nextIntent(NewCameraPickerActivity.class)
                .getSerializableExtra(NewCameraPickerActivity.PHOTO_DATA);
        assertEquals(1, data.getBrandID());
        assertEquals("Café Aurora", data.getBrandName());
    }

    /** An album of more than one page loads the rest on scrolling; an album without photos (opened as a notification does) says so. */
    @Test
    public void pagedAndEmptyAlbums() {
        StubServers servers = TestSupport.backend();
        // Twelve photos are more than one page. The first load is expected to bring 10, so the
        // last 2 arrive only through a second page request.
        servers.addBrand("Álbum Lleno", 3, "beto@example.com", 12);
        int emptyBrand = servers.addBrand("Álbum Vacío", 3, "beto@example.com", 0);
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("ana@example.com", "ana12345"), true);
        // Filtering by country makes the newly added album the first row.
        Brands.country(list, "Colombia");
        BrandDetailScrollingPhotosActivity album = open(list, 0);
        RecyclerView photos = album.findViewById(R.id.br_detail_photos_recyclerView);
        TestSupport.waitFor("page 1", () -> count(photos) == 10);
        // Scrolling to index 9, the last item of page one, triggers the next page. Requiring
        // exactly 12 afterwards also shows that no page was appended twice.
        photos.scrollToPosition(9);
        TestSupport.waitFor("page 2", () -> count(photos) == 12);
        assertEquals(View.GONE, album.findViewById(R.id.br_detail_empty_textView).getVisibility());

        // Built from the utility intent with only an id and a name, the way a notification opens
        // it. The album must therefore load the brand itself instead of reading a parcelled brand.
        BrandDetailScrollingPhotosActivity empty = Robolectric.buildActivity(BrandDetailScrollingPhotosActivity.class,
                UtilitiesDordevik.INSTANCE.getIntentBrandDetailScrollingPhotos(list, emptyBrand, "Álbum Vacío")).setup().get();
        View none = empty.findViewById(R.id.br_detail_empty_textView);
        // The empty text becomes visible only after the load answers with no photos, so its
        // visibility is polled rather than read once.
        TestSupport.waitFor("empty album", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, count(empty.findViewById(R.id.br_detail_photos_recyclerView)));
    }

    /** A brand photo report answered by an HTML error page, then one sent as the screen goes to the background. */
    @Test
    public void brandPhotoReport() {
        StubServers servers = TestSupport.backend();
        int photo = servers.addBrand("Álbum Reportado", 3, "beto@example.com", 1) + 1; // its one photo takes the next id
        TestSupport.signIn("ana@example.com", "ana12345");
        ActivityController<BrandPhotoReportActivity> c = Robolectric.buildActivity(BrandPhotoReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandPhotoReportActivity.class).putExtra("idPhoto", photo)).setup();
        BrandPhotoReportActivity report = c.get();
        RadioGroup reasons = report.findViewById(R.id.br_reportPhoto_radioGroup);
        // RadioGroup.check takes a view id, not an index, so the second reason is selected through
        // its child's id.
        reasons.check(reasons.getChildAt(1).getId());
        // Inside this block, API calls go to the web base URL. That URL answers with an HTML error
        // page, which cannot be parsed as JSON, so sending ends with the app's generic endpoint
        // error toast. The real service is restored when the block ends.
        Brands.withApiAt(servers.getWebUrl(), () -> {
            report.findViewById(R.id.br_reportPhoto_send_button).performClick();
            TestSupport.waitFor("error message", () -> report.getString(R.string.endpoints_error_0).equals(ShadowToast.getTextOfLatestToast()));
        });
        // Second send, with the real API service back in place, so this time the report reaches
        // the server.
        report.findViewById(R.id.br_reportPhoto_send_button).performClick();
        // Pausing and stopping right after the tap means the answer arrives while the screen is in
        // the background. The confirmation must still appear.
        c.pause().stop();
        // Polls until a view with the dialog title id can be found from the activity.
        TestSupport.waitFor("reported", () -> report.findViewById(R.id.dialog_title_textView) != null);
        assertEquals("Imagen reportada", ((TextView) report.findViewById(R.id.dialog_title_textView)).getText().toString());
    }
}
