/*
 * Reports a photo through the detail screen's menu: the item opens a DialogFragment tagged
 * DIALOG_REPORT whose reason radio buttons are filled from the server, one is chosen and sent, and
 * a dialog tagged DIALOG confirms the report. The helpers run in that order: reasons opens the
 * dialog and waits, send picks and submits, reported accepts the confirmation, while error reads
 * the alert shown when the server refuses. The reasons offered depend on the kind of photo the
 * detail was opened for. The standalone PhotoReportActivity is covered by the last test.
 */
package com.dordevik.dordevik.photo;

import static com.dordevik.dordevik.photo.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 29: reporting a photo from its detail, with the default, mission and brand reasons. */
@RunWith(RobolectricTestRunner.class)
public class PhotoReportTest {

    /** Opens the report dialog and waits for its reasons; returns them joined with "|". */
    private static RadioGroup reasons(PhotoDetailActivity d, int count) {
        // The reasons come later than the dialog, so the child count is polled instead of read at
        // once; the group is returned for picking a reason.
        shadowOf(d).clickMenuItem(R.id.br_Report);
        RadioGroup group = Fixtures.dialog(d, "DIALOG_REPORT").findViewById(R.id.ph_reportPhoto_radioGroup);
        // count is the number of reasons expected: 3 for user and brand photos here, 2 for a
        // mission photo.
        TestSupport.waitFor("reasons", () -> group.getChildCount() == count);
        return group;
    }

    private static void send(PhotoDetailActivity d, RadioGroup group, int reason) {
        ((RadioButton) group.getChildAt(reason)).performClick();
        // reason is a child index in the group; the dialog is looked up again by tag to reach its
        // send button.
        Fixtures.dialog(d, "DIALOG_REPORT").findViewById(R.id.ph_reportPhoto_send_button).performClick();
    }

    /** Waits for the "reported" confirmation and accepts it. */
    private static void reported(PhotoDetailActivity d) {
        // The confirmation is its own dialog, found by its tag once the report has been accepted.
        View done = Fixtures.dialog(d, "DIALOG");
        assertEquals("Imagen reportada", text(done, R.id.dialog_title_textView));
        done.findViewById(R.id.dialog_success_send_button).performClick();
        TestSupport.waitFor("idle", () -> true);
    }

    private static String error() {
        // Server refusals reach the user as the message of the latest alert.
        return ((android.widget.TextView) Fixtures.alert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void reportMissionPhotoFromAListWithDefaultReasonsOnlyOnce() {
        String[] owner = Fixtures.user("reportada");
        int mission = TestSupport.backend().addMission("Misión con reportes", 1, 3600, "");
        // The photo is tied to a mission through the extra parameter, yet opened as a user photo,
        // so the default reasons show.
        int photo = Fixtures.photo(owner[1], 0, "Para reportar", "&mission=" + mission);
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("denuncia")[0], "clave12345");
        PhotoDetailActivity d = Fixtures.open(explorer, false, "PHOTOS_USER", false, photo);
        RadioGroup group = reasons(d, 3);
        assertEquals("Contenido inapropiado", ((RadioButton) group.getChildAt(0)).getText().toString());
        send(d, group, 2);
        reported(d);
        // After reporting from a list the detail stays open, unlike the brand case below.
        assertFalse(d.isFinishing());

        // A second report of the same photo by the same user is refused with this message.
        send(d, reasons(d, 3), 0);
        assertEquals("Ya esta reportada esta foto", error());
    }

    @Test
    public void missionAndBrandReasonsAndOwnPhotoRefused() {
        String[] owner = Fixtures.user("marca");
        int photo = Fixtures.photo(owner[1], 0, "Foto de misión"), brandPhoto = Fixtures.photo(owner[1], 1, "Foto de marca");
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("jurado")[0], "clave12345");
        PhotoDetailActivity mission = Fixtures.open(explorer, false, "PHOTOS_MISSION", false, photo);
        // Opened as a mission photo, only two reasons show, the mission one first.
        assertEquals("No cumple las bases de la misión", ((RadioButton) reasons(mission, 2).getChildAt(0)).getText().toString());

        PhotoDetailActivity brand = Fixtures.loaded(Fixtures.openBrand(explorer, false, brandPhoto, 1));
        RadioGroup group = reasons(brand, 3);
        assertEquals("No corresponde a la marca", ((RadioButton) group.getChildAt(0)).getText().toString());
        send(brand, group, 0);
        reported(brand);
        // A reported brand photo closes its detail and hands RESULT_OK back to the screen that
        // opened it.
        assertTrue(brand.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(brand).getResultCode());

        // A list that does not know the photo is the user's own offers the report: the server refuses it.
        PhotoDetailActivity own = Fixtures.open(TestSupport.signIn(owner[0], "clave12345"), false, "PHOTOS_USER", false, photo);
        send(own, reasons(own, 3), 0);
        // The text is compared exactly, double space included.
        assertEquals("No puedes reportar tu propia  foto", error());
    }

    @Test
    public void reportDialogClosedEarlyRecreatedAndBeforeThePhotoLoads() {
        String[] owner = Fixtures.user("girada");
        int photo = Fixtures.photo(owner[1], 0, "Para girar"), gone = Fixtures.photo(owner[1], 0, "Borrada");
        // The second photo is deleted before it is opened, so its details never arrive.
        Fixtures.call("DELETE", "photos/" + gone, owner[1], null);
        ExplorerActivity explorer = TestSupport.signIn(Fixtures.user("vigia")[0], "clave12345");
        ActivityController<PhotoDetailActivity> c = Fixtures.controller(explorer, "PHOTOS_USER", photo);
        PhotoDetailActivity d = Fixtures.loaded(c.get());

        // Closed before its reasons arrive, the dialog is left alone by their answer.
        shadowOf(d).clickMenuItem(R.id.br_Report);
        // Pending transactions are run so the dialog can be found by tag before it is dismissed,
        // and again so the dismissal is done before the answer arrives.
        d.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("DIALOG_REPORT")).dismiss();
        d.getSupportFragmentManager().executePendingTransactions();
        // The reasons answer is released only after the dismissal; the test fails if handling it
        // breaks on the closed dialog.
        Fixtures.answered();

        // Turned while the dialog is shown, the screen brings it back with its reasons and photo.
        reasons(d, 3);
        // recreate rebuilds the screen as on rotation, and the restored dialog must refill its
        // reasons on the new instance.
        PhotoDetailActivity again = c.recreate().get();
        RadioGroup group = Fixtures.dialog(again, "DIALOG_REPORT").findViewById(R.id.ph_reportPhoto_radioGroup);
        TestSupport.waitFor("reasons again", () -> group.getChildCount() == 3);
        send(again, group, 0);
        reported(again);

        // A photo whose details never arrive (deleted meanwhile) offers no report and no info.
        PhotoDetailActivity missing = Fixtures.controller(explorer, "PHOTOS_USER", gone).get();
        // Not passed through Fixtures.loaded because its details never come; both menu clicks must
        // then open nothing.
        shadowOf(missing).clickMenuItem(R.id.br_Report);
        shadowOf(missing).clickMenuItem(R.id.br_MoreInfo);
        TestSupport.waitFor("idle", () -> true);
        assertNull(missing.getSupportFragmentManager().findFragmentByTag("DIALOG_REPORT"));
        assertNull(missing.getSupportFragmentManager().findFragmentByTag("DIALOG_INFO"));
    }

    @Test
    public void reportScreenAnsweredWhileInBackground() {
        String[] owner = Fixtures.user("fondo");
        int photo = Fixtures.photo(owner[1], 0, "Reportada en segundo plano");
        TestSupport.signIn(Fixtures.user("viajero")[0], "clave12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoReportActivity.class)
                .putExtra(PhotoReportActivity.TYPE_PHOTO, PhotoReportActivity.PHOTOS_USER).putExtra("idPhoto", photo);
        ActivityController<PhotoReportActivity> c = Robolectric.buildActivity(PhotoReportActivity.class, intent).setup();
        RadioGroup group = c.get().findViewById(R.id.ph_reportPhoto_radioGroup);
        TestSupport.waitFor("reasons", () -> group.getChildCount() == 3);
        ((RadioButton) group.getChildAt(0)).performClick();
        c.get().findViewById(R.id.ph_reportPhoto_send_button).performClick();
        // Pausing and stopping right after sending makes the success answer arrive while the
        // screen is stopped; a fragment must still end up in its content container.
        c.pause().stop();
        TestSupport.waitFor("reported", () -> c.get().getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
    }
}
