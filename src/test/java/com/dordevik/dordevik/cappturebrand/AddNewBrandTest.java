/*
 * Robolectric tests of the screen for proposing a brand, run against the stub servers. They cover
 * a brand that is listed once approved, the messages for each server refusal and for an HTML
 * answer, and dialogs that must outlive backgrounding and recreation. Brands helpers open the
 * brand list, pick a country and read rows. The send helper taps send, returns the refusal
 * dialog's message, then dismisses it.
 */
package com.dordevik.dordevik.cappturebrand;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuviews.SortByPhotosMissionsAlertDialog;
import com.dordevik.dordevik.operation.DialogUtilities;
import com.dordevik.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNewBrandTest {

    /** Job 32: a brand sent from the list is listed once approved, with its creator only when the switch asks so. */
    @Test
    public void createdBrandListedOnceApproved() {
        StubServers servers = TestSupport.backend();
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("ana@example.com", "ana12345"), true);
        for (String name : new String[] {"Tienda Andina", "Tienda Incógnita"}) {
            list.findViewById(R.id.br_yourbrands_add_brand_button).performClick();
            AddNewBrandActivity add = TestSupport.next(AddNewBrandActivity.class);
            Spinner spinner = add.findViewById(R.id.br_newbrand_country_spinner);
            // Seven entries means the country catalog has loaded. The country must be chosen from
            // it before the form can be sent.
            TestSupport.waitFor("catalog", () -> spinner.getCount() == 7);
            spinner.setSelection(CapptureYourBrandActivity.Companion.getPositionItem(spinner, "Perú"));
            EditText country = add.findViewById(R.id.br_newbrand_countrytitle_textView);
            TestSupport.waitFor("Perú", () -> country.getText().toString().equals("Perú"));
            ((EditText) add.findViewById(R.id.br_newbrand_name_editText)).setText(name);
            ((EditText) add.findViewById(R.id.br_newbrand_website_editText)).setText("https://tienda.example");
            ((Switch) add.findViewById(R.id.br_newbrand_anonymous_switch)).setChecked(name.equals("Tienda Andina"));
            add.findViewById(R.id.br_newbrand_send_button).performClick();
            TestSupport.waitFor("success", () -> add.findViewById(R.id.dialog_success_send_button) != null);
            assertEquals("¡Marca enviada!", ((TextView) add.findViewById(R.id.dialog_title_textView)).getText().toString());
            add.findViewById(R.id.dialog_success_send_button).performClick();
            assertTrue(add.isFinishing());
            // Setting the stub's status to 2 is what lets the brand appear in the country list
            // checked below.
            servers.setBrandStatus(servers.brandId(name), 2);
        }
        Brands.country(list, "Perú");
        assertEquals("Álbum Tienda Andina", Brands.title(list, 0));
        assertEquals("Creado por @ana_foto", ((TextView) Brands.row(list, 0).findViewById(R.id.br_item_created_textView)).getText().toString());
        assertEquals("Álbum Tienda Incógnita", Brands.title(list, 1));
        assertEquals(View.INVISIBLE, Brands.row(list, 1).findViewById(R.id.br_item_created_textView).getVisibility());
    }

    /** Sending before the catalog arrives, each refusal type of the server and an HTML error page end in their message. */
    @Test
    public void refusalsShowTheirMessage() {
        StubServers servers = TestSupport.backend();
        // Another user's brand is set to status 4 on the stub. Proposing the same name in lower
        // case must still get the rejected message.
        servers.setBrandStatus(servers.addBrand("Marca Rechazada", 7, "carla@example.com", 0), 4);
        CapptureYourBrandActivity list = Brands.openList(TestSupport.signIn("beto@example.com", "beto12345"), true);
        list.findViewById(R.id.br_yourbrands_add_brand_button).performClick();
        // Only create() runs, so the catalog request has not been made and the spinner is empty.
        // Sending then must report empty fields.
        ActivityController<AddNewBrandActivity> c =
                Robolectric.buildActivity(AddNewBrandActivity.class, TestSupport.nextIntent(AddNewBrandActivity.class)).create();
        AddNewBrandActivity add = c.get();
        Spinner spinner = add.findViewById(R.id.br_newbrand_country_spinner);
        assertEquals(0, spinner.getCount());
        ((EditText) add.findViewById(R.id.br_newbrand_name_editText)).setText("Antes del catálogo");
        assertEquals("Hay campos vacíos.", send(add));
        // Finishing the lifecycle starts the catalog load.
        c.start().resume().visible();
        TestSupport.waitFor("catalog", () -> spinner.getCount() == 7);
        spinner.setSelection(CapptureYourBrandActivity.Companion.getPositionItem(spinner, "México"));
        EditText country = add.findViewById(R.id.br_newbrand_countrytitle_textView);
        TestSupport.waitFor("México", () -> country.getText().toString().equals("México"));
        // Each name already exists on the stub in the state its expected message names.
        String[][] cases = {
            {"Café Aurora", "Esta marca ya existe y fue aprobada."},
            {"Tacos El Güero", "Esta marca ya existe y está en revisión."},
            {"marca rechazada", "Esta marca ya fue propuesta y rechazada."}};
        for (String[] x : cases) {
            ((EditText) add.findViewById(R.id.br_newbrand_name_editText)).setText(x[0]);
            assertEquals(x[0], x[1], send(add));
        }
        ((EditText) add.findViewById(R.id.br_newbrand_name_editText)).setText("Marca sin página");
        // The API base is pointed at the web server, whose answer is an HTML page instead of JSON.
        // The screen must show the generic error toast and stay open.
        Brands.withApiAt(servers.getWebUrl(), () -> {
            add.findViewById(R.id.br_newbrand_send_button).performClick();
            TestSupport.waitFor("error message", () -> add.getString(R.string.endpoints_error_0).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(add.isFinishing());
    }

    /** A brand sent just before the screen goes to the background gets its success dialog; a rotation keeps it, and the message and sort dialogs too. */
    @Test
    public void successWhileAwayKeptOnRotation() {
        TestSupport.signIn("beto@example.com", "beto12345");
        ActivityController<AddNewBrandActivity> c = Robolectric.buildActivity(AddNewBrandActivity.class).setup();
        Spinner spinner = c.get().findViewById(R.id.br_newbrand_country_spinner);
        TestSupport.waitFor("catalog", () -> spinner.getCount() == 7);
        ((EditText) c.get().findViewById(R.id.br_newbrand_name_editText)).setText("Tienda Nocturna " + System.nanoTime());
        // Pausing and stopping right after send means the success answer arrives while the screen
        // is in the background.
        c.get().findViewById(R.id.br_newbrand_send_button).performClick();
        c.pause().stop();
        TestSupport.waitFor("success", () -> c.get().findViewById(R.id.dialog_success_send_button) != null);
        // The success dialog must survive recreation with its title intact.
        c.recreate();
        assertEquals("¡Marca enviada!", ((TextView) c.get().findViewById(R.id.dialog_title_textView)).getText().toString());
        c.restart().resume();
        new DialogUtilities(c.get().getSupportFragmentManager()).createDialogMessage("Aviso", "Tu marca está en revisión.", v -> { });
        c.recreate();
        // The message dialog is found by its tag after recreation, showing it was restored rather
        // than shown again.
        DialogFragment message = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("DIALOG_MESSAGE");
        assertEquals("Aviso", ((TextView) message.requireView().findViewById(R.id.message_title_textView)).getText().toString());
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SortByPhotosMissionsAlertDialog(
                SortByPhotosMissionsAlertDialog.LIKES, null, null, null, null)).addToBackStack(SortByPhotosMissionsAlertDialog.nameDialog).commit();
        c.recreate();
        TextView likes = c.get().findViewById(R.id.dialog_sort_missions_likes_textView);
        // After recreation the likes option is drawn in the highlight colour, so the sort the
        // dialog was built with was kept.
        assertEquals(c.get().getColor(R.color.orangeDordevik), likes.getCurrentTextColor());
    }

    private static String send(AddNewBrandActivity add) {
        add.findViewById(R.id.br_newbrand_send_button).performClick();
        // One-element array so the waiting lambda can store the dialog it found.
        Dialog[] shown = new Dialog[1];
        TestSupport.waitFor("refusal", () -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && shown[0].isShowing());
        AlertDialog dialog = (AlertDialog) shown[0];
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a refusal the anonymous switch must be enabled again, so the form can be edited
        // and sent once more.
        assertTrue(add.findViewById(R.id.br_newbrand_anonymous_switch).isEnabled());
        return message;
    }
}
