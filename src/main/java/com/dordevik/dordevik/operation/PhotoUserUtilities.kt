/*
 * Wires photo cards to the backend and to other screens: it fills views from PhotoUser, PhotoBrand
 * and RecommendedUser models, loads their images with Glide, and builds intents for the detail,
 * comments and share flows. Like buttons work in a loop: a click handler reads the model's
 * own-like flag and calls the like or dislike endpoint with the session token. Only when the reply
 * arrives does it update the icon, the count and the flag, so the next click picks the opposite
 * endpoint. Like changes on user photos can also be broadcast locally, so other screens holding
 * the same photo can refresh. Several methods cast the Context to Activity and need an Activity.
 */
package com.dordevik.dordevik.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dordevik.dordevik.Enumerator.EnumPhotosErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.comments.CommentsActivity
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.RecommendedUser
import com.dordevik.dordevik.photo.PhotoDetailActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no mutable state of its own; the like callbacks change the passed models in place, and
 * those same objects are captured by the click listeners.
 */
object PhotoUserUtilities {


    /**
     * Extra keys read by receivers of the broadcast from sendHasLike; PHOTO_USER is also the key
     * used by sendNumberOfComments.
     */
    const val IS_HAS_LIKE = "isHasLike"
    const val LIKE = "likes"
    const val PHOTO_USER = "PhotoUser"

    /**
     * Binds a whole user-photo card: share, profile link, comments, like, view count and main
     * image. photo.user must be non-null, or the !! on its id throws. The like wiring here is the
     * same as in eventLikeInPhotoUser, so a change to one usually needs the same change in the
     * other.
     */
    fun setPhotosEvents(
        context: Context, photo: PhotoUser, viewUser: View, sharePhoto: ImageView,
        likeImageView: ImageView, likeTextView: TextView,
        commentsImageView: ImageView, commentsTextView: TextView,
        viewsTextView: TextView, photoImage: ImageView, broadcastName: String,
        colorLikeOff: Int
    ) {
        sharePhoto(context, photo, sharePhoto)
        UtilitiesDordevik.goToUserPortfolio(context, photo.user!!.id_user, viewUser)
        goToComments(context, commentsImageView, photo)
        commentsTextView.text = photo.comments.toString()
        likeTextView.text = photo.likes.toString()
        // Tapping the count forwards to the heart's listener, so both go through the same like or
        // dislike branch.
        likeTextView.setOnClickListener { likeImageView.callOnClick() }
        // The first icon comes straight from has_my_like; colorLikeOff tints only the off state,
        // and clearColorFilter lets the on drawable keep its own colors.
        if (photo.has_my_like) {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_svg_on)
            likeImageView.clearColorFilter()
        } else {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
            likeImageView.setColorFilter(colorLikeOff)
        }
        // The flag is read at click time, not at bind time, and the callbacks flip it after a
        // reply. For example, a photo with has_my_like false and 10 likes calls hasLikePhotoUser
        // and ends up true with 11, so the next tap calls hasDisLikePhotoUser.
        likeImageView.setOnClickListener {
            if (photo.has_my_like) {
                hasDisLikePhotoUser(context, likeImageView, likeTextView, photo, broadcastName, colorLikeOff)
            } else {
                hasLikePhotoUser(context, likeImageView, likeTextView, photo, broadcastName, colorLikeOff)
            }
        }
        // The count and the localized label are joined with a space; 42 views gives "42 " followed
        // by the dordevik_generic_views text.
        viewsTextView.text = photo.views.toString() + " " + context.resources!!.getText(R.string.dordevik_generic_views)
        setImageURL(context, photo.medium, photoImage)
    }

    /**
     * Same like wiring as in setPhotosEvents, for callers that bind the rest of the card
     * themselves.
     */
    fun eventLikeInPhotoUser(
        likeImageView: ImageView, likeTextView: TextView, context: Context,
        photo: PhotoUser, broadcastName: String, colorLikeOff: Int
    ) {
        likeTextView.text = photo.likes.toString()
        if (photo.has_my_like) {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_svg_on)
            likeImageView.clearColorFilter()
        } else {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
            likeImageView.setColorFilter(colorLikeOff)
        }
        likeImageView.setOnClickListener {
            if (photo.has_my_like) {
                hasDisLikePhotoUser(context, likeImageView, likeTextView, photo, broadcastName, colorLikeOff)
            } else {
                hasLikePhotoUser(context, likeImageView, likeTextView, photo, broadcastName, colorLikeOff)
            }
        }
    }

    /**
     * Brand variant: uses lobs and has_my_lob in place of likes and has_my_like, and sends no
     * broadcast because the brand calls take no broadcastName.
     */
    fun eventLikeInPhotoBrand(likeImageView: ImageView, likeTextView: TextView, context: Context, photo: PhotoBrand,
                              colorLikeOff: Int) {
        likeTextView.text = photo.lobs.toString()
        if (photo.has_my_lob) {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_svg_on)
            likeImageView.clearColorFilter()
        } else {
            likeImageView.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
            likeImageView.setColorFilter(colorLikeOff)
        }
        likeImageView.setOnClickListener {
            if (photo.has_my_lob) {
                hasDisLikePhotoBrand(context, likeImageView, likeTextView, photo, colorLikeOff)
            } else {
                hasLikePhotoBrand(context, likeImageView, likeTextView, photo, colorLikeOff)
            }
        }
    }

    /**
     * Shows the no-photo placeholder both when the URL is null and when
     * GlideUtilities.isValidContextForGlide rejects the context, so in those cases the view does
     * not keep its previous image.
     */
    fun setImageURL(context: Context, imageURL: String?, photoImage: ImageView) {
        if (imageURL != null && GlideUtilities.isValidContextForGlide(context)) {
            // Loads as a bitmap, center-cropped, with every form cached on disk and no crossfade;
            // the same placeholder shows while loading and on error.
            Glide.with(context)
                .asBitmap()
                .load(imageURL)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_no_photo)
                .centerCrop()
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(photoImage)
        } else {
            photoImage.setImageResource(R.drawable.placeholder_no_photo)
        }
    }

    /**
     * A null URL is passed on as an empty string, and imagen_perfil is given as the fallback
     * drawable.
     */
    fun setCircleImageURL(context: Context, imageURL: String?, photoImage: ImageView) {
        GlideUtilities.setUrlCircleImageInView(context, photoImage, imageURL ?: "", R.drawable.imagen_perfil)
    }

    /**
     * When user is null nothing is set, so the three views keep whatever they showed before.
     */
    fun setInfoUser(context: Context, photoUser: PhotoUser, photoImage: ImageView, nameUserTextView: TextView, aliasUserTextView: TextView) {
        if (photoUser.user != null) {
            nameUserTextView.text = photoUser.user!!.str_firstname
            // Prefixes the alias with @, so alias abc shows as @abc.
            aliasUserTextView.text = String.format("@" + photoUser.user!!.str_alias)
            // The profile picture is circle-cropped; a null photo URL or a rejected context shows
            // the imagen_perfil drawable instead.
            if (photoUser.user!!.str_prophoto != null && GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(context)
                    .asBitmap()
                    .load(photoUser.user!!.str_prophoto)
                    .centerCrop()
                    .placeholder(R.drawable.imagen_perfil)
                    .error(R.drawable.imagen_perfil)
                    .apply(RequestOptions.circleCropTransform())
                    .into(photoImage)
            } else {
                photoImage.setImageResource(R.drawable.imagen_perfil)
            }
        }
    }

    /**
     * Same as the PhotoUser overload, but reads name, alias and profile_photo from a
     * RecommendedUser and accepts a null user, in which case nothing changes.
     */
    fun setInfoUser(context: Context, recommendedUser: RecommendedUser?, photoImage: ImageView, nameUserTextView: TextView, aliasUserTextView: TextView) {
        if (recommendedUser != null) {
            nameUserTextView.text = recommendedUser.name
            aliasUserTextView.text = String.format("@%s", recommendedUser.alias)
            if (recommendedUser.profile_photo != null && GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(context)
                    .asBitmap()
                    .load(recommendedUser.profile_photo)
                    .centerCrop()
                    .placeholder(R.drawable.imagen_perfil)
                    .error(R.drawable.imagen_perfil)
                    .apply(RequestOptions.circleCropTransform())
                    .into(photoImage)
            } else {
                photoImage.setImageResource(R.drawable.imagen_perfil)
            }
        }
    }

    /**
     * An address with an empty location shows the unknown text. A null address hides the view with
     * INVISIBLE, which keeps its layout space, unlike GONE.
     */
    fun setLocalePhoto(context: Context, photoUser: PhotoUser, localeTextView: TextView) {
        if (photoUser.address != null) {
            localeTextView.visibility = View.VISIBLE
            val text: CharSequence = if (photoUser.address!!.location == "") {
                context.resources!!.getText(R.string.ph_more_info_unknown)
            } else {
                photoUser.address!!.location
            }
            localeTextView.text = text
        } else {
            localeTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Only installs the click listener; the share content is built on each tap, so it uses the
     * photo's fields as they are at tap time.
     */
    fun sharePhoto(context: Context, photo: PhotoUser, shareImageView: ImageView) {


        shareImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val url = "https://www.photoapp.example/foto/" + photo.id_photo

                // The shared link is built from id_photo, with the micro image as the preview and
                // str_title as the title.
                val content = ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(photo.micro))
                    .setContentUrl(Uri.parse(url))
                    .setContentDescription("www.photoapp.example")
                    .setContentTitle(photo.str_title)
                    .build()

                // The context must be an Activity, or this cast throws ClassCastException on tap;
                // AUTOMATIC lets the Facebook SDK choose the dialog form.
                ShareDialog(context as Activity).show(content, ShareDialog.Mode.AUTOMATIC)
            }
        })
    }

    /**
     * Sends a like for a user photo. The model and icon change only in the callback, never before
     * the call is queued.
     */
    fun hasLikePhotoUser(
        context: Context,
        iconLike: ImageView,
        countLikes: TextView,
        photo: PhotoUser,
        broadcastName: String?,
        colorLikeOff: Int
    ) {


        // Requires a stored session, since a null from getSession makes the !! throw; the header
        // value is the word token, a space, then the session token.
        val session = SessionDordevik.getSession(context)!!
        val token = "token " + session.token

        // Both views stay disabled until the callback, so a second tap cannot start a parallel
        // request that would count the like twice.
        countLikes.isEnabled = false
        iconLike.isEnabled = false

        HttpDordevikApiAdapter.getApiService().PhotoLike(token, photo.id_photo.toString())
            .enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {

                    // Re-enabled first, so every reply, success or error, leaves the views
                    // tappable.
                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    if (response.isSuccessful) {

                        iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                        iconLike.clearColorFilter()

                        // The count is raised locally rather than read from the reply, so 10
                        // becomes 11.
                        photo.likes = photo.likes + 1
                        countLikes.text = photo.likes.toString()
                        photo.has_my_like = true
                        // A null broadcastName skips the local broadcast; setPhotosEvents and
                        // eventLikeInPhotoUser always pass one.
                        if (broadcastName != null) {
                            sendHasLike(context, photo, broadcastName)
                        }
                    } else {
                        // If the error body yields no GeneralResponse, nothing below runs, and the
                        // icon and count stay as they were before the tap.
                        val generalResponse = ErrorBackEndManager.convertResponseToGeneralResponse(response)

                        if (generalResponse != null) {
                            // Status 500 or above shows a toast and leaves the icon unchanged.
                            if (response.raw().code() >= 500) {
                                val errorMessage = context.resources!!.getString(R.string.endpoints_error_500)
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            } else if (generalResponse.type == EnumPhotosErrors.LIKED_BEFORE.ordinal) {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                                iconLike.clearColorFilter()
                                photo.likes = photo.likes + 1
                                countLikes.text = photo.likes.toString()
                                photo.has_my_like = true
                            } else {
                                // Any other error sets the off state, which is how the icon looked
                                // before the tap.
                                iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                                iconLike.setColorFilter(colorLikeOff)
                            }
                        }
                    }


                }

                // Network or conversion failure: the views are re-enabled and shown as off, and
                // the count and flag are left alone.
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                    iconLike.setColorFilter(colorLikeOff)
                }
            })
    }

    /**
     * Mirror of hasLikePhotoUser on the dislike endpoint: success turns the icon off, lowers the
     * count, clears the flag and broadcasts.
     */
    fun hasDisLikePhotoUser(
        context: Context, iconLike: ImageView,
        countLikes: TextView, photo: PhotoUser, broadcastName: String?, colorLikeOff: Int
    ) {

        val session = SessionDordevik.getSession(context)!!
        val token = "token " + session.token

        countLikes.isEnabled = false
        iconLike.isEnabled = false

        HttpDordevikApiAdapter.getApiService().PhotoDislike(token, photo.id_photo.toString())
            .enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    if (response.isSuccessful) {

                        iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                        iconLike.setColorFilter(colorLikeOff)

                        // Lowered locally, so 11 becomes 10.
                        photo.likes = photo.likes - 1
                        countLikes.text = photo.likes.toString()
                        photo.has_my_like = false

                        if (broadcastName != null) {
                            sendHasLike(context, photo, broadcastName)
                        }
                    } else {
                        val generalResponse = ErrorBackEndManager.convertResponseToGeneralResponse(response)

                        if (generalResponse != null) {
                            if (response.raw().code() >= 500) {
                                val errorMessage = context.resources!!.getString(R.string.endpoints_error_500)
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            } else if (generalResponse.type == EnumPhotosErrors.DISLIKED_BEFORE.ordinal) {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                                iconLike.setColorFilter(colorLikeOff)
                                photo.likes = photo.likes - 1
                                countLikes.text = photo.likes.toString()
                                photo.has_my_like = false
                            } else {
                                // Other errors restore the on state the photo had before the tap.
                                iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                                iconLike.clearColorFilter()
                            }
                        }
                    }


                }

                // On failure the photo is shown as still liked, and the count and flag stay as
                // they are.
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                    iconLike.clearColorFilter()
                }
            })
    }

    /**
     * Brand like: same flow as hasLikePhotoUser on BrandPhotoLike; success and LIKED_BEFORE raise
     * lobs and set has_my_lob, with no broadcast.
     */
    fun hasLikePhotoBrand(
        context: Context, iconLike: ImageView,
        countLikes: TextView, photo: PhotoBrand, colorLikeOff: Int
    ) {


        val session = SessionDordevik.getSession(context)!!
        val token = "token " + session.token

        countLikes.isEnabled = false
        iconLike.isEnabled = false

        HttpDordevikApiAdapter.getApiService().BrandPhotoLike(token, photo.id_photo.toString())
            .enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    if (response.isSuccessful) {

                        iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                        iconLike.clearColorFilter()

                        photo.lobs = photo.lobs + 1
                        countLikes.text = photo.lobs.toString()
                        photo.has_my_lob = true
                    } else {
                        val generalResponse = ErrorBackEndManager.convertResponseToGeneralResponse(response)

                        if (generalResponse != null) {
                            if (response.raw().code() >= 500) {
                                val errorMessage = context.resources!!.getString(R.string.endpoints_error_500)
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            } else if (generalResponse.type == EnumPhotosErrors.LIKED_BEFORE.ordinal) {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                                iconLike.clearColorFilter()
                                photo.lobs = photo.lobs + 1
                                countLikes.text = photo.lobs.toString()
                                photo.has_my_lob = true
                            } else {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                                iconLike.setColorFilter(colorLikeOff)
                            }
                        }
                    }


                }

                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    countLikes.isEnabled = true
                    iconLike.isEnabled = true
                    iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                    iconLike.setColorFilter(colorLikeOff)
                }
            })
    }

    /**
     * Brand dislike: same flow as hasDisLikePhotoUser on BrandPhotoDislike; success and
     * DISLIKED_BEFORE lower lobs and clear has_my_lob.
     */
    fun hasDisLikePhotoBrand(
        context: Context, iconLike: ImageView,
        countLikes: TextView, photo: PhotoBrand, colorLikeOff: Int
    ) {


        val session = SessionDordevik.getSession(context)!!
        val token = "token " + session.token

        countLikes.isEnabled = false
        iconLike.isEnabled = false

        HttpDordevikApiAdapter.getApiService().BrandPhotoDislike(token, photo.id_photo.toString())
            .enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    if (response.isSuccessful) {

                        iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                        iconLike.setColorFilter(colorLikeOff)

                        photo.lobs = photo.lobs - 1
                        countLikes.text = photo.lobs.toString()
                        photo.has_my_lob = false
                    } else {
                        val generalResponse = ErrorBackEndManager.convertResponseToGeneralResponse(response)

                        if (generalResponse != null) {
                            if (response.raw().code() >= 500) {
                                val errorMessage = context.resources!!.getString(R.string.endpoints_error_500)
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            } else if (generalResponse.type == EnumPhotosErrors.DISLIKED_BEFORE.ordinal) {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                                iconLike.setColorFilter(colorLikeOff)
                                photo.lobs = photo.lobs - 1
                                countLikes.text = photo.lobs.toString()
                                photo.has_my_lob = false
                            } else {
                                iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                                iconLike.clearColorFilter()
                            }
                        }
                    }


                }

                // On failure the brand photo is shown as still liked.
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {

                    countLikes.isEnabled = true
                    iconLike.isEnabled = true

                    iconLike.setImageResource(R.drawable.ic_heart_mission_svg_on)
                    iconLike.clearColorFilter()
                }
            })

    }

    /**
     * Opens CommentsActivity with the photo id as a string under ID_POTHO, so the receiving screen
     * must read that exact key.
     */
    private fun goToComments(context: Context, commentsImageView: ImageView, photo: PhotoUser) {
        commentsImageView.setOnClickListener { view ->
            val intent = Intent(context, CommentsActivity::class.java)
            intent.putExtra("ID_POTHO", photo.id_photo.toString())
            context.startActivity(intent)
        }
    }

    /**
     * Starts the detail screen for a result, so activityToReport is the request code the calling
     * Activity gets back in onActivityResult; the context must be an Activity.
     */
    fun goToDetailPhotoUserActivity(
        context: Context, listPhotos: ArrayList<PhotoUser>, isMine: Boolean,
        position: Int, activityToReport: Int, goToComment: Boolean = false, bundle: Bundle? = null,
        typePhoto: String = "PHOTOS_USER"
        )
    {

        val intentToDetailPhotoUserActivity = getIntentToDetailPhotoUserActivity(
            context, listPhotos, isMine, position, goToComment, bundle, typePhoto)
        (context as Activity).startActivityForResult(intentToDetailPhotoUserActivity, activityToReport)
    }

    /**
     * Builds its own intent instead of calling getIntentToDetailPhotoUserActivity, so it puts no
     * GO TO COMMENTS flag and no extra bundle.
     */
    fun goToDetailPhotoUserActivity(
        context: Context, listPhotos: ArrayList<PhotoUser>, isMyPortfolio: Boolean,
        position: Int, activityToReport: Int, typePhoto: String = "PHOTOS_USER")
    {

        val intent = Intent(context, PhotoDetailActivity::class.java)
        intent.putExtra("TYPE PHOTO", typePhoto)
        intent.putExtra("IS MINE", isMyPortfolio)
        intent.putExtra("INDEX CURRENT PHOTO", position)

        val parentActivity = context as Activity
        intent.putParcelableArrayListExtra("LIST PHOTOS", listPhotos)
        parentActivity.startActivityForResult(intent, activityToReport)

    }

    /**
     * Bundle extras go in first, so the explicit extras below replace any keys of the same name; a
     * bundle holding IS MINE=false with isMine true yields true.
     */
    fun getIntentToDetailPhotoUserActivity(context: Context, listPhotos: ArrayList<PhotoUser>, isMine: Boolean,
                                           position: Int, goToComment: Boolean, bundle: Bundle? = null, typePhoto: String = "PHOTOS_USER"): Intent {

        val intent = Intent(context, PhotoDetailActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        intent.putExtra("TYPE PHOTO", typePhoto)
        intent.putExtra("IS MINE", isMine)
        intent.putExtra("INDEX CURRENT PHOTO", position)
        intent.putExtra("GO TO COMMENTS", goToComment)
        // The list travels as parcelables, and INDEX CURRENT PHOTO selects which entry is current,
        // so position must be a valid index into listPhotos.
        intent.putParcelableArrayListExtra("LIST PHOTOS", listPhotos)

        return intent
    }

    /**
     * Brand counterpart of goToDetailPhotoUserActivity; the context must be an Activity, and
     * activityToReport is the request code.
     */
    fun goToDetailPhotoBrandActivity(context: Context, listPhotosBrands: ArrayList<PhotoBrand>, isMyPortfolio: Boolean,
                                     position: Int, activityToReport: Int, bundle: Bundle? = null) {
        val intentToDetailPhotoBrandActivity =
            getIntentToDetailPhotoBrandActivity(
                context,
                listPhotosBrands,
                isMyPortfolio,
                position,
                bundle
            )
        (context as Activity).startActivityForResult(intentToDetailPhotoBrandActivity, activityToReport)
    }

    fun getIntentToDetailPhotoBrandActivity(context: Context, listPhotosBrands: ArrayList<PhotoBrand>,
                                            isMyPortfolio: Boolean, position: Int, bundle: Bundle? = null): Intent {

        val intent = Intent(context, PhotoDetailActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }

        // TYPE PHOTO is fixed to PHOTOS_BRAND here, while the user-photo builders take it as a
        // parameter that defaults to PHOTOS_USER.
        intent.putExtra("TYPE PHOTO", "PHOTOS_BRAND")
        intent.putExtra("IS MINE", isMyPortfolio)
        intent.putExtra("INDEX CURRENT PHOTO", position)
        intent.putParcelableArrayListExtra("LIST PHOTOS", listPhotosBrands)

        return intent
    }

    /**
     * Receivers registered for broadcastName get the new flag, the count and the whole photo under
     * the keys below. The broadcast is local, so it stays inside this process.
     */
    internal fun sendHasLike(context: Context, photo: PhotoUser, broadcastName: String) {
        val intent = Intent(broadcastName)
        intent.putExtra(IS_HAS_LIKE, photo.has_my_like)
        intent.putExtra(LIKE, photo.likes)
        // The whole photo is sent along with the two like fields, so receivers can replace their
        // copy rather than patch it.
        intent.putExtra(PHOTO_USER, photo)

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Broadcasts under the fixed NUMBER_OF_PHOTO_COMMENTS action rather than a name chosen by the
     * caller; only the photo is attached, so receivers read the comment count from it.
     */
    fun sendNumberOfComments(context: Context, photo: PhotoUser) {
        val intent = Intent(Constants.NUMBER_OF_PHOTO_COMMENTS)
        intent.putExtra(PHOTO_USER, photo)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
