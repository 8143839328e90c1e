/*
 * Static helpers that the upload tests call in a fixed order. device() prepares the emulated
 * phone, and picture() writes an image into external cache. pick() answers the gallery chooser
 * with that image, confirm() walks from the confirm screen to the upload form, and fill()
 * completes the form. runServices() and waitUpload() then run the upload service that the app asks
 * to start. Screens are found by draining the application's queue of started-activity intents in
 * next(), so every intent skipped on the way is consumed and can't be found later.
 */
package com.dordevik.dordevik.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.operation.BackgroundUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** What the upload tests share: a device with storage, pictures, the pickers' answers and the upload service. */
final class UploadSteps {
    private UploadSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As on a phone: storage mounted, the picker's permissions granted (and FileProvider's roots those of this run). */
    static void device() throws ReflectiveOperationException {
        // Called for its side effect only; the servers object it returns is not used here.
        TestSupport.backend();
        // FileProvider keeps a static cache of path roots; clearing it makes the next lookup read
        // the roots of this run's application rather than ones cached by an earlier test in the
        // same process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With both permissions already granted, the app's permission checks pass without showing
        // a request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Writes a w x h picture (PNG when the name says so) to the stream. */
    static void draw(OutputStream out, String name, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single solid colour gives an image of exactly the asked size.
        b.eraseColor(0xff3366aa);
        // Only a name ending in lowercase ".png" gives PNG; any other name, "X.PNG" included, is
        // written as JPEG at quality 90.
        b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so the caller must not write to it again.
        out.close();
    }

    /** A picture file in the phone's storage, as the gallery or another app hands it over. */
    static Uri picture(String name, int w, int h) throws IOException {
        // Needs device() to have run first, so external storage is reported mounted; a file of the
        // same name is overwritten.
        File f = new File(app().getExternalCacheDir(), name);
        draw(new FileOutputStream(f), name, w, h);
        return Uri.fromFile(f);
    }

    /** Taps the screen's gallery button and answers the picker it opens with the picture. */
    static void pick(Activity screen, int button, Uri picture) {
        screen.findViewById(button).performClick();
        // If the click started nothing for result, asked is null and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
        // The result goes back to the same screen with the chooser intent as its request, so the
        // screen sees RESULT_OK with the picture as the data Uri.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Takes the started screens up to one of the type (intros and pickers pass by) and brings it up. */
    static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is fully up.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /**
     * Drains the started-activity queue until an intent's component class equals the type's full
     * name; intents without a component, or for other screens, are dropped on the way.
     */
    static Intent next(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the match out.
        Intent[] found = new Intent[1];
        TestSupport.waitFor("start of " + type.getSimpleName(), () -> {
            // One poll empties the queue, so a later poll only sees intents started after it.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Accepts the picture on the confirm screen and opens the upload form; the photo is queued and its files start going up. */
    static UploadPhotoViewActivity confirm() {
        // The confirm screen must already be in the queue, so pick() comes first; its OK tap must
        // start the upload form that the next open() waits for.
        open(ConfirmPhotoActivity.class).findViewById(R.id.ph_comfirm_ok_button).performClick();
        return open(UploadPhotoViewActivity.class);
    }

    /** A new member (fresh data on the shared stand-in), signed in; returns the explorer. */
    static ExplorerActivity member(String mail) {
        TestSupport.backend().addUser(mail, "subida123");
        // The password must match the one passed to addUser above.
        return TestSupport.signIn(mail, "subida123");
    }

    static String unique(String name) {
        // Suffix is the nanosecond clock modulo one million, for example 1234567890123 gives "name
        // 890123"; it has one to six digits.
        return name + " " + System.nanoTime() % 1000000;
    }

    /** Taps the row showing the text (or the view with that id in it), a second after any earlier tap. */
    static void tapRow(RecyclerView list, String text, int viewId) {
        // Waits for at least one row, so an empty list fails inside waitFor rather than at the
        // final AssertionError.
        TestSupport.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            // Rows off screen have no view holder; scrolling first gets the row bound before it is
            // looked up.
            list.scrollToPosition(at);
            TestSupport.waitFor("row " + at, () -> list.findViewHolderForAdapterPosition(at) != null);
            View row = list.findViewHolderForAdapterPosition(at).itemView;
            // Matches a substring in any TextView in the row, so a row containing the text inside
            // longer text also counts.
            if (shows(row, text)) {
                // Advancing the main looper's clock by one second runs any tasks due in that
                // second before the tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                (viewId == 0 ? row : row.findViewById(viewId)).performClick();
                return;
            }
        }
        // Reached only after every row of the adapter has been checked.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first search: the view itself, then each child in order.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Runs the upload service for each start the app asks for, as Android would. */
    static void runServices() {
        // Drains all started services; starts meant for other services are discarded.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (BackgroundUploadService.class.getName().equals(i.getComponent().getClassName())) {
                // Each start builds a new instance and runs onCreate, then onStartCommand with
                // flags 0 and start id 1; the instance is not destroyed here.
                Robolectric.buildService(BackgroundUploadService.class, i).create().startCommand(0, 1);
            }
        }
    }

    static void waitUpload(String what, BooleanSupplier done) {
        TestSupport.waitFor(what, () -> {
            // Running pending starts before every check also carries out starts that are queued
            // while waiting.
            runServices();
            return done.getAsBoolean();
        });
    }

    /** Fills the form: title, three tags (one closed by a typed space), category 3 and a place found through Places. */
    static void fill(UploadPhotoViewActivity form, String title) {
        ((EditText) form.findViewById(R.id.ph_upload_photo_title_editText)).setText(title);
        // The tags title is tapped before the tag field and add button are used.
        form.findViewById(R.id.ph_upload_photo_tags_title_textView).performClick();
        EditText tag = form.findViewById(R.id.ph_upload_photo_add_tags_editText);
        // Two tags are committed with the add button, one written with a leading hash and one
        // without.
        for (String t : new String[] {"#atardecer", "mar"}) {
            tag.setText(t);
            form.findViewById(R.id.ph_upload_photo_add_tags_button).performClick();
        }
        // The third tag gets a trailing space and no button tap, the path where typing a space
        // closes a tag.
        tag.setText("sol ");
        form.findViewById(R.id.ph_upload_photo_select_category_textView).performClick();
        form.findViewById(R.id.ph_upload_photo_cat_03).performClick();
        EditText place = form.findViewById(R.id.ph_upload_photo_place_editText);
        place.setText("Bellas Artes");
        // The search action runs the place lookup whose results fill the list that tapRow waits
        // on.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView places = form.findViewById(R.id.ph_upload_list_places_recyclerView);
        tapRow(places, "Palacio de Bellas Artes", 0);
        // The place counts as chosen only once the form's photoData holds a longitude other than
        // 0.
        TestSupport.waitFor("place details", () -> form.photoData.getLongitude() != 0);
    }
}
