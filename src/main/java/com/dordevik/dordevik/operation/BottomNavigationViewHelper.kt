/*
 * Wires a bottom navigation bar so each tab starts its screen from the screen that hosts the bar.
 * Unknown item ids are rejected and leave the selection unchanged.
 */
package com.dordevik.dordevik.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity
import com.dordevik.dordevik.capptumissions.NewMissionsActivity
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity
import com.dordevik.dordevik.notificaciones.NotificationActivity
import com.dordevik.dordevik.portfolio.PortfolioActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationViewHelper {
    /**
     * Each tab opens its screen; the profile tab opens the signed-in user's own portfolio (no
     * ID_USER extra). CLEAR_TOP closes the screens above an open copy and starts it afresh. The
     * calling screen keeps its own tab checked.
     */
    fun initializeBottomNavigationView(bottomNavigationView: BottomNavigationView, context: Context) {
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            val target = when (item.itemId) {
                R.id.menu_explorer -> ExplorerActivity::class.java
                R.id.menu_mission -> NewMissionsActivity::class.java
                R.id.menu_lobs -> CapptureYourBrandActivity::class.java
                R.id.menu_Notification -> NotificationActivity::class.java
                R.id.menu_perfil -> PortfolioActivity::class.java
                else -> return@setOnNavigationItemSelectedListener false
            }
            // Comparing the target with the context's class works only when the host activity is
            // passed as context; the current screen's own tab is accepted without starting a copy.
            if (target == context.javaClass) return@setOnNavigationItemSelectedListener true
            // Passing zero animations to overridePendingTransition makes the switch instant; a
            // context that isn't an Activity leaves this step out.
            context.startActivity(Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            (context as? Activity)?.overridePendingTransition(0, 0)
            false
        }
    }
}
