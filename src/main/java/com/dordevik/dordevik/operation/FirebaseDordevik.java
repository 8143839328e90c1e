/*
 * Sends app usage analytics to Firebase Analytics through one static facade. Every public method
 * first makes sure a shared FirebaseAnalytics instance exists, then does one of three things: sets
 * the current screen name, logs a named event with a Bundle of parameters, or sets a user
 * property. Screen, event, parameter and property names are all fixed string constants, so callers
 * pass only the values. Numeric user properties such as age, followers, sold photos and total
 * photos are turned into coarse range labels before they are stored. The shared instance is
 * created lazily from the first Context that reaches any method.
 */
package com.dordevik.dordevik.operation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * All members are static, so the class is used without an instance and every caller shares the
 * same cached analytics object.
 */
public class FirebaseDordevik {

    /**
     * Filled on first use by IsExitsFirebaseAnalytics and never reset; every logging, screen and
     * property method reads it only after that check has run.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Screen names, passed as the second argument of setCurrentScreen by the ScreenName methods
     * below; each value is the label that appears in the analytics screen reports.
     */
    public static final String SCREEN_TUTORIAL = "Tutorial";
    public static final String SCREEN_LOGIN_REGISTER_FB = "Login/Register_Facebook";
    public static final String SCREEN_LOGIN_MAIL = "Login_Mail";
    public static final String SCREEN_REGISTER_MAIL = "Register_Mail";
    public static final String SCREEN_USER_DATA = "User_Data";
    public static final String SCREEN_EXPLORER = "Explorer";
    public static final String SCREEN_SEARCH = "SEARCH";
    public static final String SCREEN_BEST_SELLING = "Best_Selling";
    public static final String SCREEN_RECENTS = "Recents";
    public static final String SCREEN_POPULAR = "Popular";
    public static final String SCREEN_RECOMMENDED = "Recommended";
    public static final String SCREEN_NEWS = "News";
    public static final String SCREEN_CAMERA_PICKER = "Camera_Picker";
    public static final String SCREEN_CHECK_PHOTO = "Check_Photo";
    public static final String SCREEN_PREPARE_PHOTO = "Prepare_Photo";
    public static final String SCREEN_PHOTO_SEARCH = "Photo_Search";
    public static final String SCREEN_USER_SEARCH = "User_Search";
    public static final String SCREEN_USER_PROFILE = "User_Profile";
    public static final String SCREEN_INFO = "Info";
    public static final String SCREEN_NOTIFICATIONS = "Notifications";
    public static final String SCREEN_PHOTO_DETAIL = "Photo_Detail";
    public static final String SCREEN_COMMENTS = "Comments";
    public static final String SCREEN_MISSIONS = "Missions";
    public static final String SCREEN_MISSION_VIDEO_GIF = "Mission_Video/Gif";
    public static final String SCREEN_ACTIVE_MISSION_DESCRIPTION = "Active_Mission_Description";
    public static final String SCREEN_COMPLETED_MISSION_DESCRIPTION = "Completed Mission Description";
    public static final String SCREEN_JOIN_MISSION = "Join_Mission";
    public static final String SCREEN_COMPLETED_MISSION_WINNERS = "Completed_Mission_Winners";
    public static final String SCREEN_COMPLETED_MISSION_DELIBERATING = "Completed_Mission_Deliberating";
    public static final String SCREEN_COMPLETED_MISSION_DETEIL = "Completed_Mission_Detail";
    public static final String SCREEN_PARTICIPANT_PHOTOS = "Participant_Photos";
    public static final String SCREEN_TERMS_PDF = "Terms_PDF";
    public static final String SCREEN_MY_PROFILE = "My_Profile";
    public static final String SCREEN_MY_MISSIONS = "My_Missions";
    public static final String SCREEN_MY_PHOTOS = "My_Photos";
    public static final String SCREEN_SOLD_PHOTOS = "Sold_Photos";
    public static final String SCREEN_MODIFY_PHOTO = "Modify_Photo";
    public static final String SCREEN_FOLLOWERS = "Followers";

    //Eventos
    public static final String EVENT_TUTORIAL_SCROLL = "Tutorial_Scroll";
    /**
     * Event names, passed as the first argument of logEvent; each public event method below pairs
     * one of these with one parameter key.
     */
    public static final String EVENT_FACEBOOK_REGISTER = "Facebook_Register";
    public static final String EVENT_FACEBOOK_LOGIN = "Facebook_Login";
    public static final String EVENT_LOGIN_MAIL = "Login_Mail";
    public static final String EVENT_EMAIL_VALIDATION = "Email_Validation";
    public static final String EVENT_PASSWORD_RECOVERY = "Password_Recovery";
    public static final String EVENT_REGISTER_MAIL = "Register_Mail";
    /**
     * Holds the same text as SCREEN_USER_DATA, but screen names and event names are recorded
     * separately, so the two do not mix.
     */
    public static final String EVENT_USER_DATA = "User_Data";
    public static final String EVENT_READ_TERMS_AND_COND = "Accepted_Terms_And_Cond";
    public static final String EVENT_TERMS_AND_CONDITIONS = "Terms_and_Conditions";
    public static final String EVENT_SOLDS = "More_Solds";
    public static final String EVENT_WALL = "Wall";
    public static final String EVENT_CONTACT_MAIL = "Contact_Mail";
    public static final String EVENT_TAKE_PHOTO = "Take_Photo";
    public static final String EVENT_GALLERY_PHOTO = "Gallery_Photo";
    public static final String EVENT_ACCEPT_OWNERSHIP = "Accept_Ownership";
    public static final String EVENT_UPLOADED_TO_PROFILE = "Uploaded_to_Profile";
    public static final String EVENT_UPLOADED_TO_MISSION = "Uploaded_to_Mission";
    public static final String EVENT_UPLOADED_TO_BRAND = "Uploaded_to_Brand";
    public static final String EVENT_LOCALIZE_PHOTO = "Localize_Photo";
    public static final String EVENT_SAVE_CLASIFICATION = "Save_Clasification";
    public static final String EVENT_PHOTO_SEARCH = "Photo_Search";
    public static final String EVENT_USER_SEARCH = "User_Search";
    public static final String EVENT_ENTERED_USER_PROFILE = "Entered_User_Profile";
    public static final String EVENT_FOLLOW_USER = "Follow_User";
    public static final String EVENT_GO_TO_PROFILE = "Go_To_Profile";
    public static final String EVENT_LIKE_PHOTO = "Like_Photo";
    public static final String EVENT_SELECTED_COMMENT_BUTTON = "Selected_Comment_Button";
    public static final String EVENT_SHARE_PHOTO = "Share_Photo";
    public static final String EVENT_MORE_INFO = "More_Info";
    public static final String EVENT_COMMENTED_PHOTO = "Commented_Photo";
    public static final String EVENT_SELECTED_ACTIVE_MISSION = "Selected_Active_Mission";
    public static final String EVENT_SELECTED_COMPLETED_MISSION = "Selected_Completed_Mission";
    public static final String EVENT_TIME_ON_VIDEO_GIF_SCREEN = "Time_On_Video/Gif_Screen";
    public static final String EVENT_TIME_ON_ACTIVE_DESCRIPTION_SCREEN = "Time_On_Active_Description_Screen";
    public static final String EVENT_TIME_ON_COMPLETED_DESCRIPTION_SCREEN = "Time_On_Completed_Description_Screen";
    public static final String EVENT_TIME_ON_ACTIVE_JOIN_MISSION = "Time_On_Active_Join_Screen";
    public static final String EVENT_UPLOAD_PHOTO = "Upload_Photo";
    public static final String EVENT_PARTICIPANTS_PHOTOS = "Participant's_Photos";
    /**
     * Holds the same string as EVENT_FOLLOW_USER, so events sent by MyFollowUser and FollowUser
     * arrive under one event name.
     */
    public static final String EVENT_MY_FOLLOW_USER = "Follow_User";

    //Parametros
    public static final String PARAMS_DID_CHECK_MORE_INFO = "Did_Check_More_Info";
    /**
     * Boolean parameter keys; each is put into the Bundle with the caller's true or false value,
     * so a report can split one event by outcome.
     */
    public static final String PARAMS_DID_REGISTER_FB = "Did_Register_FB";
    public static final String PARAMS_DID_LOGIN_FB = "Did_Login_FB";
    public static final String PARAMS_DID_LOGIN_MAIL = "Did_Login_Mail";
    public static final String PARAMS_DID_RESEND_VALIDATION_EMAIL = "Did_Resend_Validation_Email";
    public static final String PARAMS_DID_SEND_RECOVER_PASSWORD = "Did_Send_Recover_Password";
    public static final String PARAMS_DID_REGISTER_MAIL = "Did_Register_Mail";
    public static final String PARAMS_DID_COMPLETE_USER_DATA = "Did_Complete_User_Data";
    public static final String PARAMS_DID_CHECK_TERMS_AND_COND = "Did_Check_Terms_And_Cond";
    public static final String PARAMS_DID_SELECT_SOLD = "Did_Select_Sold";
    public static final String PARAMS_DID_SELECT_WALL = "Did_Select_Wall";
    public static final String PARAMS_DID_UPDATE_CONTACT_MAIL = "Did_Update_Contact_Mail";
    public static final String PARAMS_DID_READ_TERMS_AND_COND = "Did_Read_Terms_And_Cond";
    public static final String PARAMS_DID_LOCALIZE_PHOTO = "Did_Localize_Photo";
    public static final String PARAMS_DID_ACCEPT_OWNERSHIP = "Did_Accept_Ownership";
    public static final String PARAMS_DID_PRESS_UPLOAD_PHOTO = "Did_Press_Upload_Photo";
    /**
     * Holds the same key as PARAMS_DID_SELECT_MISSION_COMPLETED; the active and completed mission
     * events differ only by their event name.
     */
    public static final String PARAMS_DID_SELECT_MISSION_ACTIVE = "Did_Select_Mission";
    public static final String PARAMS_DID_SELECT_MISSION_COMPLETED = "Did_Select_Mission";
    public static final String PARAMS_DID_SEE_PARTICIPANTS_PHOTOS = "Did_see_participant's_photos";
    public static final String PARAMS_DID_SELECT_COMMENT_BUTTON = "Did_Select_Comment_Button";
    public static final String PARAMS_DID_FOLLOW_USER = "Did_Follow_User";
    public static final String PARAMS_DID_COMMENT_PHOTO = "Did_Comment_Photo";
    /**
     * Holds the same key as PARAMS_DID_FOLLOW_USER, matching the shared event name of MyFollowUser
     * and FollowUser.
     */
    public static final String PARAMS_DID_MY_FOLLOW_USER = "Did_Follow_User";
    public static final String PARAMS_DID_SELECT_CAMERA_PHOTO = "Did_Select_Camera_Photo";
    public static final String PARAMS_DID_SELECT_GALLERY_PHOTO = "Did_Select_Gallery_Photo";
    public static final String PARAMS_DID_SELECT_PHOTO_CLASSIFICATION = "Did_Select_Photo_Classification";
    public static final String PARAMS_DID_UPLOAD_TO_PROFILE = "Did_Upload_to_Profile";
    public static final String PARAMS_DID_UPLOAD_TO_MISSION = "Did_Upload_to_Mission";
    public static final String PARAMS_DID_UPLOAD_TO_BRAND = "Did_Upload_to_Brand";
    public static final String PARAMS_DID_SELECT_USER_PROFILE = "Did_Select_User_Profile";
    public static final String PARAMS_DID_SELECT_PROFILE = "Did_Select_Profile";
    public static final String PARAMS_DID_LIKE_PHOTO = "Did_Like_Photo";
    public static final String PARAMS_DID_SHARE_PHOTO = "Did_Share_Photo";

    /**
     * Non-boolean parameter keys. Several constants hold the same string ("Date", "User_ID",
     * "User_Alias", "ID_Mission", "Mission_Name", "Time"), so renaming one of these values changes
     * only that constant's uses and splits reports that now line up.
     */
    public static final String PARAMS_NUMBER_OF_SCROLLS = "Number_of_Scrolls";
    public static final String PARAMS_MISSION = "Mission";
    public static final String PARAMS_BRAND = "Brand";
    public static final String PARAMS_DATE = "Date";
    /**
     * Same key as PARAMS_DATE and PARAMS_DATE_MISSION, so profile, mission and brand uploads all
     * report their date under "Date".
     */
    public static final String PARAMS_DATE_BRAND = "Date";
    public static final String PARAMS_DATE_MISSION = "Date";
    public static final String PARAMS_CITY = "City";
    public static final String PARAMS_COUNTRY = "Country";
    public static final String PARAMS_STATE = "State";
    public static final String PARAMS_PHOTO_SEARCH_KEYWORD = "Photo_Search_Keyword";
    public static final String PARAMS_USER_ID = "User_ID";
    /**
     * Same key as PARAMS_USER_ID and PARAMS_USER_ID_MISSION; the three upload events store the
     * user id under one name.
     */
    public static final String PARAMS_USER_ID_BRAND = "User_ID";
    public static final String PARAMS_USER_ID_MISSION = "User_ID";
    public static final String PARAMS_USER_ID_ACCESSING = "User_ID_Accessing";
    public static final String PARAMS_USER_ID_PROFILE = "User_ID_Profile";
    public static final String PARAMS_USER_ALIAS = "User_Alias";
    /**
     * Same key as PARAMS_USER_ALIAS and PARAMS_USER_ALIAS_MISSION, shared across the three upload
     * events.
     */
    public static final String PARAMS_USER_ALIAS_BRAND = "User_Alias";
    public static final String PARAMS_USER_ALIAS_MISSION = "User_Alias";
    public static final String PARAMS_USER_ALIAS_ACCESSING = "User_Alias_Accessing";
    public static final String PARAMS_USER_ALIAS_PROFILE = "User_Alias_Profile";
    public static final String PARAMS_ID_MISSION_ACTIVE = "ID_Mission";
    public static final String PARAMS_MISSION_NAME_ACTIVE = "Mission_Name";
    public static final String PARAMS_ID_MISSION_COMPLETED = "ID_Mission";
    public static final String PARAMS_MISSION_NAME_COMPLETED = "Mission_Name";
    /**
     * All four time keys hold "Time"; the event name alone tells which screen the duration belongs
     * to.
     */
    public static final String PARAMS_TIME_VIDEO_GIF = "Time";
    public static final String PARAMS_TIME_DESCRIPTION_MISSION = "Time";
    public static final String PARAMS_TIME_COMPLETED_DESCRIPTION_MISSION = "Time";
    public static final String PARAMS_TIME_JOIN_MISSION = "Time";

    //User Properties
    public static final String GENDER = "Gender";
    /**
     * User property names, passed to setUserProperty by the Put methods; each stored value is a
     * string, either passed through or turned into a range label.
     */
    public static final String AGE_GROUP = "Age_Group";
    public static final String TOTAL_PHOTOS = "Total_Photos";
    public static final String SOLD_PHOTOS = "Sold_Photos";
    public static final String FOLLOWERS = "Followers";
    public static final String COUNTRY = "Country";
    public static final String STATE = "State";
    public static final String CITY = "City";
    public static final String ELITE = "Elite";

    /**
     * Lazily creates the shared FirebaseAnalytics on the first call; later calls find the field
     * set and do nothing, so the Context given first is the one handed to getInstance.
     */
    private static void IsExitsFirebaseAnalytics(Context context){
        // Every public method calls this before touching firebaseAnalytics, so a method that
        // skipped it would use the field while it could still be null.
        if(firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Logs an event with one boolean parameter. Most public event methods are one-line wrappers
     * over this or its String, int and long siblings, each supplying a fixed event name and
     * parameter key.
     */
    private static void SetEventGenericBoolean(Context context, String evento, String parametro, boolean estado){

        IsExitsFirebaseAnalytics(context);

        // A fresh Bundle per call keeps parameters from one event out of the next; the Bundle
        // holds exactly one entry.
        Bundle bundle = new Bundle();
        bundle.putBoolean(parametro, estado);
        firebaseAnalytics.logEvent(evento, bundle);

    }

    /**
     * Same flow as the boolean helper but stores a String; a null value is put into the Bundle as
     * given.
     */
    private static void SetEventGenericString(Context context, String evento, String parametro, String estado){

        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putString(parametro, estado);
        firebaseAnalytics.logEvent(evento, bundle);

    }

    /**
     * Int version of the generic helper; used by TutorialScroll to send a count.
     */
    private static void SetEventGenericInt(Context context, String evento, String parametro, int cantidad){

        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putInt(parametro, cantidad);
        firebaseAnalytics.logEvent(evento, bundle);

    }

    /**
     * Long version of the generic helper; used by the TimeOn methods, which pass their duration
     * through unchanged, so the caller decides the unit.
     */
    private static void SetEventGenericLong(Context context, String evento, String parametro, long tiempo){

        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putLong(parametro, tiempo);
        firebaseAnalytics.logEvent(evento, bundle);

    }

    /**
     * Turns the app's gender text into an English label for the Gender property: "Masculino"
     * becomes "Male", "Femenino" becomes "Female", and anything else, including null, becomes
     * "Undefined".
     */
    private static String GetGender(String sexualidad){
        // The null check comes first so that && short-circuits before equals is called. equals is
        // case sensitive, so "masculino" or "MASCULINO" map to "Undefined".
        if(sexualidad != null && sexualidad.equals("Masculino")){
            return "Male";
        }else if(sexualidad != null && sexualidad.equals("Femenino")){
            return "Female";
        }else {
            return "Undefined";
        }
    }

    /**
     * Stores the mapped gender label as a user property; later calls replace the earlier value.
     */
    public static void PutGender(Context context, String sexualidad){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(GENDER, GetGender(sexualidad));
    }

    /**
     * Stores the age as a range label rather than the exact number; for example 30 fails the first
     * test (30 < 25 is false) and passes 25 <= 30 < 35, giving "25-34".
     */
    public static void PutAgeGroup (Context context, int edad){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(AGE_GROUP, GetAgeRange(edad));
    }

    /**
     * Stores the photo count as a band; for example 75 is not below 21 and not within 21-50, but
     * it is within 51-100, so "51-100" is stored.
     */
    public static void PutTotalPhotos (Context context, int total_photos){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(TOTAL_PHOTOS, GetTotalPhotosRange(total_photos));
    }

    /**
     * Stores sold photos as a band from GetSoldPhotosRange; for example 7 gives "6-10".
     */
    public static void PutSoldPhotos (Context context, int sold_photos){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(SOLD_PHOTOS, GetSoldPhotosRange(sold_photos));
    }

    /**
     * Stores the follower count as a band from GetFollowersRange; for example 0 gives the exact
     * label "0", 12 gives "11-30".
     */
    public static void PutFollowers (Context context, int followers){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(FOLLOWERS, GetFollowersRange(followers));
    }

    /**
     * User property values are strings, so the boolean is written as the literal text "True" or
     * "False".
     */
    public static void PutElite (Context context, boolean elite){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(ELITE, elite ? "True" : "False");
    }

    /**
     * Country, state and city are stored exactly as passed, with no mapping or range step.
     */
    public static void PutCountry (Context context, String country){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(COUNTRY, country);
    }

    public static void PutState (Context context, String state){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(STATE, state);
    }

    public static void PutCity (Context context, String city){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setUserProperty(CITY, city);
    }

    /**
     * Screen methods all follow this pattern: ensure the instance, then set the screen name. The
     * context must really be an Activity, since it is cast to Activity; any other Context type
     * throws ClassCastException at the cast.
     */
    public static void ScreenNameTutorial(Context context){
        IsExitsFirebaseAnalytics(context);
        // The null third argument means no screen class override is given for this screen.
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_TUTORIAL, null);
    }

    /**
     * Sends the number of scrolls as an int parameter of the tutorial scroll event.
     */
    public static void TutorialScroll(Context context, int cantidad_scrolls){
        SetEventGenericInt(context, EVENT_TUTORIAL_SCROLL, PARAMS_NUMBER_OF_SCROLLS, cantidad_scrolls);
    }

    public static void ScreenNameLoginRegisterFaceBook(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_LOGIN_REGISTER_FB, null);
    }

    /**
     * The boolean event methods from here on each log one fixed event with one fixed boolean key;
     * the caller's estado becomes the parameter value, so false is sent rather than skipped.
     */
    public static void FacebookRegister (Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_FACEBOOK_REGISTER, PARAMS_DID_REGISTER_FB, estado);
    }

    public static void FacebookLogin (Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_FACEBOOK_LOGIN, PARAMS_DID_LOGIN_FB, estado);
    }

    public static void ScreenNameLoginMail(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_LOGIN_MAIL, null);
    }

    public static void LoginMail(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_LOGIN_MAIL, PARAMS_DID_LOGIN_MAIL, estado);
    }

    /**
     * Logs the email validation event with a parameter that records whether the validation email
     * was resent.
     */
    public static void EmailValidation(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_EMAIL_VALIDATION, PARAMS_DID_RESEND_VALIDATION_EMAIL, estado);
    }

    public static  void PasswordRecovery(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_PASSWORD_RECOVERY, PARAMS_DID_SEND_RECOVER_PASSWORD, estado);
    }

    public static void ScreenNameRegisterMail(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_REGISTER_MAIL, null);
    }

    public static void RegisterMail(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_REGISTER_MAIL, PARAMS_DID_REGISTER_MAIL, estado);
    }

    public static void ScreenNameUserData(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_USER_DATA, null);
    }

    public static void UserData(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_USER_DATA, PARAMS_DID_COMPLETE_USER_DATA, estado);
    }

    /**
     * Logs the terms event with the checkbox key; ReadTermsAndCon uses a different event and key
     * for reading the terms.
     */
    public static void TermsAndConditionsUserData(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_TERMS_AND_CONDITIONS, PARAMS_DID_CHECK_TERMS_AND_COND, estado);
    }

    public static void ScreenNameExplorer(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_EXPLORER, null);
    }

    public static void ScreenNameSearch(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_SEARCH, null);
    }

    /**
     * Sold and wall selections are separate events, each with its own boolean key.
     */
    public static void SelectSold(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_SOLDS, PARAMS_DID_SELECT_SOLD, estado);
    }

    public static void SelectWall(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_WALL, PARAMS_DID_SELECT_WALL, estado);
    }

    public static void ContactMail(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_CONTACT_MAIL, PARAMS_DID_UPDATE_CONTACT_MAIL, estado);
    }

    public static void ScreenNameBestSelling(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_BEST_SELLING, null);
    }

    public static void ScreenNameRecents(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_RECENTS, null);
    }

    public static void ScreenNamePopular(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_POPULAR, null);
    }

    public static void ScreenNameRecommended(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_RECOMMENDED, null);
    }

    public static void ScreenNameNews(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_NEWS, null);
    }

    public static void ScreenNameCameraPicker(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_CAMERA_PICKER, null);
    }

    /**
     * Camera and gallery choices are separate events, so a report can compare how often each photo
     * source is used.
     */
    public static void TakePhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_TAKE_PHOTO, PARAMS_DID_SELECT_CAMERA_PHOTO, estado);
    }

    public static void GalleryPhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_GALLERY_PHOTO, PARAMS_DID_SELECT_GALLERY_PHOTO, estado);
    }

    public static void ScreenNameCheckPhoto(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_CHECK_PHOTO, null);
    }

    public static void AcceptOwnership(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_ACCEPT_OWNERSHIP, PARAMS_DID_ACCEPT_OWNERSHIP, estado);
    }

    public static void ScreenNamePreparePhoto(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_PREPARE_PHOTO, null);
    }

    /**
     * Builds a four-entry Bundle (outcome, alias, id, date) by hand because the generic helpers
     * carry only one parameter. The date is sent as the caller's string with no formatting here.
     */
    public static void UploadedToProfile(Context context, boolean estado, String user_alias, int user_id, String fecha){
        IsExitsFirebaseAnalytics(context);

        // A new Bundle per call, as in the generic helpers, so no entries carry over from a
        // previous upload event.
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_UPLOAD_TO_PROFILE, estado);
        bundle.putString(PARAMS_USER_ALIAS, user_alias);
        bundle.putInt(PARAMS_USER_ID, user_id);
        bundle.putString(PARAMS_DATE, fecha);
        firebaseAnalytics.logEvent(EVENT_UPLOADED_TO_PROFILE, bundle);
    }

    /**
     * Same four entries as UploadedToProfile plus the mission name; the keys resolve to the same
     * strings, so the two events can be compared field by field.
     */
    public static void UploadedToMission(Context context, boolean estado, String user_alias, int user_id, String fecha, String mission){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_UPLOAD_TO_MISSION, estado);
        bundle.putString(PARAMS_USER_ALIAS_MISSION, user_alias);
        bundle.putInt(PARAMS_USER_ID_MISSION, user_id);
        bundle.putString(PARAMS_DATE_MISSION, fecha);
        bundle.putString(PARAMS_MISSION, mission);
        firebaseAnalytics.logEvent(EVENT_UPLOADED_TO_MISSION, bundle);
    }

    /**
     * Mirrors UploadedToMission with the brand name in place of the mission name under the "Brand"
     * key.
     */
    public static void UploadedToBrand(Context context, boolean estado, String user_alias, int user_id, String fecha, String brand){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_UPLOAD_TO_BRAND, estado);
        bundle.putString(PARAMS_USER_ALIAS_BRAND, user_alias);
        bundle.putInt(PARAMS_USER_ID_BRAND, user_id);
        bundle.putString(PARAMS_DATE_BRAND, fecha);
        bundle.putString(PARAMS_BRAND, brand);
        firebaseAnalytics.logEvent(EVENT_UPLOADED_TO_BRAND, bundle);
    }

    /**
     * Logs whether the photo was located along with country, state and city strings; any of them
     * may be null and is put into the Bundle as given.
     */
    public static void LocalizePhoto(Context context, boolean estado, String country, String state, String city){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_LOCALIZE_PHOTO, estado);
        bundle.putString(PARAMS_COUNTRY, country);
        bundle.putString(PARAMS_STATE, state);
        bundle.putString(PARAMS_CITY, city);
        firebaseAnalytics.logEvent(EVENT_LOCALIZE_PHOTO, bundle);
    }

    /**
     * Logs the chosen classification as a string value, even though its key follows the naming of
     * the boolean "Did_" keys.
     */
    public static void SaveClassification(Context context, String param){
        SetEventGenericString(context, EVENT_SAVE_CLASIFICATION, PARAMS_DID_SELECT_PHOTO_CLASSIFICATION, param);
    }

    public static void ScreenNamePhotoSearch(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_PHOTO_SEARCH, null);
    }

    /**
     * Logs the search keyword text as the only parameter of the photo search event.
     */
    public static void PhotoSearch(Context context, String keyword){
        SetEventGenericString(context, EVENT_PHOTO_SEARCH, PARAMS_PHOTO_SEARCH_KEYWORD, keyword);
    }

    public static void ScreenNameUserSearch(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_USER_SEARCH, null);
    }

    /**
     * Logs the user search event with a boolean under the key for selecting a user profile.
     */
    public static void UserSearch(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_USER_SEARCH, PARAMS_DID_SELECT_USER_PROFILE, estado);
    }

    public static void ScreenNameUserProfile(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_USER_PROFILE, null);
    }

    /**
     * Uses separate keys for the visitor and the visited profile, so both ids and aliases can
     * travel in one event without overwriting each other.
     */
    public static void EnteredUserProfile(Context context, int user_id_accessing, String user_alias_accessing, int user_id_profile, String user_alias_profile){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putInt(PARAMS_USER_ID_ACCESSING, user_id_accessing);
        bundle.putString(PARAMS_USER_ALIAS_ACCESSING, user_alias_accessing);
        bundle.putInt(PARAMS_USER_ID_PROFILE, user_id_profile);
        bundle.putString(PARAMS_USER_ALIAS_PROFILE, user_alias_profile);
        firebaseAnalytics.logEvent(EVENT_ENTERED_USER_PROFILE, bundle);
    }

    /**
     * Logs the follow event; MyFollowUser produces an event with the same name and key.
     */
    public static void FollowUser(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_FOLLOW_USER, PARAMS_DID_FOLLOW_USER, estado);
    }

    public static void ScreenNameInfo(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_INFO, null);
    }

    public static void ScreenNameNotifications(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_NOTIFICATIONS, null);
    }

    public static void ScreenNamePhotoDetail(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_PHOTO_DETAIL, null);
    }

    /**
     * Logs whether the user went to a profile from the photo detail flow under Did_Select_Profile.
     */
    public static void GotoProfile(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_GO_TO_PROFILE, PARAMS_DID_SELECT_PROFILE, estado);
    }

    public static void LikePhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_LIKE_PHOTO, PARAMS_DID_LIKE_PHOTO, estado);
    }

    public static void SelectedCommentButton(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_SELECTED_COMMENT_BUTTON, PARAMS_DID_SELECT_COMMENT_BUTTON, estado);
    }

    public static void SharePhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_SHARE_PHOTO, PARAMS_DID_SHARE_PHOTO, estado);
    }

    /**
     * Logs whether the extra info was checked, under Did_Check_More_Info.
     */
    public static void MoreInfo(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_MORE_INFO, PARAMS_DID_CHECK_MORE_INFO, estado);
    }

    public static void ScreenNameCommnets(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_COMMENTS, null);
    }

    /**
     * Logs whether a comment was posted; SelectedCommentButton logs the earlier tap on the comment
     * button separately.
     */
    public static void CommentedPhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_COMMENTED_PHOTO, PARAMS_DID_COMMENT_PHOTO, estado);
    }

    public static void ScreenNameMissions(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MISSIONS, null);
    }

    /**
     * Logs the selection flag with the mission id and name; the keys are the same strings as in
     * SelectedCompletedMission, so only the event name separates active from completed.
     */
    public static void SelectedActiveMission(Context context, boolean estado, int id_mission, String mission_name){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_SELECT_MISSION_ACTIVE, estado);
        bundle.putInt(PARAMS_ID_MISSION_ACTIVE, id_mission);
        bundle.putString(PARAMS_MISSION_NAME_ACTIVE, mission_name);
        firebaseAnalytics.logEvent(EVENT_SELECTED_ACTIVE_MISSION, bundle);
    }

    /**
     * Same Bundle layout as SelectedActiveMission, logged under the completed-mission event name.
     */
    public static void SelectedCompletedMission(Context context, boolean estado, int id_mission, String mission_name){
        IsExitsFirebaseAnalytics(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAMS_DID_SELECT_MISSION_COMPLETED, estado);
        bundle.putInt(PARAMS_ID_MISSION_COMPLETED, id_mission);
        bundle.putString(PARAMS_MISSION_NAME_COMPLETED, mission_name);
        firebaseAnalytics.logEvent(EVENT_SELECTED_COMPLETED_MISSION, bundle);
    }

    public static void ScreenNameMissionVideoGif(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MISSION_VIDEO_GIF, null);
    }

    /**
     * Sends how long the video or GIF screen was shown, as the caller measured it, under the
     * "Time" key.
     */
    public static void TimeOnVideGifScreen(Context context, long tiempo){
        SetEventGenericLong(context, EVENT_TIME_ON_VIDEO_GIF_SCREEN, PARAMS_TIME_VIDEO_GIF, tiempo);
    }

    public static void ScreenNameActiveMissionDescription(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_ACTIVE_MISSION_DESCRIPTION, null);
    }

    /**
     * Duration on the active mission description screen, sent under the shared "Time" key.
     */
    public static void TimeOnActiveDescriptionScreen (Context context, long tiempo){
        SetEventGenericLong(context, EVENT_TIME_ON_ACTIVE_DESCRIPTION_SCREEN, PARAMS_TIME_DESCRIPTION_MISSION, tiempo);
    }

    public static void ScreenNameCompletedMissionDescription(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_COMPLETED_MISSION_DESCRIPTION, null);
    }

    /**
     * Duration on the completed mission description screen, sent under the shared "Time" key.
     */
    public static void TimeOnCompletedDescriptionScreen (Context context, long tiempo){
        SetEventGenericLong(context, EVENT_TIME_ON_COMPLETED_DESCRIPTION_SCREEN, PARAMS_TIME_COMPLETED_DESCRIPTION_MISSION, tiempo);
    }

    public static void ScreenNameJoinMission(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_JOIN_MISSION, null);
    }

    /**
     * Duration on the join mission screen, sent under the shared "Time" key.
     */
    public static void TimeOnJoinMission(Context context, long tiempo){
        SetEventGenericLong(context, EVENT_TIME_ON_ACTIVE_JOIN_MISSION, PARAMS_TIME_JOIN_MISSION, tiempo);
    }

    /**
     * Logs whether the terms were read, with its own event and key apart from
     * TermsAndConditionsUserData.
     */
    public static void ReadTermsAndCon(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_READ_TERMS_AND_COND, PARAMS_DID_READ_TERMS_AND_COND, estado);
    }

    /**
     * Logs whether the upload photo button was pressed.
     */
    public static void UploadPhoto(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_UPLOAD_PHOTO, PARAMS_DID_PRESS_UPLOAD_PHOTO, estado);
    }

    public static void ScreenNameCompletedMissionWinners(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_COMPLETED_MISSION_WINNERS, null);
    }

    public static void ScreenNameCompletedMissionDeliberating(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_COMPLETED_MISSION_DELIBERATING, null);
    }

    public static void ScreenNameCompletedMissionDetail(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_COMPLETED_MISSION_DETEIL, null);
    }

    /**
     * Event for viewing participants' photos; the matching screen name is set by
     * ScreenParticipantsPhotos.
     */
    public static void ParticipantsPhotos(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_PARTICIPANTS_PHOTOS, PARAMS_DID_SEE_PARTICIPANTS_PHOTOS, estado);
    }

    /**
     * Sets the participant photos screen; the cast to Activity applies here too, as in every
     * screen method.
     */
    public static void ScreenParticipantsPhotos(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_PARTICIPANT_PHOTOS, null);
    }

    public static void ScreenNameTermsPDF(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_TERMS_PDF, null);
    }

    public static void ScreenNameMyProfile(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MY_PROFILE, null);
    }

    public static void ScreenNameMyMissions(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MY_MISSIONS, null);
    }

    public static void ScreenNameMyPhotos(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MY_PHOTOS, null);
    }

    public static void ScreenNameSoldPhotos(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_SOLD_PHOTOS, null);
    }

    public static void ScreenNameModifyPhoto(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_MODIFY_PHOTO, null);
    }

    public static void ScreenNameFollowers(Context context){
        IsExitsFirebaseAnalytics(context);
        firebaseAnalytics.setCurrentScreen((Activity)context, SCREEN_FOLLOWERS, null);
    }

    /**
     * Sends the same event name and parameter key as FollowUser, so reports cannot tell the two
     * callers apart.
     */
    public static void MyFollowUser(Context context, boolean estado){
        SetEventGenericBoolean(context, EVENT_MY_FOLLOW_USER, PARAMS_DID_MY_FOLLOW_USER, estado);
    }

    /**
     * Returns the first matching band, testing from youngest up: 18 and 24 give "18-24", 25 gives
     * "25-34", 40 gives "35-50". Ages outside the three tested ranges all get the last label.
     */
    private static String GetAgeRange(int age){
        if(age >= 18 && age < 25){
            return "18-24";
        }else if(age >= 25 && age < 35){
            return "25-34";
        }else if (age >= 35 && age < 50){
            return "35-50";
        }else {
            return "51 or older";
        }
    }

    /**
     * Exact zero gets its own label "0"; otherwise inclusive bands are tested in order. For
     * example 10 gives "1-10", 11 gives "11-30", 100 gives "51-100" and 101 falls to "101 or
     * more".
     */
    private static String GetFollowersRange (int followers){
        if(followers == 0){
            return "0";
        }else if (followers >= 1 && followers <= 10){
            return "1-10";
        }else if (followers >= 11 && followers <= 30){
            return "11-30";
        }else if (followers >= 31 && followers <= 50){
            return "31-50";
        }else if (followers >= 51 && followers <= 100){
            return "51-100";
        }else {
            return "101 or more";
        }
    }

    /**
     * Zero gets "0"; then inclusive steps of five: 5 gives "1-5", 6 gives "6-10", 15 gives
     * "11-15", and 16 or more falls to the last label.
     */
    private static String GetSoldPhotosRange (int sold_photos){
        if(sold_photos == 0){
            return "0";
        }else if (sold_photos >= 1 && sold_photos <= 5){
            return "1-5";
        }else if (sold_photos >= 6 && sold_photos <= 10){
            return "6-10";
        }else if (sold_photos >= 11 && sold_photos <= 15){
            return "11-15";
        }else {
            return "16 or more";
        }
    }

    /**
     * The first band is 0 through 20, tested as < 21. The rest are inclusive: 21 gives "21-50",
     * 300 gives "101-300", 301 falls to "301 or more".
     */
    private static String GetTotalPhotosRange (int total_photos){
        if(total_photos >= 0 && total_photos < 21){
            return "0-20";
        }else if (total_photos >= 21 && total_photos <= 50){
            return "21-50";
        }else if (total_photos >= 51 && total_photos <= 100){
            return "51-100";
        }else if (total_photos >= 101 && total_photos <= 300){
            return "101-300";
        }else {
            return "301 or more";
        }
    }
}
