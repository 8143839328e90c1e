/*
 * Lets the user pick a photo with the camera or gallery, or receive one shared from another app,
 * then checks it and hands it to ConfirmPhotoActivity along with a PhotoToUploadData. onCreate
 * wires the buttons and calls onShareIntent; camera and gallery results come back through
 * onActivityResult, and permission results replay a button click or rerun onShareIntent.
 * currentPhotoPath links the camera button to its result and survives recreation through the saved
 * state. photoData comes from the launching intent or gets zeroed defaults, and its userID is
 * always the session's ident. Every accepted photo starts the confirm screen and then finishes
 * this one, while each rejection shows an alert whose button also finishes it.
 */
package com.dordevik.dordevik.photo

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dordevik.dordevik.MainActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.FinishUpload
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.PhotoUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik

class NewCameraPickerActivity : AppCompatActivity() {

    /**
     * Set by a camera-permission grant, so that a storage-permission grant that follows replays
     * the camera button instead of the gallery one; cleared after that replay.
     */
    var isClickInCamera: Boolean = false
    /**
     * File path returned by dispatchTakePictureIntent. The camera branch of onActivityResult reads
     * the picture from here, not from the result intent.
     */
    private var currentPhotoPath: String? = null
    /**
     * Upload description passed by the caller under PHOTO_DATA, or built with zeroed defaults when
     * a result or share arrives without one; forwarded under "photoData".
     */
    var photoData: PhotoToUploadData? = null
    /**
     * Holds the activity itself, so every helper call here gets this activity as its Context.
     */
    var context: Context = this
    private var finishUploadListener : FinishUpload? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_camera_picker)
        // Restored before any result is delivered, so a camera result that arrives after
        // recreation can still read its file.
        currentPhotoPath = savedInstanceState?.getString("photoPath")

        FirebaseDordevik.ScreenNameCameraPicker(context)

        if (intent.hasExtra(PHOTO_DATA)){
            photoData = intent.getSerializableExtra(PHOTO_DATA) as PhotoToUploadData
        }

        findViewById<ImageView>(R.id.p_picker_close_botton_imageView).setOnClickListener {
            finish()
        }

        findViewById<ConstraintLayout>(R.id.p_picker_button_camera).setOnClickListener {
            // The path is stored because onActivityResult needs it to find the picture the camera
            // wrote.
            currentPhotoPath = PhotosUtilitiesKotlin.dispatchTakePictureIntent(context)
        }

        findViewById<ConstraintLayout>(R.id.p_picker_button_gallery).setOnClickListener {
            PhotosUtilitiesKotlin.startGalleryPicker(context)
        }

        // Runs on each creation: a user without a valid session is sent to MainActivity, and a
        // shared image is handled at once.
        onShareIntent()
    }


    /**
     * Acts only when both the request code and RESULT_OK match; a cancelled pick falls through
     * both branches and leaves the picker open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val session = SessionDordevik.getSession(this)

        // Defaults used when no PHOTO_DATA was passed: element, section and brand ID 0, with an
        // empty brand name.
        if (photoData == null){
            this.photoData = PhotoToUploadData()
            this.photoData?.elementNumber = 0
            this.photoData?.sectionNumber = 0
            this.photoData?.brandID = 0
            this.photoData?.brandName = ""
        }
        // Overwrites any userID the caller put in the passed data.
        this.photoData?.userID = session.ident

        // picked from the gallery
        if (requestCode == PhotosUtilitiesKotlin.REQUEST_TAKE_FROM_GALLERY && resultCode == RESULT_OK) {

            val uploadPhotoViewIntent = Intent(this, ConfirmPhotoActivity::class.java)

            val photoUri = data?.data
            photoUri?.let { uri ->
                val typeAllowed = arrayListOf("jpg", "jpeg")

                val mimeType = PhotosUtilitiesKotlin.getMimeType(context, uri)

                if (typeAllowed.contains(mimeType)){
                    val bitmap = PhotosUtilitiesKotlin.getBitmapFromUri(uri, context)
                    if (bitmap != null) {
                        // The lambda restarts the gallery picker. When validate is false, nothing
                        // else happens here and the picker stays open.
                        val validate = PhotosUtilitiesKotlin.isMoreThan2MP(context, bitmap.width, bitmap.height,
                        {
                            PhotosUtilitiesKotlin.startGalleryPicker(context)
                        })

                        if (validate) {
                            this.photoData?.width = bitmap.width
                            this.photoData?.height = bitmap.height
                            this.photoData?.path = PhotoUtilities.getPath(uri, context)

                            uploadPhotoViewIntent.putExtra("photoURI", uri)
                            uploadPhotoViewIntent.putExtra("photoData", photoData)

                            startActivity(uploadPhotoViewIntent)
                            // Finishing here means going back from the confirm screen skips the
                            // picker.
                            finish()
                        }
                    } else {
                        // A URI that yields no bitmap shows the generic error, and its button
                        // closes the picker.
                        val errorMessage = getString(R.string.endpoints_error_0)
                        val alertTitle = getString(R.string.l_firstime_verify)
                        val alertButtonPositive = getString(R.string.l_firstime_ok)
                        UtilitiesDordevik.alertDialogShowPositive(this, alertTitle, errorMessage, alertButtonPositive)
                        {
                            finish()
                        }
                    }
                }else{
                    val errorMessage = getString(R.string.p_picker_camerapextension)
                    val alertTitle = getString(R.string.l_firstime_verify)
                    val alertButtonPositive = getString(R.string.l_firstime_ok)
                    UtilitiesDordevik.alertDialogShowPositive(this, alertTitle, errorMessage, alertButtonPositive)
                    {
                        finish()
                    }
                }
            }

            // A result with no URI closes the picker without any message.
            if (photoUri == null){
                finish()
            }
        // taken with the camera
        } else if (requestCode == PhotosUtilitiesKotlin.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            val confirmPhotoIntent = Intent(this, ConfirmPhotoActivity::class.java)

            // With no saved path, the camera result is ignored and the picker stays open.
            if (!currentPhotoPath.isNullOrEmpty()){

                this.photoData?.path = currentPhotoPath

                // A file: URI lets the same bitmap loader and confirm-screen URI extra work as
                // they do for gallery picks.
                var photoUri = Uri.parse("file:" + currentPhotoPath)
                val bitmap = PhotosUtilitiesKotlin.getBitmapFromUri(photoUri, context)
                if (bitmap != null) {
                    this.photoData?.width = bitmap.width
                    this.photoData?.height = bitmap.height

                    confirmPhotoIntent.putExtra("photoURI", photoUri)
                    // Only the camera path also sends the raw path under "photoPath".
                    confirmPhotoIntent.putExtra("photoPath", currentPhotoPath)
                    confirmPhotoIntent.putExtra("photoData", photoData)

                    // Cleared so that a later saved state does not carry a path that has already
                    // been used.
                    currentPhotoPath = null

                    // Only the camera branch makes these calls: true to TakePhoto and false to
                    // GalleryPhoto.
                    FirebaseDordevik.TakePhoto(context, true)
                    FirebaseDordevik.GalleryPhoto(context, false)

                    startActivity(confirmPhotoIntent)
                    finish()
                }else{
                    val errorMessage = getString(R.string.endpoints_error_0)
                    val alertTitle = getString(R.string.l_firstime_verify)
                    val alertButtonPositive = getString(R.string.l_firstime_ok)
                    UtilitiesDordevik.alertDialogShowPositive(this, alertTitle, errorMessage, alertButtonPositive)
                    {
                        finish()
                    }
                }
            }
        }
    }

    // Kept so a camera result still finds its file after the screen is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoPath", currentPhotoPath)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each case reads only the first grant; an empty or denied result does nothing.
        when(requestCode){
            // permission asked while handling a shared image
            Utility.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_INTENT -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    onShareIntent()
                }
            }
            // permission asked from the camera or gallery button
            Utility.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    if (isClickInCamera){
                        // callOnClick reruns the button's own listener, so the pick starts as if
                        // the user had tapped again.
                        findViewById<ConstraintLayout>(R.id.p_picker_button_camera).callOnClick()
                        isClickInCamera = false
                    }else {
                        // With the flag unset, a storage grant is taken to have come from the
                        // gallery button.
                        findViewById<ConstraintLayout>(R.id.p_picker_button_gallery).callOnClick()
                    }
                }
            }
            // permission asked from the camera button
            Utility.MY_PERMISSIONS_REQUEST_CAMERA -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    if(!isClickInCamera){
                        // Marks the camera as the origin, so a storage grant that follows replays
                        // the camera button.
                        isClickInCamera = true
                    }
                    findViewById<ConstraintLayout>(R.id.p_picker_button_camera).callOnClick()
                }
            }
        }
    }

    /**
     * Also rerun after a storage grant under the share request code, so every check below is
     * repeated from the start. Unsigned users go to MainActivity. An ACTION_SEND image goes
     * through the same JPEG, decode and size checks as a gallery pick before the confirm screen
     * opens.
     */
    fun onShareIntent(){
        val action = intent.action
        val type = intent.type
        val session = SessionDordevik.getSession(this)

        // An ident of 0 (signed out) or -1 (never signed in) counts as no logged-in user.
        if (session == null || session.ident <= 0){
            val mainIntent = Intent(context, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        }else {
            // A send of a non-image type, or any other action, leaves the picker open with nothing
            // done.
            if (Intent.ACTION_SEND == action && type != null) { //Share
                if (type.startsWith("image/")) {

                    // A share without a stream leaves the picker open, as a normal launch does.
                    val photoUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri ?: return

                    if (this.photoData == null){
                        this.photoData = PhotoToUploadData()
                        this.photoData?.elementNumber = 0
                        this.photoData?.sectionNumber = 0
                        this.photoData?.brandID = 0
                        this.photoData?.brandName = ""
                    }
                    this.photoData?.userID = session.ident

                    val typeAllowed = arrayListOf("jpg", "jpeg")

                    val mimeType = PhotosUtilitiesKotlin.getMimeType(context, photoUri)

                    if (typeAllowed.contains(mimeType)){
                        val confirmPhotoIntent = Intent(this, ConfirmPhotoActivity::class.java)

                        val bitmap = PhotosUtilitiesKotlin.getBitmapFromUri(photoUri, context)
                        if (bitmap != null){
                            val validate = PhotosUtilitiesKotlin.isMoreThan2MP(context, bitmap.width, bitmap.height,
                            {
                                PhotosUtilitiesKotlin.startGalleryPicker(context)
                            })

                            if (validate) {
                                this.photoData?.width = bitmap.width
                                this.photoData?.height = bitmap.height
                                this.photoData?.path = PhotoUtilities.getPath(photoUri, context)

                                confirmPhotoIntent.putExtra("photoURI", photoUri)
                                confirmPhotoIntent.putExtra("photoData", this.photoData)

                                // When this returns false the picker stays open; a grant reported
                                // under MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_INTENT calls
                                // onShareIntent again.
                                if (Utility.checkGalleryAccessPermissionIntent(context)) {
                                    startActivity(confirmPhotoIntent)
                                    finish()
                                }
                            }
                        }else{
                            val errorMessage = getString(R.string.endpoints_error_0)
                            val alertTitle = getString(R.string.l_firstime_verify)
                            val alertButtonPositive = getString(R.string.l_firstime_ok)
                            UtilitiesDordevik.alertDialogShowPositive(this, alertTitle, errorMessage, alertButtonPositive)
                            {
                                finish()
                            }
                        }
                    }else{
                        val errorMessage = getString(R.string.p_picker_camerapextension)
                        val alertTitle = getString(R.string.l_firstime_verify)
                        val alertButtonPositive = getString(R.string.l_firstime_ok)
                        UtilitiesDordevik.alertDialogShowPositive(this, alertTitle, errorMessage, alertButtonPositive)
                        {
                            finish()
                        }
                    }
                }
            } else if (Intent.ACTION_MAIN == action) { //Main
                // A normal launch only logs this, and the picker waits for a button.
                Log.e("Error....", "onSharedIntent: nothing shared")
            }
        }
    }

    companion object{
        /**
         * Key that callers use for the incoming PhotoToUploadData; it matches the "photoData" key
         * sent on to ConfirmPhotoActivity.
         */
        const val PHOTO_DATA = "photoData"
    }
}
