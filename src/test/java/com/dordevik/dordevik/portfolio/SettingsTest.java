/*
 * Robolectric tests of the edit-portfolio and configuration screens that open from the own
 * portfolio's options menu. Each runs against a member that TestSupport's backend creates for that
 * test alone. The helpers sign that member in, open a menu screen after draining earlier starts,
 * answer the image chooser with a picked file, and fetch URLs to check that they answer HTTP 200.
 * Each test fills a form, saves, waits for the confirmation dialog or toast, then reopens a screen
 * to read back what the server kept. The logout and delete tests start the Facebook SDK provider
 * beforehand.
 */
package com.dordevik.dordevik.portfolio;

import static com.dordevik.dordevik.portfolio.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import com.dordevik.dordevik.DordevikApplication;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.ResetAppStatics;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.login.LoginActivity;
import com.dordevik.dordevik.login.RecoverPasswordActivity;
import com.dordevik.dordevik.login.TermsCondsActivity;
import com.dordevik.dordevik.operation.Constants;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.facebook.internal.FacebookInitProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit portfolio and configuration, opened from the own portfolio's menu, for members made for each test. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static PortfolioActivity member(String name) {
        TestSupport.backend().addUser("portafolio." + name + "@example.com", name + "12345");
        return Screens.own(TestSupport.signIn("portafolio." + name + "@example.com", name + "12345"));
    }

    /** The Facebook SDK, which the manifest's FacebookInitProvider starts with the process on a device. */
    private static void facebookStarted() {
        // Robolectric creates the provider and runs its onCreate, the step that brings the SDK up.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /**
     * The drain makes TestSupport.next see only what the menu click starts; clickMenuItem sends
     * the item id through the activity's options-item handling.
     */
    private static <T extends Activity> T menu(PortfolioActivity p, int item, Class<T> screen) {
        Screens.drain();
        shadowOf(p).clickMenuItem(item);
        return TestSupport.next(screen);
    }

    private static int status(String url) throws Exception {
        // A real HTTP request from the test JVM; a URL that is not HTTP fails the cast, and an
        // unreachable host throws.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Taps the image, chooses the album and picks the file there. */
    private static void pick(EditPortfolioActivity edit, int image, File picked) {
        // The tap opens a dialog whose neutral button picks the album. receiveResult then hands
        // the intent that choice started back as RESULT_OK with the file's URI, and it reaches
        // onActivityResult under the request code that intent was started with.
        edit.findViewById(image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(edit).receiveResult(Screens.started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void editNamesBioAvatarAndCover() throws Exception {
        PortfolioActivity p = member("editar");
        EditPortfolioActivity edit = menu(p, R.id.po_menu_edit_portfolio, EditPortfolioActivity.class);
        // Opening the edit screen is expected to also start TipPhotoPortfolioActivity.
        TestSupport.nextIntent(TipPhotoPortfolioActivity.class);

        // Avatar and cover picked from the gallery, scaled and uploaded to S3, then recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 640 by 480 JPEG written with ImageIO; the same file is picked for both the avatar and
        // the cover.
        File picked = new File(edit.getCacheDir(), "elegida.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        pick(edit, R.id.po_editPortfolio_photo_user_imageView, picked);
        // String.valueOf turns an image that is still null into "null", so the check keeps failing
        // instead of throwing until the uploaded path holds /profile/; the cover waits the same
        // way for /cover/.
        TestSupport.waitFor("avatar", () -> String.valueOf(SessionDordevik.getSession(edit).getProfileImage()).contains("/profile/"));
        pick(edit, R.id.po_editPortfolio_black_imageView, picked);
        TestSupport.waitFor("cover", () -> String.valueOf(edit.user.getCover_photo()).contains("/cover/"));
        // Both stored URLs must be fetchable, which shows the files landed where the URLs point.
        assertEquals(200, status(edit.user.getCover_photo()));
        assertEquals(200, status(SessionDordevik.getSession(edit).getProfileImage()));

        EditText name = edit.findViewById(R.id.po_editPortfolio_name_editText);
        // A single space must count as blank; the message is asserted with no wait, so the check
        // has to run within the click itself.
        name.setText(" ");
        edit.findViewById(R.id.po_editPortfolio_save_button).performClick();
        assertEquals(edit.getString(R.string.l_firstime_nameerror), Screens.message());
        name.setText("Elena");
        ((EditText) edit.findViewById(R.id.po_editPortfolio_lastname_editText)).setText("Ríos");
        ((EditText) edit.findViewById(R.id.po_editPortfolio_biography_editText)).setText("Retratos en blanco y negro.");
        edit.findViewById(R.id.po_editPortfolio_save_button).performClick();
        // The save completes later, so the wait is for the success dialog; accepting it is
        // expected to start a fresh portfolio, which loaded then holds for.
        TestSupport.waitFor("saved", () -> edit.getString(R.string.po_edit_message_update_perfil).equals(Screens.message()));
        Screens.ok();
        PortfolioActivity again = Screens.loaded(TestSupport.next(PortfolioActivity.class));
        // The name view holds the first name alone: "Elena", not "Elena Ríos".
        assertEquals("Elena", text(again, R.id.po_portfolio_name_textView));
        assertEquals("Retratos en blanco y negro.", text(again, R.id.po_portfolio_description_textView));
    }

    @Test
    public void configurationSavesAndReadsBackGenderBirthdayAndMails() {
        PortfolioActivity p = member("ajustes");
        ConfigurationActivity c = menu(p, R.id.po_menu_configuration, ConfigurationActivity.class);
        assertEquals("01-01-1990", text(c, R.id.po_editPortfolio_bird_editText));
        ((EditText) c.findViewById(R.id.po_config_contactMail_editText)).setText("contacto@");
        // "contacto@" has no domain, so saving must refuse it at once with a message led by the
        // contact-mail label; startsWith allows more text after that label.
        c.findViewById(R.id.po_config_save_textView).performClick();
        assertTrue(Screens.message().startsWith(c.getString(R.string.po_config_contact_mail)));

        ((Spinner) c.findViewById(R.id.po_config_genere_spinner)).setSelection(1);
        ((Spinner) c.findViewById(R.id.po_config_notification_spinner)).setSelection(1);
        ((EditText) c.findViewById(R.id.po_config_contactMail_editText)).setText("contacto.ajustes@example.com");
        ((EditText) c.findViewById(R.id.po_config_paypalEmail_editText)).setText("pagos.ajustes@example.com");
        // Index 1 is Femenino for gender and Desactivadas for notifications; the wait makes sure
        // the mirrored text field shows the choice before saving.
        TestSupport.waitFor("spinners", () -> text(c, R.id.po_config_genere_editText).equals("Femenino"));
        c.findViewById(R.id.po_config_save_textView).performClick();
        TestSupport.waitFor("saved", () -> c.getString(R.string.po_config_message_save).equals(Screens.message()));
        Screens.ok();

        // Back on the portfolio, the configuration shows what the server kept.
        PortfolioActivity again = Screens.loaded(TestSupport.next(PortfolioActivity.class));
        ConfigurationActivity d = menu(again, R.id.po_menu_configuration, ConfigurationActivity.class);
        // The form fills after its data arrives, so an empty notification field means it has not
        // arrived yet.
        TestSupport.waitFor("spinners", () -> !text(d, R.id.po_config_notification_editText).isEmpty());
        assertEquals("Femenino", text(d, R.id.po_config_genere_editText));
        assertEquals("Desactivadas", text(d, R.id.po_config_notification_editText));
        assertEquals("01-01-1990", text(d, R.id.po_editPortfolio_bird_editText));
        assertEquals("contacto.ajustes@example.com", text(d, R.id.po_config_contactMail_editText));
        assertEquals("pagos.ajustes@example.com", text(d, R.id.po_config_paypalEmail_editText));
    }

    @Test
    public void themeKeptAfterRestart() throws Exception {
        ConfigurationActivity c = menu(member("tema"), R.id.po_menu_configuration, ConfigurationActivity.class);
        ((Spinner) c.findViewById(R.id.po_config_theme_mode_spinner)).setSelection(1);
        // Index 1 chose dark mode, which must reach both AppCompat's default night mode and the
        // type_theme_mode preference.
        TestSupport.waitFor("dark chosen", () -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                && c.getSharedPreferences("MyPreferences", 0).getInt("type_theme_mode", 0) == AppCompatDelegate.MODE_NIGHT_YES);
        try {
            // Resetting AppCompat to MODE_NIGHT_UNSPECIFIED drops the dark mode set above, so it
            // can come back only from initialize().
            ResetAppStatics.freshAppCompat(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            ((DordevikApplication) RuntimeEnvironment.getApplication()).initialize();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default night mode is static, so it is set back to follow the system even when
            // the test fails, and later tests in the same process are not left in dark mode.
            ResetAppStatics.freshAppCompat(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void configurationPagesPaymentInfoAndLogout() throws Exception {
        ConfigurationActivity c = menu(member("salir"), R.id.po_menu_configuration, ConfigurationActivity.class);
        // Each row pairs the view to tap with the string that holds the page's path under
        // BASE_URL_WEB.
        int[][] pages = {{R.id.po_config_faqs_textView, R.string.i_faq_url}, {R.id.po_config_licencias_textView, R.string.i_licenses_url},
                {R.id.po_config_privacy_textView, R.string.i_privacy_url}};
        for (int[] page : pages) {
            Screens.drain();
            c.findViewById(page[0]).performClick();
            TermsConditions t = TestSupport.next(TermsConditions.class);
            String url = Constants.INSTANCE.getBASE_URL_WEB() + c.getString(page[1]);
            // The web view must have been asked for exactly that URL, and the page itself must
            // answer 200.
            assertEquals(url, shadowOf((android.webkit.WebView) t.findViewById(R.id.po_terms_webView)).getLastLoadedUrl());
            assertEquals(200, status(url));
            assertFalse(text(t, R.id.po_terms_title_textView).isEmpty());
        }
        // These two checks only confirm that the intent was started; those screens are never
        // built.
        c.findViewById(R.id.po_config_termsConditions_textView).performClick();
        TestSupport.nextIntent(TermsCondsActivity.class);
        c.findViewById(R.id.po_config_changePass_textView).performClick();
        TestSupport.nextIntent(RecoverPasswordActivity.class);

        c.findViewById(R.id.po_config_infoPayed_imageView).performClick();
        PaymentInfoActivity pay = TestSupport.next(PaymentInfoActivity.class);
        ((EditText) pay.findViewById(R.id.po_payment_paypal_editText)).setText("pagos.salir@example.com");
        pay.findViewById(R.id.po_payment_save_button).performClick();
        // This save reports with a toast, not a dialog, using the configuration screen's saved
        // message.
        TestSupport.waitFor("paypal saved", () -> c.getString(R.string.po_config_message_save).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen, built with no intent, must load the saved mail back from the server.
        PaymentInfoActivity again = Robolectric.buildActivity(PaymentInfoActivity.class).setup().get();
        TestSupport.waitFor("paypal shown", () -> text(again, R.id.po_payment_paypal_editText).equals("pagos.salir@example.com"));

        facebookStarted();
        c.findViewById(R.id.po_config_logout_textView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = TestSupport.nextIntent(LoginActivity.class);
        // The mask keeps only the two flags, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(login.getBooleanExtra(ConfigurationActivity.IS_FROM_DELETE_ACCOUNT, true));
        assertNull(SessionDordevik.getSession(c).getToken());
        // The logout confirmation must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAccountSignsOutAndSaysSo() {
        ConfigurationActivity c = menu(member("borrar"), R.id.po_menu_configuration, ConfigurationActivity.class);
        facebookStarted();
        c.findViewById(R.id.po_config_delete_account_textView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = TestSupport.nextIntent(LoginActivity.class);
        // With a default of false, this passes only if the extra is present and true.
        assertTrue(login.getBooleanExtra(ConfigurationActivity.IS_FROM_DELETE_ACCOUNT, false));
        // Built from that intent, the login screen must show the deleted-account message as soon
        // as setup returns, with no wait.
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(hub.getString(R.string.l_login_account_deleted), Screens.message());
    }
}
