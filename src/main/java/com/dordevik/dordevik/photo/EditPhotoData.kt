/*
 * An activity for editing the title, category, tags and place of an existing photo, then saving
 * them with the app's SavePhoto call. The photo arrives as a parcelable under the intent extra
 * "photoData". onCreate wires every listener and then fills the form from that photo. Tags collect
 * in listTags through makeTag, addTags and createTag. A category is chosen by clicking one of
 * sixteen image views whose tags carry the numbers 1 to 16. On save the form is validated first.
 * If the photo had no location, or the user picked a place or country, the address is rebuilt by
 * getDetailPlace or getDetailCountry before uploadData runs; otherwise uploadData runs at once.
 * The flags isApiPlacesActive and hasNotLocationPhoto and the field idPlaces carry state between
 * the search, the list clicks and the save.
 */
package com.dordevik.dordevik.photo

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Address
import com.dordevik.dordevik.models.GooglePlaces
import com.dordevik.dordevik.models.GooglePlacesResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.UploadPhotoResponse
import com.dordevik.dordevik.operation.DataPhotoUtilities
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.ListCountryAdapter
import com.dordevik.dordevik.operation.ListPlacesLocationAdapter
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.dordevik.dordevik.services.HttpService
import com.wefika.flowlayout.FlowLayout

import kotlinx.android.synthetic.main.activity_upload_photo_view.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every Retrofit callback in this class touches views directly. This relies on Retrofit delivering
 * enqueued callbacks on the Android main thread.
 */
class EditPhotoData : AppCompatActivity() {

    /**
     * Assigned only in onCreate, and only when the intent carries the extra; all later reads
     * depend on that assignment.
     */
    lateinit var photoData: PhotoUser
    /**
     * A running count fed by addTags. The add-tag chip is built when the count reaches exactly 1.
     */
    private var numTags = 0
    /**
     * 0 means no category, and validateFormToUploadPhoto rejects it. Otherwise it holds the
     * numeric view tag from 1 to 16, parsed in selectedCategoryClick.
     */
    private var categorySelected = 0
    /**
     * Holds the accepted tag texts without the "#" that createTag adds for display. makeTag
     * rejects exact duplicates, and uploadData joins the list with commas.
     */
    private var listTags: ArrayList<String>? = null
    /**
     * Country names from resources, minus the first array entry. clickItemCountry indexes this
     * trimmed list by adapter position.
     */
    var listCountry: ArrayList<String>? = null
    /**
     * The latest autocomplete predictions. Each successful search replaces the list, and
     * clickItemPlaceLocation reads it by position.
     */
    var listPlaces: ArrayList<GooglePlaces>? = null
    /**
     * Stays empty until a prediction is picked. A non-empty value is one of the conditions the
     * save button needs before it calls getDetailPlace.
     */
    private var idPlaces = ""
    /**
     * Forwards a row click from the places adapter to clickItemPlaceLocation along with the place
     * id and row position.
     */
    var onItemClickListenerPlaces: ListPlacesLocationAdapter.OnItemClickListener = object : ListPlacesLocationAdapter.OnItemClickListener {
        override fun onItemClick(idPlaces: String, idListPlaces: Int) {
            clickItemPlaceLocation(idPlaces, idListPlaces)
        }
    }
    /**
     * Forwards a row click from the country adapter to clickItemCountry.
     */
    var onItemClickListenerCountry: ListCountryAdapter.OnItemClickListener = object : ListCountryAdapter.OnItemClickListener {
        override fun onItemClick(idCountry: Int) {
            clickItemCountry(idCountry)
        }
    }
    var adapterPlacesLocationAdapter: ListPlacesLocationAdapter? = null
    var adapterCountryAdapter: ListCountryAdapter? = null
    /**
     * Stands in for the activity inside lambdas and anonymous objects, where this would refer to
     * the inner object.
     */
    var context = this
    /**
     * Starts true. It turns false for the rest of the activity's life once autocomplete returns a
     * status other than OK or ZERO_RESULTS. From then on the search shows the country list and
     * saving goes through getDetailCountry.
     */
    var isApiPlacesActive = true
    /**
     * True when the loaded address is empty by hasNotLocation's test, or once the user picks a
     * place or a country. It decides whether saving rebuilds the address before uploading.
     */
    var hasNotLocationPhoto = false
    private var isCategoryVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_photo_view)
        ph_upload_photo_person_switch.visibility = View.GONE
        ph_upload_expanded_imageView.visibility = View.GONE
        // All listener wiring and the form fill happen inside this check. Without the extra, the
        // screen shows the layout with nothing wired.
        if (intent.hasExtra("photoData")){
            val bundle: Bundle? = intent.extras
            // Throws if the extras or the parcelable are null, so photoData is always set past
            // this line.
            this.photoData = bundle?.getParcelable("photoData") ?: throw NullPointerException()
            this.hasNotLocationPhoto = hasNotLocation(this.photoData.address)
            listCountry = resources.getStringArray(R.array.countries).toCollection(ArrayList())
            // Dropping entry 0 shifts every position down by one. ListCountryAdapter and
            // clickItemCountry both work on this shifted list.
            listCountry?.removeAt(0)
            listTags = ArrayList()
            // 270 degrees matches the collapsed panel, because isCategoryVisible starts false.
            ph_upload_photo_arror_imageView.rotation = 270F
            // The old flag is read before it is flipped. For example, with the flag false the
            // panel is shown, the arrow goes to 0 and the flag becomes true. Each toggle also
            // hides the tag input and the keyboard.
            ph_upload_photo_select_category_textView.setOnClickListener{
                ph_upload_photo_category_layout.visibility = if(isCategoryVisible) View.GONE else View.VISIBLE
                ph_upload_photo_arror_imageView.rotation = if (isCategoryVisible) 270F else 0F
                isCategoryVisible = !isCategoryVisible
                ph_upload_photo_tag_textView_layout.visibility = View.INVISIBLE
                UtilitiesDordevik.hideSoftKeyboard(context)
            }
            // The person switches cascade. Turning the first one on shows the second, unchecked.
            // Turning it off unchecks and hides the second. Unchecking the second also fires that
            // switch's own listener, which hides the third.
            ph_upload_photo_person_switch.setOnCheckedChangeListener{ _, isChecked->
                if(isChecked){
                    ph_upload_photo_persons2_switch.isChecked = false
                    ph_upload_photo_persons2_switch.visibility = View.VISIBLE
                    ph_upload_photo_persons3_switch.visibility = View.GONE
                }else{
                    ph_upload_photo_persons2_switch.isChecked = false
                    ph_upload_photo_persons2_switch.visibility = View.GONE
                    ph_upload_photo_persons3_switch.visibility = View.GONE
                }
            }
            ph_upload_photo_persons2_switch.setOnCheckedChangeListener{ _, isChecked->
                if(isChecked){
                    ph_upload_photo_persons3_switch.isChecked = false
                    ph_upload_photo_persons3_switch.visibility = View.VISIBLE
                }else{
                    ph_upload_photo_persons3_switch.isChecked = false
                    ph_upload_photo_persons3_switch.visibility = View.GONE
                }
            }

            // Must run before any category click, because selectedCategoryClick parses these view
            // tags as integers.
            setTagInCatImages()
            // The hint, the flow layout and the icon all forward to this one handler, so every tap
            // on the tags area opens the tag input the same way.
            ph_upload_photo_tags_title_textView.setOnClickListener {
                activeTagsEditText()
            }
            ph_upload_photo_tags_hint_textView.setOnClickListener {
                ph_upload_photo_tags_title_textView.callOnClick()
            }
            ph_upload_photo_tags_flowLayout.setOnClickListener {
                ph_upload_photo_tags_title_textView.callOnClick()
            }
            ph_upload_photo_tags_icon_imageView.setOnClickListener {
                ph_upload_photo_tags_title_textView.callOnClick()
            }
            // On key down, Space or Enter submits the tag through the add button and consumes the
            // key. The TextWatcher below also catches a typed trailing space.
            ph_upload_photo_add_tags_editText.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_SPACE,
                        KeyEvent.KEYCODE_ENTER -> {
                            ph_upload_photo_add_tags_button.callOnClick()
                            true
                        }
                        else -> false
                    }
                } else {
                    false
                }
            }
            // When the last character is a space, the tag is submitted. For example, "sun " fires
            // the add button, which trims the text to "sun". createTag then sets the text to "",
            // which re-enters this watcher and takes the empty branch.
            ph_upload_photo_add_tags_editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    val text = ph_upload_photo_add_tags_editText.text.toString()
                    if(text.isNotEmpty()){
                        val key = text.substring(text.length -1)
                        if(key == " ")
                            ph_upload_photo_add_tags_button.callOnClick()
                    }else{
                        ph_upload_photo_add_tags_editText.text.clear()
                    }
                }
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                }
            })

            // When the keyboard closes while the tag field has focus, focus moves to the title and
            // the tag input is hidden. The tag area stays closed until it is tapped again.
            KeyboardVisibilityEvent.setEventListener(context, object: KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    Log.d("RootView", "Keyboard: $isOpen")
                    Log.d("RootView", "Focus Tags : ${ph_upload_photo_add_tags_editText.hasFocus()}")
                    if(!isOpen && ph_upload_photo_add_tags_editText.hasFocus()){
                        ph_upload_photo_title_editText.requestFocus()
                        ph_upload_photo_tag_textView_layout.visibility = View.GONE
                    }
                }
            })
            ph_upload_photo_back_button.setOnClickListener {
                onBackPressed()
            }
            // The text is trimmed before validation, and a fresh TextView is built to become the
            // chip.
            ph_upload_photo_add_tags_button.setOnClickListener {
                makeTag(TextView(this), ph_upload_photo_add_tags_editText.text.toString().trim())
            }
            // The search action disables the field while a request is in flight; both autocomplete
            // callbacks enable it again. When the places service is off, no request is made and
            // the country list is shown instead.
            ph_upload_photo_place_editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    ph_upload_photo_place_editText.isEnabled = false
                    if(isApiPlacesActive)
                        getPlacesAutocomplete(ph_upload_photo_place_editText.text.toString())
                    else{
                        ph_upload_photo_place_editText.isEnabled = true
                        ph_upload_list_places_recyclerView.visibility = View.VISIBLE
                        ph_upload_list_places_recyclerView.layoutManager?.scrollToPosition(137)
                    }
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })
            // The list stays hidden until a search returns results or the country fallback shows
            // it.
            ph_upload_list_places_recyclerView.visibility = View.GONE
            listPlaces = ArrayList()
            ph_upload_list_places_recyclerView.layoutManager = LinearLayoutManager(context)
            m_upload_photo_button_2.text = resources.getText(R.string.po_config_save)
            // The save flow runs only when validateFormToUploadPhoto passes. The address step then
            // chooses between a place lookup, a country-only address or no change.
            m_upload_photo_button_2.setOnClickListener {
                if(validateFormToUploadPhoto()){
                    // The only place this button is enabled again is the failure callback in
                    // getDetailPlace.
                    ph_upload_photo_upload_button.isEnabled = false
                    photoData.str_title = ph_upload_photo_title_editText.text.toString()
                    photoData.str_classification = categorySelected.toString()
                    // The category label text set by selectedCategoryClick is the value that
                    // reaches str_classification in uploadData.
                    photoData.str_classification = ph_upload_photo_select_category_textView.text.toString()
                    if(this.hasNotLocationPhoto){
                        // A place id from the autocomplete list is looked up for coordinates. Once
                        // the places service has been switched off, or when no place was picked, the
                        // address is reduced to a country only.
                        if(isApiPlacesActive && idPlaces.isNotEmpty() && (ph_upload_photo_place_editText.text.toString().isNotEmpty()) ){
                            getDetailPlace()

                        }else{
                            getDetailCountry()
                        }
                    }else{
                        uploadData()
                    }
                }
            }

            // Closes the screen without saving and without setting a result.
            ph_upload_photo_navigate_button.setOnClickListener{
                this.finish()
            }
            // The focus listeners and the form fill run last, so makeTag and selectCategory act on
            // views that are already wired.
            focusManagerActivity()
            setInfoPhotoToEdit()
        }
    }

    /**
     * Replays the stored photo into the form. The address!! throws if the photo has no address,
     * and a null tag text or classification also throws. Tags go through makeTag, so they pass the
     * same validation and duplicate check and build the same chips as typed ones. Setting the
     * place text does not start a search, because only the IME search action does that. A null
     * medium URL becomes "", which leaves the placeholder to GlideUtilities.
     */
    private fun setInfoPhotoToEdit(){
            ph_upload_photo_title_editText.setText(this.photoData.str_title)
            ph_upload_photo_place_editText.setText(this.photoData.address!!.addressToString)
            this.photoData.tags?.forEach {
                makeTag(TextView(this), it.str_tag ?: throw NullPointerException())
            }
            this.selectCategory(DataPhotoUtilities.getKeyCategory(this.photoData.str_classification ?: throw NullPointerException()))
            GlideUtilities.setUrlImageInView(context,ph_upload_view_photo_ImageView,this.photoData.medium ?: "",R.drawable.placeholder_no_photo)
    }

    /**
     * Looks up the picked idPlaces and copies its coordinates and address parts into
     * photoData.address, then uploads. The coordinates arrive as doubles and are narrowed to
     * Float. If the address is null, the ?. writes are skipped and uploadData throws on its
     * coordinate check. An unsuccessful response or a null result uploads nothing, and the upload
     * button stays disabled.
     */
    private fun getDetailPlace(){
        HttpService().getGooglePlaceDeteails(idPlaces, resources.getString(R.string.google_maps_key), object : Callback<GooglePlacesResponse?> {
            override fun onFailure(call: Call<GooglePlacesResponse?>, t: Throwable) {
                Log.d("","")
                ph_upload_photo_upload_button.isEnabled = true
            }
            override fun onResponse(call: Call<GooglePlacesResponse?>, response: Response<GooglePlacesResponse?>) {
                if (response.isSuccessful) {
                    hasNotLocationPhoto = true
                    val googlePlacesResponse = response.body()
                    googlePlacesResponse?.result?.let { item ->
                        photoData.address?.flt_latitude = item.geometry.location.lat.toFloat()
                        photoData.address?.flt_longitude = item.geometry.location.lng.toFloat()
                        item.getAdress()
                        photoData.address?.str_street = item.getCalle() ?: ""
                        photoData.address?.str_neighborhood = item.getColonia() ?: ""
                        photoData.address?.str_substate = item.getDelegacion() ?: ""
                        photoData.address?.str_zip = item.getCodpost() ?: ""
                        photoData.address?.str_city = item.getCiudad() ?: ""
                        photoData.address?.str_state = item.getEstado() ?: ""
                        photoData.address?.str_country = item.getPais() ?: ""
                        uploadData()
                    }
                }
            }
        })
    }

    /**
     * Builds a country-only address from whatever the place field holds. That text is either a
     * country picked in clickItemCountry or text the user typed.
     */
    private fun getDetailCountry(){
        // Coordinates become 0 and every text field is cleared except the country, taken from the
        // place field.
        photoData.address?.flt_latitude = 0F
        photoData.address?.flt_longitude = 0F
        photoData.address?.str_street = ""
        photoData.address?.str_neighborhood = ""
        photoData.address?.str_substate = ""
        photoData.address?.str_zip = ""
        photoData.address?.str_city = ""
        photoData.address?.str_state = ""
        photoData.address?.str_country = ph_upload_photo_place_editText.text.toString()
        uploadData()
    }

    /**
     * Stores the category numbers as string view tags, which selectedCategoryClick reads back with
     * toString().toInt(). For example, cat_10 yields 10.
     */
    private fun setTagInCatImages(){
        ph_upload_photo_cat_01.tag = "1"
        ph_upload_photo_cat_02.tag = "2"
        ph_upload_photo_cat_03.tag = "3"
        ph_upload_photo_cat_04.tag = "4"
        ph_upload_photo_cat_05.tag = "5"
        ph_upload_photo_cat_06.tag = "6"
        ph_upload_photo_cat_07.tag = "7"
        ph_upload_photo_cat_08.tag = "8"
        ph_upload_photo_cat_09.tag = "9"
        ph_upload_photo_cat_10.tag = "10"
        ph_upload_photo_cat_11.tag = "11"
        ph_upload_photo_cat_12.tag = "12"
        ph_upload_photo_cat_13.tag = "13"
        ph_upload_photo_cat_14.tag = "14"
        ph_upload_photo_cat_15.tag = "15"
        ph_upload_photo_cat_16.tag = "16"
    }

    /**
     * Sends the text to the places autocomplete service. There are three outcomes by status. OK
     * shows the predictions. ZERO_RESULTS hides the list and shows a toast. Any other status
     * switches the service off for this activity. A successful response with a null body has a
     * null status, so it takes that last branch. A non-successful HTTP response only enables the
     * field again.
     */
    fun getPlacesAutocomplete(input : String){
        HttpService().getGoogleAutocompletePlaces(input,resources.getString(R.string.google_maps_key),object : Callback<GooglePlacesResponse?>{
            override fun onFailure(call: Call<GooglePlacesResponse?>, t: Throwable) {
                call.request()
                ph_upload_photo_place_editText.isEnabled = true
            }
            override fun onResponse(call: Call<GooglePlacesResponse?>, response: Response<GooglePlacesResponse?>) {
                ph_upload_photo_place_editText.isEnabled = true
                if(response.isSuccessful){
                    if(response.body()?.status == "OK"){
                        listPlaces = response.body()?.predictions
                        // The predictions adapter is created once and afterwards refilled through
                        // changeList, so row positions always match the current listPlaces.
                        if(adapterPlacesLocationAdapter != null){
                            adapterPlacesLocationAdapter?.changeList(listPlaces ?: throw NullPointerException())
                        }else{
                            adapterPlacesLocationAdapter = ListPlacesLocationAdapter(listPlaces?: throw NullPointerException(),onItemClickListenerPlaces)
                            ph_upload_list_places_recyclerView.adapter = adapterPlacesLocationAdapter
                        }
                        ph_upload_list_places_recyclerView.visibility  = View.VISIBLE
                    }else{
                        val status = response.body()?.status
                        if(status == "ZERO_RESULTS"){
                            ph_upload_list_places_recyclerView.visibility  = View.GONE
                            Toast.makeText(context,"No se encontro resultados",Toast.LENGTH_LONG).show()
                        }else{
                            // The places service is unavailable: fall back to the country list
                            isApiPlacesActive = false
                            // The country adapter is built only the first time. Later searches
                            // show it again through the else branch of the search action.
                            if(adapterCountryAdapter == null){
                                adapterCountryAdapter = ListCountryAdapter(listCountry ?: throw NullPointerException(),onItemClickListenerCountry)
                                ph_upload_list_places_recyclerView.adapter = adapterCountryAdapter
                                ph_upload_list_places_recyclerView.visibility  = View.VISIBLE
                                ph_upload_list_places_recyclerView.layoutManager?.scrollToPosition(137)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens the tag input. It focuses the field, shows its layout and raises the soft keyboard.
     */
    private fun activeTagsEditText(){
        ph_upload_photo_add_tags_editText.requestFocus()
        ph_upload_photo_tag_textView_layout.visibility = View.VISIBLE
        UtilitiesDordevik.showSoftKeyboard(ph_upload_photo_add_tags_editText,context)
        ph_upload_photo_add_tags_editText.isFocusable = true
        ph_upload_photo_add_tags_editText.isFocusableInTouchMode = true

    }

    /**
     * Focusing the title or the place field hides the tag input, so only one input area is open at
     * a time.
     */
    private fun focusManagerActivity(){

        ph_upload_photo_title_editText.setOnFocusChangeListener { v, hasFocus ->
            when {
                v.id == R.id.ph_upload_photo_title_editText && hasFocus -> {
                    ph_upload_photo_tag_textView_layout.visibility = View.GONE
                }
            }
        }

        ph_upload_photo_place_editText.setOnFocusChangeListener { v, hasFocus ->
            when {
                v.id == R.id.ph_upload_photo_place_editText && hasFocus -> {
                    ph_upload_photo_tag_textView_layout.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Handles a tag in three ways. The first test is true only for "", since an empty string is
     * also blank. A tag that passes validateTag and is not all whitespace is checked for an exact,
     * case-sensitive duplicate. Only a new tag is stored, counted and drawn, in that order.
     * Anything else shows an error and clears the input. A leading "#" is allowed by validateTag
     * and kept in the stored text.
     */
    private fun makeTag(tvTemp: TextView, currentTag: String) {
        if (currentTag.isBlank() && currentTag.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.p_tag_error1), Toast.LENGTH_SHORT).show()
        } else if (validateTag(currentTag) && !validateSpace(currentTag)) {
            if (listTags!!.contains(currentTag)) {
                Toast.makeText(context, context.getString(R.string.p_tag_error4), Toast.LENGTH_SHORT).show()
            } else {
                listTags?.add(currentTag)
                addTags(1)
                createTag(currentTag, tvTemp)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.p_tag_error2), Toast.LENGTH_SHORT).show()
            ph_upload_photo_add_tags_editText.text.clear()
        }
    }

    /**
     * matches() must cover the whole string. It allows optional leading whitespace and an optional
     * "#", followed by letters, digits, whitespace, "_" or ".". For example, "#beach_2" and "la
     * playa" pass, while "a-b" fails because of the hyphen.
     */
    private fun validateTag(title: String): Boolean {
        return Regex("^(\\s*)#?(\\p{L}|\\p{N}|\\s|_|\\.)*(\\s)*").matches(title)
    }

    /**
     * True when the whole string is whitespace, for example "  ". makeTag rejects such a tag. ""
     * does not match, but makeTag catches it earlier.
     */
    private fun validateSpace(tag: String): Boolean {
        return Regex("\\s+").matches(tag)
    }

    /**
     * The first failing rule wins and shows one toast. For example, with two tags and no category,
     * only the tag-count error appears. The save needs at least 3 tags and a category other than
     * 0.
     */
    private fun validateFormToUploadPhoto() : Boolean {
        var validate = false
        when {
            listTags!!.size < 3 -> Toast.makeText(context, context.getString(R.string.p_tag_error3), Toast.LENGTH_SHORT).show()
            categorySelected == 0 -> Toast.makeText(context, context.getString(R.string.p_classification_error), Toast.LENGTH_SHORT).show()
            else -> validate = true
        }
        return validate
    }


    /**
     * Builds a chip that shows "#" plus the value, with a clear icon on its right. It is inserted
     * at index 1, after the add-tag chip at index 0, so the newest tag appears first. Tapping the
     * chip removes it from the layout and its text from listTags. That lowers the count that
     * validateFormToUploadPhoto checks.
     */
    private fun createTag(value: String, tvTemp: TextView) {
        val formattedTag = String.format("#$value")
        val margins = FlowLayout.LayoutParams(
            FlowLayout.LayoutParams.WRAP_CONTENT,
            FlowLayout.LayoutParams.WRAP_CONTENT
        )
        tvTemp.text = formattedTag
        tvTemp.textSize = 15f
        tvTemp.layoutParams = margins
        tvTemp.setPadding(30, 10, 10, 10)
        setMargins(tvTemp, 30, 30, 0, 0)
        tvTemp.setBackgroundResource(R.drawable.tag_style_drawable)
        tvTemp.setTextColor(resources.getColor(R.color.WhiteSmoke))
        tvTemp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black_24dp, 0)
        tvTemp.compoundDrawablePadding = 15

        // makeTag calls addTags before this, so on the first tag the add-tag chip is already at
        // index 0 and the layout has a child.
        if (ph_upload_photo_tags_flowLayout.childCount >= 1) {
            ph_upload_photo_tags_flowLayout.addView(tvTemp, 1)
            ph_upload_photo_add_tags_editText.setText("")

            tvTemp.setOnClickListener {
                if (listTags!!.size >= 1) {
                    ph_upload_photo_tags_flowLayout.removeView(tvTemp)
                    listTags?.remove(value)
                }
            }
        }
    }

    /**
     * For the first accepted tag, numTags goes from 0 to 1. If no view tagged "Etiqueta" is found,
     * an add-tag chip tagged "TAG" is inserted at index 0 and the hint is hidden. Later tags, such
     * as the count 2, match neither branch. The second branch removes the "TAG" chip and shows the
     * hint again when the count is below 1.
     */
    private fun addTags(value: Int) {
        numTags += value
        if (numTags == 1 && ph_upload_photo_tags_flowLayout.findViewWithTag<View>("Etiqueta") == null) {
            val addTagChip = TextView(this)
            val margins = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT
            )
            addTagChip.setBackgroundResource(R.drawable.tag_add_tag_drawable)
            addTagChip.setTextColor(addTagChip.resources.getColor(R.color.highlightTitleColor))
            addTagChip.setPadding(30, 10, 30, 10)
            addTagChip.layoutParams = margins
            // The chip label is the add-tags string followed by " +".
            val formatTag = String.format("%s +", addTagChip.resources.getText(R.string.ph_upload_photo_add_tags))
            addTagChip.text = formatTag
            addTagChip.tag = "TAG"
            addTagChip.textSize = 15f
            addTagChip.setOnClickListener {
                ph_upload_photo_tags_title_textView.callOnClick()
            }
            setMargins(addTagChip, 30, 30, 0, 0)
            ph_upload_photo_tags_flowLayout.addView(addTagChip, 0)
            ph_upload_photo_tags_hint_textView.visibility = View.GONE
        } else if (numTags < 1 && ph_upload_photo_tags_flowLayout.findViewWithTag<View>("TAG") != null) {
            val addTagChip = ph_upload_photo_tags_flowLayout.findViewWithTag<TextView>("TAG")
            ph_upload_photo_tags_flowLayout.removeView(addTagChip)
            ph_upload_photo_tags_hint_textView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the view's layout params are not margin params. Otherwise it applies the
     * margins and requests a new layout.
     */
    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Turns a category number into a click on the matching image view, so the view's own click
     * handling runs. Any value outside 1 to 16 clicks cat_01.
     */
    public fun selectCategory(currentCategory : Int){
        when(currentCategory){
            1 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_01)
            2 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_02)
            3 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_03)
            4 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_04)
            5 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_05)
            6 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_06)
            7 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_07)
            8 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_08)
            9 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_09)
            10 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_10)
            11 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_11)
            12 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_12)
            13 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_13)
            14 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_14)
            15 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_15)
            16 -> findViewById<ImageView>(R.id.ph_upload_photo_cat_16)
            else -> findViewById<ImageView>(R.id.ph_upload_photo_cat_01)
        }.callOnClick()
    }

    /**
     * Joins the tags with commas; for example, ["sun","beach"] becomes "sun,beach", and an empty
     * list sends "". The session token goes out as "Token " followed by the token. Width and
     * height are sent as Float, and longitude comes before latitude. A null address or coordinate
     * throws before the request. On success the activity returns RESULT_OK with its own intent and
     * finishes. A failed or unsuccessful call leaves the screen open with no message.
     */
    public fun uploadData(){
        // Tags are sent as one comma separated string
        var tags = ""
        var i = 0
        listTags?.forEach{
            tags += (if (i != 0) "," else "")+it
            ++i
        }
        val session = SessionDordevik.getSession(context)
        val token = "Token ${session.token}"
        val apiService = HttpDordevikApiAdapter.apiService
        apiService.SavePhoto(
            token,
            photoData.id_photo,
            photoData.str_title ?: "",
            photoData.str_classification ?: "",
            photoData.int_width.toFloat(),
            photoData.int_height.toFloat(),
            photoData.address?.str_street ?: "",
            photoData.address?.str_neighborhood ?: "",
            photoData.address?.str_substate ?: "",
            photoData.address?.str_zip ?: "",
            photoData.address?.str_city ?: "",
            photoData.address?.str_country ?: "",
            photoData.address?.str_state ?: "",
            photoData.address?.flt_longitude?.toDouble() ?: throw NullPointerException(),
            photoData.address?.flt_latitude?.toDouble() ?: throw NullPointerException(),
            tags, photoData.id_license, 0,null).enqueue(object : Callback<UploadPhotoResponse>{
            override fun onFailure(call: Call<UploadPhotoResponse>, t: Throwable) {
            }
            override fun onResponse(call: Call<UploadPhotoResponse>, response: Response<UploadPhotoResponse>) {
                if (response.isSuccessful) {
                    setResult(RESULT_OK,intent)
                    finish()
                }
            }
        })
    }

    /**
     * The view must be an ImageView whose tag parses as an Int, or this throws. All icons are
     * reset first, so only the chosen one is highlighted. The header is then toggled through its
     * click handler. The chosen view gets its "_on" drawable, an orange filter and the matching
     * label. For a number outside 1 to 16, iconOn stays cat_01.
     */
    public fun selectedCategoryClick(v : View?){
        categorySelected = (v as ImageView).tag.toString().toInt()
        setCatIconOff()
        ph_upload_photo_select_category_textView.callOnClick()
        ph_upload_photo_select_category_textView.setTextColor(resources.getColor(R.color.textColor))
        var iconOn = resources.getDrawable(R.drawable.cat_01)
        when (categorySelected){
            1-> {
                ph_upload_photo_cat_01.setImageDrawable(resources.getDrawable(R.drawable.cat_01_on))
                ph_upload_photo_cat_01.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_1)
                iconOn = resources.getDrawable(R.drawable.cat_01_on)
            }
            2-> {
                ph_upload_photo_cat_02.setImageDrawable(resources.getDrawable(R.drawable.cat_02_on))
                ph_upload_photo_cat_02.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_2)
                iconOn = resources.getDrawable(R.drawable.cat_02_on)
            }
            3-> {
                ph_upload_photo_cat_03.setImageDrawable(resources.getDrawable(R.drawable.cat_03_on))
                ph_upload_photo_cat_03.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_3)
                iconOn = resources.getDrawable(R.drawable.cat_03_on)
            }
            4-> {
                ph_upload_photo_cat_04.setImageDrawable(resources.getDrawable(R.drawable.cat_04_on))
                ph_upload_photo_cat_04.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_4)
                iconOn = resources.getDrawable(R.drawable.cat_04_on)
            }
            5-> {
                ph_upload_photo_cat_05.setImageDrawable(resources.getDrawable(R.drawable.cat_05_on))
                ph_upload_photo_cat_05.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_5)
                iconOn = resources.getDrawable(R.drawable.cat_05_on)
            }
            6-> {
                ph_upload_photo_cat_06.setImageDrawable(resources.getDrawable(R.drawable.cat_06_on))
                ph_upload_photo_cat_06.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_6)
                iconOn = resources.getDrawable(R.drawable.cat_06_on)
            }
            7-> {
                ph_upload_photo_cat_07.setImageDrawable(resources.getDrawable(R.drawable.cat_07_on))
                ph_upload_photo_cat_07.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_7)
                iconOn = resources.getDrawable(R.drawable.cat_07_on)
            }
            8-> {
                ph_upload_photo_cat_08.setImageDrawable(resources.getDrawable(R.drawable.cat_08_on))
                ph_upload_photo_cat_08.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_8)
                iconOn = resources.getDrawable(R.drawable.cat_08_on)
            }
            9-> {
                ph_upload_photo_cat_09.setImageDrawable(resources.getDrawable(R.drawable.cat_09_on))
                ph_upload_photo_cat_09.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_9)
                iconOn = resources.getDrawable(R.drawable.cat_09_on)
            }
            10-> {
                ph_upload_photo_cat_10.setImageDrawable(resources.getDrawable(R.drawable.cat_10_on))
                ph_upload_photo_cat_10.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_10)
                iconOn = resources.getDrawable(R.drawable.cat_10_on)
            }
            11-> {
                ph_upload_photo_cat_11.setImageDrawable(resources.getDrawable(R.drawable.cat_11_on))
                ph_upload_photo_cat_11.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_11)
                iconOn = resources.getDrawable(R.drawable.cat_11_on)
            }
            12-> {
                ph_upload_photo_cat_12.setImageDrawable(resources.getDrawable(R.drawable.cat_12_on))
                ph_upload_photo_cat_12.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_12)
                iconOn = resources.getDrawable(R.drawable.cat_12_on)
            }
            13-> {
                ph_upload_photo_cat_13.setImageDrawable(resources.getDrawable(R.drawable.cat_13_on))
                ph_upload_photo_cat_13.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_13)
                iconOn = resources.getDrawable(R.drawable.cat_13_on)
            }
            14-> {
                ph_upload_photo_cat_14.setImageDrawable(resources.getDrawable(R.drawable.cat_14_on))
                ph_upload_photo_cat_14.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_14)
                iconOn = resources.getDrawable(R.drawable.cat_14_on)
            }
            15-> {
                ph_upload_photo_cat_15.setImageDrawable(resources.getDrawable(R.drawable.cat_15_on))
                ph_upload_photo_cat_15.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_15)
                iconOn = resources.getDrawable(R.drawable.cat_15_on)
            }
            16-> {
                ph_upload_photo_cat_16.setImageDrawable(resources.getDrawable(R.drawable.cat_16_on))
                ph_upload_photo_cat_16.setColorFilter(resources.getColor(R.color.orangeDordevik))
                ph_upload_photo_select_category_textView.text = resources.getString(R.string.p_classification_16)
                iconOn = resources.getDrawable(R.drawable.cat_16_on)
            }
        }
        // The drawable is cast to BitmapDrawable, which throws for any other drawable type.
        // Integer math rounds down the three-quarter scale; for example, 96x96 becomes 72x72 and
        // 50 becomes 37. The new BitmapDrawable carries no tint, so the tint is applied again
        // before the icon is placed at the start of the label.
        iconOn.setTint(resources.getColor(R.color.orangeDordevik))

        // Shrink the category icon to three quarters before showing it beside the label
        var bitmap = (iconOn as BitmapDrawable).bitmap
        bitmap = Bitmap.createScaledBitmap(bitmap,bitmap.width*3/4, bitmap.height*3/4,true)
        iconOn = BitmapDrawable(resources, bitmap)
        iconOn.setTint(resources.getColor(R.color.orangeDordevik))
        ph_upload_photo_select_category_textView.setCompoundDrawablesWithIntrinsicBounds(iconOn,null,null,null)
    }

    /**
     * Puts all sixteen images back to their off drawable and text-color filter.
     * selectedCategoryClick then highlights exactly one.
     */
    private fun setCatIconOff(){
        ph_upload_photo_cat_01.setImageDrawable(resources.getDrawable(R.drawable.cat_01))
        ph_upload_photo_cat_02.setImageDrawable(resources.getDrawable(R.drawable.cat_02))
        ph_upload_photo_cat_03.setImageDrawable(resources.getDrawable(R.drawable.cat_03))
        ph_upload_photo_cat_04.setImageDrawable(resources.getDrawable(R.drawable.cat_04))
        ph_upload_photo_cat_05.setImageDrawable(resources.getDrawable(R.drawable.cat_05))
        ph_upload_photo_cat_06.setImageDrawable(resources.getDrawable(R.drawable.cat_06))
        ph_upload_photo_cat_07.setImageDrawable(resources.getDrawable(R.drawable.cat_07))
        ph_upload_photo_cat_08.setImageDrawable(resources.getDrawable(R.drawable.cat_08))
        ph_upload_photo_cat_09.setImageDrawable(resources.getDrawable(R.drawable.cat_09))
        ph_upload_photo_cat_10.setImageDrawable(resources.getDrawable(R.drawable.cat_10))
        ph_upload_photo_cat_11.setImageDrawable(resources.getDrawable(R.drawable.cat_11))
        ph_upload_photo_cat_12.setImageDrawable(resources.getDrawable(R.drawable.cat_12))
        ph_upload_photo_cat_13.setImageDrawable(resources.getDrawable(R.drawable.cat_13))
        ph_upload_photo_cat_14.setImageDrawable(resources.getDrawable(R.drawable.cat_14))
        ph_upload_photo_cat_15.setImageDrawable(resources.getDrawable(R.drawable.cat_15))
        ph_upload_photo_cat_16.setImageDrawable(resources.getDrawable(R.drawable.cat_16))

        ph_upload_photo_cat_01.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_02.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_03.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_04.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_05.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_06.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_07.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_08.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_09.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_10.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_11.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_12.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_13.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_14.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_15.setColorFilter(resources.getColor(R.color.textColor))
        ph_upload_photo_cat_16.setColorFilter(resources.getColor(R.color.textColor))
    }

    /**
     * Hides the list and copies the picked prediction's description into the place field. It
     * stores the place id for getDetailPlace. Setting hasNotLocationPhoto makes the next save
     * rebuild the address, even for a photo that already had one.
     */
    fun clickItemPlaceLocation(idPlaces : String, idListPlaces : Int){
        ph_upload_list_places_recyclerView.visibility = View.GONE
        ph_upload_photo_place_editText.setText(listPlaces!![idListPlaces].description)
        this.idPlaces = idPlaces
        hasNotLocationPhoto = true
    }

    /**
     * The country list is shown only after the places service is switched off. A save after this
     * pick therefore always goes through getDetailCountry with the chosen name.
     */
    public fun clickItemCountry(idCountry: Int){
        ph_upload_list_places_recyclerView.visibility = View.GONE
        ph_upload_photo_place_editText.setText(listCountry!![idCountry])
        hasNotLocationPhoto = true
    }

    /**
     * True only for a non-null address whose coordinates are both exactly 0 and whose country,
     * state, substate, city and street are all null or empty. Neighborhood and zip are not
     * checked. A null address gives false. An address at 0,0 with a non-empty country also gives
     * false.
     */
    fun hasNotLocation(address: Address?): Boolean {
        address?.let {
            if (it.flt_latitude == 0F && it.flt_longitude == 0F && it.str_country.isNullOrEmpty() &&
                it.str_state.isNullOrEmpty() && it.str_substate.isNullOrEmpty() && it.str_city.isNullOrEmpty() &&
                it.str_street.isNullOrEmpty()
            ) {
                return true
            }
        }
        return false
    }

}
