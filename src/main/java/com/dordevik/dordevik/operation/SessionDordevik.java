/*
 * Keeps the logged-in user's session in static fields that mirror the private SharedPreferences
 * file "MyPref". getSession creates the single instance on first use and reloads every field from
 * that file on each call, so a value changed only through a setter is replaced by the stored one
 * at the next getSession. setSession copies a LoginUserDataResponse into the fields and writes
 * them out, the update and reset methods write single keys, and closeSession clears the fields and
 * writes cleared values back. Because the fields are static, every caller shares one copy
 * whichever instance it holds.
 */
package com.dordevik.dordevik.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dordevik.dordevik.models.LoginUserDataResponse;

public class SessionDordevik {

    /**
     * Reassigned from the caller's Context at the start of every method that reads or writes, so
     * no method depends on an earlier call having set it.
     */
    private static SharedPreferences pref;
    /**
     * Created once by createSession; it carries no state of its own because every field below is
     * static.
     */
    private static SessionDordevik instance;

    private static String alias;
    private static String primerNom;
    private static String primerApellido;
    private static String segunApellido;
    private static String gender;
    private static String profileImage;
    private static String fbid;
    private static String token;
    private static String tokenFCMFirebase;
    private static int validated;
    private static int ident;
    private static int versionTerms;
    private static int isRateApp;

    private SessionDordevik() {
    }

    /**
     * synchronized so that two first calls cannot each create an instance; later calls only check
     * for null.
     */
    private synchronized static void createSession() {
        if (instance == null) {
            instance = new SessionDordevik();
        }
    }

    /**
     * Call order is fixed: the instance is created first, then all fields are reloaded from disk,
     * so the returned handle always reflects the stored values rather than unsaved setter changes.
     */
    public static SessionDordevik getSession(Context context) {
        createSession();
        updateSession(context);
        return instance;
    }

    /**
     * Reads each key with its own default: ident -1 and validated 1 when nothing was ever saved.
     * After closeSession has run, the next read returns ident 0 and validated 0, because those
     * keys were written rather than removed.
     */
    private static void updateSession(Context context) {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        alias = pref.getString("alias", null);
        ident = pref.getInt("ident", -1);
        primerNom = pref.getString("primerNom", null);
        primerApellido = pref.getString("primerApellido", null);
        segunApellido = pref.getString("segunApellido", null);
        gender = pref.getString("gender", null);
        fbid = pref.getString("fbid", null);
        validated = pref.getInt("validated", 1);
        profileImage = pref.getString("profileImage", null);
        versionTerms = pref.getInt("versionTerms", 0);
        token = pref.getString("token", null);
        tokenFCMFirebase = pref.getString("tokenFCMFirebase", null);
        isRateApp = pref.getInt("isRateApp", 0);
    }

    public String getTokenFCMFirebase() {
        return tokenFCMFirebase;
    }

    public void setTokenFCMFirebase(String tokenFCMFirebase) {
        SessionDordevik.tokenFCMFirebase = tokenFCMFirebase;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        SessionDordevik.token = token;
    }

    public static int getVersionTerms() {
        return versionTerms;
    }

    public static void setVersionTerms(int versionTerms) {
        SessionDordevik.versionTerms = versionTerms;
    }

    /**
     * Copies the login response into the fields, then writes them to "MyPref" and logs both the
     * fields and the values read back from the file.
     */
    public void setSession(LoginUserDataResponse loginUserDataResponse, Context context) {
        setAlias(loginUserDataResponse.getAlias());
        setIdent(loginUserDataResponse.getId());
        setPrimerNom(loginUserDataResponse.getFirst_name());
        setPrimerApellido(loginUserDataResponse.getLast_name());
        setGender(loginUserDataResponse.getGender());
        setToken(loginUserDataResponse.getToken());
        setValidated(loginUserDataResponse.is_valid());
        // The Facebook id from the response is taken only when an fbid is already cached, so a
        // session loaded with fbid null keeps null here.
        if (getFbid() != null)
            setFbid(loginUserDataResponse.getFacebook_id());

        setVersionTerms(loginUserDataResponse.getVersionTerms());
        setProfileImage(loginUserDataResponse.getProfile_photo());
        setIsRateApp(0);
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        Log.e("SESSION", "Alias: " + getAlias());
        Log.e("SESSION", "Ident: " + getIdent());
        Log.e("SESSION", "PrimerNomb: " + getPrimerNom());
        Log.e("SESSION", "PrimerApellido: " + getPrimerApellido());
        Log.e("SESSION", "SegundoApellido: " + getSegunApellido());
        Log.e("SESSION", "Gender: " + getGender());
        // Only whether a token exists is logged, not the token itself.
        Log.e("SESSION", "Token set: " + (getToken() != null));
        Log.e("SESSION", "VersionTerms:" +getVersionTerms());
        editor.putString("alias", getAlias());
        editor.putInt("ident", getIdent());
        editor.putString("primerNom", getPrimerNom());
        editor.putString("primerApellido", getPrimerApellido());
        // segunApellido is not taken from the response, so whatever value was loaded or set
        // earlier is written back unchanged.
        editor.putString("segunApellido", getSegunApellido());
        editor.putString("gender", getGender());
        editor.putString("token", getToken());
        // fbid is stored only when the cached value is non-null, while profileImage is written
        // whichever way this branch goes.
        if (getFbid() != null) {
            editor.putString("fbid", getFbid());
            editor.putString("profileImage", getProfileImage());
        }
        editor.putString("profileImage", getProfileImage());
        editor.putInt("validated", getValidated());
        // Writes the versionTerms value from the response directly rather than reading it back
        // from the field; both hold the same number after setVersionTerms above.
        editor.putInt("versionTerms", loginUserDataResponse.getVersionTerms());
        editor.putInt("isRateApp", getIsRateApp());
        // commit writes to disk before returning, so the session is persisted when setSession
        // ends.
        editor.commit();

        Log.e("SESSION", "Alias2: " + pref.getString("alias", null));
        Log.e("SESSION", "Ident2: " + pref.getInt("ident", -1));
        Log.e("SESSION", "PrimerNomb2: " + pref.getString("primerNom", null));
        Log.e("SESSION", "PrimerApellido2: " + pref.getString("primerApellido", null));
        Log.e("SESSION", "SegundoApellido2: " + pref.getString("segunApellido", null));
        Log.e("SESSION", "Gender2: " + pref.getString("gender", null));
        Log.e("SESSION", "Token2 set: " + (pref.getString("token", null) != null));
        Log.e("SESSION", "VersionTerms" + pref.getInt("versionTerms",0));
    }

    /**
     * Updates the cached FCM token and queues the write with apply, which returns before the disk
     * write finishes.
     */
    public void setSessionTokenFCMFirebase(String tokenFCMFirebase, Context context) {
        setTokenFCMFirebase(tokenFCMFirebase);
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("tokenFCMFirebase", getTokenFCMFirebase());
        editor.apply();
    }

    /**
     * Only the stored preference changes; the cached profileImage field keeps its old value until
     * the next getSession reloads it.
     */
    public void updateProfileImage(String profileImage, Context context) {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("profileImage", profileImage);
        editor.apply();
    }

    /**
     * As with updateProfileImage, the isRateApp field is not touched; the new value reaches memory
     * only through a later getSession.
     */
    public void updateIsRateApp(int isRateApp, Context context) {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("isRateApp", isRateApp);
        editor.apply();
    }

    /**
     * Sets the field and commits the single "validated" key synchronously.
     */
    public void resetValidated(Context context, int validated) {

        setValidated(validated);

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("validated", getValidated());
        editor.commit();
    }

    /**
     * Same pattern as resetValidated, for the "versionTerms" key.
     */
    public void updateTerms(Context context, int versionTerms) {
        setVersionTerms(versionTerms);

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("versionTerms", getVersionTerms());
        editor.commit();
    }

    /**
     * Clears every field to null or 0 and writes those values back, so a later getSession loads a
     * logged-out session.
     */
    public void closeSession(Context context) {

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        setAlias(null);
        setIdent(0);
        setPrimerNom(null);
        setPrimerApellido(null);
        setSegunApellido(null);
        setGender(null);
        setFbid(null);
        setValidated(0);
        setProfileImage(null);
        setToken(null);
        setVersionTerms(0);
        setTokenFCMFirebase(null);
        setIsRateApp(0);

        Log.e("SESSION", "Alias: " + getAlias());
        Log.e("SESSION", "Ident: " + getIdent());
        Log.e("SESSION", "PrimerNomb: " + getPrimerNom());
        Log.e("SESSION", "PrimerApellido: " + getPrimerApellido());
        Log.e("SESSION", "SegundoApellido: " + getSegunApellido());
        Log.e("SESSION", "Gender: " + getGender());

        // Writing null for a String key with SharedPreferences.Editor removes that key, so later
        // reads of alias, names, gender and token fall back to their null defaults.
        editor.putString("alias", getAlias());
        editor.putInt("ident", getIdent());
        editor.putString("primerNom", getPrimerNom());
        editor.putString("primerApellido", getPrimerApellido());
        editor.putString("segunApellido", getSegunApellido());
        editor.putString("gender", getGender());
        editor.putInt("versionTerms", getVersionTerms());
        editor.putString("token", getToken());
        editor.putInt("validated", getValidated());

        // fbid and profileImage are written only when the file currently holds a value; writing
        // null then removes them.
        if (pref.getString("fbid", null) != null) {
            editor.putString("fbid", getFbid());
        }

        if (pref.getString("profileImage", null) != null) {
            editor.putString("profileImage", getProfileImage());
        }

        editor.putString("tokenFCMFirebase", getTokenFCMFirebase());
        // Written as the literal 0, which equals the value just set through setIsRateApp.
        editor.putInt("isRateApp", 0);

        editor.apply();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        SessionDordevik.alias = alias;
    }

    public int getIdent() {
        return ident;
    }

    public void setIdent(int ident) {
        SessionDordevik.ident = ident;
    }

    public String getPrimerNom() {
        return primerNom;
    }

    public void setPrimerNom(String primerNom) {
        SessionDordevik.primerNom = primerNom;
    }

    public String getPrimerApellido() {
        return primerApellido;
    }

    public void setPrimerApellido(String primerApellido) {
        SessionDordevik.primerApellido = primerApellido;
    }

    public String getSegunApellido() {
        return segunApellido;
    }

    public void setSegunApellido(String segunApellido) {
        SessionDordevik.segunApellido = segunApellido;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        SessionDordevik.gender = gender;
    }

    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        SessionDordevik.fbid = fbid;
    }

    /**
     * Static, like getVersionTerms, so callers can read it without an instance; all the other
     * accessors read the same shared static fields.
     */
    public static int getValidated() {
        return validated;
    }

    public static void setValidated(int validated) {
        SessionDordevik.validated = validated;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        SessionDordevik.profileImage = profileImage;
    }

    public int getIsRateApp() {
        return isRateApp;
    }

    /**
     * Changes only memory; updateIsRateApp is the method that writes this value to the file.
     */
    public void setIsRateApp(int isRateApp) {
        SessionDordevik.isRateApp = isRateApp;
    }
}
