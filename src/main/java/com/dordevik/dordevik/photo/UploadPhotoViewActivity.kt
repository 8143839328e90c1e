/*
 * Drives one photo's upload form. onCreate reads the PhotoToUploadData and Uri extras and wires up
 * the form's views. On a fresh start it queues the photo with DordevikDBHandler and has
 * BackgroundUploadService start sending the files. Form state lives in listTags, categorySelected,
 * placeSelected and photoData; uploadClicked checks it and copies it into the queue row. If the
 * files are already up (finishS3Upload), uploadClicked also starts the data step. Progress arrives
 * through an UploadPhotoMessageReceiver registered in onCreate and unregistered in onDestroy. The
 * share dialog's buttons then lead to a Facebook share, to Instagram, or to closing the screen.
 */
package com.dordevik.dordevik.photo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GooglePlaces
import com.dordevik.dordevik.models.GooglePlacesResponse
import com.dordevik.dordevik.operation.BackgroundUploadService
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ContentUriProvider
import com.dordevik.dordevik.operation.DordevikDBHandler
import com.dordevik.dordevik.operation.DordevikFullScreenDialogFragment
import com.dordevik.dordevik.operation.FinishUpload
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.ListPlacesLocationAdapter
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.dordevik.dordevik.services.HttpService
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.wefika.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.activity_upload_photo_view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.URL

/**
 * Upload form (extras "photoData" and "photoURI"). The photo is queued and its files start going
 * up at once; the form adds title, tags, category, place and licence, and once the files are up
 * the data step runs. Progress comes through UploadPhotoMessageReceiver; at the end the share
 * dialog is offered.
 */
class UploadPhotoViewActivity : AppCompatActivity(), DordevikFullScreenDialogFragment.DordevikFullScreenDialogListener {

    /**
     * Points at the activity itself; it is used wherever a Context is passed, such as toasts,
     * Glide and FirebaseDordevik calls.
     */
    var context: Context = this
    lateinit var photoData: PhotoToUploadData
    private lateinit var photoUri: Uri
    /**
     * Row id of this photo in the DordevikDBHandler queue. queuePhoto sets it, and every
     * BackgroundUploadService call made here passes it.
     */
    var idqueue: Long = 0
    var startUploadBool = false
    /**
     * Read only by uploadClicked; true means the files are up, so the data step starts there.
     */
    var finishS3Upload = false
    var finishUploadPhotoComplete = false
    var finishUploadListener: FinishUpload? = null
    /**
     * File decoded for the Facebook share; when null, photoData.path is decoded instead.
     */
    var photoMediumString: String? = null
    /**
     * Address handed to the watermark task when the share starts.
     */
    var photoWatermarkString: String? = null
    /**
     * Sent with the share request, or an empty string when null.
     */
    var shareString: String? = null
    var photoID = 0
    var bitmapMedium: Bitmap? = null
    var callbackManager: CallbackManager? = null
    /**
     * 1-based category from selectedCategoryClick; 0 means none is picked, which uploadClicked
     * refuses.
     */
    private var categorySelected = 0
    /**
     * Tags in the order added. addTag rejects duplicates, and tapping a chip removes its own tag.
     */
    private val listTags = ArrayList<String>()
    private var listPlaces = ArrayList<GooglePlaces>()
    /**
     * True only once a place's details have loaded. Each new search clears it, and while it is
     * false uploadClicked stores the typed place text as pais.
     */
    private var placeSelected = false
    private val receiver = UploadPhotoMessageReceiver(this)
    /**
     * Lazy because the synthetic view lookups work only after setContentView. The list order sets
     * the category numbers 1 to 16 and must stay aligned with CAT_ICONS, CAT_ICONS_ON and
     * CAT_NAMES.
     */
    private val catViews by lazy {
        listOf(ph_upload_photo_cat_01, ph_upload_photo_cat_02, ph_upload_photo_cat_03, ph_upload_photo_cat_04,
            ph_upload_photo_cat_05, ph_upload_photo_cat_06, ph_upload_photo_cat_07, ph_upload_photo_cat_08,
            ph_upload_photo_cat_09, ph_upload_photo_cat_10, ph_upload_photo_cat_11, ph_upload_photo_cat_12,
            ph_upload_photo_cat_13, ph_upload_photo_cat_14, ph_upload_photo_cat_15, ph_upload_photo_cat_16)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_photo_view)
        FirebaseDordevik.ScreenNamePreparePhoto(context)
        // The cast throws when the extra is missing.
        photoData = intent.getSerializableExtra("photoData") as PhotoToUploadData
        // Without a photoURI extra, the Uri is built from the file path; the share dialog receives
        // this Uri.
        photoUri = intent.getParcelableExtra<Uri>("photoURI") ?: Uri.fromFile(File(photoData.path ?: ""))
        ph_upload_expanded_imageView.visibility = View.GONE
        m_upload_photo_button_2.visibility = View.GONE
        GlideUtilities.setUrlImageInView(context, ph_upload_view_photo_ImageView, photoData.path, R.drawable.placeholder_no_photo)

        ph_upload_photo_back_button.setOnClickListener { onBackPressed() }
        ph_upload_photo_navigate_button.setOnClickListener { finishToActivity() }
        ph_upload_photo_select_category_textView.setOnClickListener {
            // One listener both opens and closes the category grid and turns the arrow.
            // selectedCategoryClick calls it to close the grid after a pick.
            val show = ph_upload_photo_category_layout.visibility != View.VISIBLE
            ph_upload_photo_category_layout.visibility = if (show) View.VISIBLE else View.GONE
            ph_upload_photo_arror_imageView.rotation = if (show) 0F else 270F
        }
        ph_upload_photo_tags_title_textView.setOnClickListener { ph_upload_photo_tag_textView_layout.visibility = View.VISIBLE }
        ph_upload_photo_tags_hint_textView.setOnClickListener { ph_upload_photo_tags_title_textView.callOnClick() }
        ph_upload_photo_tags_icon_imageView.setOnClickListener { ph_upload_photo_tags_title_textView.callOnClick() }
        // Trims the text and drops one leading '#', so ' #beach' becomes 'beach'.
        ph_upload_photo_add_tags_button.setOnClickListener { addTag(ph_upload_photo_add_tags_editText.text.toString().trim().removePrefix("#")) }
        // Soft keyboards send no key events, so a typed space closes the tag.
        ph_upload_photo_add_tags_editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // For example, typing 'sun ' adds the tag 'sun'. addTag then clears the field,
                // which runs this watcher again with empty text that ends in no space, so it
                // stops.
                if (s.endsWith(" ")) ph_upload_photo_add_tags_button.callOnClick()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Any change clears the next switch and shows it only while this one is on. So persons3
        // can be on only under persons2, and persons2 only under person.
        ph_upload_photo_person_switch.setOnCheckedChangeListener { _, checked ->
            ph_upload_photo_persons2_switch.isChecked = false
            ph_upload_photo_persons2_switch.visibility = if (checked) View.VISIBLE else View.GONE
        }
        ph_upload_photo_persons2_switch.setOnCheckedChangeListener { _, checked ->
            ph_upload_photo_persons3_switch.isChecked = false
            ph_upload_photo_persons3_switch.visibility = if (checked) View.VISIBLE else View.GONE
        }
        ph_upload_list_places_recyclerView.layoutManager = LinearLayoutManager(context)
        // Only the search action starts a lookup and is reported as handled; other actions keep
        // their default handling.
        ph_upload_photo_place_editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchPlaces(ph_upload_photo_place_editText.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        ph_upload_photo_upload_button.setOnClickListener { uploadClicked() }

        // Registered before queuePhoto starts the service, so early progress broadcasts reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(Constants.BROADCAST_ACTION))
        // Skipped after recreation, so a rotation doesn't queue and send the files again.
        if (savedInstanceState == null) queuePhoto()
    }

    override fun onDestroy() {
        // Balances the registration in onCreate, so broadcasts stop reaching this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    /** Queues the photo (once per file path) and starts sending its files. */
    private fun queuePhoto() {
        val db = DordevikDBHandler(this)
        // getRecordID gives -1 when no row matches, and only then is a new row added.
        idqueue = db.getRecordID(photoData)
        if (idqueue == -1L) idqueue = db.addPhoto(photoData)
        BackgroundUploadService.startUploadFile(this, idqueue, photoData)
    }

    private fun uploadClicked() {
        when {
            // Checks in order: at least three tags, then a category. The first failure shows a
            // toast and changes nothing.
            listTags.size < 3 -> toast(R.string.p_tag_error3)
            categorySelected == 0 -> toast(R.string.p_classification_error)
            else -> {
                photoData.title = ph_upload_photo_title_editText.text.toString().trim()
                photoData.tags = ArrayList(listTags)
                photoData.category = categorySelected
                // For example, category 7 is stored both as the number 7 and as the text "7".
                photoData.classification = categorySelected.toString()
                // Maps switch states to a licence code. Person off gives "1"; person with persons2
                // and persons3 gives "3"; with persons2 only, "2"; person alone, "0".
                photoData.license = when {
                    !ph_upload_photo_person_switch.isChecked -> "1"
                    ph_upload_photo_persons3_switch.isChecked -> "3"
                    ph_upload_photo_persons2_switch.isChecked -> "2"
                    else -> "0"
                }
                if (!placeSelected) photoData.pais = ph_upload_photo_place_editText.text.toString().trim()
                FirebaseDordevik.SaveClassification(context, photoData.classification)
                // The row is updated first, so the service reads the form's values whichever path
                // starts the data step.
                DordevikDBHandler(this).updateRecord(photoData)
                ph_upload_photo_upload_button.isEnabled = false
                progressBar.visibility = View.VISIBLE
                // Before the files are up, the service reads the updated row itself when they are.
                if (finishS3Upload) BackgroundUploadService.startUploadData(this, idqueue, photoData)
            }
        }
    }

    /** Called by the category images (android:onClick). */
    fun selectedCategoryClick(v: View) {
        // For example, tapping the third image gives 3; the arrays are indexed with that number
        // minus one.
        categorySelected = catViews.indexOf(v) + 1
        // Every image is redrawn, so only the picked one keeps its _on icon and orange tint.
        catViews.forEachIndexed { i, view ->
            val on = i + 1 == categorySelected
            view.setImageResource(if (on) CAT_ICONS_ON[i] else CAT_ICONS[i])
            view.setColorFilter(resources.getColor(if (on) R.color.orangeDordevik else R.color.textColor))
        }
        ph_upload_photo_select_category_textView.text = getString(CAT_NAMES[categorySelected - 1])
        // Toggles the grid, which is open while an image is tapped, so it closes.
        ph_upload_photo_select_category_textView.callOnClick()
    }

    private fun addTag(tag: String) {
        // The field is cleared whatever the outcome.
        ph_upload_photo_add_tags_editText.setText("")
        when {
            tag.isEmpty() -> toast(R.string.p_tag_error1)
            // Only letters, digits, underscore and dot pass, so 'café_2' is accepted and 'my-tag'
            // is refused.
            !Regex("[\\p{L}\\p{N}_.]+").matches(tag) -> toast(R.string.p_tag_error2)
            listTags.contains(tag) -> toast(R.string.p_tag_error4)
            else -> {
                listTags.add(tag)
                val chip = TextView(this)
                chip.text = "#$tag"
                chip.setPadding(30, 10, 10, 10)
                chip.setBackgroundResource(R.drawable.tag_style_drawable)
                chip.setTextColor(resources.getColor(R.color.WhiteSmoke))
                chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black_24dp, 0)
                val params = FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(30, 30, 0, 0)
                // Tapping the chip removes both its view and its tag.
                chip.setOnClickListener {
                    ph_upload_photo_tags_flowLayout.removeView(chip)
                    listTags.remove(tag)
                }
                ph_upload_photo_tags_flowLayout.addView(chip, params)
                ph_upload_photo_tags_hint_textView.visibility = View.GONE
            }
        }
    }

    private fun searchPlaces(input: String) {
        // A new search drops any place chosen earlier.
        placeSelected = false
        HttpService().getGoogleAutocompletePlaces(input, getString(R.string.google_maps_key), object : Callback<GooglePlacesResponse?> {
            override fun onResponse(call: Call<GooglePlacesResponse?>, response: Response<GooglePlacesResponse?>) {
                // A null body gives an empty list, which hides the results.
                listPlaces = response.body()?.predictions ?: ArrayList()
                // A fresh adapter is built per answer over the same list the click listener
                // indexes, so positions agree.
                ph_upload_list_places_recyclerView.adapter = ListPlacesLocationAdapter(listPlaces, placeClickListener)
                ph_upload_list_places_recyclerView.visibility = if (listPlaces.isEmpty()) View.GONE else View.VISIBLE
            }

            // On failure the earlier results stay.
            override fun onFailure(call: Call<GooglePlacesResponse?>, t: Throwable) {}
        })
    }

    private val placeClickListener = object : ListPlacesLocationAdapter.OnItemClickListener {
        override fun onItemClick(idPlaces: String, idListPlaces: Int) {
            ph_upload_list_places_recyclerView.visibility = View.GONE
            // idListPlaces indexes listPlaces, the list the adapter shows.
            ph_upload_photo_place_editText.setText(listPlaces[idListPlaces].description)
            HttpService().getGooglePlaceDeteails(idPlaces, getString(R.string.google_maps_key), object : Callback<GooglePlacesResponse?> {
                override fun onResponse(call: Call<GooglePlacesResponse?>, response: Response<GooglePlacesResponse?>) {
                    // A null body or result leaves photoData and placeSelected unchanged.
                    val place = response.body()?.result ?: return
                    place.getAdress()
                    photoData.latitude = place.geometry.location.lat
                    photoData.longitude = place.geometry.location.lng
                    photoData.calle = place.getCalle()
                    photoData.colonia = place.getColonia()
                    photoData.delegacion = place.getDelegacion()
                    photoData.codpost = place.getCodpost()
                    photoData.ciudad = place.getCiudad()
                    photoData.estado = place.getEstado()
                    photoData.pais = place.getPais()
                    // Set only after the address fields are filled, so uploadClicked keeps them
                    // instead of the typed text.
                    placeSelected = true
                    FirebaseDordevik.LocalizePhoto(context, true, photoData.pais, photoData.estado, photoData.ciudad)
                }

                override fun onFailure(call: Call<GooglePlacesResponse?>, t: Throwable) {}
            })
        }
    }

    /** Offered when the upload is complete. */
    fun showShareDialog() {
        // Hides the progress bar that uploadClicked showed.
        progressBar.visibility = View.GONE
        DordevikFullScreenDialogFragment(getString(R.string.ph_upload_share_title), getString(R.string.ph_upload_share_description),
            "", getString(R.string.ph_upload_share_later), photoUri).show(supportFragmentManager, null)
    }

    override fun onDialogPositiveClick() {
        FirebaseDordevik.SharePhoto(context, true)
        // The SDK is initialised here if nothing initialised it before.
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(applicationContext)
        showShareProgress(true)
        // Decodes the medium file if known, otherwise the original photo file.
        bitmapMedium = BitmapFactory.decodeFile(photoMediumString ?: photoData.path)
        // photoID goes as text and shareString as the message, empty when null; the network is
        // given as facebook.
        HttpDordevikApiAdapter.apiService.SharePhoto("Token ${SessionDordevik.getSession(this).token}", photoID.toString(),
            shareString ?: "", "facebook").enqueue(SharePhotoPostCallback())
        // Runs the watermark task with photoWatermarkString as its only argument.
        shareWatermarkDownload(this).execute(photoWatermarkString)
    }

    override fun onDialogNegativeClick() = finishToActivity()

    override fun onDialogInstagramClick() {
        // Sent only to Instagram's package, with the file exposed through a ContentUriProvider Uri
        // and a read grant.
        val share = Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android")
            .putExtra(Intent.EXTRA_STREAM, ContentUriProvider.getUriForFile(this, "$packageName.provider", File(photoData.path ?: "")))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
            toast(R.string.ph_upload_share_no_instagram)
        }
        // The screen closes whether or not Instagram opened.
        finishToActivity()
    }

    /** After a FAIL broadcast: sends the files again with the names already obtained. */
    fun resUpload() {
        BackgroundUploadService.restartUploadFiles(this, idqueue, photoData)
    }

    fun finishToActivity() {
        finish()
    }

    fun showShareProgress(show: Boolean) {
        ph_upload_share_progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The mark drawn over the bottom right quarter of the photo's width. */
    fun overlayMark(photo: Bitmap?, mark: Bitmap): Bitmap {
        // A null photo gives the mark itself. Otherwise a mutable copy is drawn on, and the photo
        // stays untouched.
        val result = photo?.copy(Bitmap.Config.ARGB_8888, true) ?: return mark
        val width = result.width / 4
        // The mark keeps its aspect at a quarter of the photo's width. A 1200x800 photo and a
        // 400x100 mark give 300x75, drawn at Rect(900, 725, 1200, 800).
        val height = mark.height * width / mark.width
        Canvas(result).drawBitmap(mark, null, Rect(result.width - width, result.height - height, result.width, result.height), null)
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the Facebook callback manager, once set, sees the results.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun toast(message: Int) = Toast.makeText(context, getString(message), Toast.LENGTH_SHORT).show()

    /** Loads the watermark from the given address, or the app's logo when there is none. */
    open inner class BitmapWatermarkDownload : AsyncTask<String?, Void, Bitmap?>() {
        // A failed open, including a null or malformed address, ends in the app logo; so does a
        // stream that doesn't decode.
        override fun doInBackground(vararg urls: String?): Bitmap? = try {
            URL(urls[0]).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: BitmapFactory.decodeResource(resources, R.drawable.dordevik_logo)
    }

    companion object {
        /**
         * Indexed by category minus one, in catViews order.
         */
        private val CAT_ICONS = intArrayOf(R.drawable.cat_01, R.drawable.cat_02, R.drawable.cat_03, R.drawable.cat_04,
            R.drawable.cat_05, R.drawable.cat_06, R.drawable.cat_07, R.drawable.cat_08, R.drawable.cat_09, R.drawable.cat_10,
            R.drawable.cat_11, R.drawable.cat_12, R.drawable.cat_13, R.drawable.cat_14, R.drawable.cat_15, R.drawable.cat_16)
        private val CAT_ICONS_ON = intArrayOf(R.drawable.cat_01_on, R.drawable.cat_02_on, R.drawable.cat_03_on,
            R.drawable.cat_04_on, R.drawable.cat_05_on, R.drawable.cat_06_on, R.drawable.cat_07_on, R.drawable.cat_08_on,
            R.drawable.cat_09_on, R.drawable.cat_10_on, R.drawable.cat_11_on, R.drawable.cat_12_on, R.drawable.cat_13_on,
            R.drawable.cat_14_on, R.drawable.cat_15_on, R.drawable.cat_16_on)
        private val CAT_NAMES = intArrayOf(R.string.p_classification_1, R.string.p_classification_2, R.string.p_classification_3,
            R.string.p_classification_4, R.string.p_classification_5, R.string.p_classification_6, R.string.p_classification_7,
            R.string.p_classification_8, R.string.p_classification_9, R.string.p_classification_10, R.string.p_classification_11,
            R.string.p_classification_12, R.string.p_classification_13, R.string.p_classification_14,
            R.string.p_classification_15, R.string.p_classification_16)
    }
}
