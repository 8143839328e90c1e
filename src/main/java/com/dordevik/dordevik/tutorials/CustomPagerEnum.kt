/*
 * Pairs a title string resource with a page layout for each of five tutorial pages, and every
 * entry uses the same title.
 */
package com.dordevik.dordevik.tutorials

import com.dordevik.dordevik.R

enum class CustomPagerEnum(val titleResId: Int, val layoutResId: Int) {
    FIRSTTUT(R.string.i_intro_title, R.layout.item_tut1),
    SECONDTUT(R.string.i_intro_title, R.layout.item_tut2),
    THIRDTUT(R.string.i_intro_title, R.layout.item_tut3),
    FOURTHTUT(R.string.i_intro_title, R.layout.item_tut4),
    FIFTHTUT(R.string.i_intro_title, R.layout.item_tut5)

}
