/*
 * Binds one NotificationDordevik to a RecyclerView row and wires where each part of the row leads
 * when tapped. setNotificationStyle resets the row with hideView, fills the relative date and the
 * read or unread background, then matches id_notification_type against EnumNotifications ordinals
 * and calls one set* method. Each set* method shows the image views it needs, builds the
 * description from a string resource, loads images through PhotoUserUtilities and sets click
 * listeners that navigate through ActivitiesUtilities or PhotoUserUtilities. The bundle and
 * notification fields are shared by all listeners and read at click time, so setNotificationStyle
 * must run before any tap. Most rows forward layout and text taps to one view with callOnClick, so
 * that view's listener decides the destination.
 */
package com.dordevik.dordevik.notificaciones

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.Enumerator.EnumNotifications
import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.NotificationDordevik
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.ActivitiesUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.ReportPhotoAux
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.portfolio.PortfolioPageAdapter

import java.util.ArrayList
import java.util.Date

/**
 * context is used both for resources and to start the target screens; dateserver is the "now"
 * against which every row's relative date is measured, so rows keep the same label until a holder
 * is built with a newer date.
 */
class NotificationViewHolder (itemView: View, var context: Context, var dateserver: Date) : RecyclerView.ViewHolder(itemView) {

    /**
     * lateinit, so reading it before setNotificationStyle throws; listeners read it when clicked,
     * so they always see the notification bound most recently.
     */
    private lateinit var notification:NotificationDordevik
    /**
     * Extras handed to every navigation helper called with sendBundle true; it stays empty for
     * read notifications and is replaced on each bind so a recycled row never passes on the
     * previous row's extras.
     */
    var bundle: Bundle = Bundle()

    var genericImageView:ImageView = itemView.findViewById(R.id.item_noti_image_generic_imageView)
    var user1imageView:ImageView = itemView.findViewById(R.id.item_noti_user1_imageView)
    var user2imageView:ImageView = itemView.findViewById(R.id.item_noti_user2_imageView)
    var descriptionTextView:TextView = itemView.findViewById(R.id.item_noti_description_textView)
    var dateTextView:TextView = itemView.findViewById(R.id.item_noti_date_textView)
    var photoImageView:ImageView = itemView.findViewById(R.id.item_noti_photo_imageView)
    var followImageView:ImageView = itemView.findViewById(R.id.item_noti_follow_imageView)

    var notificationLayout:ConstraintLayout = itemView.findViewById(R.id.item_noti_layout)

    init {
        // Rows start with every optional view hidden until a notification is bound.
        hideView()
    }

    fun setNotificationStyle(notification: NotificationDordevik){
        // A recycled holder keeps the visibility and listeners of its last notification; resetting
        // first means a type that leaves a view untouched shows it hidden and inert rather than
        // leading to the old target.
        hideView()
        bundle = Bundle()

        // Stored before the dispatch because every set* method and helper reads the field instead
        // of taking the notification as a parameter.
        this.notification = notification

        // Time when notification was sent
        dateTextView.text =  DateUtils.getRelativeTimeSpanString(
            UtilitiesDordevik.ConvertStringToDate(notification.date_create)!!.time,
            dateserver.time,
            0,
            DateUtils.FORMAT_ABBREV_TIME
        )

        // El valor True es cuando se abrió la notitificación, es decir ya se leyó
        if(notification.bool_read){
            // A read notification gets the normal activity background and no extras.
            notificationLayout.setBackgroundColor(context.resources.getColor(R.color.backgroundActivity))
        }else{
            // Only unread notifications add the notification id and READ_FORM 2, so any screen
            // opened from this row receives them through the bundle.
            bundle.putInt(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK, notification.id_notification)
            bundle.putInt(MyFcmListenerService.READ_FORM, 2)

            // Unread rows get a distinct background color so they stand apart from read ones.
            notificationLayout.setBackgroundColor(context.resources.getColor(R.color.backgroundNoReadNotification))
        }

        // The server's numeric type is compared with enum ordinals, so the enum's declaration
        // order must match the server's numbering; reordering constants changes which layout each
        // type gets.
        val notificationType = notification.id_notification_type

        // Each branch calls exactly one set* method; any value with no matching ordinal falls
        // through to setGeneric.
        when (notificationType) {
            EnumNotifications.NEW_FOLLOWER.ordinal ->
                //Una persona te siguió
                setNewFollower()
            EnumNotifications.PHOTO_LIKE.ordinal ->
                setPhotoLike()
            EnumNotifications.MY_PHOTO_WAS_COMMENTED.ordinal ->
                setMyPhotoWasCommented()
            EnumNotifications.PHOTO_REPORT.ordinal ->
                //Te han reportado una foto
                setPhotoReport()
            EnumNotifications.MISSION_WINNER.ordinal ->
                setMissionWinner()
            EnumNotifications.NEW_MISSION.ordinal ->
                setNewMission()
            EnumNotifications.WARD_COMMENT_NOTIFICATION.ordinal ->
                setWardCommentNotification()
            EnumNotifications.PHOTO_SOLD.ordinal ->
                //Tu foto fue vendida.
                setPhotoSold()
            EnumNotifications.DISPERSION_SUCCESSFUL.ordinal ->
                setDispersionSuccessful()
            EnumNotifications.DISPERSION_FAILED.ordinal ->
                setDispersionFailed()
            EnumNotifications.PHOTO_APPROVED.ordinal ->
                setPhotoApproved()
            EnumNotifications.PHOTO_NOT_APPROVED.ordinal ->
                setPhotoNotApproved()
            EnumNotifications.PHOTO_LIKE_BRANDS.ordinal ->
                setPhotoLikeBrands()
            EnumNotifications.PHOTO_REPORT_USER_BRANDS.ordinal ->
                //Te han reportado una foto
                setPhotoReportUserBrands()
            EnumNotifications.PHOTO_REPORT_ADMIN_BRANDS.ordinal ->
                setPhotoReportAdminBrands()
            EnumNotifications.PHOTO_REGRESS_BRANDS.ordinal ->
                setPhotoRegressBrands()
            EnumNotifications.PHOTO_SELECTED_BRANDS.ordinal ->
                setPhotoSelectedBrands()
            EnumNotifications.PHOTO_SELF_COMMENT.ordinal ->
                setPhotoSelfComment()
            EnumNotifications.BRAND_APPROVED.ordinal ->
                setBrandApproved()
            EnumNotifications.BRAND_REJECTED.ordinal ->
                setBrandRejected()
            EnumNotifications.BRAND_GENERIC.ordinal -> setBrandGeneric()
            else -> {setGeneric()}
        }
    }

    /**
     * Esconde las vistas que cargan con una notificación
     * para evitar problemas en el RecyclerView debido a su reciclado.
     */
    private fun hideView() {

        // The generic image is the one view every set* method turns visible again.
        genericImageView.visibility = View.GONE
        // Listeners are replaced with empty lambdas rather than removed, so tapping a view a type
        // doesn't wire does nothing instead of repeating the previous row's action.
        genericImageView.setOnClickListener { }

        // The two user images are only hidden here; no method in this class shows them or gives
        // them listeners.
        user1imageView.visibility = View.GONE

        user2imageView.visibility = View.GONE

        photoImageView.visibility = View.GONE
        photoImageView.setOnClickListener { }

        followImageView.visibility = View.GONE
        followImageView.setOnClickListener { }

        // The layout and description get inert listeners too, since most set* methods forward them
        // to another view.
        notificationLayout.setOnClickListener { }
        descriptionTextView.setOnClickListener { }
    }

    /**
     * Visualiza el componente en función a la notificación.
     */
    private fun setNewFollower() {

        // Follower row: the sender's avatar, text and a follow toggle.
        genericImageView.visibility = View.VISIBLE

        // INVISIBLE rather than GONE keeps the photo's space in the layout, so the follow icon
        // stays in the same place as on photo rows.
        photoImageView.visibility = View.INVISIBLE

        followImageView.visibility = View.VISIBLE

        val description = String.format(
            context.resources.getString(R.string.n_description_type_01),
            notification.str_title
        )
        // Plain HTML text with no spans, so taps on it reach only the TextView's own listener.
        descriptionTextView.text = Html.fromHtml(description)

        // The icon reflects notification.follow as bound; eventFollowAndUnfollow reads the same
        // field when tapped.
        followImageView.setImageResource(
            if (notification.follow)
                R.drawable.isfollowing
            else
                R.drawable.isnotfollowing
        )

        PhotoUserUtilities.setCircleImageURL(context,notification.str_image,genericImageView)

        eventFollowAndUnfollow(followImageView)

        // Here int_shortcut is the follower's user id, and the profile is opened with the bundle.
        goToUserProfile(context,notification.int_shortcut,genericImageView,true)

        // Layout and text both forward to the avatar, so every tap on the row opens the follower's
        // profile.
        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }

    }

    /**
     * Photo-like row: liker avatar, liked photo, and text whose name opens the profile and whose
     * rest opens the photo.
     */
    private fun setPhotoLike() {

        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.VISIBLE

        // The title is wrapped with addDordevikTags so spannableText can later split the text
        // around it.
        val description = String.format(
            context.getString(R.string.n_description_type_02),
            addDordevikTags(notification.str_title)
        )

        PhotoUserUtilities.setCircleImageURL(context, notification.user_from_photo,genericImageView)
        PhotoUserUtilities.setImageURL(context,notification.str_image,photoImageView)

        // Tapping the photo opens it as the user's own photo, with int_shortcut as the photo id
        // and the bundle attached.
        onClickToDetailPhoto(photoImageView, true, notification.str_image, notification.int_shortcut,true)
        // The avatar opens the liker's profile without the bundle.
        goToUserProfile(context, notification.user_from,genericImageView)

        notificationLayout.setOnClickListener {
            photoImageView.callOnClick()
        }

        // Spans: the title part taps the avatar (profile) and the rest taps the photo (detail).
        spannableText(description,notification.str_title,genericImageView,photoImageView,descriptionTextView)
    }

    /**
     * Comment row: the template gets the commenter's tagged name and the comment text in
     * str_description.
     */
    private fun setMyPhotoWasCommented() {

        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_03),
            addDordevikTags(notification.str_title),
            notification.str_description
        )

        PhotoUserUtilities.setCircleImageURL(context, notification.user_from_photo,genericImageView)
        PhotoUserUtilities.setImageURL(context,notification.str_image,photoImageView)

        // The layout opens the photo detail straight on its comments, as the user's own photo,
        // with the bundle.
        onClickToDetailPhotoComments(notificationLayout, true, notification.user_to, notification.str_image, notification.int_shortcut, true)
        goToUserProfile(context,notification.user_from,genericImageView)
        // The thumbnail opens the same photo without jumping to comments and without the bundle.
        onClickToDetailPhoto(photoImageView, true, notification.str_image, notification.int_shortcut)

        // The title span leads to the profile; the rest of the text goes through the layout to the
        // comments.
        spannableText(description,notification.str_title,genericImageView,notificationLayout,descriptionTextView)
    }

    /**
     * Report row: the square image and every tap open a web view.
     */
    private fun setPhotoReport() {

        genericImageView.visibility = View.VISIBLE

        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_04),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // An empty str_description is replaced in the notification object itself with a fixed
        // default address, so the change stays in the model, not just in this row.
        notification.str_description = if (notification.str_description.isEmpty()) "https://www.google.com/" else notification.str_description

        // The web view receives str_description as read at tap time, so it gets the default when
        // the field was empty.
        genericImageView.setOnClickListener {
            ActivitiesUtilities.goToWebViewGeneric(context,notification.str_description,bundle)
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }

        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Mission-winner row: one image, no separate thumbnail.
     */
    private fun setMissionWinner() {

        genericImageView.visibility = View.VISIBLE

        photoImageView.visibility = View.GONE

        // str_title is tagged for the span; str_description fills the second placeholder as plain
        // text.
        val description = String.format(
            context.getString(R.string.n_description_type_05),
            addDordevikTags(notification.str_title),
            notification.str_description
        )

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // The image opens the photo detail using id_element as the photo id, without the bundle,
        // unlike most rows that use int_shortcut.
        onClickToDetailPhoto(genericImageView, true, notification.str_image, notification.id_element)
        // The layout opens the missions screen with the bundle.
        goToMission(context, notificationLayout, true)
        // Title span opens the photo through the image; the rest goes through the layout to
        // missions.
        spannableText(description,notification.str_title,genericImageView,notificationLayout,descriptionTextView)
    }

    /**
     * New-mission row: every tap opens the missions screen with the bundle.
     */
    private fun setNewMission() {

        genericImageView.visibility = View.VISIBLE

        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_06),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        goToMission(context, genericImageView, true)

        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Tagged-comment row: the template takes three values, the tagged title, str_description and
     * str_content.
     */
    private fun setWardCommentNotification() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_07),
            addDordevikTags(notification.str_title),
            notification.str_description,
            notification.str_content
        )

        PhotoUserUtilities.setCircleImageURL(context, notification.user_from_photo, genericImageView)
        PhotoUserUtilities.setImageURL(context, notification.str_image, photoImageView)

        // The layout opens the comments of a photo treated as not the user's own, with the bundle;
        // the id passed as 0 isn't read by the helper's navigation.
        onClickToDetailPhotoComments(notificationLayout, false, 0, notification.str_image, notification.int_shortcut, true)
        // The thumbnail opens the detail without comments and without the bundle.
        onClickToDetailPhoto(photoImageView, false, notification.str_image, notification.int_shortcut)
        goToUserProfile(context, notification.user_from, genericImageView)

        spannableText(description,notification.str_title,genericImageView,notificationLayout,descriptionTextView)
    }

    /**
     * Sold-photo row: the image and every tap open the photo detail as the user's own photo, with
     * the bundle.
     */
    private fun setPhotoSold() {

        genericImageView.visibility = View.VISIBLE

        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_08),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        onClickToDetailPhoto(genericImageView, true, notification.str_image, notification.int_shortcut, true)
        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * A successful payout also updates the rate-app flag in the session.
     */
    private fun setDispersionSuccessful() {
        val sessionDordevik: SessionDordevik = SessionDordevik.getSession(context)
        // A stored value of 2 is left as it is; any other value is set to 1.
        if (sessionDordevik.isRateApp != 2) {
            SessionDordevik.getSession(context).updateIsRateApp(1, context)
        }

        photoImageView.visibility = View.GONE
        genericImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_09),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // The description is the navigation target here: it opens the user's portfolio on the
        // BALANCE tab with the bundle, int_shortcut being the user id.
        goToUserProfileInTab(context, notification.int_shortcut, descriptionTextView, PortfolioPageAdapter.BALANCE, true)

        // Layout and image forward to the description, the reverse of most rows.
        notificationLayout.setOnClickListener {
            descriptionTextView.callOnClick()
        }

        genericImageView.setOnClickListener {
            descriptionTextView.callOnClick()
        }
    }

    private fun setDispersionFailed() {

        photoImageView.visibility = View.GONE
        genericImageView.visibility = View.VISIBLE

        // This template takes no arguments, so only the fixed text is shown.
        val description = context.getString(R.string.n_description_type_10)
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)
        // A failed payout leads to the same BALANCE tab as a successful one, but leaves the
        // rate-app flag alone.
        goToUserProfileInTab(context, notification.int_shortcut, descriptionTextView, PortfolioPageAdapter.BALANCE, true)

        notificationLayout.setOnClickListener {
            descriptionTextView.callOnClick()
        }

        genericImageView.setOnClickListener {
            descriptionTextView.callOnClick()
        }
    }

    /**
     * Approved-photo row; the thumbnail stays GONE from hideView, and every tap opens the photo
     * detail with the bundle.
     */
    private fun setPhotoApproved() {
        genericImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_11),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        onClickToDetailPhoto(genericImageView, true, notification.str_image, notification.int_shortcut, true)
        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Same wiring as setPhotoApproved, only the text template differs.
     */
    private fun setPhotoNotApproved() {
        genericImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_12),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        onClickToDetailPhoto(genericImageView, true, notification.str_image, notification.int_shortcut, true)
        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Brand-photo-like row: liker avatar, brand photo, and tagged liker name.
     */
    private fun setPhotoLikeBrands() {

        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_13),
            addDordevikTags(notification.str_title),
            notification.str_description
        )

        PhotoUserUtilities.setImageURL(context, notification.str_image, photoImageView)
        PhotoUserUtilities.setCircleImageURL(context, notification.user_from_photo, genericImageView)

        // Tapping the photo opens the brand photo detail with id_element as the brand photo id and
        // int_shortcut as the brand id.
        onClickToDetailPhotoBrand(photoImageView, true, notification.user_to, notification.str_image, notification.id_element, notification.int_shortcut, true)
        goToUserProfile(context, notification.user_from, genericImageView)
        // Sets a brand-screen listener on the layout titled by str_description, but the listener
        // set further down replaces it.
        goToLoveBrands(context,notificationLayout,notification.str_description)

        // Title span opens the liker's profile; the rest of the text opens the brand photo.
        spannableText(description,notification.str_title,genericImageView,photoImageView,descriptionTextView)

        // A view holds one click listener, so this one wins over goToLoveBrands and layout taps
        // open the brand photo.
        notificationLayout.setOnClickListener {
            photoImageView.callOnClick()
        }
    }

    /**
     * User-side brand report row: image, text and layout all open one web view.
     */
    private fun setPhotoReportUserBrands() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_14),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // An empty str_description is replaced in the model with a fixed default address.
        notification.str_description =
            if (notification.str_description.isEmpty()) "https://www.google.com/"
            else notification.str_description

        // The web view gets str_content with the bundle.
        genericImageView.setOnClickListener {
            ActivitiesUtilities.goToWebViewGeneric(context,
                notification.str_content,
                bundle
            )
        }

        descriptionTextView.setOnClickListener { genericImageView.callOnClick() }
        notificationLayout.setOnClickListener { genericImageView.callOnClick() }
    }

    /**
     * Admin-side brand report row; the template shows str_title and str_description.
     */
    private fun setPhotoReportAdminBrands() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_15),
            notification.str_title,
            notification.str_description
        )
        // The text is formatted before the default below is applied, so an empty str_description
        // shows as empty.
        descriptionTextView.text = Html.fromHtml(description)

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // The default is still written back into the notification object.
        notification.str_description = if (notification.str_description.isEmpty()) "https://www.google.com/" else notification.str_description

        genericImageView.setOnClickListener {
            ActivitiesUtilities.goToWebViewGeneric(context, notification.str_content, bundle)
        }

        notificationLayout.setOnClickListener { genericImageView.callOnClick() }
        descriptionTextView.setOnClickListener { genericImageView.callOnClick() }
    }

    /**
     * Regressed brand photo row: the image opens the brand photo detail with the bundle.
     */
    private fun setPhotoRegressBrands() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_16),
            addDordevikTags(notification.str_title)
        )

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        onClickToDetailPhotoBrand(genericImageView, true, notification.user_to, notification.str_image, notification.id_element, notification.int_shortcut, true)
        // Layout taps open the brand screen titled by str_title, without the bundle.
        goToLoveBrands(context, notificationLayout, notification.str_title)

        // The view roles are swapped here: the title span goes through the layout to the brand
        // screen and the rest through the image to the photo.
        spannableText(description, notification.str_title, notificationLayout, genericImageView, descriptionTextView)
    }

    /**
     * Selected brand photo row: str_description fills the first, tagged placeholder and str_title
     * the second.
     */
    private fun setPhotoSelectedBrands() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        val description = String.format(
            context.getString(R.string.n_description_type_17),
            addDordevikTags(notification.str_description),
            notification.str_title
        )

        // Image and layout wiring match setPhotoRegressBrands, with str_description as the brand
        // title.
        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        onClickToDetailPhotoBrand(genericImageView, true, notification.user_to, notification.str_image, notification.id_element, notification.int_shortcut, true)
        goToLoveBrands(context, notificationLayout, notification.str_description)

        // The tagged part here is str_description, matching the argument wrapped by addDordevikTags
        // above.
        spannableText(description,notification.str_description,notificationLayout,genericImageView,descriptionTextView)
    }

    /**
     * Self-comment row: commenter avatar, photo thumbnail, and text split around the tagged title.
     */
    private fun setPhotoSelfComment() {

        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.VISIBLE

        val description = String.format(
            context.getString(R.string.n_description_type_18),
            addDordevikTags(notification.str_title),
            notification.str_description
        )

        PhotoUserUtilities.setCircleImageURL(context, notification.user_from_photo,genericImageView)
        PhotoUserUtilities.setImageURL(context,notification.str_image,photoImageView)

        // The layout opens the photo on its comments, as not the user's own photo, with the
        // bundle.
        onClickToDetailPhotoComments(notificationLayout, false, notification.user_to, notification.str_image, notification.int_shortcut, true)
        goToUserProfile(context, notification.user_from, genericImageView)
        // The thumbnail opens the same photo without comments and without the bundle.
        onClickToDetailPhoto(photoImageView, false, notification.str_image, notification.int_shortcut)

        // Taps on the text view itself open the photo.
        descriptionTextView.setOnClickListener {
            photoImageView.callOnClick()
        }
        // Spans: the title opens the commenter's profile, the rest goes through the layout to the
        // comments.
        spannableText(description,notification.str_title,genericImageView,notificationLayout,descriptionTextView)
    }

    /**
     * Approved-brand row: image, text and layout open the brand screen titled by str_title.
     */
    private fun setBrandApproved() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        val description = String.format(
            context.getString(R.string.n_description_type_19),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        // sendBundle is true, so the brand screen gets the unread extras.
        goToLoveBrands(context, genericImageView, notification.str_title,true)

        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Rejected-brand row: the image keeps hideView's inert listener, so only the layout and text
     * lead anywhere.
     */
    private fun setBrandRejected() {
        genericImageView.visibility = View.VISIBLE
        photoImageView.visibility = View.GONE

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        val description = String.format(
            context.getString(R.string.n_description_type_20),
            notification.str_title
        )
        descriptionTextView.text = Html.fromHtml(description)

        // Starts the brand capture screen directly instead of through ActivitiesUtilities.
        notificationLayout.setOnClickListener {
            val intent = Intent(context, CapptureYourBrandActivity::class.java)
            if (bundle !== Bundle.EMPTY)
                intent.putExtras(bundle)
            context.startActivity(intent)
        }

        // Text taps forward to the layout.
        descriptionTextView.setOnClickListener {
            notificationLayout.callOnClick()
        }
    }

    /**
     * Fallback for unknown types: the title is shown as plain text, without HTML parsing.
     */
    private fun setGeneric() {
        genericImageView.visibility = View.VISIBLE

        descriptionTextView.text = notification.str_title

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        // Only a non-empty description gives the image a web-view listener; otherwise it keeps
        // hideView's empty one and the whole row does nothing on tap.
        if (notification.str_description.isNotEmpty()) {
            genericImageView.setOnClickListener {
                ActivitiesUtilities.goToWebViewGeneric(context, notification.str_description, bundle)
            }
        }

        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * Generic brand row: every tap opens the brand screen for int_shortcut with an empty title and
     * the bundle.
     */
    private fun setBrandGeneric() {

        genericImageView.visibility = View.VISIBLE

        descriptionTextView.text = notification.str_title

        PhotoUserUtilities.setImageURL(context, notification.str_image, genericImageView)

        goToLoveBrands(context,genericImageView,"",true)

        notificationLayout.setOnClickListener {
            genericImageView.callOnClick()
        }

        descriptionTextView.setOnClickListener {
            genericImageView.callOnClick()
        }
    }

    /**
     * The MyUserDataResponse is built at tap time from int_shortcut and follow, so it reflects the
     * notification bound when tapped.
     */
    private fun eventFollowAndUnfollow(image: ImageView) {
        image.setOnClickListener {
            ActivitiesUtilities.eventFollowAndUnfollow(context,image,
                MyUserDataResponse(
                    notification.int_shortcut,
                    notification.follow
                ),
                true
            )
        }
    }

    /**
     * Constructure message to use it like a clickable object and can go
     *  to photo detail or user profile
     */
    private fun spannableText(
        descriptionFinal: String,
        shortCutElement: String,
        viewShortCutElement: View,
        viewShortCutCell: View,
        textView: TextView
    ) {

        // Same marker as in the formatted template, so the split finds the element exactly; the
        // tags are gone from the pieces that get displayed.
        val shortCutFinal   = addDordevikTags(shortCutElement)
        // Splits into the text before and after the tagged element; the display text below puts
        // the untagged element back in bold.
        val descriptionTemp = descriptionFinal.split(shortCutFinal)

        // Used as is, not formatted, so a % in the title or the surrounding template text stays
        // literal.
        val description = (
            descriptionTemp[0]+ "<b>" + shortCutElement + "</b>" + descriptionTemp[1]
        )
        // Rendering turns the b tags into bold and drops them from the text, so span offsets below
        // count only visible characters.
        val descriptionHtml = Html.fromHtml(description)

        // A mutable copy is needed because spans are attached after rendering.
        val ss1 = SpannableString(descriptionHtml)

        // Span 1 covers the element and forwards the tap to viewShortCutElement's listener.
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                viewShortCutElement.callOnClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Underline and link color are overridden so the clickable text looks like the
                // rest of the description.
                ds.isUnderlineText = false
                ds.color = context.resources.getColor(R.color.textColor)
            }
        }

        // Span 2 covers the text around the element and forwards to viewShortCutCell's listener.
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                viewShortCutCell.callOnClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = context.resources.getColor(R.color.textColor)
            }
        }

        // Worked example: a template yielding "<dordevik>ana</dordevik> liked your photo" splits into
        // "" and " liked your photo", and the rendered text "ana liked your photo" has 20
        // characters. The empty first part puts span 1 on 0..3 and span 2 on 4..20, so the single
        // character right after the title belongs to neither span.
        if(descriptionTemp.size > 1) {
            // An empty first part means the element opens the text, so there is no leading cell
            // span.
            if(descriptionTemp[0] == ""){
                ss1.setSpan(clickableSpan1, 0, shortCutElement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss1.setSpan(clickableSpan2, shortCutElement.length+1, descriptionHtml.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                textView.setText(ss1)
                // LinkMovementMethod is what makes ClickableSpans receive taps; without it the
                // spans only draw.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }else{
                // Offsets assume fromHtml keeps the first part's length, so it must hold no
                // entities or tags; e.g. first part "You won " (8) and element "ana" (3) give span
                // 2 on 0..8, span 1 on 8..12 and span 2 again from 13 to the end.
                ss1.setSpan(clickableSpan2, 0, descriptionTemp[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss1.setSpan(clickableSpan1, (descriptionTemp[0].length), (descriptionTemp[0].length+shortCutElement.length+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss1.setSpan(clickableSpan2, (2+descriptionTemp[0].length+shortCutElement.length), descriptionHtml.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                textView.setText(ss1)
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    /**
     * Go to user profile activity.
     */
    private fun goToUserProfile(context: Context, idUser: Int,view: View,sendBundle:Boolean = false) {
        // With sendBundle the profile gets the unread extras; otherwise the shorter overload is
        // used.
        if(sendBundle)
            ActivitiesUtilities.goToUserPortfolio(context, idUser, view,bundle)
        else
            ActivitiesUtilities.goToUserPortfolio(context, idUser, view)
    }

    /**
     * Go to user profile activity in TAB portfolio, in this case
     * send PortfolioPageAdapter like a tabToGo.
     */
    private fun goToUserProfileInTab(context: Context, idUser: Int,view: View,tabToGo:Int,sendBundle:Boolean = false) {
        // tabToGo is passed as is to pick the portfolio tab, for example
        // PortfolioPageAdapter.BALANCE.
        if(sendBundle)
            ActivitiesUtilities.goToUserPortfolio(context, idUser, view,tabToGo ,bundle)
        else
            ActivitiesUtilities.goToUserPortfolio(context, idUser, view, tabToGo)
    }
    /**
     * Put 1 Foto in 1 Arry to swip the activity PhotoDetailActivity
     */
    private fun goToPhotoDetail(isMyPhoto: Boolean, urlImage:String, idPhoto:Int, goToComments: Boolean, sendBundle:Boolean = false){
        // The detail screen takes a list; a one-item list with start index 0 opens just this
        // photo.
        val list: ArrayList<PhotoUser> = ArrayList()
        list.add(PhotoUser(idPhoto, urlImage))
        if(sendBundle)
            // 104 and "PHOTOS_USER" are passed through unchanged; without sendBundle the extras
            // argument is null.
            PhotoUserUtilities.goToDetailPhotoUserActivity(context, list, isMyPhoto, 0,
                104, goToComments,bundle,"PHOTOS_USER")
        else
            PhotoUserUtilities.goToDetailPhotoUserActivity(context, list, isMyPhoto, 0,
                104, goToComments,null,"PHOTOS_USER")
    }

    /**
     * Set click to go to photo detail activity.
     * In this case we need the photo, urlimage and
     * needs know if is my photo or no.
     */
    private fun onClickToDetailPhoto(view: View, isMyPhoto:Boolean,urlImage: String,idPhoto:Int,sendBundle:Boolean = false) {
        // The arguments are captured when the listener is set, so the target photo is fixed at
        // bind time.
        view.setOnClickListener {
            goToPhotoDetail(isMyPhoto,urlImage,idPhoto,false,sendBundle)
        }
    }

    /**
     * Set click to go to photo detail activity.
     * In this case we go to comments of photo when PhotoDetailActivity is open.
     */
    private fun onClickToDetailPhotoComments(view: View, isMyPhoto:Boolean,idUser:Int,urlImage: String,idPhoto:Int,sendBundle:Boolean = false) {
        // Same as onClickToDetailPhoto but opens the detail on its comments.
        view.setOnClickListener {
            goToPhotoDetail(isMyPhoto,urlImage,idPhoto,true,sendBundle)
        }
    }

    /**
     * Go to mission activity.
     */
    private fun goToMission(context: Context,view: View,sendBundle:Boolean) {
        // sendBundle is read when tapped, but bundle itself is read then too, so it carries the
        // current row's extras.
        view.setOnClickListener {
            if(sendBundle)
                ActivitiesUtilities.goToMissionsActivity(context,bundle)
            else
                ActivitiesUtilities.goToMissionsActivity(context)
        }
    }

    /**
     * Put 1 Foto in 1 Arry to swip the activity PhotoDetailActivity
     * In this case we used PhotoBrand instance.
     */
    private fun onClickToDetailPhotoBrand(imageView: ImageView, isMyPhoto: Boolean, idUser:Int,urlImage: String,idPhotoBrand:Int,idBrand: Int,sendBundle: Boolean = false) {
        // The one-item PhotoBrand list is built on each tap, with start index 0.
        imageView.setOnClickListener {
            val list: ArrayList<PhotoBrand> = ArrayList()
            list.add(PhotoBrand(idPhotoBrand,idBrand, urlImage))
            ReportPhotoAux(isMyPhoto, idBrand, idUser, ReportPhotoAux.NOTIFICATION)
            if(sendBundle){
                // With sendBundle the brand photo detail also gets the unread extras.
                PhotoUserUtilities.goToDetailPhotoBrandActivity(context, list, isMyPhoto, 0, 104,bundle)
            }else{
                PhotoUserUtilities.goToDetailPhotoBrandActivity(context, list, isMyPhoto, 0, 104)
            }
        }
    }

    /**
     * Go to brand detail scrolling photos activity.
     */
    private fun goToLoveBrands(context: Context, view: View, titleBrand:String, sendBundle:Boolean = false) {
        // The brand id is notification.int_shortcut read at tap time; only the title comes from
        // the caller.
        view.setOnClickListener{
            if(sendBundle)
                ActivitiesUtilities.goToBrandDetailScrollingPhotos(context, notification.int_shortcut,titleBrand,bundle)
            else
                ActivitiesUtilities.goToBrandDetailScrollingPhotos(context, notification.int_shortcut,titleBrand)
        }
    }

    /**
     * Function to add dordevik tags to any text field.
     *
     * @param value It's the text to add dordevik tags.
     */
    private fun addDordevikTags(value:String): String{
        // The marker must be the same here, in the formatted template and in spannableText's
        // split, or the split won't find the element.
        return "<dordevik>$value</dordevik>"
    }
}
