/*
 * Test helpers for the photo tests. They create accounts and photos by calling the API directly
 * over HttpURLConnection, open PhotoDetailActivity through the same PhotoUserUtilities calls the
 * app's lists use, and wait for asynchronous screen state with TestSupport.waitFor. call() is the
 * only path to the API; user() and photo() build on it and on TestSupport.backend(). The waiting
 * helpers return a screen, dialog or view only once it is loaded or shown.
 */
package com.dordevik.dordevik.photo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.models.PhotoBrand;
import com.dordevik.dordevik.models.PhotoUser;
import com.dordevik.dordevik.operation.PhotoUserUtilities;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Retrofit;

/** Fresh accounts and photos on the stand-in API, and the photo detail opened as the app's lists open it. */
public final class Fixtures {
    /**
     * A counter for the whole JVM; joined with nanoTime modulo a million, it keeps mail addresses
     * distinct within a run and across runs, e.g. the first user("edita") becomes "edita1t" plus
     * up to six digits at example.com.
     */
    private static int n;

    private Fixtures() {
    }

    /** A new account: {mail, token, id}. Its password is clave12345. */
    public static String[] user(String name) {
        String mail = name + (++n) + "t" + System.nanoTime() % 1000000 + "@example.com";
        TestSupport.backend().addUser(mail, "clave12345");
        // Logging in with the new credentials gives the token and id that the returned array
        // carries.
        JsonObject login = call("POST", "login", null, "email=" + mail + "&password=clave12345");
        return new String[]{mail, login.get("token").getAsString(), login.get("id").getAsString()};
    }

    /** A published photo of the token's owner at Calle 5, Puebla, category Viajes, tags uno, dos, tres (brand 0: a user photo). */
    public static int photo(String token, int brand, String title) {
        return photo(token, brand, title, "");
    }

    /** The same with more fields for its first save, e.g. "&mission=7". */
    public static int photo(String token, int brand, String title, String form) {
        // Brand 0 posts to photos and any other brand to lobs/photos; the answer's "photo" field
        // is the new id used in the PUT path.
        int id = call("POST", brand == 0 ? "photos" : "lobs/photos", token, "brand=" + brand).get("photo").getAsInt();
        // The extra form is appended after the defaults, so a test's own tags or address fields
        // come after the default fields of the same name.
        call("PUT", (brand == 0 ? "photos/" : "lobs/photos/") + id, token, "title=" + enc(title) + "&category=Viajes&width=800&street=Calle+5"
                + "&height=600&city=Puebla&country=" + enc("México") + "&latitude=19.04&longitude=-98.2&logingitude=-98.2&tags=uno,dos,tres" + form);
        // Only user photos get status 100 set on the backend; brand photos keep the status they
        // were created with.
        if (brand == 0) TestSupport.backend().setPhotoStatus(id, 100);
        return id;
    }

    /** The API's JSON answer, or null for an error status. */
    public static JsonObject call(String method, String path, String token, String form) {
        try {
            // Every path gets a trailing slash, so callers pass paths like "photos/7" without one.
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend().getApiUrl() + path + "/").openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Token " + token);
            // A null form sends no body, while an empty string still sends the form content type
            // with an empty body, as the logout call does.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Error statuses return null before the body is read, because
            // HttpURLConnection.getInputStream throws for status 400 and above.
            if (c.getResponseCode() >= 400) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            // The body must be a JSON object, otherwise getAsJsonObject throws.
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            // I/O failures become unchecked, so tests need not declare them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Form encoding in UTF-8, with spaces as plus signs: "100%,dos,tres" becomes
     * "100%25%2Cdos%2Ctres", so the percent sign and the commas survive as part of the value.
     */
    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the detail over user photos as a list does (goToDetailPhotoUserActivity); waits for the first one. */
    public static PhotoDetailActivity open(Activity from, boolean isMine, String type, boolean comments, int... ids) {
        ArrayList<PhotoUser> list = new ArrayList<>();
        for (int id : ids) list.add(new PhotoUser(id, ""));
        // Starts the detail from the given activity just as a list would, then takes the started
        // intent, builds the screen and waits for its first photo.
        PhotoUserUtilities.INSTANCE.goToDetailPhotoUserActivity(from, list, isMine, 0, 103, comments, null, type);
        return loaded(TestSupport.next(PhotoDetailActivity.class));
    }

    /** Opens the detail of one brand photo as the brand lists do. */
    public static PhotoDetailActivity openBrand(Activity from, boolean isMine, int id, int brand) {
        ArrayList<PhotoBrand> list = new ArrayList<>();
        list.add(new PhotoBrand(id, brand, ""));
        // Builds the screen straight from the intent without waiting, so callers wrap the result
        // in loaded().
        return Robolectric.buildActivity(PhotoDetailActivity.class,
                PhotoUserUtilities.INSTANCE.getIntentToDetailPhotoBrandActivity(from, list, isMine, 0, null)).setup().get();
    }

    /** The same, kept in its controller so that a test can stop, destroy or recreate the screen. */
    public static ActivityController<PhotoDetailActivity> controller(Activity from, String type, int... ids) {
        ArrayList<PhotoUser> list = new ArrayList<>();
        for (int id : ids) list.add(new PhotoUser(id, ""));
        PhotoUserUtilities.INSTANCE.goToDetailPhotoUserActivity(from, list, false, 0, 103, false, null, type);
        // Goes through the same start, but takes the intent with nextIntent and keeps the
        // ActivityController, so the screen can later be recreated.
        return Robolectric.buildActivity(PhotoDetailActivity.class, TestSupport.nextIntent(PhotoDetailActivity.class)).setup();
    }

    /** Waits until the app's API client has no call left and their answers have reached the screens. */
    public static void answered() {
        try {
            // The API service is a dynamic proxy; its handler's synthetic this$0 field, the
            // enclosing instance, is the Retrofit that made it, whose call factory is cast to
            // OkHttpClient to reach its Dispatcher.
            Object handler = Proxy.getInvocationHandler(HttpDordevikApiAdapter.INSTANCE.getApiService());
            Field retrofit = handler.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
            // runningCallsCount counts only calls being executed, not queued ones.
            TestSupport.waitFor("answers", () -> calls.runningCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PhotoDetailActivity loaded(PhotoDetailActivity d) {
        // A non-empty title is the sign that the photo's data has arrived and been bound.
        TestSupport.waitFor("photo detail", () -> text(d, R.id.ph_detail_title_photo_textView).length() > 0);
        return d;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The alert dialog that shows next (a question or a message); returns its message. */
    public static AlertDialog alert() {
        // Matches only an androidx AlertDialog that is showing; the last dialog of any other kind
        // keeps the wait going.
        TestSupport.waitFor("alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog fragment the detail shows under the tag, once its view is up. */
    public static View dialog(PhotoDetailActivity d, String tag) {
        // The one-slot array carries the fragment found inside the lambda out of it; the wait ends
        // only when the fragment is added and its view has been created.
        DialogFragment[] f = new DialogFragment[1];
        TestSupport.waitFor(tag, () -> (f[0] = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getView() != null);
        return f[0].getView();
    }
}
