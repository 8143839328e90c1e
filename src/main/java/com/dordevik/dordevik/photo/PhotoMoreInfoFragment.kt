/*
 * Shows the details of one photo in a title-less dialog. When the view is created it asks the
 * backend for the category catalog, sending the session token. Once the reply arrives, and only if
 * the view still exists, it keeps the list and reads "TYPE PHOTO" to pick the brand or the user
 * overload. That overload fills the text views and rebuilds the tag flow layout. The brand
 * overload reads the stored catalog, so it must run after the catalog request succeeds, which is
 * why both overloads are called from the callback.
 */
package com.dordevik.dordevik.photo

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Category
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.TbPhotosTags
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.DialogUtilities
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.wefika.flowlayout.FlowLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Dialog with the details of one photo. The bundle must carry "TYPE PHOTO" set to "PHOTOS_BRAND",
 * "PHOTOS_USER" or "PHOTOS_MISSION", and a parcelable "PHOTO" of the matching model type.
 */
class PhotoMoreInfoFragment() : DialogFragment(){

    /**
     * The bundle is kept as the fragment's arguments, so the system can recreate the dialog (after a
     * rotation or a restored process) through the no-argument constructor.
     */
    constructor(bundle : Bundle) : this() {
        arguments = bundle
    }
    /**
     * Calls requireArguments on every access, so reading it throws if the fragment has no
     * arguments.
     */
    val bundle : Bundle get() = requireArguments()
    /**
     * Builds a new DialogUtilities around parentFragmentManager on each access.
     */
    val dialogUtilities : DialogUtilities get() = DialogUtilities(parentFragmentManager)


    /**
     * Set only by a successful catalog reply; the brand overload looks up int_category in it.
     */
    private var categoriesList: List<Category>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.activity_brand_photo_more_info, container, false)
        // Only starts the request; the fields are filled from the callback, after this method has
        // returned the view, so requireView works there.
        categoriesRequest()
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A window's features must be requested before its content view is set, and the fragment
        // sets the dialog's content after this method returns.
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }


    /**
     * Fills the dialog for a brand photo. date_upload, str_title, address, tags and the parsed
     * date are asserted non-null. A title that is empty or only whitespace shows the no-title
     * text: "" fails the first test, and "  " passes it but fails isNotBlank. A location of ""
     * shows the unknown text.
     */
    private fun setValuesInActivity(photo: PhotoBrand) {

        val dateUtilities = DateUtilitiesClass
        val uploadDate = dateUtilities.convertStringToDate(photo.date_upload!!)
        var txtPhoto = requireView().findViewById<TextView>(R.id.po_moreinfo_id_textView)
        txtPhoto.text = "ID: " + photo.id_photo

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_title_textView)
        txtPhoto.text = if (photo.str_title!!.isEmpty()) {
            resources.getText(R.string.ph_more_info_no_title)
        } else {
            if (photo.str_title!!.isNotBlank()) {
                photo.str_title
            } else {
                resources.getText(R.string.ph_more_info_no_title)
            }
        }

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_locale_textView)
        txtPhoto.text = if (photo.address!!.location.equals("")) {
            resources.getText(R.string.ph_more_info_unknown)
        } else {
            photo.address!!.location
        }

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_date_textView)
        // The date is parsed from its string and written back with a full month name, day first,
        // year last.
        txtPhoto.text = dateUtilities.getDateWithFormat(uploadDate!!, "dd MMMM yyyy")

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_size_textView)
        // For example, a width of 1920 and a height of 1080 give "1920px x 1080px".
        txtPhoto.text = String.format("${photo.int_width}px x ${photo.int_height}px")

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_category_textView)
        // A category of 0 means none. Any other id must be in the loaded catalog, since both the
        // list and find's result are asserted non-null.
        txtPhoto.text = if (photo.int_category != 0) {

                categoriesList!!.find { it.id == photo.int_category }!!.string


        } else {
            resources.getText(R.string.po_more_info_without_category)
        }
        txtPhoto = requireView().findViewById(R.id.po_moreinfo_apply_textView)
        // Only status "ACTIVE" counts as approved; any other value, null included, shows not
        // approved. Both texts get a leading space.
        when (photo.status) {
            "ACTIVE" -> txtPhoto.text =
                " " + resources.getText(R.string.ph_more_info_approved)
            else -> txtPhoto.text =
                " " + resources.getText(R.string.ph_more_info_not_approved)
        }

        var ivClose = requireView().findViewById<ImageView>(R.id.po_moreinfo_close_imageView)
        // Dismisses this dialog, then passes the tag "DIALOG_INFO" to dismissAllDialogFragments.
        ivClose.setOnClickListener {

            this.dismiss()
            dialogUtilities.dismissAllDialogFragments("DIALOG_INFO")

        }

        var tvTemp: TextView

        // The layout is cleared first so it holds only this photo's tags, one styled TextView per
        // tag in list order.
        requireView().findViewById<FlowLayout>(R.id.br_tagFlowLayout).removeAllViews()

        for (tag in photo.tags!!) {
            tvTemp = TextView(requireContext())
            tvTemp = setTag(tvTemp, tag)
            requireView().findViewById<FlowLayout>(R.id.br_tagFlowLayout).addView(tvTemp)
        }
    }
    /**
     * Fills the dialog for a user or mission photo. It differs from the brand overload in four
     * ways: the id has no "ID: " prefix, the location comes from address.str_city, the category
     * text is str_classification rather than a catalog lookup, and approval comes from
     * int_totalrate.
     */
    private fun setValuesInActivity(photo: PhotoUser) {

        val dateUtilities = DateUtilitiesClass
        val uploadDate = dateUtilities.convertStringToDate(photo.date_upload!!)
        var txtPhoto = requireView().findViewById<TextView>(R.id.po_moreinfo_id_textView)
        txtPhoto.text = photo.id_photo.toString()

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_title_textView)
        txtPhoto.text = if (photo.str_title!!.isEmpty()) {
            resources.getText(R.string.ph_more_info_no_title)
        } else {
            if (photo.str_title!!.isNotBlank()) {
                photo.str_title
            } else {
                resources.getText(R.string.ph_more_info_no_title)
            }
        }

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_locale_textView)
        // A null address, a null city or an empty city all show the unknown text.
        txtPhoto.text = if (photo.address?.str_city.isNullOrEmpty() || photo.address?.str_city.equals("")) {
            resources.getText(R.string.ph_more_info_unknown)
        } else {
            photo.address?.str_city
        }

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_date_textView)
        txtPhoto.text = dateUtilities.getDateWithFormat(uploadDate!!, "dd MMMM yyyy")

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_size_textView)
        txtPhoto.text = String.format("${photo.int_width}px x ${photo.int_height}px")

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_category_textView)
        txtPhoto.text = photo.str_classification

        val ivClose = requireView().findViewById<ImageView>(R.id.po_moreinfo_close_imageView)
        ivClose.setOnClickListener {

            this.dismiss()
            dialogUtilities.dismissAllDialogFragments("DIALOG_INFO")

        }

        var tvTemp: TextView

        requireView().findViewById<FlowLayout>(R.id.br_tagFlowLayout).removeAllViews()

        txtPhoto = requireView().findViewById(R.id.po_moreinfo_apply_textView)
        // 0 means pending, 1 not approved and 100 approved. Any other value, such as 50, also
        // shows pending.
        when (photo.int_totalrate) {
            0 -> txtPhoto.text =
                resources.getText(R.string.ph_more_info_pending)
            1 -> txtPhoto.text =
                 resources.getText(R.string.ph_more_info_not_approved)
            100 -> txtPhoto.text =
                resources.getText(R.string.ph_more_info_approved)
            else -> txtPhoto.text =
                 resources.getText(R.string.ph_more_info_pending)
        }

        for (tag in photo.tags!!) {
            tvTemp = TextView(requireContext())
            tvTemp = setTag(tvTemp, tag)
            requireView().findViewById<FlowLayout>(R.id.br_tagFlowLayout).addView(tvTemp)
        }
    }
    /**
     * Styles tvTemp in place and returns it: a tag "sunset" becomes "#sunset" at 15sp, with 10px
     * padding, 5px left and top margins, the pressed-button background and WhiteSmoke text.
     */
    private fun setTag(tvTemp : TextView, tag : TbPhotosTags): TextView {
        tvTemp.text = "#"+tag.str_tag
        tvTemp.textSize = 15f
        tvTemp.layoutParams = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTemp.setPadding(10,10,10,10)
        setMargins(tvTemp,5,5,0,0)
        tvTemp.setBackgroundResource(R.drawable.button_dordevik_pressed)
        tvTemp.setTextColor(resources.getColor(R.color.WhiteSmoke))
        return tvTemp
    }
    /**
     * Nothing changes unless the view's params are MarginLayoutParams (a null is not).
     * requestLayout makes the new margins take effect.
     */
    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {

        val p = v.layoutParams
        if (p is ViewGroup.MarginLayoutParams) {

            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Sends the request asynchronously with the header "Token " followed by the stored session
     * token. Retrofit on Android calls back on the main thread, so the callback may touch views.
     */
    private fun categoriesRequest(){

        val sessionDordevik = SessionDordevik.getSession(context)

        val authorization = "Token " + sessionDordevik.token

        val call = HttpDordevikApiAdapter.getApiService().GetCatalogCategories(authorization)
        call.enqueue(object : Callback<List<Category>> {
            override fun onResponse(call: Call<List<Category>>, response: Response<List<Category>>) {
                // Nothing is left to fill once the dialog is closed.
                if (view == null) return
                // A non-2xx response shows the generic error, and the dialog keeps the layout's
                // values.
                if (response.isSuccessful) {

                    categoriesList = response.body()

                    // A missing or unknown "TYPE PHOTO" matches no branch, and the layout keeps
                    // its own values.
                    when (bundle.getString("TYPE PHOTO")) {
                        "PHOTOS_BRAND" -> {
                            // "PHOTO" must be present and of the matching model type, since it is
                            // asserted non-null and typed by the branch.
                            val photo: PhotoBrand = bundle.getParcelable("PHOTO")!!
                            setValuesInActivity(photo)
                        }
                        "PHOTOS_USER", "PHOTOS_MISSION" -> {
                            val photo: PhotoUser = bundle.getParcelable("PHOTO")!!
                            setValuesInActivity(photo)
                        }
                    }

                } else {
                    ErrorBackEndManager.getMessageErrorGeneric(requireContext())
                }
            }
            override fun onFailure(call: Call<List<Category>>, t: Throwable) {

                // The dialog may have been closed before the failure arrived; nothing is shown
                // then.
                if (view == null) return
                // Network or conversion failures also show the generic error.
                ErrorBackEndManager.getMessageErrorGeneric(requireContext())

            }
        })

    }
}
