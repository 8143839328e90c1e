/*
 * Lets the user edit first name, last name and biography, and replace or delete the profile photo
 * or the cover photo. onCreate reads the user from the intent extras, fills the fields and wires
 * the listeners. Tapping an image sets typeUploadCurrent and opens a dialog. Choosing camera or
 * album first asks the server for a photo name in getNameServer, and only then launches the camera
 * or gallery. onActivityResult scales the picture to a temporary JPEG, and beginUpload sends it to
 * S3; on COMPLETED, updateUserImage reports the URL to the backend. Because this chain is
 * asynchronous, typeUploadCurrent and the name fields must stay unchanged from the dialog until
 * the final callback.
 */
package com.dordevik.dordevik.portfolio

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.PhotoUtilities
import com.dordevik.dordevik.operation.ScalingUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesAwsS3
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.photo.PhotosUtilitiesKotlin
import com.dordevik.dordevik.photo.Utility
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlin.math.roundToInt

/**
 * Screen state lives in mutable fields because the image flow passes through several network
 * callbacks, an activity result and an S3 transfer, and each step reads what the previous one
 * stored.
 */
class EditPortfolioActivity : AppCompatActivity() {

    /**
     * Holds this activity, and is used for dialogs, toasts, Glide context checks and session
     * lookups.
     */
    var context: Context = this
    /**
     * Assigned only in onCreate when the extras carry "user"; the save, back-arrow and image
     * listeners are attached in that same block, so every path that reads it starts after it is
     * set.
     */
    lateinit var user: MyUserDataResponse
    /**
     * These two values serve three purposes: the current upload type, the first segment of the S3
     * key, and the type argument sent to the photo-name, update and delete endpoints.
     */
    val UPLOAD_PORTFOLIO_IMAGE = "profile"
    val UPLOAD_PORTFOLIO_COVER = "cover"
    /**
     * Fetched once in onCreate; beginUpload returns without uploading while it is null.
     */
    var transferUtility : TransferUtility? = null

    /* variables toma de foto */
    internal val REQUEST_TAKE_FROM_GALLERY = 3
    /**
     * onActivityResult treats 4 as a camera result and 3 as a gallery result; any other code is
     * ignored.
     */
    internal val REQUEST_TAKE_PHOTO = 4
    /**
     * Set by createImageFile just before the camera starts, and read back by galleryAddPic and
     * createMicroImg when the result arrives.
     */
    internal var currentPhotoPath = ""
    /**
     * Set by the image tap listeners before showMenuChoice. It chooses the dialog title, the
     * scaling bounds, the S3 key prefix and which view is refreshed afterwards.
     */
    var typeUploadCurrent = ""
    /**
     * Filled by getNameServer from the server URL: nameImageUpload becomes the S3 object name,
     * nameWithoutExtension the temp-file prefix, and urlImageUpload the value posted in
     * updateUserImage.
     */
    var nameImageUpload = ""
    var nameWithoutExtension  = ""
    var urlImageUpload  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained before the layout is set, so it is ready before any upload can start.
        transferUtility = UtilitiesAwsS3.getTransferUtility(context)

        setContentView(R.layout.activity_edit_portfolio)


        /* ocultando progressBar */
        val progressBar : ProgressBar = findViewById(R.id.po_editPortfolio_progressBar)
        // The bar stays hidden until an upload reports IN_PROGRESS.
        progressBar.visibility = View.GONE

        /* debo obtener los parametros que me entrega la activity anterior a esta */
        val extras = intent.extras
        // Without extras or without a "user" entry, the fields stay empty and no listeners are
        // attached; only the tip check below and onBackPressed still work.
        if (extras != null) {
            val dataUser = extras["user"]

            if (dataUser != null) {
                // The cast throws ClassCastException if the extra is not a MyUserDataResponse.
                this.user = dataUser as MyUserDataResponse

                val str_firstname = findViewById<View>(R.id.po_editPortfolio_name_editText) as EditText
                str_firstname.setText(user.str_firstname)

                val str_lastname = findViewById<View>(R.id.po_editPortfolio_lastname_editText) as EditText
                str_lastname.setText(user.str_lastname)

                val str_biography = findViewById<View>(R.id.po_editPortfolio_biography_editText) as EditText
                str_biography.setText(user.str_biography)

                /* foto de perfil usurio */
                PhotoUserUtilities.setCircleImageURL(context, user.str_prophoto, findViewById(R.id.po_editPortfolio_photo_user_imageView))

                /* background de perfil usuario */
                if (user.cover_photo != null && user.cover_photo != "") {

                    /* validando si el contexto es valido para glide */
                    if (GlideUtilities.isValidContextForGlide(context)) {
                        GlideUtilities.setUrlImageInView(context,findViewById(R.id.po_editPortfolio_background_imageView),user.cover_photo ?: "",R.drawable.background_update_dordevik)
                    }
                } else {
                    if (user.random_image != "") {

                        /* validando si el contexto es valido para glide */
                        if (GlideUtilities.isValidContextForGlide(context)) {
                            GlideUtilities.setUrlImageInView(context,findViewById(R.id.po_editPortfolio_background_imageView),user.random_image ?: "",R.drawable.background_update_dordevik)
                        }
                    }

                }

                /* LISTENER IMAGE BTN BACK */
                val btnback: ImageView = findViewById<View>(R.id.po_editPortfolio_backArrow_imageView) as ImageView
                // Uses the same path as the system back key: it opens PortfolioActivity and
                // finishes this one.
                btnback.setOnClickListener { goToPortfolio() }


                /* LISTENER ENTER BIOGRAFY */
                val biography = findViewById<View>(R.id.po_editPortfolio_biography_editText) as EditText
                // Returning true consumes every Enter key event from this field, so that key
                // cannot add a line break here; other keys return false and are handled normally.
                biography.setOnKeyListener { _, keyCode, _ ->
                    keyCode == KeyEvent.KEYCODE_ENTER
                }

                /* LISTENER SAVE BUTTON */
                val btnsave: Button = findViewById<View>(R.id.po_editPortfolio_save_button) as Button
                // Saving goes through validateForm, which only calls saveInfo when both names are
                // filled.
                btnsave.setOnClickListener {
                    // Perform action on click
                    validateForm()
                }


                /* ------------------------------------------
                / FOTO DE USUARIO
                ------------------------------------------ */
                val imageViewPhotoUser = findViewById(R.id.po_editPortfolio_photo_user_imageView) as ImageView
                // The upload type is stored before the dialog opens, because every later step
                // reads it instead of receiving it as an argument.
                imageViewPhotoUser.setOnClickListener {
                    typeUploadCurrent = UPLOAD_PORTFOLIO_IMAGE
                    showMenuChoice()
                }


                /* ------------------------------------------
                / FOTO DE FONDO
                ------------------------------------------ */
                val image = findViewById<View>(R.id.po_editPortfolio_black_imageView) as ImageView
                // The tap target for the cover is this view, which is separate from the background
                // view that displays the cover.
                image.setOnClickListener {
                    typeUploadCurrent = UPLOAD_PORTFOLIO_COVER
                    showMenuChoice()
                }
            }
        }


        /* si es la primera vez que accede al protafolio mostrar el tip de como ingresar una foto */
        val settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // The flag defaults to false, so the tip activity starts on every launch until some other
        // code stores true; this activity never writes it.
        val tipPhoto = settings.getBoolean("tip_photo_portfolio", false)
        if (tipPhoto == false) {
            val tipIntent = Intent(this, TipPhotoPortfolioActivity::class.java)
            startActivity(tipIntent)
        }

    }

    /**
     * Both branches end in beginUpload with a scaled temporary JPEG; a cancelled picker or camera
     * (any result other than RESULT_OK) does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            // Called before scaling so the media scan covers the full-size photo the camera wrote
            // to currentPhotoPath.
            galleryAddPic()
            // A null bitmap tells createMicroImg to decode the file itself within the bounds for
            // the current type.
            val smallImagePath = createMicroImg(currentPhotoPath, null)

            // The scaled copy is uploaded, not the original, under the key built from
            // nameImageUpload.
            beginUpload(File(smallImagePath!!)) // Uploading the small image

        } else if (requestCode == REQUEST_TAKE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {

            // A missing result intent or missing URI leaves the screen unchanged.
            if (data?.data != null) {
                //user has successfully picked an image
                //pass this uri to the server


                var selectedFilePathGal = data?.data?.let { PhotoUtilities.getPath2(it,this.applicationContext) }
                if ( selectedFilePathGal == null) {
                    Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show()
                    return
                }

                var file = File(selectedFilePathGal)
                // The full file is decoded here and handed to BitmapRotate together with its path;
                // a null result shows the generic error toast instead of uploading.
                var bm = BitmapFactory.decodeFile(file.absolutePath)

                var photo = PhotoUtilities.BitmapRotate(selectedFilePathGal,bm)


                if(photo != null) {
                    // Passing the bitmap makes createMicroImg skip its own decode and only scale
                    // this one.
                    val smallImagePath = createMicroImg(selectedFilePathGal, photo)
                    if (smallImagePath != null)
                        beginUpload(File(smallImagePath))
                }
                else {
                    Toast.makeText(context, resources.getString(R.string.endpoints_error_2), Toast.LENGTH_SHORT).show()
                }

            }


        }
    }

    /**
     * Checks the two name fields in order and shows a dialog for the first one that is empty, so
     * at most one message appears per tap.
     */
    private fun validateForm() {
        // isBlank is also true for empty text, so an empty or whitespace-only first name stops
        // here.
        if (findViewById<EditText>(R.id.po_editPortfolio_name_editText) .text.isBlank() || findViewById<EditText>(R.id.po_editPortfolio_name_editText) .text.length == 0) {
            UtilitiesDordevik.alertDialogShowPositive(context,
                getString(R.string.l_firstime_verify),
                getString(R.string.l_firstime_nameerror),
                getString(R.string.l_firstime_ok), null)
            return
        }

        if (findViewById<EditText>(R.id.po_editPortfolio_lastname_editText) .text.isBlank() || findViewById<EditText>(R.id.po_editPortfolio_lastname_editText) .text.length == 0) {
            UtilitiesDordevik.alertDialogShowPositive(context,
                getString(R.string.l_firstime_verify),
                getString(R.string.l_firstime_lastnameerror),
                getString(R.string.l_firstime_ok), null)
            return
        }

        // The fields are copied into user as typed, without trimming, and saveInfo then sends the
        // whole user object.
        this.user.str_firstname = findViewById<EditText>(R.id.po_editPortfolio_name_editText).text.toString()
        this.user.str_lastname = findViewById<EditText>(R.id.po_editPortfolio_lastname_editText).text.toString()
        this.user.str_biography = findViewById<EditText>(R.id.po_editPortfolio_biography_editText).text.toString()

        this.saveInfo()
    }

    /**
     * Sends the full profile in one PUT, combining the edited fields with the unchanged birthday,
     * gender, mails and notification flag taken from user.
     */
    private fun saveInfo() {
        val session = SessionDordevik.getSession(context)
        // The backend expects the session token behind the literal prefix "token ".
        val auth_token = "token " + session.token

        val service = HttpDordevikApiAdapter.getApiService()
        // The stored birthday is converted to the backend format with the edit-profile variant; it
        // must not be null, or the !! throws.
        val birthdayBackend = UtilitiesDordevik.StringDateToBackend(this.user.birthday!!,
            UtilitiesDordevik.DeteType.FROM_EDIT_PROFILE)


        // The last argument is the FCM token from getRegId, so each save also resends the device
        // registration.
        val call = service!!.PutEditUserData(
            auth_token,
            this.user.id_user.toString(),
            this.user.str_firstname,
            this.user.str_lastname,
            birthdayBackend,
            this.user.gender,
            this.user.str_biography,
            this.user.str_contactmail,
            this.user.paypal_mail,
            this.user.isNotification,
            "",
           this.getRegId())

        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>,
                                    response: Response<GeneralResponse>) {

                // On success, a dialog confirms the update and leaves for the portfolio only when
                // the user presses OK.
                if (response.isSuccessful) {
                    /* success */
                    UtilitiesDordevik.alertDialogShowPositive(context,
                            getString(R.string.l_firstime_verify),
                            getString(R.string.po_edit_message_update_perfil),
                            getString(R.string.l_firstime_ok), Runnable { goToPortfolio() })
                } else {
                    /* error */
                    if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                        ErrorBackEndManager.showMessageResponseError(context, response,
                                ErrorBackEndManager.TYPE_USER_ERRORS, null)
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                // A network failure only goes to the generic error handler; the edited values stay
                // in user and in the fields.
                ErrorBackEndManager.getMessageErrorGeneric(context)
            }
        })
    }

    /**
     * Asks the server for the photo name to use for typeUploadCurrent; only a successful reply
     * goes on to the camera (isTakePhoto true) or the gallery (false).
     */
    private fun getNameServer(isTakePhoto: Boolean) {
        val session = SessionDordevik.getSession(context)
        val auth_token = "token " + session.token
        val service = HttpDordevikApiAdapter.getApiService()

        // The request carries the user id and the upload type, so profile and cover get separate
        // names.
        val call = service!!.GetProfilePhotoName(auth_token, this.user.id_user.toString(),
                this.typeUploadCurrent)

        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>,
                                    response: Response<GeneralResponse>) {

                if (response.isSuccessful) {
                    // The file names are derived from the URL the server returns. For example,
                    // ".../cover/abc123.jpg" gives nameImageUpload "abc123.jpg" and
                    // nameWithoutExtension "abc123". An empty or missing URL leaves both as "",
                    // because split always returns at least one element.
                    urlImageUpload = response.body()?.url ?: ""
                    var urlStrArray = urlImageUpload.split("/")

                    nameImageUpload = urlStrArray.last()
                    var nameStrArray = nameImageUpload.split(".")
                    // Splitting on "." and taking the first part keeps only the text before the
                    // first dot, so "a.b.jpg" gives "a".
                    nameWithoutExtension = nameStrArray[0]

                    // The picker opens only after the names are stored, because createImageFile
                    // and beginUpload both read them.
                    if (isTakePhoto) {
                        dispatchTakePictureIntent()
                    }
                    else {
                        startGalleryPicker()
                    }

                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {

            }
        })
    }

    /**
     * Shows three choices for the current type: the positive button deletes the image, the
     * negative one starts the camera flow and the neutral one starts the album flow.
     */
    private fun showMenuChoice() {
        val builder = AlertDialog.Builder(this)

        val title : String

        if (typeUploadCurrent == UPLOAD_PORTFOLIO_IMAGE)
            title = getString(R.string.po_edit_photo_perfil)
        else
            title = getString(R.string.po_edit_photo_cover)

        builder.setTitle(title)
                .setPositiveButton(getString(R.string.pr_profile_deleteuserimg)) { dialog, id ->
                    urlImageUpload = ""
                    deleteUserImage()
                }
                .setNegativeButton((getString(R.string.pr_profile_camera)), { dialog, id ->

                    this.getNameServer(true)
                    // The toast appears at once, while the name request is still pending.
                    Toast.makeText(context, getString(R.string.pr_profile_camera), Toast.LENGTH_LONG).show()
                })
                .setNeutralButton(getString(R.string.pr_profile_album), { dialog, which ->
                    this.getNameServer(false)
                }).show()
    }

    /**
     * The gallery picker opens only when the permission check returns true.
     */
    private fun startGalleryPicker() {

        /* verificando permiso de galceria */
        if(Utility.checkGalleryAccessPermission(context)) {
            PhotosUtilitiesKotlin.startGalleryPicker(context)
        }
    }


    /* ------------------------------------------
        / TOMAR FOTO
        ------------------------------------------
        / se toma la foto */
    private fun dispatchTakePictureIntent() {

        /* verificando permiso de camara */
        if(Utility.checkCameraAccessPermission(context)) {

            /* verificando permiso de galceria */
            if(Utility.checkGalleryAccessPermission(context)){

                /* dispachando toma de foto */
                var takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // Ensure that there's a camera activity to handle the intent
                if (takePhotoIntent.resolveActivity(this.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    // If the file cannot be created, the error is logged and the camera is not
                    // started.
                    try{
                        photoFile = createImageFile()
                    }
                    catch (ex: IOException) {
                        Log.e("ioexception","photoexception", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // From here on the camera is launched with a file it will write the
                        // full-size photo into.
                        Log.d( "photoIntent", "Se crea el intent de foto");

                        // From API 23 a content URI is built through the provider authority; if
                        // getUriForFile throws, the VM policy is replaced with one that has no
                        // checks and a file URI is used instead.
                        var photoURI : Uri

                        // detectando sdk del dispositivo a partir de 23 cambia forma de tomar foto

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                photoURI = FileProvider.getUriForFile(context,
                                        "com.dordevik.dordevik.provider", photoFile)
                            } catch (ex: IllegalArgumentException) {
                                val policy = StrictMode.VmPolicy.Builder()
                                        .build()
                                // Setting the new policy here must happen before the file URI is
                                // handed to another app below.
                                StrictMode.setVmPolicy(policy)

                                photoURI = Uri.fromFile(photoFile)
                            }

                        }
                        else {
                            // Below API 23 a plain file URI is passed to the camera.
                            photoURI = Uri.fromFile(photoFile)
                        }

                        // The camera writes to this URI, and currentPhotoPath already holds the
                        // matching path for onActivityResult.
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        // The result comes back to onActivityResult with REQUEST_TAKE_PHOTO.
                        startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO)

                    }
                }
            }
        }
    }

    /**
     * Creates the camera's target file in the external cache, named from the server name plus a
     * random part: the prefix "abc123" gives something like "abc123<random>.jpg".
     */
    private fun createImageFile() : File {

        /* file path on device */
        val storageDir = this.getExternalCacheDir();


        /* create temporary file */
        val image = File.createTempFile(
                this.nameWithoutExtension, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */

        )

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.absolutePath
        // File.createTempFile needs a prefix of at least three characters, and it uses the default
        // temporary directory when getExternalCacheDir returns null.
        return image
    }

    /**
     * Announces the captured photo to the media scanner through a provider content URI built from
     * currentPhotoPath.
     */
    private fun galleryAddPic() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(currentPhotoPath)

        val savedImage = FileProvider.getUriForFile(context,
                "com.dordevik.dordevik.provider", f)

        mediaScanIntent.data = savedImage
        sendBroadcast(mediaScanIntent)
    }


    /**
     * Runs after the S3 upload completes and posts urlImageUpload as the new image of the current
     * type; the server URL and the uploaded key come from the same getNameServer reply.
     */
    private fun updateUserImage() {
        val session = SessionDordevik.getSession(applicationContext)
        val auth_token = "token " + session.token
        val service = HttpDordevikApiAdapter.getApiService()

        val call = service!!.PostEditProfilePhotoName(
                auth_token,
                this.user.id_user.toString(),
                this.typeUploadCurrent,
                this.urlImageUpload )

        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>,
                                    response: Response<GeneralResponse>) {

                if (response.isSuccessful) {

                    /* ocultando progressBar */
                    val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                    // The bar is hidden only on a successful reply.
                    progressBar.visibility = View.GONE

                    /*La actualización ha sido correcta en el servidor*/
                    if (typeUploadCurrent == UPLOAD_PORTFOLIO_IMAGE) {
                        /*se actualiza la imagen*/

                        /* validando si el contexto es valido para glide */
                        if (GlideUtilities.isValidContextForGlide(context)) {
                            // str_prophoto and the view are updated only when Glide accepts the
                            // context, but the session below is updated either way.
                            user.str_prophoto = urlImageUpload;
                            GlideUtilities.setUrlCircleImageInView(
                                applicationContext,
                                findViewById<View>(R.id.po_editPortfolio_photo_user_imageView) as ImageView,
                                user.str_prophoto ?: "",
                                R.drawable.no_photo
                            );
                        }


                        /*se actualiza la información a nivel de sesión*/
                        SessionDordevik.getSession(applicationContext).updateProfileImage(
                            urlImageUpload, applicationContext
                        )
                    }
                    else{
                        /*actualizar portada*/
                        user.cover_photo = urlImageUpload;

                        // The cover view is refreshed only for a non-empty URL and a context that
                        // Glide accepts.
                        if (user.cover_photo != "" && GlideUtilities.isValidContextForGlide(context))
                        {
                            GlideUtilities.setUrlImageInView(
                                context,
                                findViewById<View>(R.id.po_editPortfolio_background_imageView) as ImageView,
                                user.cover_photo ?: "",
                                R.drawable.background_update_dordevik
                            );
                        }
                    }
                }
            }

            // On network failure the dialog's OK restarts this activity with the same intent and
            // the in-memory user, so edits made so far are carried over.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive(context,
                        null,
                        getString(R.string.endpoints_error_500),
                        getString(R.string.l_firstime_ok), Runnable {
                    intent.putExtra("user", user)
                    finish()
                    startActivity(intent)
                })
            }
        })
    }

    /**
     * Asks the server to remove the image of the current type; on success the local URL becomes
     * empty, and the views get an empty URL with a fallback drawable.
     */
    private fun deleteUserImage() {
        val session = SessionDordevik.getSession(applicationContext)
        val auth_token = "token " + session.token
        val service = HttpDordevikApiAdapter.getApiService()

        val call = service!!.DeleteEditProfilePhotoName(auth_token, this.user.id_user.toString(),
                this.typeUploadCurrent)

        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>,
                                    response: Response<GeneralResponse>) {

                if (response.isSuccessful) {
                    // Cleared again on success, so the user, the session and the view below all
                    // receive an empty URL.
                    this@EditPortfolioActivity.urlImageUpload = ""

                    /*La actualización ha sido correcta en el servidor*/
                    if (this@EditPortfolioActivity.typeUploadCurrent == UPLOAD_PORTFOLIO_IMAGE) {

                        /*se actualiza la imagen*/
                        /* validando si el contexto es valido para glide */
                        if (GlideUtilities.isValidContextForGlide(context)) {

                            user.str_prophoto = urlImageUpload;
                            GlideUtilities.setUrlCircleImageInView(
                                applicationContext,
                                findViewById<View>(R.id.po_editPortfolio_photo_user_imageView) as ImageView,
                                user.str_prophoto ?: "",
                                R.drawable.no_photo
                            );
                        }

                        /*se actualiza la información a nivel de sesión*/
                        SessionDordevik.getSession(applicationContext).updateProfileImage(
                                urlImageUpload,
                                applicationContext)
                    }
                    else {
                        /*actualizar portada*/
                        user.cover_photo = urlImageUpload;

                        /* validando si el contexto es valido para glide */
                        if (GlideUtilities.isValidContextForGlide(context)) {

                            GlideUtilities.setUrlImageInView(
                                context,
                                findViewById<View>(R.id.po_editPortfolio_background_imageView) as ImageView,
                                user.cover_photo ?: "",
                                R.drawable.background_update_dordevik
                            );
                        }

                    }
                }
            }

            // Same restart path as in updateUserImage: the intent is refreshed with the current
            // user, then this instance finishes and a new one starts.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive(context, null,
                        getString(R.string.endpoints_error_500),
                        getString(R.string.l_firstime_ok), Runnable {
                    intent.putExtra("user", user)
                    finish()
                    startActivity(intent)
                })
            }
        })
    }



    /* ------------------------------------------
       / CREANDO MICROIMAGEN Y RETORNANDO RUTA
      ------------------------------------------
      / called to actually create and save the micro scaled image */
    private fun createMicroImg(imagePath: String, bMap: Bitmap?): String? {

        // Produces the file that beginUpload sends: a profile image is bounded to 300x300 with FIT
        // and a cover to 1200x1200 with CROP, then saved as a JPEG in the external cache.
        var bmMicro: Bitmap? = null


        // Without a bitmap, the image is decoded from the path already within the target bounds.
        if (bMap == null) {

            bmMicro = if (typeUploadCurrent == UPLOAD_PORTFOLIO_IMAGE)
                ScalingUtilities.decodeResourceFromFile(imagePath,
                        300, 300, ScalingUtilities.ScalingLogic.FIT)
            else
                ScalingUtilities.decodeResourceFromFile(imagePath,
                        1200, 1200, ScalingUtilities.ScalingLogic.CROP)



        }
        else{
            bmMicro = bMap
        }


        /* creating micro img */
        val smallImage = if (typeUploadCurrent == UPLOAD_PORTFOLIO_IMAGE)
            ScalingUtilities.createScaledBitmap(bmMicro,
                    300, 300, ScalingUtilities.ScalingLogic.FIT)
        else
            ScalingUtilities.createScaledBitmap(bmMicro,
                    1200, 1200, ScalingUtilities.ScalingLogic.CROP)

        /* Try to save it to a jpg */
        bmMicro.recycle()

        try {

            // Each call creates a new "tempMicro<random>.jpg" in the external cache, and nothing
            // here deletes it.
            val micro = File.createTempFile("tempMicro", ".jpg",
                this.externalCacheDir)
            val outMicro = FileOutputStream(micro)

            // Quality 100 keeps the maximum JPEG quality; the size reduction comes only from the
            // scaling above.
            smallImage.compress(Bitmap.CompressFormat.JPEG,
                    100,
                    outMicro
            )
            outMicro.close()
            // Returns the path for upload, or null when creating or writing the file throws
            // IOException.
            return micro.absolutePath
        } catch (e: IOException) {


            e.printStackTrace()
            return null
        }

    }



    /**
     * Returns the FCM token stored in the session, which saveInfo sends with the profile.
     */
    private fun getRegId(): String {
        val session = SessionDordevik.getSession(context)

        return session.tokenFCMFirebase
    }

    /**
     * Starts a new PortfolioActivity and finishes this one, without returning a result to the
     * caller.
     */
    private fun goToPortfolio() {
        val intent = Intent(context, PortfolioActivity::class.java)
        context.startActivity(intent)
        finish()
    }

    /**
     * The system back key takes the same route as the back arrow.
     */
    override fun onBackPressed() {
        goToPortfolio()
    }

    /* subida de archivo s3 */

    private fun beginUpload(file: File) {

        // The S3 key is the upload type, a slash and the server name, for example
        // "cover/abc123.jpg", and the object is uploaded with public-read access.
        if (transferUtility == null) {
            return
        }

        /* la clave es el tipo de subida seguido del nombre del archivo */
        transferUtility!!.upload(
            this.typeUploadCurrent +
                    "/" +
                    this.nameImageUpload,
            file
            , ObjectMetadata(), CannedAccessControlList.PublicRead, object : TransferListener {

            // On error the failure is logged and the bar is hidden; the backend is not told.
            override fun onError(id: Int, e: Exception) {
                Log.e("EditPortfolioActivity", "Error during upload: $id", e)

                /* ocultando progressBar */
                val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                progressBar.visibility = View.GONE
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                Log.d("EditPortfolioActivity", String.format("onProgressChanged: %d, total: %d, current: %d",
                        id, bytesTotal, bytesCurrent))
                // Worked example: 512000 of 2048000 bytes gives 25.0, shown as 25 on the default 0
                // to 100 bar. When bytesCurrent is 0, the else branch avoids 0/0, which is NaN,
                // and roundToInt throws on NaN.
                val percentage = if (bytesCurrent > 0) bytesCurrent.toFloat() / bytesTotal * 100 else 0f

                /* modificando progressBar */
                val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                progressBar.setProgress(percentage.roundToInt())

            }

            override fun onStateChanged(id: Int, state: TransferState?) {

                // A null state is only logged.
                if (state != null) {

                    when (state) {
                        // COMPLETED is the only state that goes on to the backend update, so the
                        // URL is posted only after the file is in S3.
                        TransferState.COMPLETED  -> {
                            /* ocultando progressBar */
                            val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                            progressBar.visibility = View.GONE

                            updateUserImage()
                        }
                        TransferState.PAUSED  -> Log.d("EditPortfolioActivity", "onStateChanged: Paused")
                        TransferState.PART_COMPLETED  -> Log.d("EditPortfolioActivity", "onStateChanged: PART_COMPLETED")
                        // The bar becomes visible only on IN_PROGRESS, and the progress callback
                        // fills it.
                        TransferState.IN_PROGRESS -> {
                            /* mostrando progressBar */
                            val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                            progressBar.visibility = View.VISIBLE

                            Log.d("EditPortfolioActivity", "onStateChanged: In_Progress")
                        }
                        // CANCELED and FAILED hide the bar without any message to the user.
                        TransferState.CANCELED -> {
                            /* ocultando progressBar */
                            val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                             progressBar.visibility = View.GONE

                            Log.d("EditPortfolioActivity", "onStateChanged: Canceled")
                        }
                        TransferState.FAILED -> {
                            Log.d("EditPortfolioActivity", "onStateChanged: Failed")

                            /* ocultando progressBar */
                            val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.po_editPortfolio_progressBar)
                            progressBar.visibility = View.GONE
                        }
                        TransferState.UNKNOWN -> Log.d("EditPortfolioActivity", "onStateChanged: UNKNOWN")
                        else -> Log.d("EditPortfolioActivity", "onStateChanged: UNKNOWN")
                    }
                }

                else {
                    Log.d("EditPortfolioActivity", "onStateChanged: UNKNOWN")
                }

                // Every state change, including null, is logged with the transfer id after the
                // branch above.
                Log.d("EditPortfolioActivity", "onStateChanged: $id, $state")
            }

        })
    }

}
