package com.dordevik.dordevik

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

class DordevikApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        initialize()
    }

    fun initialize() {
        // The theme chosen in ConfigurationActivity.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("MyPreferences", MODE_PRIVATE)
            .getInt("type_theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        // NotificationChannel only exists from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationsAndroidO()
        }
        // Runs on every process start; on Android O and later a process started in the background
        // (a push message) may not start services, and the transfers then run without it.
        try {
            applicationContext.startService(Intent(applicationContext, TransferService::class.java))
        } catch (e: IllegalStateException) {
        }
    }

    private fun initNotificationsAndroidO() {
        // Me traigo el notification manager
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creo el canal por defecto(Todas las notificaciones se enviarán a este canal)
        var channelId = "my_channel_01"                                                     // El id del canal. Debe ser un String y el valor que nosotros queramos.
        var channelDescription = "Es el canal principal"                                    // La descripción del canal
        var channelImportance = NotificationManager.IMPORTANCE_LOW                          // La importancia del canal (Sonido, vibración, etc)
        // Notifications refer to the channel by channelId, while "Canal 1" is the name users see
        // in system settings.
        var channel = NotificationChannel(channelId, "Canal 1", channelImportance)          // Creamos el canal
        channel.description = channelDescription                                            // Agregamos la descripción
        channel.enableLights(true)                                                          // Enable/disabled luces
        channel.lightColor = Color.RED                                                      // Seteamos el color de las luces
        channel.enableVibration(true)                                                       // Activar/Desactivar vibración
        channel.vibrationPattern = longArrayOf(100, 200, 100)                               // Cadencia de vibración personalizada
        // Channel settings are fixed once the id is registered; later changes to importance,
        // lights or vibration take effect only under a new channelId.
        notificationManager.createNotificationChannel(channel)                              // Creamos el canal en el sistema

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    enum class TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER // Tracker used by all the apps from a company. eg: roll-up tracking.
    }

    internal var mTrackers = HashMap<TrackerName, Tracker>()

    /**
     * Synchronized so concurrent callers never create two trackers for one name; each tracker is
     * built once and then reused.
     */
    @Synchronized
    fun getTracker(trackerId: TrackerName): Tracker? {
        if (!mTrackers.containsKey(trackerId)) {

            val analytics = GoogleAnalytics.getInstance(this)
            val t: Tracker
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker)
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker)
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker)
            }
            mTrackers[trackerId] = t
        }
        // The map always holds trackerId by this point.
        return mTrackers[trackerId]
    }

}
