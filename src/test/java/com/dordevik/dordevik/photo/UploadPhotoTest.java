/*
 * Runs three whole uploads against the backend: a plain photo from the portfolio, a mission photo
 * from the camera and a brand photo from its album. Each test prepares the device with
 * UploadSteps.device, signs in a new member, reaches the start screen through a bottom tab, picks
 * or shoots a picture in NewCameraPickerActivity, confirms it into UploadPhotoViewActivity, fills
 * the form and polls the form's finish flags. Results are checked through the real API service
 * with the session token, and stored image sizes are measured by downloading the files. The static
 * helpers are also used by UploadFailureTest.
 */
package com.dordevik.dordevik.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.capptumissions.NewDetailMissionActivity;
import com.dordevik.dordevik.capptumissions.NewMissionsActivity;
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity;
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity;
import com.dordevik.dordevik.models.PhotoBrand;
import com.dordevik.dordevik.models.PhotoUser;
import com.dordevik.dordevik.models.TbPhotosTags;
import com.dordevik.dordevik.operation.DordevikDBHandler;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.portfolio.PortfolioActivity;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.dordevik.dordevik.services.HttpDordevikApiService;
import com.facebook.FacebookActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 25: a plain photo from the portfolio, a mission photo from the camera, a brand photo from the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoTest {

    static HttpDordevikApiService api() {
        return HttpDordevikApiAdapter.INSTANCE.getApiService();
    }

    static String token() {
        // The API expects the session token after the word "Token" and a space.
        return "Token " + SessionDordevik.getSession(UploadSteps.app()).getToken();
    }

    /**
     * Selects the bottom tab and returns the activity it starts, of the given type.
     */
    static <T extends Activity> T tab(ExplorerActivity explorer, int item, Class<T> type) {
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(item);
        return UploadSteps.open(type);
    }

    /**
     * Downloads and decodes the image at the URL, returning width then height.
     */
    static int[] size(String url) throws Exception {
        Bitmap b = BitmapFactory.decodeStream(new URL(url).openStream());
        return new int[] {b.getWidth(), b.getHeight()};
    }

    /**
     * Keeps only the tag strings, in the order received, so lists can be compared directly.
     */
    static List<String> tags(List<TbPhotosTags> tags) {
        List<String> out = new ArrayList<>();
        for (TbPhotosTags t : tags) out.add(t.getStr_tag());
        return out;
    }

    @Test
    public void plainPhotoFromThePortfolioGoesToTheGallery() throws Exception {
        UploadSteps.device();
        PortfolioActivity portfolio = tab(UploadSteps.member(UploadSteps.unique("galeria").replace(' ', '_') + "@example.com"), R.id.menu_perfil, PortfolioActivity.class);
        View button = portfolio.findViewById(R.id.po_portfolio_uploadPhoto_button);
        // The upload button is enabled only once the portfolio has loaded, so it is polled first.
        TestSupport.waitFor("portfolio", button::isEnabled);
        button.performClick();
        NewCameraPickerActivity picker = UploadSteps.open(NewCameraPickerActivity.class);
        UploadSteps.pick(picker, R.id.p_picker_button_gallery, UploadSteps.picture("playa.jpg", 2000, 1200));
        UploadPhotoViewActivity form = UploadSteps.confirm();
        // The picture files are sent to S3 after confirming, before the form is filled and sent.
        UploadSteps.waitUpload("files on S3", form::getFinishS3Upload);
        UploadSteps.fill(form, "Playa al atardecer");
        form.findViewById(R.id.ph_upload_photo_upload_button).performClick();
        UploadSteps.waitUpload("upload", form::getFinishUploadPhotoComplete);

        // Once the upload completes its queue row is removed, so the lookup by queue id finds
        // nothing.
        assertNull(new DordevikDBHandler(form).getRecord(form.getIdqueue()));
        NotificationManager notifications = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(form.getString(R.string.p_uploadnotification_uploadfinish),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        String me = "" + SessionDordevik.getSession(form).getIdent();
        PhotoUser photo = api().GetMyPhotosUser(token(), me, null, null, "1").execute().body().getResults().get(0);
        assertEquals(form.getPhotoID(), photo.getId_photo());
        assertEquals("Playa al atardecer", photo.getStr_title());
        // The tags come from UploadSteps.fill and are listed back in this order.
        assertEquals(List.of("atardecer", "mar", "sol"), tags(photo.getTags()));
        assertEquals(-99.1412, photo.getAddress().getFlt_longitude(), 0.001);
        // The original keeps its 2000 px width; a 2000x1200 picture scaled to 750 wide is 750x450,
        // which the medium width and watermark height below both match, and the micro is 300 wide.
        assertEquals(2000, size(photo.getOriginal())[0]);
        assertEquals(750, size(photo.getMedium())[0]);
        assertEquals(450, size(photo.getWatermark())[1]);
        assertEquals(300, size(photo.getMicro())[0]);
        // The medium file kept on the device is the same 750 px size as the one on the server.
        assertEquals(750, BitmapFactory.decodeFile(form.getPhotoMediumString()).getWidth());

        DialogFragment share = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        // Accepting the share dialog starts the Facebook activity, which must be taken next.
        share.getDialog().findViewById(R.id.ph_fr_sharePhoto_accept_button).performClick();
        UploadSteps.next(FacebookActivity.class);
        // The form still holds its medium bitmap after sharing.
        assertEquals(750, form.getBitmapMedium().getWidth());
    }

    @Test
    public void missionPhotoFromTheCameraJoinsTheMission() throws Exception {
        UploadSteps.device();
        String title = UploadSteps.unique("Ruta Del Sol");
        int mission = TestSupport.backend().addMission(title, 2, 86400, "");
        // The mission id in the address keeps each run's member distinct.
        NewMissionsActivity list = tab(UploadSteps.member(mission + "mision@example.com"), R.id.menu_mission, NewMissionsActivity.class);
        UploadSteps.tapRow(list.findViewById(R.id.m_list_missions), title, R.id.m_card_cardView);
        NewDetailMissionActivity detail = UploadSteps.open(NewDetailMissionActivity.class);
        // The upload button is used only once the mission detail reports the mission open.
        TestSupport.waitFor("open mission", detail::isMissionOpen);
        detail.findViewById(R.id.m_detail_photo_upload_button).performClick();
        NewCameraPickerActivity picker = UploadSteps.open(NewCameraPickerActivity.class);

        // No camera app resolves the capture intent by default, so one is registered for
        // ACTION_IMAGE_CAPTURE and the picker can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        picker.findViewById(R.id.p_picker_button_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        // The picker must pass an output location for the capture.
        assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes a 1920x1080 picture into each JPEG_ file the picker created in the external
        // cache, where the capture is expected, before the result is delivered.
        for (File f : picker.getExternalCacheDir().listFiles((d, n) -> n.startsWith("JPEG_"))) {
            UploadSteps.draw(new FileOutputStream(f), "shot.jpg", 1920, 1080);
        }
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);

        UploadPhotoViewActivity form = UploadSteps.confirm();
        UploadSteps.fill(form, "Sol sobre la ciudad");
        form.findViewById(R.id.ph_upload_photo_upload_button).performClick();
        UploadSteps.waitUpload("upload", form::getFinishUploadPhotoComplete);

        // A mission upload carries the mission id as its element number.
        assertEquals(mission, form.getPhotoData().getElementNumber());
        TestSupport.backend().setPhotoStatus(form.getPhotoID(), 100);
        List<PhotoUser> photos = api().GetMissionsPhotos(token(), "" + mission, "-recents", "1", 20).execute().body().getResults();
        assertEquals(form.getPhotoID(), photos.get(0).getId_photo());
        // The width of the captured 1920x1080 picture is kept on the server.
        assertEquals(1920, photos.get(0).getInt_width());
    }

    @Test
    public void brandPhotoFromTheAlbumShowsInIt() throws Exception {
        UploadSteps.device();
        String name = UploadSteps.unique("Aaa Café");
        // \W removes every non-word character, so "Aaa Café" yields "AaaCaf", the space and the
        // accented é both dropped.
        String mail = name.replaceAll("\\W", "") + "@example.com";
        ExplorerActivity explorer = UploadSteps.member(mail);
        int brand = TestSupport.backend().addBrand(name, 7, mail, 0);
        CapptureYourBrandActivity brands = tab(explorer, R.id.menu_lobs, CapptureYourBrandActivity.class);
        // tapRow finds the row by its name and clicks the given view inside it.
        UploadSteps.tapRow(brands.findViewById(R.id.br_list_RecyclerView), name, R.id.br_black_imageView);
        BrandDetailScrollingPhotosActivity album = UploadSteps.open(BrandDetailScrollingPhotosActivity.class);
        album.findViewById(R.id.br_detail_upload_button).performClick();
        NewCameraPickerActivity picker = UploadSteps.open(NewCameraPickerActivity.class);
        UploadSteps.pick(picker, R.id.p_picker_button_gallery, UploadSteps.picture("cafe.jpg", 1600, 1300));
        UploadPhotoViewActivity form = UploadSteps.confirm();
        UploadSteps.waitUpload("files on S3", form::getFinishS3Upload);
        UploadSteps.fill(form, "Taza de la mañana");
        form.findViewById(R.id.ph_upload_photo_upload_button).performClick();
        UploadSteps.waitUpload("upload", form::getFinishUploadPhotoComplete);

        // A brand upload carries the brand id in its photo data.
        assertEquals(brand, form.getPhotoData().getBrandID());
        PhotoBrand photo = api().GetPhotosBrands(token(), "" + brand, "false", "1", "20").execute().body().getResults().get(0);
        assertEquals(form.getPhotoID(), photo.getId_photo());
        assertEquals(List.of("atardecer", "mar", "sol"), tags(photo.getTags()));
        assertEquals(-99.1412, photo.getAddress().getFlt_longitude(), 0.001);
        // The share dialog is shown after a brand upload as well.
        assertNotNull(form.getSupportFragmentManager().findFragmentByTag("FullScreenDialog"));
    }
}
