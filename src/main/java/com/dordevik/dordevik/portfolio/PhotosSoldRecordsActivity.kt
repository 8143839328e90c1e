/*
 * Lists the photos already paid out, passed in by the caller as the "listPhotosPayed" parcelable
 * list, in a vertical RecyclerView under a toolbar with a back button.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUserBalance

import kotlinx.android.synthetic.main.activity_records_photos_sold.*

class PhotosSoldRecordsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_records_photos_sold)

        val toolbar = findViewById<Toolbar>(R.id.po_my_balance_records_toolbar)
        setSupportActionBar(toolbar)
        po_my_balance_backPressed_imageView.setOnClickListener { onBackPressed() }
        po_my_balance_records_title_toolbar.text = getString(R.string.po_balance_records_history)
        // The caller must supply this extra; a missing list throws here.
        val listNewPhoto = intent.getParcelableArrayListExtra<PhotoUserBalance>("listPhotosPayed")!!
        // Every entry is set to the item row type before the adapter sees it, so no entry renders
        // as another row type.
        for (photoBalance in listNewPhoto) {
            photoBalance.type = PhotoUserBalance.TYPE_ITEM
        }
        val contextPortfolio: Context = this
        val layoutManager = LinearLayoutManager(contextPortfolio)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        po_my_balance_records_recyclerView.layoutManager = layoutManager
        val adapter = PhotosBalanceRecordAdapter(contextPortfolio, listNewPhoto, true)
        po_my_balance_records_recyclerView.adapter = adapter
    }
}
