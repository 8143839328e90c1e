/*
 * Shows an information screen whose only action is an OK button; tapping it calls finish(), so the
 * user returns to the screen that started this activity.
 */
package com.dordevik.dordevik.cappturebrand

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R

class InfoLoveBrandsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_love_brands)
        val btnOk: Button = findViewById(R.id.br_info_ok_button)
        btnOk.setOnClickListener{
            finish()
        }
    }
}
