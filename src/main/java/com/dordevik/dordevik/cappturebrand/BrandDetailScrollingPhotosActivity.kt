/*
 * Shows a brand's album as a three-column grid that fills page by page as the user scrolls.
 * onCreate first paints the brand from the extra, then fetches the brand detail and the first
 * photo page at the same time; getBrandDetail repaints the header when its answer arrives.
 * listPhotos is the adapter's backing list, so getPhotos changes it in place and notifies the
 * adapter. nextPage and loading together decide whether reaching the bottom asks for another page.
 * A request for page "1" always replaces the whole list, which is how onRestart refreshes it.
 */
package com.dordevik.dordevik.cappturebrand

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.ListPhotosBrandsResponse
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.photo.NewCameraPickerActivity
import com.dordevik.dordevik.photo.PhotoToUploadData
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import kotlinx.android.synthetic.main.activity_brand_detail_scrolling_photos.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Love Brand's album (extra "brand"; its cover is the "brandCover" shared element): the brand's
 * photos page by page, a tap opens the photo detail, and the button uploads a photo to the brand.
 */
class BrandDetailScrollingPhotosActivity : AppCompatActivity() {

    private lateinit var brand: BrandsResponse
    /**
     * The adapter holds this list by reference; replacing the list instead of changing it would
     * detach the grid from new data.
     */
    private val listPhotos = ArrayList<PhotoBrand>()
    private lateinit var adapter: PhotosBrandsAdapter
    /**
     * Null when no further page exists, which stops the scroll listener from asking for more.
     */
    private var nextPage: String? = null
    /**
     * True while a photo request is in flight, so repeated scroll callbacks at the bottom don't
     * start the same page twice.
     */
    private var loading = false
    /**
     * Read on each request, so a session changed elsewhere is used from the next call on.
     */
    private val token get() = "Token ${SessionDordevik.getSession(this).token}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_detail_scrolling_photos)
        // A missing extra falls back to an empty BrandsResponse, so brand is always set before
        // showBrand reads it.
        brand = intent.getParcelableExtra<BrandsResponse>("brand") ?: BrandsResponse()
        br_detail_back_imageView.setOnClickListener { onBackPressed() }
        br_detail_upload_button.setOnClickListener { uploadPhoto() }
        adapter = PhotosBrandsAdapter(listPhotos, this, false, REQUEST_PHOTO_DETAIL)
        br_detail_photos_recyclerView.layoutManager = GridLayoutManager(this, 3)
        br_detail_photos_recyclerView.adapter = adapter
        br_detail_photos_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the grid reaches its bottom, and this fires
                // on every scroll event there, which is why getPhotos checks loading.
                if (!recyclerView.canScrollVertically(1)) nextPage?.let { getPhotos(it) }
            }
        })
        showBrand()
        getBrandDetail()
        getPhotos("1")
    }

    /** Back from a photo, or from an upload, the album is read again. */
    override fun onRestart() {
        super.onRestart()
        getPhotos("1")
    }

    private fun showBrand() {
        br_detail_title_textView.text = brand.str_name
        br_detail_description_textView.text = brand.str_description
        // With no cover image the brand's random photo is used; the placeholder drawable is passed
        // for when neither is available.
        GlideUtilities.setUrlImageInView(this, br_detail_cover_imageView, brand.str_image ?: brand.photo_random,
            R.drawable.placeholder_no_photo)
    }

    /** The extra may hold only the id and name (from a notification), so the rest is fetched. */
    private fun getBrandDetail() {
        HttpDordevikApiAdapter.apiService.GetBrandDetail(token, brand.id_brand.toString()).enqueue(object : Callback<BrandsResponse> {
            override fun onResponse(call: Call<BrandsResponse>, response: Response<BrandsResponse>) {
                response.body()?.let {
                    brand = it
                    showBrand()
                }
            }

            // A failed detail fetch keeps the header as it was painted from the extra.
            override fun onFailure(call: Call<BrandsResponse>, t: Throwable) {}
        })
    }

    private fun getPhotos(page: String) {
        if (loading) return
        loading = true
        HttpDordevikApiAdapter.apiService.GetPhotosBrands(token, brand.id_brand.toString(), "", page, "")
            .enqueue(object : Callback<ListPhotosBrandsResponse> {
                override fun onResponse(call: Call<ListPhotosBrandsResponse>, response: Response<ListPhotosBrandsResponse>) {
                    loading = false
                    val body = response.body()
                    // A null body means an error status. The message shows only when
                    // isNotResponseError500 allows it, and the list and nextPage stay unchanged,
                    // so a later scroll can ask for the same page again.
                    if (body == null) {
                        if (ErrorBackEndManager.isNotResponseError500(this@BrandDetailScrollingPhotosActivity, response))
                            ErrorBackEndManager.showMessageResponseError(this@BrandDetailScrollingPhotosActivity, response,
                                ErrorBackEndManager.TYPE_BRANDS_ERRORS, null)
                        return
                    }
                    // Page "1" replaces the list: with 30 photos loaded, an onRestart answer of 12
                    // results leaves those 12 and redraws the whole grid. A later page appends at
                    // start: 12 loaded plus 12 more inserts positions 12 to 23.
                    if (page == "1") listPhotos.clear()
                    val start = listPhotos.size
                    listPhotos.addAll(body.results)
                    if (page == "1") adapter.notifyDataSetChanged() else adapter.notifyItemRangeInserted(start, body.results.size)
                    // Called before the pagination fields are read. currentPage is then kept as
                    // the next page to ask for, or nextPage is cleared when there is none.
                    body.setPaginationPhotosBrands()
                    nextPage = if (body.isHaveNextSearchPhotos) body.currentPage else null
                    // The empty text shows only after a successful answer leaves the list empty.
                    br_detail_empty_textView.visibility = if (listPhotos.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFailure(call: Call<ListPhotosBrandsResponse>, t: Throwable) {
                    // Clearing loading on failure keeps paging possible; nextPage is unchanged, so
                    // reaching the bottom again asks for that page again.
                    loading = false
                    Toast.makeText(this@BrandDetailScrollingPhotosActivity, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun uploadPhoto() {
        // The upload carries the brand's id and name to the camera picker; a null name becomes an
        // empty string.
        val photoData = PhotoToUploadData()
        photoData.brandID = brand.id_brand
        photoData.brandName = brand.str_name ?: ""
        startActivity(Intent(this, NewCameraPickerActivity::class.java).putExtra(NewCameraPickerActivity.PHOTO_DATA, photoData))
    }

    companion object {
        /**
         * Request code handed to the adapter for opening a photo's detail.
         */
        const val REQUEST_PHOTO_DETAIL = 102
    }
}
