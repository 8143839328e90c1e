/*
 * Shows one photo's details (title, place, upload date, pixel size, category, approval state and
 * hashtags) on a screen opened with intent extras. On creation it first fetches the category
 * catalog with the session token. Only when that response succeeds does it read TYPE_PHOTO and
 * unpack the PHOTO parcel as a brand or a user photo, then fill the same views through the
 * matching setValuesInActivity overload. Both overloads run after categoriesList is set, and each
 * rebuilds the tag FlowLayout from scratch.
 */
package com.dordevik.dordevik.photo

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Category
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.wefika.flowlayout.FlowLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoMoreInfoActivity : AppCompatActivity() {
    private val context: Context = this
    /**
     * Stays null until a successful catalog response; the brand overload dereferences it with !!,
     * so it must be assigned before the views are filled.
     */
    private var categoriesList: List<Category>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_photo_more_info)

        categoriesRequest()
    }

    private fun setValuesInActivity(photo: PhotoBrand) {
        // The upload date string must be non-null, and the parsed date is asserted non-null when
        // it is formatted below.
        val date = DateUtilitiesClass.DateUtilitiesClass.convertStringToDate(photo.date_upload!!)
        val textViewTitle = findViewById<View>(R.id.po_moreinfo_title_textView) as TextView
        // An empty or whitespace-only title falls back to the no-title string, so "  " shows that
        // placeholder.
        textViewTitle.text = if (photo.str_title!!.isNotEmpty() && !photo.str_title!!.isBlank()) photo.str_title else resources.getText(R.string.ph_more_info_no_title)
        val textViewLocale = findViewById<View>(R.id.po_moreinfo_locale_textView) as TextView

        // Only an exactly empty location shows the unknown text; a whitespace location is shown as
        // it is.
        textViewLocale.text =
            if (photo.address!!.location == "") resources.getText(R.string.ph_more_info_unknown)
            else photo.address!!.location
        val textViewDate = findViewById<View>(R.id.po_moreinfo_date_textView) as TextView
        textViewDate.text = DateUtilitiesClass.DateUtilitiesClass.getDateWithFormat(date!!, "dd MMMM yyyy")
        val textViewSize = findViewById<View>(R.id.po_moreinfo_size_textView) as TextView
        // For a width of 1920 and a height of 1080 this gives "1920px x 1080px".
        textViewSize.text = String.format(photo.int_width.toString() + "px x " + photo.int_height + "px")
        val textViewCategory = findViewById<View>(R.id.po_moreinfo_category_textView) as TextView
        // Category id 0 means no category. Any other id is looked up in the fetched catalog and is
        // expected to be present there, because the match is asserted non-null.
        textViewCategory.text =
            if (photo.int_category != 0) categoriesList!!.firstOrNull { p -> p.id == photo.int_category }!!.string
            else resources.getText(R.string.po_more_info_without_category)
        val textViewApprove = findViewById<View>(R.id.po_moreinfo_apply_textView) as TextView
        // Only a status of exactly "ACTIVE" counts as approved; any other value shows not
        // approved. Both texts get a leading space.
        textViewApprove.text =
            if (photo.status == "ACTIVE") " " + resources.getText(R.string.ph_more_info_approved)
            else " " + resources.getText(R.string.ph_more_info_not_approved)
        val imageViewClose = findViewById<View>(R.id.po_moreinfo_close_imageView) as ImageView
        // The close icon behaves like the back button.
        imageViewClose.setOnClickListener { onBackPressed() }

        // Clearing first keeps tags from piling up if the views are filled again.
        findViewById<FlowLayout>(R.id.br_tagFlowLayout).removeAllViews()
        for (tag in photo.tags) {
            val textView = TextView(this)
            textView.text = "#" + tag.str_tag
            textView.textSize = 15f
            textView.layoutParams = FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Padding and margins are raw pixel values, not density-scaled.
            textView.setPadding(10, 10, 10, 10)
            setMargins(textView, 5, 5, 0, 0)
            textView.setBackgroundResource(R.drawable.button_dordevik_pressed)
            textView.setTextColor(resources.getColor(R.color.WhiteSmoke))
            findViewById<FlowLayout>(R.id.br_tagFlowLayout).addView(textView)
        }

    }

    /**
     * Fills the same views as the brand overload but reads city instead of location, shows
     * str_classification directly instead of a catalog lookup, and derives approval from
     * int_totalrate.
     */
    private fun setValuesInActivity(photo: PhotoUser) {
        val date = DateUtilitiesClass.DateUtilitiesClass.convertStringToDate(photo.date_upload!!)
        val textViewTitle = findViewById<View>(R.id.po_moreinfo_title_textView) as TextView
        textViewTitle.text = if (photo.str_title!!.isNotEmpty() && !photo.str_title!!.isBlank()) photo.str_title else resources.getText(R.string.ph_more_info_no_title)
        val textViewLocale = findViewById<View>(R.id.po_moreinfo_locale_textView) as TextView
        // A null or empty city shows the unknown text.
        textViewLocale.text =
            if (photo.address!!.str_city.isNullOrEmpty() || photo.address!!.str_city == "") resources.getText(R.string.ph_more_info_unknown)
            else photo.address!!.str_city
        val textViewDate = findViewById<View>(R.id.po_moreinfo_date_textView) as TextView
        textViewDate.text = DateUtilitiesClass.DateUtilitiesClass.getDateWithFormat(date!!, "dd MMMM yyyy")
        val textViewSize = findViewById<View>(R.id.po_moreinfo_size_textView) as TextView
        textViewSize.text = photo.int_width.toString() + "px x " + photo.int_height + "px"
        val textViewCategory = findViewById<View>(R.id.po_moreinfo_category_textView) as TextView
        textViewCategory.text = photo.str_classification
        val imageViewClose = findViewById<View>(R.id.po_moreinfo_close_imageView) as ImageView
        imageViewClose.setOnClickListener { onBackPressed() }

        findViewById<FlowLayout>(R.id.br_tagFlowLayout).removeAllViews()
        val textViewApprove = findViewById<View>(R.id.po_moreinfo_apply_textView) as TextView
        // Maps the rate to a label: 0 is pending, 1 is not approved, 100 is approved, and any
        // other value, for example 50, is also pending.
        textViewApprove.text =
            when (photo.int_totalrate) {
                0 -> resources.getText(R.string.ph_more_info_pending)
                1 -> resources.getText(R.string.ph_more_info_not_approved)
                100 -> resources.getText(R.string.ph_more_info_approved)
                else -> resources.getText(R.string.ph_more_info_pending)
            }
        // Unlike the brand photo, the tag list here is asserted non-null.
        for (tag in photo.tags!!) {
            val textView = TextView(this)
            textView.text = "#" + tag.str_tag
            textView.textSize = 15f
            textView.layoutParams = FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.setPadding(10, 10, 10, 10)
            setMargins(textView, 5, 5, 0, 0)
            textView.setBackgroundResource(R.drawable.button_dordevik_pressed)
            textView.setTextColor(resources.getColor(R.color.WhiteSmoke))
            findViewById<FlowLayout>(R.id.br_tagFlowLayout).addView(textView)
        }
    }

    /**
     * Changes the margins only when the view already has margin-capable layout params, otherwise
     * it does nothing; requestLayout makes the new margins take effect.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /**
     * The views are filled only after the category catalog arrives, because a brand photo's
     * category name is looked up in that list. An unsuccessful response or a failure shows the
     * generic error.
     */
    private fun categoriesRequest() {
        val session = SessionDordevik.getSession(context)
        // The API expects the session token with a "Token " prefix in the authorization argument.
        val token = "Token " + session.token
        HttpDordevikApiAdapter.getApiService().GetCatalogCategories(token).enqueue(object : Callback<List<Category>> {
            override fun onResponse(call: Call<List<Category>>, response: Response<List<Category>>) {
                if (response.isSuccessful) {
                    categoriesList = response.body()
                    // The intent extras must exist. A TYPE_PHOTO value that matches neither
                    // constant fills no views, and the PHOTO parcel must match the declared type.
                    when (intent.extras!!.getString(TYPE_PHOTO)) {
                        PHOTOS_BRANDS -> setValuesInActivity(intent.extras!!.getParcelable<PhotoBrand>(PHOTO)!!)
                        PHOTOS_USER -> setValuesInActivity(intent.extras!!.getParcelable<PhotoUser>(PHOTO)!!)
                    }
                } else
                    ErrorBackEndManager.getMessageErrorGeneric(context)
            }

            // A network failure leaves the views unfilled and only shows the generic error.
            override fun onFailure(call: Call<List<Category>>, t: Throwable) {
                ErrorBackEndManager.getMessageErrorGeneric(context)
            }
        })
    }

    companion object {
        // Claves de los extras del intent
        const val PHOTO = "PHOTO"
        const val TYPE_PHOTO = "TYPE_PHOTO"

        /**
         * These are the two values TYPE_PHOTO may take; each selects which parcel type is read
         * from PHOTO.
         */
        const val PHOTOS_BRANDS = "PHOTOS_BRANDS"
        const val PHOTOS_USER = "PHOTOS_USER"
    }
}
