/*
 * Feeds a RecyclerView with one flat list of PhotoUserBalance records in which header rows and
 * sold-photo rows are mixed. getItemViewType maps each record's type field to a view type,
 * onCreateViewHolder inflates the item layout only for TYPE_ITEM and the header layout for
 * anything else, and onBindViewHolder fills whichever holder it gets. The isMine flag decides
 * whether header totals and item prices are shown. changePhotosBalance does not notify the
 * RecyclerView, but clear does.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUserBalance
import com.dordevik.dordevik.operation.GlideUtilities

import java.text.DecimalFormat

class PhotosBalanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var context: Context? = null
    private var listPhotos: ArrayList<PhotoUserBalance>? = null
    /**
     * Stays false with the two-argument constructor, which hides both header totals and item
     * prices.
     */
    private var isMine = false

    constructor(context: Context, listPhotos: ArrayList<PhotoUserBalance>) {
        this.context    = context
        this.listPhotos = listPhotos
    }

    /**
     * Constructor for My Portfolio
     */
    constructor(context: Context, listPhotos: ArrayList<PhotoUserBalance>, isMine: Boolean) {
        this.context    = context
        this.listPhotos = listPhotos
        this.isMine     = isMine
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == PhotoUserBalance.TYPE_ITEM) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_my_balance_photo_sold, parent, false)
            holder = ItemPhotosBalanceHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.header_my_balance_photo_sold, parent, false)
            holder = HeaderPhotosBalanceHolder(v)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The holder class comes from the record's type, so header records read headerTitle and
        // total_price and item records read the photo fields.
        if (holder is HeaderPhotosBalanceHolder) {
            val record = listPhotos!![position]

            if (isMine) {
                holder.price.visibility = View.VISIBLE
                holder.price.text       = record.total_price
            } else {
                holder.price.visibility = View.GONE
            }

            holder.title.text       = record.headerTitle

        }else if (holder is ItemPhotosBalanceHolder) {

            val record = listPhotos!![position]

            if (isMine) {
                holder.price.visibility = View.VISIBLE

                // Always two decimals with the default locale's separator, so a dbl_ammount of
                // 12.5 shows as $12.50 USD.
                val df         = DecimalFormat("0.00")
                val formatted = String.format("$" + df.format(record.dbl_ammount) + " USD")
                holder.price.text  = formatted
            } else {
                holder.price.visibility = View.GONE
            }

            holder.title.text       = record.photo_title
            val completeSoldDate    = record.sold_date

            if (completeSoldDate != null) {
                // yyyy-MM-dd is shown as dd-MM-yyyy
                val parts = completeSoldDate.substring(0,10).split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The first ten characters are split on hyphens into year, month and day in
                // parts[0] to parts[2], then rejoined day first; the value needs at least ten
                // characters and two hyphens there.
                holder.date.text    = context!!.getString(R.string.po_balance_record_since) + " " + parts[2]+"-"+parts[1]+"-"+parts[0]
            } else {
                // A recycled row would keep the date of the record it showed before.
                holder.date.text    = ""
            }

            val photoMicro = record.photo_micro
            if (photoMicro != null) {
                // The load runs only when GlideUtilities.isValidContextForGlide accepts the
                // context; the loading drawable shows until the bitmap arrives.
                if(GlideUtilities.isValidContextForGlide(context)) {
                    Glide.with(context!!)
                            .asBitmap()
                            .load(photoMicro)
                            .fitCenter()
                            .placeholder(R.drawable.loading)
                            .into(holder.photo)
                }
            } else {
                // Replaces the image, or its pending load, of the record the recycled row showed.
                GlideUtilities.setUrlImageInView(context!!, holder.photo, null, R.drawable.placeholder_no_photo)
            }
        }
    }

    fun clear() {
        // The size is read before clearing so the removal notice covers every row that was shown;
        // the list cleared is the one passed in by the caller.
        val size = listPhotos!!.size
        listPhotos!!.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Only swaps the reference, so the caller must tell the RecyclerView that the data changed.
     */
    fun changePhotosBalance(listPhotos: ArrayList<PhotoUserBalance>){
        this.listPhotos = listPhotos
    }

    override fun getItemCount(): Int {
        return listPhotos!!.size
    }

    override fun getItemViewType(position: Int): Int {

        // A type that is neither TYPE_ITEM nor TYPE_HEADER yields 1, which onCreateViewHolder
        // handles as a non-item type.
        return if (PhotoUserBalance.TYPE_ITEM == listPhotos!![position].type) PhotoUserBalance.TYPE_ITEM else if (PhotoUserBalance.TYPE_HEADER == listPhotos!![position].type) PhotoUserBalance.TYPE_HEADER else 1

    }

    /**
     * Specific Balance Portfolio

     */
    inner class HeaderPhotosBalanceHolder (view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        var title: TextView     = view.findViewById(R.id.po_my_balance_title_header_textView)
        var price: TextView     = view.findViewById(R.id.po_my_balance_price_header_textView)
    }

    /**
     * Specific Balance Portfolio

     */
    inner class ItemPhotosBalanceHolder (view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Date and photo are reset on every bind, so a recycled row keeps nothing from its earlier
         * record.
         */
        var title: TextView     = view.findViewById(R.id.po_photosolds_title_textView)
        var price: TextView     = view.findViewById(R.id.po_photosolds_price_textView)
        var date: TextView      = view.findViewById(R.id.po_photosolds_date_textView)
        var photo: ImageView    = view.findViewById(R.id.po_photosolds_photo_imageView)
    }
}
