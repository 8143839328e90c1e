/*
 * Uploads a queued photo in the background. A pre-upload call to the API returns four storage key
 * names and a photo id. The original file and three JPEGs made from it (medium, watermarked,
 * micro) then go to S3 through TransferUtility, and the photo's details are saved through the API.
 * The start methods also store the caller's context, which later steps use for the session token
 * and Firebase. Key names, photo id, medium path and transfer handles sit in static fields, so a
 * restart can skip finished variants. Progress, completion and failure go out as local broadcasts
 * carrying the queue id and a percentage, mirrored in one notification.
 */
package com.dordevik.dordevik.operation;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.dordevik.dordevik.R;
import com.dordevik.dordevik.models.GeneralResponse;
import com.dordevik.dordevik.models.PhotoPreNameResponse;
import com.dordevik.dordevik.models.UploadPhotoResponse;
import com.dordevik.dordevik.photo.PhotoToUploadData;
import com.dordevik.dordevik.services.HttpDordevikApiAdapter;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;

/**
 * Intents are handled one at a time on the IntentService worker thread. The Retrofit and
 * TransferUtility callbacks started there may run after onHandleIntent returns, so everything they
 * need is kept in fields instead of locals.
 */
public class BackgroundUploadService extends IntentService {
    /**
     * Actions read by onHandleIntent. UPLOADFILE starts fresh with the pre-upload, RESUPLOADFILE
     * reuses stored key names when they exist, and UPLOADDATA only saves the photo's details.
     */
    private static final String ACTION_UPLOADFILE = "com.dordevik.dordevik.operation.action.UPLOADFILE";
    private static final String ACTION_RESUPLOADFILE = "com.dordevik.dordevik.operation.action.RESUPLOADFILE";
    private static final String ACTION_UPLOADDATA = "com.dordevik.dordevik.operation.action.UPLOADDATA";
    /**
     * Extra keys for the serialized PhotoToUploadData and the queue row id, a long that every
     * broadcast echoes back.
     */
    private static final String EXTRA_PHOTODATA = "com.dordevik.dordevik.operation.extra.photodata";
    private static final String EXTRA_IDQUEUE = "com.dordevik.dordevik.operation.extra.idqueue";
    /**
     * Storage key per variant, taken from the last pre-upload. A value set to "" marks a finished
     * medium, watermark or micro upload, and that variant's upload method then skips it. The
     * original is never marked. The whole map is replaced by initializationVariables and by each
     * successful pre-upload.
     */
    private static HashMap<String, String> tempUploadNames = new HashMap<>();
    public static String PHOTO_DATA = "photo_data";
    public static String IS_DATA_COMPLETED = "Is_data_completed";
    /**
     * Photo id from the last pre-upload. uploadDirections and uploadToDatabase send it, and it
     * goes into the COMPLETE broadcast.
     */
    private static Integer photoId;
    /**
     * Absolute path of the last medium JPEG written. The non-brand COMPLETE broadcast carries it,
     * which is why this file is not deleted after its upload.
     */
    private static String tempMediumString;
    /**
     * Set only by the three static start methods. The session token and Firebase calls read it, so
     * an intent that did not come through them finds whatever context an earlier caller left here.
     */
    private static Context contextGlobal;

    /**
     * Transfer id of each variant, paired with the TransferUtility that issued it so cancelUpload
     * can stop all four. Reset to 0 after a cancel.
     */
    private static Integer IDS3Original;
    private static Integer IDS3Medium;
    private static Integer IDS3WaterMark;
    private static Integer IDS3Micro;

    /**
     * TransferUtility each variant was sent through. It is null before any upload and after
     * cancelUpload, and that null check is what guards later cancels.
     */
    private static TransferUtility transferUtilityOriginal;
    private static TransferUtility transferUtilityMedium;
    private static TransferUtility transferUtilityWaterMark;
    private static TransferUtility transferUtilityMicro;

    private FinishUpload finishUpload;
    /**
     * Shared by the handlers, the original's progress callback, uploadToDatabase and
     * errorConnection. Each handler rebuilds them, and errorConnection swaps in a builder that
     * shows the error text.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Path of the source photo for the current run. uploadToAmazon and uploadToAmazonBrand set it
     * before starting the four uploads, and uploadOriginal and the three image builders read it.
     */
    private String tempString;
    /**
     * Copy of tempUploadNames taken before any transfer starts. S3 keys are read from this copy.
     * The "" done-markers are written to the static map, so the keys stay readable here; it is
     * static too, so a restart in the same process still has them.
     */
    private static Map<?, ?> uploadDirections;
    /**
     * Stands for the service inside anonymous callbacks, where this would mean the callback
     * object.
     */
    private BackgroundUploadService backgroundUploadService = this;
    private int module = 0;
    private Calendar startTime;
    private Calendar finishTime;

    /**
     * MEDIUM, WATERMARK and MICRO are the keys the upload methods use to test and mark
     * tempUploadNames. They match the literal keys the pre-upload writes.
     */
    public static String ORIGINAL = "original";
    public static String MEDIUM = "medium";
    public static String WATERMARK = "watermark";
    public static String MICRO = "micro";

    /**
     * Lets errorConnection post its notice and FAIL broadcast once per run. The first failure
     * clears it, so later ones do nothing, such as onError arriving after a FAILED state or a
     * second variant failing. Both file-upload handlers set it back to true.
     */
    public boolean isHasFirstErrorConnection = true;
    public int percentage;

    /**
     * Last successful brand pre-upload response, from which the brand branch reads the key names
     * and the photo id.
     */
    private PhotoPreNameResponse photoBrandPrenameResponse;

    public BackgroundUploadService() {
        super("BackgroundUploadService");
    }

    /**
     * Queues a fresh upload. Its handler clears the stored key names and begins with the
     * pre-upload.
     */
    public static void startUploadFile(Context context, long idqueue, PhotoToUploadData photoData) {
        Intent intent = new Intent(context, BackgroundUploadService.class);
        intent.setAction(ACTION_UPLOADFILE);
        intent.putExtra(EXTRA_PHOTODATA, photoData);
        Log.e("ID QUEUE", Long.toString(idqueue));
        intent.putExtra(EXTRA_IDQUEUE, idqueue);
        contextGlobal = context;
        // startService hands the intent to onHandleIntent on the worker thread, after any intents
        // queued before it.
        context.startService(intent);
    }

    /**
     * Queues only the details save. The original's completion callback calls this when the stored
     * row has tags and a classification.
     */
    public static void startUploadData(Context context, long idqueue, PhotoToUploadData photoData) {
        Intent intent = new Intent(context, BackgroundUploadService.class);
        intent.setAction(ACTION_UPLOADDATA);
        intent.putExtra(EXTRA_PHOTODATA, photoData);
        intent.putExtra(EXTRA_IDQUEUE, idqueue);
        contextGlobal = context;
        context.startService(intent);
    }

    /**
     * Does not clear the stored key names, so variants already marked "" are not sent again. With
     * no names (the pre-upload failed, or the process was restarted) it asks for them again.
     */
    public static void restartUploadFiles(Context context, long idqueue, PhotoToUploadData photoData) {
        Intent intent = new Intent(context, BackgroundUploadService.class);
        intent.setAction(ACTION_RESUPLOADFILE);
        intent.putExtra(EXTRA_PHOTODATA, photoData);
        intent.putExtra(EXTRA_IDQUEUE, idqueue);
        contextGlobal = context;
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unrecognised action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOADFILE.equals(action)) {
                final PhotoToUploadData photoData = (PhotoToUploadData) intent.getSerializableExtra(EXTRA_PHOTODATA);
                // A missing queue id reads as 0.
                final long idqueue = intent.getLongExtra(EXTRA_IDQUEUE, 0);
                Log.e("ID QUEUE HANDLE", Long.toString(idqueue));
                handleActionUploadFile(idqueue, photoData);
            } else if (ACTION_UPLOADDATA.equals(action)) {
                final PhotoToUploadData photoData = (PhotoToUploadData) intent.getSerializableExtra(EXTRA_PHOTODATA);
                final long idqueue = intent.getLongExtra(EXTRA_IDQUEUE, 0);
                Log.e("ID QUEUE HANDLEUPLOAD", Long.toString(idqueue));
                handleActionUploadData(idqueue, photoData);
            } else if (ACTION_RESUPLOADFILE.equals(action)) {
                final PhotoToUploadData photoData = (PhotoToUploadData) intent.getSerializableExtra(EXTRA_PHOTODATA);
                final long idqueue = intent.getLongExtra(EXTRA_IDQUEUE, 0);
                Log.e("ID QUEUE HANDLE", Long.toString(idqueue));
                handleActionResUploadFile(idqueue, photoData);
            }
        }
    }

    /**
     * Runs on the worker thread. Everything after preUpload continues in network and transfer
     * callbacks.
     */
    private void handleActionUploadFile(final long idqueue, final PhotoToUploadData photoData) {
        // Clears the key names first, so "" markers left by an earlier photo cannot make this
        // photo skip its variants.
        initializationVariables();
        // STARTED at 0% lets listeners show the queue row as active before any network call.
        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_STARTED());
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 0);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setContentTitle(getString(R.string.p_uploadnotification_uploading))
                .setContentText(getString(R.string.p_uploadnotification_uploadingdesc))
                .setSmallIcon(R.drawable.icon);
        // Posted under the fixed upload notification id. Later progress, finish and error notices
        // use the same id and replace this one.
        mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());
        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);
        isHasFirstErrorConnection = true;

        preUpload(idqueue, photoData);
    }

    /**
     * Unlike handleActionUploadFile it does not call initializationVariables. tempUploadNames
     * keeps its "" markers, so finished variants are not sent again.
     */
    private void handleActionResUploadFile(final long idqueue, final PhotoToUploadData photoData) {
        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_STARTED());
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 0);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setContentTitle(getString(R.string.p_uploadnotification_uploading))
                .setContentText(getString(R.string.p_uploadnotification_uploadingdesc))
                .setSmallIcon(R.drawable.icon);
        mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());
        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);
        isHasFirstErrorConnection = true;

        // The names from the pre-upload stay, so the original's metadata keeps the finished
        // variants' keys. Without "original" the names are asked for again.
        if (!tempUploadNames.containsKey("original"))
            uploadDirections = new HashMap<>(tempUploadNames);
        // With a stored original key, the uploads start at once and the original is sent again.
        // Without one, the pre-upload fetches new names and a new photo id. A nonzero brand id
        // picks the brand path.
        if (!uploadDirections.containsKey("original"))
            preUpload(idqueue, photoData);
        else if (photoData.getBrandID() != 0)
            uploadToAmazonBrand(idqueue, photoData);
        else
            uploadToAmazon(idqueue, photoData);
    }

    /**
     * DATAUPLOAD goes out at 100% because the file transfer is already done. The builder and
     * manager are prepared but not posted, since uploadToDatabase's success path needs them.
     */
    private void handleActionUploadData(final long idqueue, final PhotoToUploadData photoData) {
        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_DATAUPLOAD());
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 100);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setContentTitle(getString(R.string.p_uploadnotification_uploading))
                .setContentText(getString(R.string.p_uploadnotification_uploadingdesc))
                .setSmallIcon(R.drawable.icon);
        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);
        // Without a license nothing is saved, no further broadcast is sent and the row stays
        // queued.
        if (photoData.getLicense() != null)
            uploadToDatabase(idqueue, photoData);
    }

    /**
     * Uses the brand endpoint when the brand id is nonzero. A successful response stores the four
     * names and the photo id, copies the names to uploadDirections and starts the uploads. An
     * unsuccessful response or a network failure goes to errorConnection.
     */
    private void preUpload(final long idqueue, final PhotoToUploadData photodata) {
        startTime = Calendar.getInstance();
        // The session token is sent as the value "Token " followed by the token.
        String apikey = "Token " + SessionDordevik.getSession(contextGlobal).getToken();
        if (photodata.getBrandID() != 0) {
            // The brand id is sent as text, so 42 becomes "42".
            HttpDordevikApiAdapter.INSTANCE.getApiService().BrandPhotoPreupl(apikey, photodata.getBrandID() + "").enqueue(new retrofit2.Callback<PhotoPreNameResponse>() {
                @Override
                public void onResponse(Call<PhotoPreNameResponse> call, retrofit2.Response<PhotoPreNameResponse> response) {
                    // An unsuccessful brand response reports FAIL.
                    if (response.isSuccessful()) {
                        photoBrandPrenameResponse = response.body();
                        // Built from the response so the map holds exactly the four keys the
                        // upload methods read.
                        HashMap<String, String> prenames = new HashMap<>();
                        prenames.put("original", photoBrandPrenameResponse.getOriginal());
                        prenames.put("medium", photoBrandPrenameResponse.getMedium());
                        prenames.put("watermark", photoBrandPrenameResponse.getWatermark());
                        prenames.put("micro", photoBrandPrenameResponse.getMicro());

                        // Replacing the map drops any "" markers from an earlier run.
                        tempUploadNames = prenames;
                        // The record's photo id becomes the server's id as a string.
                        photodata.setPhotoId("" + photoBrandPrenameResponse.getPhoto());

                        photoId = photoBrandPrenameResponse.getPhoto();
                        // Must come before uploadToAmazonBrand, because the uploads read their
                        // keys from this copy.
                        uploadDirections = new HashMap<>(tempUploadNames);
                        uploadToAmazonBrand(idqueue, photodata);
                    } else {
                        errorConnection(idqueue);
                    }
                }

                @Override
                public void onFailure(Call<PhotoPreNameResponse> call, Throwable t) {
                    String exception = " : " + t.getMessage();
                    Crashlytics.log(Log.ERROR, "IdPhoto " + photodata.getPhotoId() + " BackgroudUploadService:Preupload: ", exception);
                    Crashlytics.logException(new Exception(exception));
                    Log.e("Nooo", "No se pudo");
                    errorConnection(idqueue);
                }
            });
        } else {
            HttpDordevikApiAdapter.INSTANCE.getApiService().PostUploadPhoto(apikey).enqueue(new retrofit2.Callback<PhotoPreNameResponse>() {
                @Override
                public void onResponse(Call<PhotoPreNameResponse> call, retrofit2.Response<PhotoPreNameResponse> response) {
                    if (response.isSuccessful()) {

                        // Only the non-brand branch sends CONNECTING, at 0%, once the names
                        // arrive.
                        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_CONNECTING());
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 0);
                        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);

                        PhotoPreNameResponse responseBody = response.body();
                        HashMap<String, String> prenames = new HashMap<>();
                        prenames.put("original", responseBody.getOriginal());
                        prenames.put("medium", responseBody.getMedium());
                        prenames.put("watermark", responseBody.getWatermark());
                        prenames.put("micro", responseBody.getMicro());

                        tempUploadNames = prenames;
                        photodata.setPhotoId("" + responseBody.getPhoto());

                        photoId = responseBody.getPhoto();
                        // Set before uploadToAmazon, which returns without doing anything when
                        // this map has no original key.
                        uploadDirections = new HashMap<>(tempUploadNames);
                        uploadToAmazon(idqueue, photodata);
                    } else {
                        errorConnection(idqueue);
                    }
                }

                @Override
                public void onFailure(Call<PhotoPreNameResponse> call, Throwable t) {
                    String exception = " : " + t.getMessage();
                    Crashlytics.log(Log.ERROR, "IdPhoto " + photodata.getPhotoId() + "BackgroudUploadService", exception);
                    Crashlytics.logException(new Exception(exception));
                    Log.e("ErrorRequest", t.toString() + " ##### " + t.getMessage() + " ##### " + t.getCause());
                    errorConnection(idqueue);
                }
            });
        }
    }

    /**
     * The four transfers are queued one after another without waiting. Each reports through its
     * own listener, so they finish in any order. Does nothing, and reports nothing, when there is
     * no original key.
     */
    private void uploadToAmazon(final long idqueue, final PhotoToUploadData photodata) {
        if (uploadDirections.containsKey("original")) {
            // Set before the calls below, because uploadOriginal and each image builder read it.
            tempString = photodata.getPath();
            uploadOriginal(idqueue);
            uploadMedium(idqueue);
            uploadWatermark(idqueue);
            uploadMicro(idqueue);
        }
    }

    /**
     * Same steps as uploadToAmazon; the two differ only in which pre-upload branch calls them.
     */
    private void uploadToAmazonBrand(final long idqueue, final PhotoToUploadData photodata) {
        if (uploadDirections.containsKey("original")) {
            tempString = photodata.getPath();
            uploadOriginal(idqueue);
            uploadMedium(idqueue);
            uploadWatermark(idqueue);
            uploadMicro(idqueue);
        }
    }

    /**
     * Sends the source file under the original key, with all four key names in its user metadata.
     * It is the only variant that reports progress and the only one whose completion moves the run
     * on to the details save.
     */
    private void uploadOriginal(final long idqueue) {
        final File f = new File(tempString);
        // A missing source file queues no transfer and reports nothing for the original.
        if (f.exists()) {

            final ObjectMetadata metadata = new ObjectMetadata();
            metadata.addUserMetadata("original", uploadDirections.get("original").toString());
            metadata.addUserMetadata("medium", uploadDirections.get("medium").toString());
            metadata.addUserMetadata("watermark", uploadDirections.get("watermark").toString());
            metadata.addUserMetadata("micro", uploadDirections.get("micro").toString());
            TransferUtility transferUtility = UtilitiesAwsS3.INSTANCE.getTransferUtility(backgroundUploadService);
            // No canned ACL is passed here, while the three derived images are sent public-read.
            TransferObserver observer = transferUtility.upload(uploadDirections.get("original").toString(), f, metadata, null, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    // Completion of the original alone triggers FINISHS3UPLOAD and the details
                    // save, even if other variants are still running.
                    if (state == TransferState.COMPLETED) {
                        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_FINISHS3UPLOAD());
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 100);
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);

                        // Reads the stored row, not the intent's copy. The details save starts
                        // only when that row exists, has tags and has a non-empty classification;
                        // otherwise nothing further starts and the row stays queued.
                        DordevikDBHandler dordevikDBHandler = new DordevikDBHandler(backgroundUploadService);
                        PhotoToUploadData photoDataFinal = dordevikDBHandler.getRecord(idqueue);
                        if (photoDataFinal != null) {
                            if (photoDataFinal.getTags() != null && !TextUtils.isEmpty(photoDataFinal.getClassification()))
                                startUploadData(backgroundUploadService, idqueue, photoDataFinal);
                        }

                        Log.d("UploadPhoto", "Uploaded Original");

                    } else if (state == TransferState.FAILED) {
                        Log.d("UploadPhoto", "Failed to Upload Image, Try Again. Original");
                        // A failure of any variant cancels all four transfers, then reports one
                        // FAIL.
                        cancelUpload();
                        errorConnection(idqueue);
                    } else if (state == TransferState.CANCELED) {
                        Log.d("UploadPhoto", "Upload Cancelled Original");
                    } else if (state == TransferState.WAITING_FOR_NETWORK) {
                        // Waiting for network is only logged; no cancel and no FAIL.
                        Log.d("UploadPhoto", "NO INTERNET ACCESS");
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Percent of bytes sent, 0 before the first byte. For example, 300 of 1200
                    // bytes gives 25.0, which Math.round turns into the int 25 for both the
                    // broadcast and the bar.
                    float percent;
                    if (bytesCurrent > 0) {
                        percent = (float) bytesCurrent / (float) bytesTotal * 100.0f;
                    } else {
                        percent = 0.0f;
                    }
                    Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_S3UPLOAD());
                    localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), Math.round(percent));
                    localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                    LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);

                    // The text shows sent first. Integer division truncates, so 512000 of 2048000
                    // bytes reads "500kb de 2000kb".
                    long totalKb = bytesTotal / 1024;
                    long sentKb = bytesCurrent / 1024;
                    // The bar runs from 0 to 100 and is determinate.
                    mBuilder.setProgress(100, Math.round(percent), false);
                    mBuilder.setContentText(sentKb + "kb de " + totalKb + "kb");
                    mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());
                    module++;
                }

                @Override
                public void onError(int id, Exception ex) {
                    // onError and a FAILED state can both fire for one transfer. errorConnection's
                    // flag keeps the FAIL broadcast to one.
                    Crashlytics.log(Log.ERROR, "BackgroundUploadService:", "Error Carga Foto : " + tempString);
                    Crashlytics.logException(new Exception(ex.getMessage()));
                    Log.w("ErrorTransfer", ex.getMessage());
                    cancelUpload();
                    errorConnection(idqueue);
                }
            });
            // Kept so that cancelUpload, called from any variant's failure, can stop this
            // transfer.
            transferUtilityOriginal = transferUtility;
            IDS3Original = observer.getId();
        }
    }

    /**
     * Builds the 750 px medium JPEG and sends it public-read under the medium key, unless that key
     * is already marked "". No progress is reported for this variant.
     */
    private void uploadMedium(final long idqueue) {
        // The image is written before the done-check, so a skipped variant still leaves a new
        // file. Its path goes out with the COMPLETE broadcast.
        tempMediumString = createMediumImg();
        // No file could be written (storage missing): the variant is skipped, as a missing file is.
        if (tempMediumString == null) return;
        final File f = new File(tempMediumString);

        // Objects.equals treats a missing key as null, which is not "", so the variant is sent.
        if (f.exists() && !Objects.equals(tempUploadNames.get(MEDIUM), "")) {
            CannedAccessControlList cannedAccessControlList = CannedAccessControlList.PublicRead;
            TransferUtility transferUtility = UtilitiesAwsS3.INSTANCE.getTransferUtility(backgroundUploadService);
            // The key comes from uploadDirections, which keeps the name after tempUploadNames is
            // marked "".
            TransferObserver observer = transferUtility.upload(uploadDirections.get("medium").toString(), f, new ObjectMetadata(), cannedAccessControlList, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        Log.d("UploadPhoto", "Uploaded Medium");
                        // Map.replace exists only from API 24. Below that the marker is never
                        // written, and a restart sends this variant again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tempUploadNames.replace(MEDIUM, "");
                        }
                    }

                    // Checked after the COMPLETED branch; a failure cancels every variant and
                    // reports FAIL once.
                    if (state == TransferState.FAILED) {
                        Log.d("UploadPhoto", "Failed to Upload Image, Try Again. Medium");
                        cancelUpload();
                        errorConnection(idqueue);
                    } else if (state == TransferState.CANCELED) {
                        Log.d("UploadPhoto", "Upload Cancelled Medium");
                    } else if (state == TransferState.WAITING_FOR_NETWORK) {
                        Log.d("UploadPhoto", "NO INTERNET ACCESS");
                    }
                }

                // Progress is not reported for this variant.
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    String exception = "Upload Medium : " + ex.getMessage();
                    Crashlytics.log(Log.ERROR, "IdPhoto " + String.valueOf(photoId) + "BackgroudUploadService", exception);
                    Crashlytics.logException(new Exception(exception));
                    cancelUpload();
                    errorConnection(idqueue);
                }
            });
            transferUtilityMedium = transferUtility;
            IDS3Medium = observer.getId();
        }
    }

    /**
     * Same pattern as uploadMedium for the watermarked 750 px image, except that the local file is
     * deleted once it is uploaded.
     */
    private void uploadWatermark(final long idqueue) {
        final String tempWatermarkString = createWaterMark();
        if (tempWatermarkString == null) return;
        final File f = new File(tempWatermarkString);
        if (f.exists() && !Objects.equals(tempUploadNames.get(WATERMARK), "")) {
            CannedAccessControlList cannedAccessControlList = CannedAccessControlList.PublicRead;
            TransferUtility transferUtility = UtilitiesAwsS3.INSTANCE.getTransferUtility(backgroundUploadService);
            TransferObserver observer = transferUtility.upload(uploadDirections.get("watermark").toString(), f, new ObjectMetadata(), cannedAccessControlList, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        // The temporary file is removed only on success. A failed or skipped
                        // variant leaves its file in the album folder.
                        File file = new File(tempWatermarkString);
                        if (file.exists())
                            if (file.delete())
                                System.out.println("file Deleted :" + tempWatermarkString);
                        Log.d("UploadPhoto", "Uploaded Watermark");
                        // Marks the watermark done, on API 24 and above only, as for medium.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tempUploadNames.replace(WATERMARK, "");
                        }
                    }

                    if (state == TransferState.FAILED) {
                        Log.d("UploadPhoto", "Failed to Upload Image, Try Again.Watermark");
                        cancelUpload();
                        errorConnection(idqueue);
                    } else if (state == TransferState.CANCELED) {
                        Log.d("UploadPhoto", "Upload Cancelled Watermark");
                    } else if (state == TransferState.WAITING_FOR_NETWORK) {
                        Log.d("UploadPhoto", "NO INTERNET ACCESS");
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    String exception = "UploadWatermark : " + ex.getMessage();
                    Crashlytics.log(Log.ERROR, "IdPhoto " + String.valueOf(photoId) + "BackgroudUploadService", exception);
                    Crashlytics.logException(new Exception(exception));
                    cancelUpload();
                    errorConnection(idqueue);
                }
            });
            transferUtilityWaterMark = transferUtility;
            IDS3WaterMark = observer.getId();
        }
    }

    /**
     * Same pattern for the 300 px micro image, also deleted after a successful upload.
     */
    private void uploadMicro(final long idqueue) {
        final String tempMicroString = createMicroImg();
        if (tempMicroString == null) return;
        final File f = new File(tempMicroString);
        if (f.exists() && !Objects.equals(tempUploadNames.get(MICRO), "")) {
            CannedAccessControlList cannedAccessControlList = CannedAccessControlList.PublicRead;
            TransferUtility transferUtility = UtilitiesAwsS3.INSTANCE.getTransferUtility(backgroundUploadService);
            TransferObserver observer = transferUtility.upload(uploadDirections.get("micro").toString(), f, new ObjectMetadata(), cannedAccessControlList, new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        File file = new File(tempMicroString);
                        if (file.exists())
                            if (file.delete())
                                System.out.println("file Deleted :" + tempMicroString);
                        Log.d("UploadPhoto", "Uploaded Micro");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The done-marker for micro has the same API 24 limit.
                            tempUploadNames.replace(MICRO, "");
                        }
                    }

                    if (state == TransferState.FAILED) {
                        Log.d("UploadPhoto", "Failed to Upload Image, Try Again. Micro");
                        cancelUpload();
                        errorConnection(idqueue);
                    } else if (state == TransferState.CANCELED) {
                        Log.d("UploadPhoto", "Upload Cancelled Micro");
                    } else if (state == TransferState.WAITING_FOR_NETWORK) {
                        Log.d("UploadPhoto", "NO INTERNET ACCESS");
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    String exception = "Upload Micro : " + ex.getMessage();
                    Crashlytics.log(Log.ERROR, "IdPhoto " + String.valueOf(photoId) + "BackgroudUploadService", exception);
                    Crashlytics.logException(new Exception(exception));
                    cancelUpload();
                    errorConnection(idqueue);
                }
            });
            transferUtilityMicro = transferUtility;
            IDS3Micro = observer.getId();
        }
    }

    /**
     * Saves the photo's details through the API. The queued row is deleted and COMPLETE is
     * broadcast only on a successful response. A failed save leaves the row queued, records a
     * false result in Firebase and reports FAIL.
     */
    private void uploadToDatabase(final long idqueue, final PhotoToUploadData photoDataFinal) {
        // Same "Token " header as the pre-upload.
        String apikey = "Token " + SessionDordevik.getSession(contextGlobal).getToken();
        // The static photoId from the latest pre-upload in this process replaces the record's own
        // id before sending.
        photoDataFinal.setPhotoId(photoId.toString());
        // A nonzero brand id picks SaveBrandPhoto, which sends the category and state but no
        // license. Otherwise SavePhoto sends the classification, estado, the parsed license and
        // the element number.
        if (photoDataFinal.getBrandID() != 0) {
            // Joins the tags with " ," after every tag but the last. For example [a, b, c] gives
            // "a ,b ,c", one tag gives just that tag and an empty list gives "". i starts at 1 so
            // that the last tag matches the list size.
            String tags = "";
            int i = 1;
            for (String tag : photoDataFinal.getTags()) {
                if (photoDataFinal.getTags().size() == i) {
                    tags += tag;
                } else {
                    tags += tag + " ,";
                }
                i++;
            }
            HttpDordevikApiAdapter.INSTANCE.getApiService().SaveBrandPhoto(
                    apikey,
                    photoId,
                    photoDataFinal.getTitle(),
                    photoDataFinal.getCategory(),
                    photoDataFinal.getWidth(),
                    photoDataFinal.getHeight(),
                    photoDataFinal.getCalle(),
                    photoDataFinal.getColonia(),
                    photoDataFinal.getDelegacion(),
                    photoDataFinal.getCodpost(),
                    photoDataFinal.getCiudad(),
                    photoDataFinal.getPais(),
                    photoDataFinal.getState(),
                    photoDataFinal.getLongitude(),
                    photoDataFinal.getLatitude(),
                    tags,
                    photoDataFinal.getMetadata()).enqueue(new retrofit2.Callback<GeneralResponse>() {
                @Override
                public void onResponse(Call<GeneralResponse> call, retrofit2.Response<GeneralResponse> response) {
                    Log.e("vaaa", "HEeey checa esto");
                    Log.e("vaaa", response.toString());
                    // Only a successful response deletes the row and broadcasts COMPLETE.
                    if (response.isSuccessful()) {
                        Log.e("yeah", response.toString());
                        DordevikDBHandler dordevikDBHandler = new DordevikDBHandler(backgroundUploadService);
                        dordevikDBHandler.deleteRecord(photoDataFinal);

                        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_COMPLETE());
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 100);
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                        // Brand uploads send empty share values. Only the non-brand path fills the
                        // mission value and the medium path.
                        localIntent.putExtra("com.dordevik.misShare", "");
                        localIntent.putExtra("com.dordevik.misUrlShare", "");
                        localIntent.putExtra("com.dordevik.idphoto", photoId);
                        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);
                        mBuilder.setContentText(getString(R.string.p_uploadnotification_uploadfinish)).setProgress(0, 0, false);
                        mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());

                        // Firebase gets the brand result with the current time as text; both
                        // failure paths below report the same with false.
                        FirebaseDordevik.UploadedToBrand(contextGlobal, true, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getBrandName());

                    } else {
                        FirebaseDordevik.UploadedToBrand(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getBrandName());
                        errorConnection(idqueue);
                    }
                }

                @Override
                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                    Log.e("Nooo", "No se pudo");
                    FirebaseDordevik.UploadedToBrand(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getBrandName());
                    errorConnection(idqueue);
                }
            });
        } else {
            // Same tag joining as the brand branch.
            String tags = "";
            int i = 1;
            for (String tag : photoDataFinal.getTags()) {
                if (photoDataFinal.getTags().size() == i) {
                    tags += tag;
                } else {
                    tags += tag + " ,";
                }
                i++;
            }

            // The license must be the text of an integer, because Integer.parseInt runs before the
            // call is queued. handleActionUploadData screens out only null.
            HttpDordevikApiAdapter.INSTANCE.getApiService().SavePhoto(
                    apikey,
                    photoId,
                    photoDataFinal.getTitle(),
                    photoDataFinal.getClassification(),
                    photoDataFinal.getWidth(),
                    photoDataFinal.getHeight(),
                    photoDataFinal.getCalle(),
                    photoDataFinal.getColonia(),
                    photoDataFinal.getDelegacion(),
                    photoDataFinal.getCodpost(),
                    photoDataFinal.getCiudad(),
                    photoDataFinal.getPais(),
                    photoDataFinal.getEstado(),
                    photoDataFinal.getLongitude(),
                    photoDataFinal.getLatitude(),
                    tags,
                    Integer.parseInt(photoDataFinal.getLicense()),
                    photoDataFinal.getElementNumber(),
                    photoDataFinal.getMetadata()).enqueue(new retrofit2.Callback<UploadPhotoResponse>() {
                @Override
                public void onResponse(Call<UploadPhotoResponse> call, retrofit2.Response<UploadPhotoResponse> response) {
                    if (response.isSuccessful()) {
                        // FINISHDATAUPLOAD comes first, then COMPLETE once the row has been
                        // deleted.
                        Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_FINISHDATAUPLOAD());
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 100);
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);

                        // This first Firebase report picks profile or mission by section number.
                        // The second report after COMPLETE, and both failure paths, pick by
                        // element number.
                        if (photoDataFinal.getSectionNumber() != 1)
                            FirebaseDordevik.UploadedToProfile(contextGlobal, true, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString());
                        else
                            FirebaseDordevik.UploadedToMission(contextGlobal, true, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getMissionName());

                        DordevikDBHandler dordevikDBHandler = new DordevikDBHandler(backgroundUploadService);
                        dordevikDBHandler.deleteRecord(photoDataFinal);

                        localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_COMPLETE());
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 100);
                        localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
                        // Carries the medium JPEG path from the static field, the mission value
                        // from the response body and the photo id.
                        localIntent.putExtra("com.dordevik.mediumimg", tempMediumString);
                        localIntent.putExtra("com.dordevik.misUrlShare", response.body().getMission());
                        localIntent.putExtra("com.dordevik.idphoto", photoId);
                        LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);

                        mBuilder.setContentText(getString(R.string.p_uploadnotification_uploadfinish)).setProgress(0, 0, false);
                        mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());

                        if (photoDataFinal.getElementNumber() != 1)
                            FirebaseDordevik.UploadedToProfile(contextGlobal, true, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString());
                        else
                            FirebaseDordevik.UploadedToMission(contextGlobal, true, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getMissionName());
                    } else {
                        // On failure, false goes to profile or mission, chosen by element number,
                        // followed by FAIL.
                        if (photoDataFinal.getElementNumber() != 1)
                            FirebaseDordevik.UploadedToProfile(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString());
                        else
                            FirebaseDordevik.UploadedToMission(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getMissionName());
                        errorConnection(idqueue);
                    }
                }

                @Override
                public void onFailure(Call<UploadPhotoResponse> call, Throwable t) {
                    if (photoDataFinal.getElementNumber() != 1)
                        FirebaseDordevik.UploadedToProfile(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString());
                    else
                        FirebaseDordevik.UploadedToMission(contextGlobal, false, SessionDordevik.getSession(contextGlobal).getAlias(), photoDataFinal.getUserID(), Calendar.getInstance().getTime().toString(), photoDataFinal.getMissionName());

                    Log.e("ErrorRequest", t.toString() + " ##### " + t.getMessage() + " ##### " + t.getCause());
                    errorConnection(idqueue);
                }
            });
        }
    }

    /**
     * Decodes the source to fit within 750 by 750 and writes it as a quality-90 JPEG temp file
     * with the tempM prefix in the album folder. Returns its absolute path, or null when storage
     * is not mounted or writing throws.
     */
    private String createMediumImg() {
        FileOutputStream fOutMed = null;
        String result = null;
        Bitmap unscaledBitmap = ScalingUtilities.INSTANCE.decodeResourceFromFile(tempString, 750, 750, ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.INSTANCE.createScaledBitmap(unscaledBitmap, 750, 750, ScalingUtilities.ScalingLogic.FIT);
        // The decoded bitmap is freed once the scaled copy exists.
        unscaledBitmap.recycle();
        try {
            String state = Environment.getExternalStorageState();
            // Checked after decoding, so the bitmap work is done even when no file can be written.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }

            // If getAlbumDir returns null, createTempFile falls back to the default temporary
            // directory.
            File mediumFile = File.createTempFile("tempM", ".jpg", getAlbumDir());
            fOutMed = new FileOutputStream(mediumFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutMed);
            result = mediumFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOutMed != null) fOutMed.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as createMediumImg, with a 300 by 300 bound and the tempMicro prefix.
     */
    private String createMicroImg() {
        FileOutputStream fOutMicro = null;
        String result = null;
        Bitmap unscaledBitmap = ScalingUtilities.INSTANCE.decodeResourceFromFile(tempString, 300, 300, ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.INSTANCE.createScaledBitmap(unscaledBitmap, 300, 300, ScalingUtilities.ScalingLogic.FIT);
        unscaledBitmap.recycle();
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }

            File microFile = File.createTempFile("tempMicro", ".jpg", getAlbumDir());
            fOutMicro = new FileOutputStream(microFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutMicro);
            result = microFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOutMicro != null) fOutMicro.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Scales to the same 750 bound as the medium image, draws the photologo drawable centred over
     * it with overlayMark, then writes a JPEG with the tempW prefix. Returns null under the same
     * conditions as createMediumImg.
     */
    private String createWaterMark() {
        FileOutputStream fOutWater = null;
        String result = null;
        Bitmap unscaledBitmap = ScalingUtilities.INSTANCE.decodeResourceFromFile(tempString, 750, 750, ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.INSTANCE.createScaledBitmap(unscaledBitmap, 750, 750, ScalingUtilities.ScalingLogic.FIT);
        unscaledBitmap.recycle();
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(backgroundUploadService.getResources(), R.drawable.photologo);
        Bitmap watermarked = overlayMark(scaledBitmap, watermarkBitmap);
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }

            File watermarkFile = File.createTempFile("tempW", ".jpg", getAlbumDir());
            fOutWater = new FileOutputStream(watermarkFile);
            watermarked.compress(Bitmap.CompressFormat.JPEG, 90, fOutWater);
            result = watermarkFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOutWater != null) fOutWater.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Draws the mark centred over the main image.
    private Bitmap overlayMark(Bitmap mainBitmap, Bitmap wmBitmap) {
        // Height and width of the photo (lonW, anchoW) and of the mark (lonM, anchoM).
        int lonW = mainBitmap.getHeight();
        int anchoW = mainBitmap.getWidth();
        int lonM = wmBitmap.getHeight();
        int anchoM = wmBitmap.getWidth();

        // The output takes the photo's size, and the photo drawn at 0,0 fills it.
        Bitmap bmOverlay = Bitmap.createBitmap(anchoW, lonW, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(mainBitmap, 0, 0, null);
        // Each offset is d minus d/2, where d is the size difference. A 750-wide photo and a
        // 250-wide mark give d 500 and x 250. Integer division truncates, so d 501 gives 251. A
        // mark larger than the photo gets a negative offset and is cut off on both sides: d -100
        // gives -50.
        canvas.drawBitmap(wmBitmap, anchoW - anchoM - (anchoW - anchoM) / 2, lonW - lonM - (lonW - lonM) / 2, null);
        return bmOverlay;
    }

    /**
     * Returns Pictures/album_dordevik on public external storage, creating it if needed. Returns
     * null when storage is not mounted or the folder cannot be created.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // Uses the public Pictures directory, not app-private storage.
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "album_dordevik");

            // mkdirs returns false when the folder already exists, so exists() separates an
            // existing folder from a failed create.
            if (!storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Log.d("album_dordevik", "failed to create directory");
                    return null;
                }
            }

        } else {
            // When storage is not mounted, storageDir stays null and is returned.
            Log.v("DORDEVIK", "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }


    /**
     * Static so any variant's listener can stop the whole run. The return value reflects only the
     * original's cancel; the other three results are ignored.
     */
    public static boolean cancelUpload() {
        boolean result = false;
        if (transferUtilityOriginal != null && IDS3Original != null)
            result = transferUtilityOriginal.cancel(IDS3Original);
        if (transferUtilityMedium != null && IDS3Medium != null)
            transferUtilityMedium.cancel(IDS3Medium);
        if (transferUtilityWaterMark != null && IDS3WaterMark != null)
            transferUtilityWaterMark.cancel(IDS3WaterMark);
        if (transferUtilityMicro != null && IDS3Micro != null)
            transferUtilityMicro.cancel(IDS3Micro);

        // With the utilities cleared, a second call from another failing listener cancels nothing.
        transferUtilityOriginal = null;
        transferUtilityMedium = null;
        transferUtilityWaterMark = null;
        transferUtilityMicro = null;

        // Ids are reset to 0, not null. The null utilities are what keep a later call from
        // cancelling anything.
        IDS3Original = 0;
        IDS3Medium = 0;
        IDS3WaterMark = 0;
        IDS3Micro = 0;
        return result;
    }

    /**
     * Posts the error notice and a FAIL broadcast at 0%, only on the first call since the flag was
     * last set to true. Later calls do nothing.
     */
    public void errorConnection(final long idqueue) {

        if (this.isHasFirstErrorConnection) {
            this.isHasFirstErrorConnection = false;
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "my_channel_01";
            // A new builder holding only the error text and icon replaces the shared mBuilder and
            // is posted under the same id, replacing the upload notice.
            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setContentText(getString(R.string.p_uploadnotification_uploading_error)).setSmallIcon(R.drawable.icon);
            mNotifyManager.notify(Constants.INSTANCE.getID_NOTIFICATION_UPLOAD(), mBuilder.build());

            Intent localIntent = new Intent(Constants.INSTANCE.getBROADCAST_ACTION()).putExtra(Constants.INSTANCE.getEXTENDED_DATA_STATUS(), Constants.INSTANCE.getSTATE_ACTION_FAIL());
            localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_QUEUEID(), idqueue);
            localIntent.putExtra(Constants.INSTANCE.getEXTENDED_DATA_PERCENTAGE(), 0);
            LocalBroadcastManager.getInstance(backgroundUploadService).sendBroadcast(localIntent);
        }
    }

    /**
     * Called only by handleActionUploadFile. Gives tempUploadNames a new empty map, dropping names
     * and "" markers from earlier runs; uploadDirections is left as it was until the pre-upload
     * replaces it.
     */
    private void initializationVariables() {
        isHasFirstErrorConnection = true;
        tempUploadNames = new HashMap<String, String>();
    }
}
