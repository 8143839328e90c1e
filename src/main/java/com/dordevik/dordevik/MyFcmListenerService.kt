/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications, and tapping one
 * opens a screen chosen by the message's type. onMessageReceived reads body, title, type, shortcut
 * and id, either from the notification payload plus the data map or from the data map alone. It
 * then asks getIntentByTypeOfNotification for the target Intent. That Intent gets extras and a
 * unique action, is wrapped in a PendingIntent and is attached to a NotificationCompat
 * notification; from Android O on it is posted on a high-importance channel. The companion keys
 * name both the payload fields and the Intent extras.
 */
package com.dordevik.dordevik

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dordevik.dordevik.Enumerator.EnumNotifications
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.notificaciones.NotificationActivity
import com.dordevik.dordevik.operation.ActivitiesUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.portfolio.PortfolioPageAdapter
import com.google.firebase.messaging.RemoteMessage

// Also the token's receiver (MyInstanceIDListenerService): Firebase hands both to this one service.
class MyFcmListenerService : MyInstanceIDListenerService() {

    private var context: Context? = null
    private var mNotificationManager: NotificationManager? = null


    /**
     * Firebase calls this for every data message, but for notification messages only while the app
     * is in the foreground; in the background Firebase shows those itself without calling this.
     */
    override fun onMessageReceived(message: RemoteMessage) {

        val data = message.data

        var body: String? = ""


        // These defaults hold when the payload leaves a field out. The type stays a string until
        // toInt further down, so a non-numeric type or id throws NumberFormatException.
        var title = "Nueva notificación"
        var shortcut = ""
        var typeNotification = "21"
        var idNotification = 0 //Id-- notificacion

        // With a notification payload only the body comes from it; the title, like type, shortcut
        // and id, is read from the data map, so the notification's own title is not shown.
        if (message.notification != null) {

            body = message.notification!!.body

            if(data.containsKey(TYPE))
            {
                typeNotification = data.get(TYPE).toString()
            }

            if(data.containsKey(SHORTCUT))
            {
                shortcut = data.get(SHORTCUT).toString()
            }

            if(data.containsKey(ID))
            {
                idNotification = data.get(ID).toString().toInt()
            }

            if(data.containsKey(TITLE))
            {
                title = data.get(TITLE).toString()
            }

        }
        else if(!data.values.isEmpty())
        {
            // In a data-only message the body comes from the "message" key. If the data map is
            // empty too, body stays "" and every default applies.
            body =  data.get(MESSAGE).toString()

            if(data.containsKey(TYPE))
            {
                typeNotification = data.get(TYPE).toString()
            }

            if(data.containsKey(SHORTCUT))
            {
                shortcut = data.get(SHORTCUT).toString()
            }

            if(data.containsKey(ID))
            {
                idNotification = data.get(ID).toString().toInt()
            }

            if(data.containsKey(TITLE))
            {
                title = data.get(TITLE).toString()
            }



        }

        mNotificationManager = this
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        context = this

        val intent: Intent = getIntentByTypeOfNotification(typeNotification.toInt(), shortcut)
        val timestamp = System.currentTimeMillis()
        // Keeping only the low 32 bits of the millisecond clock gives each message its own id, so
        // it posts a new notification instead of replacing the previous one; the value may be
        // negative.
        val mId = timestamp.toInt()
        // The opened screen receives mId and idNotification, and READ_FORM is always 1 from here.
        intent.putExtra(NOTIFICATION_NAME, mId)
        intent.putExtra(ID_NOTIFICATION_DORDEVIK, idNotification)
        intent.putExtra(READ_FORM, 1)
        // PendingIntent matching ignores extras but compares the action. A time-based action stops
        // this PendingIntent from matching an earlier one under request code 0, where
        // FLAG_UPDATE_CURRENT would overwrite the older notification's extras.
        intent.action = System.currentTimeMillis().toString()

        val contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)


        // The channel id given here only counts below Android O; on O and later setChannelId
        // further down replaces it with the resource id.
        val mNotifyBuilder = NotificationCompat.Builder(context!!, "my_channel_01")
                .setSmallIcon(R.drawable.dordevik_logo_notification)
                .setColor(resources.getColor(R.color.accent))
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentText(body)

        mNotifyBuilder.setContentIntent(contentIntent)
        // These defaults only matter before Android O; from O on, sound, vibration and lights
        // follow the channel settings.
        mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)


        val NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id)


        // Creating a channel whose id already exists keeps the user's changes, so this runs on
        // every message to make sure the channel exists before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channelName = "gigante_channel"
            val mChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    channelName,
                    importance
            )

            // Configure the notification channel.
            mChannel.description = "Notificaciones in APP"
            mChannel.enableLights(true)
            mChannel.setLightColor(Color.RED)
            mChannel.enableVibration(true)
            // These are alternating off and on durations in milliseconds, starting with a 100 ms
            // delay.
            mChannel.vibrationPattern = longArrayOf(100, 200,
                    300, 400, 500, 400, 300, 200, 400)
            mNotificationManager?.createNotificationChannel(mChannel)
            mNotifyBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }

        mNotificationManager!!.notify(mId, mNotifyBuilder.build())

    }



    /**
     * Picks the Activity to open by comparing the numeric type with EnumNotifications ordinals, so
     * the server's numbers depend on the enum's declaration order. The shortcut carries the target
     * id or address, and any branch that parses it throws NumberFormatException on non-numeric
     * text.
     */
    private fun getIntentByTypeOfNotification(typeOfNotification: Int, shortcut: String): Intent {

        var intent: Intent

        val session = SessionDordevik.getSession(this)

        // The signed-in user's ident is used only by the dispersion branch, to open the user's own
        // portfolio.
        val id = session.ident

        if (typeOfNotification == EnumNotifications.NEW_FOLLOWER.ordinal) {

            intent = UtilitiesDordevik.getIntentToUserPortfolio(this, shortcut.toInt())
        } else if (typeOfNotification == EnumNotifications.PHOTO_LIKE.ordinal || typeOfNotification == EnumNotifications.PHOTO_SOLD.ordinal ||
                typeOfNotification == EnumNotifications.PHOTO_APPROVED.ordinal || typeOfNotification == EnumNotifications.PHOTO_NOT_APPROVED.ordinal) {

            // Likes, sales and approval results open photo detail with false in the position where
            // the comment types below pass true.
            intent = PhotoUserUtilities.getIntentToDetailPhotoUserActivity(this, getListPhotoUserByIdPhoto(shortcut.toInt()), false, 0, false, null, "PHOTOS_USER")
        } else if (typeOfNotification == EnumNotifications.MY_PHOTO_WAS_COMMENTED.ordinal || typeOfNotification == EnumNotifications.WARD_COMMENT_NOTIFICATION.ordinal ||
                typeOfNotification == EnumNotifications.PHOTO_SELF_COMMENT.ordinal) {

            intent = PhotoUserUtilities.getIntentToDetailPhotoUserActivity(this, getListPhotoUserByIdPhoto(shortcut.toInt()), false, 0, true, null, "PHOTOS_USER")
        } else if (typeOfNotification == EnumNotifications.PHOTO_REPORT.ordinal || typeOfNotification == EnumNotifications.PHOTO_REPORT_USER_BRANDS.ordinal ||
                typeOfNotification == EnumNotifications.PHOTO_REPORT_ADMIN_BRANDS.ordinal) {

            // Report types pass the shortcut as the address for the generic web view.
            intent = ActivitiesUtilities.getIntentWebViewGeneric(this, shortcut, null)
        } else if (typeOfNotification == EnumNotifications.MISSION_WINNER.ordinal) {

            intent = UtilitiesDordevik.getIntentMissionsActivity(this)
        } else if (typeOfNotification == EnumNotifications.DISPERSION_SUCCESSFUL.ordinal ||
                typeOfNotification == EnumNotifications.DISPERSION_FAILED.ordinal) {

            //revisar si ya calificó la app
            val session = SessionDordevik.getSession(this)

            // Unless the stored rating flag is already 2, a successful dispersion sets it to 1,
            // and a failed one leaves it alone; both then open the balance tab.
            if (session.isRateApp != 2 && typeOfNotification == EnumNotifications.DISPERSION_SUCCESSFUL.ordinal) {
                SessionDordevik.getSession(this).updateIsRateApp(1, this)
            }

            intent = UtilitiesDordevik.getIntentToUserPortfolio(this, id, PortfolioPageAdapter.BALANCE)
        } else if (typeOfNotification == EnumNotifications.PHOTO_LIKE_BRANDS.ordinal || typeOfNotification == EnumNotifications.PHOTO_REGRESS_BRANDS.ordinal ||
                typeOfNotification == EnumNotifications.PHOTO_SELECTED_BRANDS.ordinal) {

            intent = PhotoUserUtilities.getIntentToDetailPhotoBrandActivity(this, getListPhotoBrandByIdPhoto(Integer.parseInt(shortcut)), false, 0, null)
        } else if (typeOfNotification == EnumNotifications.BRAND_APPROVED.ordinal) {

            intent = UtilitiesDordevik.getIntentBrandDetailScrollingPhotos(this, shortcut.toInt(), "")
        } else if (typeOfNotification == EnumNotifications.BRAND_REJECTED.ordinal) {

            intent = Intent(this@MyFcmListenerService, CapptureYourBrandActivity::class.java)
        } else {
            // Only these fallback intents get the shortcut and type as extras. For example, a type
            // that matches no case with a blank shortcut opens NotificationActivity, and with a
            // non-blank shortcut it opens WebViewGenericActivity with that text under "url".
            if (typeOfNotification == EnumNotifications.NEW_MISSION.ordinal) {

                intent = UtilitiesDordevik.getIntentMissionsActivity(this)
            } else if (typeOfNotification == EnumNotifications.BRAND_GENERIC.ordinal) {

                intent = UtilitiesDordevik.getIntentBrandDetailScrollingPhotos(this, shortcut.toInt(), "")
            } else if (shortcut.isEmpty() || shortcut.isBlank()) {

                intent = Intent(this, NotificationActivity::class.java)
            } else {
                intent = Intent(this, WebViewGenericActivity::class.java)
                intent.putExtra("url", shortcut)
            }

            intent.putExtra(SHORTCUT, shortcut)
            intent.putExtra(NOTIFICATION_TYPE, typeOfNotification)
        }

        return intent
    }


    /**
     * Wraps the id in a one-element list holding a PhotoUser with an empty second field, because
     * the detail Activity takes a list and a start position; callers pass position 0.
     */
    private fun getListPhotoUserByIdPhoto(idPhoto: Int): ArrayList<PhotoUser> {

        val photos = ArrayList<PhotoUser>()

        val photo = PhotoUser(idPhoto, "")

        photos.add(photo)

        return photos
    }

    /**
     * Does the same for brand photos: a PhotoBrand built from the id, 0 and an empty string,
     * opened at position 0.
     */
    private fun getListPhotoBrandByIdPhoto(idPhoto: Int): ArrayList<PhotoBrand> {

        val photos = ArrayList<PhotoBrand>()

        val photo = PhotoBrand(idPhoto, 0, "")

        photos.add(photo)

        return photos

    }

    /**
     * These are both field names in the FCM data map and extra names on the Intents built here, so
     * the receiving screens must read the same strings.
     */
    companion object {

        val NOTIFICATION_ID = 1
        val NOTIFICATION_NAME = "notification_id"
        val ID_NOTIFICATION_DORDEVIK = "id_notification"
        /**Se usará para las deeps_link que trae el shortcut  */
        val SHORTCUT = "shortcut"
        val TYPE = "type"
        val MESSAGE = "message"
        val ID = "id" //id notificacion
        val TITLE = "title"
        val NOTIFICATION_TYPE = "notification_type"
        val READ_FORM = "read_form"

    }
}
