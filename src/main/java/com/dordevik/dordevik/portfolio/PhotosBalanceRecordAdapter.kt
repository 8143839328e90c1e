/*
 * Fills a RecyclerView with one row layout per PhotoUserBalance record and stripes the list by
 * showing a background image on odd positions. The constructor fixes the context, the list and
 * isMyPortfolio, and that flag decides in onBindViewHolder whether price and date are filled or
 * hidden. Each bind sets the title, falling back to a string resource, and passes the photo URL to
 * GlideUtilities.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUserBalance
import com.dordevik.dordevik.operation.GlideUtilities

import java.text.DecimalFormat

class PhotosBalanceRecordAdapter(context: Context, listPhotosRecord: ArrayList<PhotoUserBalance>, isMyPortfolio: Boolean) : RecyclerView.Adapter<PhotosBalanceRecordAdapter.PhotosBalanceRecordHolder>() {
    private var context: Context? = null
    private var listPhotosRecord: ArrayList<PhotoUserBalance>? = null
    /**
     * There is no setter, so an adapter keeps either the owner view or the visitor view for its
     * whole life.
     */
    private var isMyPortfolio = false

    init {
        this.context        = context
        this.listPhotosRecord = listPhotosRecord
        this.isMyPortfolio  = isMyPortfolio
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotosBalanceRecordAdapter.PhotosBalanceRecordHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_my_balance_photo_sold_record, parent, false)
        return PhotosBalanceRecordHolder(v)
    }

    override fun getItemCount(): Int {
        return listPhotosRecord!!.size
    }

    override fun onBindViewHolder(holder: PhotosBalanceRecordAdapter.PhotosBalanceRecordHolder, position: Int) {

        val record = listPhotosRecord!![position]

        // Positions 1, 3 and so on show the background image and even ones hide it; both branches
        // set visibility, so recycled rows lose the old state.
        if ((position % 2) != 0)
            holder.backgroundImage.visibility  = View.VISIBLE
        else
            holder.backgroundImage.visibility  = View.GONE

        /**
         * Photo Title
         */
        holder.titleTextView.text = record.photo_title ?: context!!.getText(R.string.po_balance_unknown)

        // In the owner view a non-null sold_date must be at least 10 characters, or this throws.
        // Its first ten characters are shown in stored order, not reordered; a null one shows no date.
        if (isMyPortfolio) {

            /**
             * Price if the portfolio
             * is seen from the owner
             */
            val df         = DecimalFormat("0.00")
            // Pads to two decimals, so 7 becomes $7.00, with no currency suffix after it.
            val formatted  = String.format("$" + df.format(record.dbl_ammount ))
            holder.priceTextView.text  = formatted

            /**
             * Date
             */
            holder.dateTextView.text   = record.sold_date?.let { String.format(context!!.getText(R.string.po_balance_record_since).toString() + " " + it.substring(0, 10)) } ?: ""
        } else {
            // The owner branch never sets these views visible, which works because isMyPortfolio
            // does not change once the adapter is built.
            holder.priceTextView.visibility = View.GONE
            holder.dateTextView.visibility = View.GONE
        }

        // A null photo_micro is passed as an empty string, together with the no-photo placeholder
        // drawable.
        GlideUtilities.setUrlImageInView(context!!, holder.photoImage, record.photo_micro ?: "" , R.drawable.placeholder_no_photo)
    }

    /**
     * Swaps the list without notifying, so the caller must trigger the refresh.
     */
    fun changePhotosBalanceRecord(listPhotosRecord: ArrayList<PhotoUserBalance>) {
        this.listPhotosRecord = listPhotosRecord
    }

    /**
     * Specific Balance Portfolio
     */
    inner class PhotosBalanceRecordHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var photoImage: ImageView            = itemView.findViewById(R.id.po_record_photo_imageView)
        internal var backgroundImage: ImageView        = itemView.findViewById(R.id.po_record_background_imageView)
        internal var titleTextView: TextView            = itemView.findViewById(R.id.po_record_title_textView)
        internal var priceTextView: TextView            = itemView.findViewById(R.id.po_record_price_textView)
        internal var dateTextView: TextView             = itemView.findViewById(R.id.po_record_date_textView)
    }
}
