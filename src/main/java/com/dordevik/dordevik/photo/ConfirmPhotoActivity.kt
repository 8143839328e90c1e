/*
 * Shows a picked photo for confirmation and saves a JPEG copy of it before the upload screen.
 * onCreate needs the photoURI and photoData extras and loads the image through GlideUtilities. The
 * bitmap goes to storeImage, whose call to getOutputMediaFile also sets finalPath, which the OK
 * button copies into photoData. The back link reopens the gallery picker, and onActivityResult
 * checks the new pick before storing it again.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ConfirmPhotoActivity : AppCompatActivity() {

	var context: Context? = null
	lateinit var photoData: PhotoToUploadData
	/**
	 * Set only inside getOutputMediaFile, and left uninitialized when the album directory can't be
	 * created, hence the isInitialized check before it is read.
	 */
	private lateinit var finalPath: String
	private lateinit var selectedImageUri: Uri

	private var currentPhotoPath: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		context = this
		setContentView(R.layout.activity_confirm_photo)
		val goBack = resources.getString(R.string.ph_confirm_negative_text)
		val content = SpannableString(goBack)
		content.setSpan(UnderlineSpan(), 0, content.length, 0)
		val ph_comfirm_back_textView = findViewById<TextView>(R.id.ph_comfirm_back_textView)
		ph_comfirm_back_textView.text = content

		val photoURI = intent.getParcelableExtra<Uri?>("photoURI")
		photoData = intent.getSerializableExtra("photoData") as PhotoToUploadData
		// A missing photoURI extra makes creation throw.
		selectedImageUri = photoURI ?: throw NullPointerException()
		val ph_comfirm_photo_imageView: ImageView = findViewById(R.id.ph_comfirm_photo_imageView)
		// If Glide returns no bitmap the activity throws; otherwise that bitmap is written out at
		// once.
		GlideUtilities.loadImageInView(
			selectedImageUri,
			ph_comfirm_photo_imageView,
			this
		)?.let {
			storeImage(it)
		}
				?: throw NullPointerException()


		findViewById<TextView>(R.id.ph_comfirm_back_textView).setOnClickListener {
			// A photo picked there comes back through onActivityResult, which replaces the shown
			// image.
			PhotosUtilitiesKotlin.startGalleryPicker(this)
		}

		findViewById<Button>(R.id.ph_comfirm_ok_button).setOnClickListener {
			// The upload screen receives the path of the JPEG written by storeImage, not the path
			// behind the picked URI. Without an album directory no JPEG is named, and the picker's
			// path stays.
			if (::finalPath.isInitialized) photoData.path = finalPath
			val intent = Intent(this, UploadPhotoViewActivity::class.java)
			intent.putExtra("photoURI", selectedImageUri)
			intent.putExtra("photoData", photoData)
			startActivity(intent)
			finish()
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100; a missing directory or a failed write is only
	 * logged, so the caller never learns of it.
	 */
	private fun storeImage(image: Bitmap) {
		val pictureFile = getOutputMediaFile()
		if (pictureFile == null) {
			Log.d(
				"LOAD", "Error creating media file, check storage permissions: "
			)
			return
		}
		try {
			val fos = FileOutputStream(pictureFile)
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
			fos.close()
		} catch (e: FileNotFoundException) {
			Log.d("ERROR", "File not found: " + e.message)
		} catch (e: IOException) {
			Log.d("ERROR", "Error accessing file: " + e.message)
		} catch (ex: NullPointerException) {
			Log.d("ERROR", "Error no stream: " + ex.message)
		}
	}

	/**
	 * Builds a path under the app's folder in external storage, creating album_dordevik_edited if
	 * needed; returns null only when that creation fails.
	 */
	private fun getOutputMediaFile(): File? {
		val storageDir: String =
			Environment.getExternalStorageDirectory().toString() + "/Android/data/" + applicationContext.packageName + "/album_dordevik_edited"
		val file = File(storageDir)
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return null
			}
		}

		// Names go down to the minute, as MI_ then day, month, year, an underscore, hour and
		// minute, so two saves in the same minute share a name and the later write replaces the
		// earlier file.
		val timeStamp: String = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
		val imageFileName = "MI_$timeStamp.jpg"
		finalPath = file.path + File.separator + imageFileName
		return File(finalPath)
	}

	override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only a successful gallery pick is handled; other results are left to super.
		if (requestCode == PhotosUtilitiesKotlin.REQUEST_TAKE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				throw NullPointerException()
			}
			val selectedImageUri: Uri? = data.data
			// Stays null when the result carries no URI.
			var mimeType:String?= null
			selectedImageUri?.let {
				mimeType =  PhotosUtilitiesKotlin.getMimeType(this, it)
			}
			if (
				PhotosUtilitiesKotlin.listExtensionAdmitted.contains(mimeType)
			) {
					this.selectedImageUri = data.data ?: throw NullPointerException()
					val ph_comfirm_photo_imageView: ImageView = findViewById(R.id.ph_comfirm_photo_imageView)
					// May be null, and then nothing below is stored.
					val loaded = GlideUtilities.loadImageInView(
						this.selectedImageUri,
						ph_comfirm_photo_imageView,
						this)
					try {
						val bitmap = PhotosUtilitiesKotlin.getBitmapFromUri(this.selectedImageUri, this)
						if (bitmap != null) {
							// The new pick replaces the stored JPEG and the size sent with the photo.
							if (PhotosUtilitiesKotlin.isMoreThan2MP(
								this,
								bitmap.width,
								bitmap.height
							) { PhotosUtilitiesKotlin.startGalleryPicker(this) } && loaded != null) {
								// Reached only when isMoreThan2MP returns true, with a callback
								// that reopens the picker, and Glide gave a bitmap; the stored
								// size comes from getBitmapFromUri's bitmap.
								storeImage(loaded)
								photoData.width = bitmap.width
								photoData.height = bitmap.height
							}
						} else {
							// With no decodable bitmap, an error dialog closes the screen once
							// confirmed.
							val contentText = getString(R.string.endpoints_error_0)
							UtilitiesDordevik.alertDialogShowPositive(
									this,
									getString(R.string.l_firstime_verify),
									contentText,
									getString(R.string.l_firstime_ok)
									) {
										finish()
									}
						}
					} catch (e: IOException) {
						// Only printed; the screen stays open with selectedImageUri already
						// switched to the new pick.
						e.printStackTrace()
					}
				} else {
					// A type outside listExtensionAdmitted shows a dialog and closes the screen.
					val contentText = getString(R.string.p_picker_camerapextension)
					UtilitiesDordevik.alertDialogShowPositive(
						this,
						getString(R.string.l_firstime_verify),
						contentText,
						getString(R.string.l_firstime_ok)
					) {
						finish()
					}
				}
			}
	}
}
