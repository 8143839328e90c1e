/*
 * Robolectric tests that drive the photo picker and confirm screens through their real intents.
 * Each test first calls UploadSteps.device(), signs in a fresh member where the path needs one,
 * and then starts NewCameraPickerActivity with a share, a camera shot or a gallery pick. It
 * follows the started intents on to ConfirmPhotoActivity and UploadPhotoViewActivity. The
 * assertions read the PhotoToUploadData carried in the "photoData" extra: user id, brand, width
 * and path. Native graphics mode makes real JPEG and PNG pixels get encoded and decoded, so the
 * format and size checks act on actual files.
 */
package com.dordevik.dordevik.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordevik.dordevik.MainActivity;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.operation.SessionDordevik;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The picker's checks: a session, JPEG only, at least 2 MP; a new pick on the confirm screen replaces the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPickerChecksTest {

    /**
     * Looks the message up through the platform message view id, so it reads the text of whichever
     * dialog was shown last, including the androidx AlertDialog used for the format refusal below.
     */
    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sharedImageNeedsASessionAndGoesToConfirm() throws Exception {
        UploadSteps.device();
        // A 2000x1200 JPEG, 2.4 MP, is shared while no member is signed in, so the picker sends
        // the user to MainActivity instead of confirming.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, UploadSteps.picture("compartida.jpg", 2000, 1200));
        Robolectric.buildActivity(NewCameraPickerActivity.class, send).setup();
        UploadSteps.next(MainActivity.class);

        // Replacing spaces with underscores keeps the unique name usable as a mail address, so
        // each run signs in a fresh account.
        UploadSteps.member(UploadSteps.unique("comparte").replace(' ', '_') + "@example.com");
        Robolectric.buildActivity(NewCameraPickerActivity.class, send).setup();
        // The same share intent, now with a session, reaches the confirm screen: the user id comes
        // from the session's ident, brand 0 marks a user photo, and the width is the shared file's
        // 2000.
        PhotoToUploadData data = (PhotoToUploadData) UploadSteps.next(ConfirmPhotoActivity.class).getSerializableExtra("photoData");
        assertEquals(SessionDordevik.getSession(UploadSteps.app()).getIdent(), data.getUserID());
        assertEquals(0, data.getBrandID());
        assertEquals(2000, data.getWidth());

        // A share that names no stream leaves the picker open for the camera or the gallery.
        Intent empty = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        assertFalse(Robolectric.buildActivity(NewCameraPickerActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void cameraShotArrivesAfterThePickerIsRecreated() throws Exception {
        UploadSteps.device();
        UploadSteps.member(UploadSteps.unique("camara").replace(' ', '_') + "@example.com");
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the package manager resolve the
        // intent that the camera button starts.
        ActivityController<NewCameraPickerActivity> screen = Robolectric.buildActivity(NewCameraPickerActivity.class).setup();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.get().findViewById(R.id.p_picker_button_camera).performClick();
        // The captured request is kept, so its intent can later be answered on the recreated
        // activity.
        ShadowActivity.IntentForResult shot = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The picker has already created its target file in the external cache with a JPEG_
        // prefix, and the test writes a 1920x1080 image into each such file, playing the camera's
        // part.
        for (File f : screen.get().getExternalCacheDir().listFiles((d, n) -> n.startsWith("JPEG_"))) {
            UploadSteps.draw(new FileOutputStream(f), "shot.jpg", 1920, 1080);
        }
        // The camera app is in front while the picker is rebuilt (rotation, or its process reclaimed).
        screen.recreate();
        // The result reaches the new instance, and the width of 1920 on the confirm screen shows
        // that the target path outlived the recreation.
        shadowOf(screen.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        PhotoToUploadData data = (PhotoToUploadData) UploadSteps.next(ConfirmPhotoActivity.class).getSerializableExtra("photoData");
        assertEquals(1920, data.getWidth());
    }

    /** The gallery's photo, shown where the album directory cannot be made: every stream is closed and the upload gets the picker's path. */
    @Test
    public void confirmWithoutAlbumDirectory() throws Exception {
        UploadSteps.device();
        Uri file = UploadSteps.picture("galeria.jpg", 2000, 1200);
        byte[] jpeg = Files.readAllBytes(new File(file.getPath()).toPath());
        // A content URI whose supplier serves the same JPEG bytes; each open adds one to open[0]
        // and each close takes one away, so 0 after setup means every stream the confirm screen
        // opened was closed.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        int[] open = {0};
        shadowOf(UploadSteps.app().getContentResolver()).registerInputStreamSupplier(photo, () -> {
            open[0]++;
            return new ByteArrayInputStream(jpeg) {
                @Override
                public void close() {
                    open[0]--;
                }
            };
        });
        // A plain file is put where the external storage directory should be, so no directory can
        // be created under it.
        File blocked = new File(UploadSteps.app().getCacheDir(), "no_storage");
        blocked.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(blocked.toPath());
        PhotoToUploadData picked = new PhotoToUploadData();
        picked.setPath(file.getPath());
        ConfirmPhotoActivity confirm = Robolectric.buildActivity(ConfirmPhotoActivity.class,
                new Intent().putExtra("photoURI", photo).putExtra("photoData", picked)).setup().get();
        assertEquals(0, open[0]);

        // The path given to the confirm screen in "photoData" must reach the upload unchanged,
        // even though no album copy could be made.
        confirm.findViewById(R.id.ph_comfirm_ok_button).performClick();
        PhotoToUploadData data = (PhotoToUploadData) UploadSteps.next(UploadPhotoViewActivity.class).getSerializableExtra("photoData");
        assertEquals(file.getPath(), data.getPath());
    }

    @Test
    public void onlyJpegOfTwoMegapixelsPassesAndANewPickIsStored() throws Exception {
        UploadSteps.device();
        UploadSteps.member(UploadSteps.unique("elige").replace(' ', '_') + "@example.com");
        NewCameraPickerActivity picker = Robolectric.buildActivity(NewCameraPickerActivity.class).setup().get();
        // The PNG is 2000x1200, large enough, so only its format can be what gets it refused.
        UploadSteps.pick(picker, R.id.p_picker_button_gallery, UploadSteps.picture("logo.png", 2000, 1200));
        assertEquals(picker.getString(R.string.p_picker_camerapextension), alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the format alert closes the picker, and the test waits for that.
        TestSupport.waitFor("picker closed", picker::isFinishing);

        picker = Robolectric.buildActivity(NewCameraPickerActivity.class).setup().get();
        // 1600x1200 is 1.92 MP, below 2 MP, so the size alert appears, and its message starts with
        // the measured width.
        UploadSteps.pick(picker, R.id.p_picker_button_gallery, UploadSteps.picture("chica.jpg", 1600, 1200));
        android.app.AlertDialog small = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(small).getMessage().toString().startsWith("Tu foto mide 1600"));
        // Accepting the size alert reopens the chooser instead of finishing the picker.
        small.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained, so the chooser start that the click posted has run before
        // the next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult again = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, again.intent.getAction());
        assertFalse(picker.isFinishing());
        // 1920x1080 is about 2.07 MP, which passes, so the confirm screen opens.
        shadowOf(picker).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(UploadSteps.picture("grande.jpg", 1920, 1080)));

        ConfirmPhotoActivity confirm = UploadSteps.open(ConfirmPhotoActivity.class);
        Uri other = UploadSteps.picture("otra.jpg", 2400, 1000);
        // A new pick from the confirm screen's back text replaces the photo: 2400x1000 is 2.4 MP.
        UploadSteps.pick(confirm, R.id.ph_comfirm_back_textView, other);
        confirm.findViewById(R.id.ph_comfirm_ok_button).performClick();
        PhotoToUploadData data = (PhotoToUploadData) UploadSteps.next(UploadPhotoViewActivity.class).getSerializableExtra("photoData");
        assertEquals(2400, data.getWidth());
        // Decoding the stored file proves that the file itself is the new pick, not just the
        // recorded width.
        assertEquals(2400, BitmapFactory.decodeFile(data.getPath()).getWidth());
    }
}
