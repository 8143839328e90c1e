/*
 * Checks the queue of photos waiting for upload and the retry after a failed API step. The first
 * test writes a PhotoToUploadData through DordevikDBHandler, updates it and reads it back by id
 * and by user. The second drives a brand upload from the album to the form while the backend's
 * brand status is 1, waits for the error alert and notification, then sets status 2 and accepts
 * the alert to retry. The backend state must change before the alert is accepted, since accepting
 * it starts the retry.
 */
package com.dordevik.dordevik.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity;
import com.dordevik.dordevik.models.BrandsResponse;
import com.dordevik.dordevik.operation.DordevikDBHandler;
import com.dordevik.stubs.StubServers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The queue record the service reads, and a failed API step reported and retried. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFailureTest {

    @Test
    public void queuedRowKeepsTheFormsData() {
        DordevikDBHandler queue = new DordevikDBHandler(UploadSteps.app());
        PhotoToUploadData photo = new PhotoToUploadData();
        photo.setPath("/fotos/cola.jpg");
        // addPhoto returns the new row id, and getRecordID must find the same row from the object
        // alone.
        long id = queue.addPhoto(photo);
        assertEquals(id, queue.getRecordID(photo));
        photo.setTags(List.of("playa azul", "sol", "mar"));
        photo.setClassification("3");
        photo.setLicense("2");
        photo.setLongitude(-99.1412);
        photo.setBrandID(4);
        photo.setUserID(8);
        photo.setEstado("Jalisco");
        // The fields set after insertion must reach the stored row through updateRecord.
        queue.updateRecord(photo);
        PhotoToUploadData row = queue.getRecord(id);
        assertEquals(List.of("playa azul", "sol", "mar"), row.getTags());
        assertEquals("2", row.getLicense());
        // A delta of 0 demands the longitude come back exactly as written.
        assertEquals(-99.1412, row.getLongitude(), 0);
        assertEquals(4, row.getBrandID());

        // getAllPhotos filters by the user id as a String, "8" matching setUserID(8), and this row
        // is expected first.
        PhotoToUploadData listed = queue.getAllPhotos("8").get(0);
        assertEquals(8, listed.getUserID());
        assertEquals("Jalisco", listed.getEstado());
        assertEquals("2", listed.getLicense());
        assertEquals(4, listed.getBrandID());
    }

    @Test
    public void brandNotYetApprovedFailsAndRetrySendsThePhoto() throws Exception {
        UploadSteps.device();
        StubServers servers = TestSupport.backend();
        // Spaces from the unique name are replaced so it can form an address.
        String mail = UploadSteps.unique("marca").replace(' ', '_') + "@example.com";
        UploadSteps.member(mail);
        int brand = servers.addBrand(UploadSteps.unique("Tacos"), 7, mail, 0);
        // With the brand at status 1 the upload is expected to fail at the API step.
        servers.setBrandStatus(brand, 1);
        Intent album = new Intent(UploadSteps.app(), BrandDetailScrollingPhotosActivity.class).putExtra("brand", new BrandsResponse(brand, "Tacos", false));
        Robolectric.buildActivity(BrandDetailScrollingPhotosActivity.class, album).setup().get().findViewById(R.id.br_detail_upload_button).performClick();
        UploadSteps.pick(UploadSteps.open(NewCameraPickerActivity.class), R.id.p_picker_button_gallery, UploadSteps.picture("tacos.jpg", 2000, 1200));
        UploadPhotoViewActivity form = UploadSteps.confirm();
        UploadSteps.fill(form, "Tacos al pastor");
        form.findViewById(R.id.ph_upload_photo_upload_button).performClick();

        String failed = form.getString(R.string.ph_upload_photo_no_conexion);
        // Polls until the latest alert carries the no-connection text, the message this failure
        // shows.
        UploadSteps.waitUpload("failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        NotificationManager notifications = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 carries the upload state, here the error text.
        assertEquals(form.getString(R.string.p_uploadnotification_uploading_error),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        // Status 2 is set before the alert's positive button, which starts the retry.
        servers.setBrandStatus(brand, 2);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UploadSteps.waitUpload("upload", form::getFinishUploadPhotoComplete);
        // The newest photo on page 1 of the brand album, 20 per page, must be the one the retry
        // sent.
        assertEquals(form.getPhotoID(), UploadPhotoTest.api().GetPhotosBrands(UploadPhotoTest.token(), "" + brand, "false", "1", "20")
                .execute().body().getResults().get(0).getId_photo());
    }
}
