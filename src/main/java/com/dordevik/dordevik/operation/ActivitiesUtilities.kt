/*
 * Groups static helpers that build navigation intents, attach click handlers, run follow and
 * unfollow requests, and send local broadcasts. Each getIntent method merges an optional caller
 * bundle into the intent before putting its own extras, so those extras win on key clashes. Each
 * goTo method starts the intent at once, except goToUserPortfolio, which only installs a click
 * listener. Follow and unfollow update the user object and the icon before the request, then undo
 * both if the call fails or is rejected. A broadcast is sent only when a request succeeds and the
 * caller asked for one.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dordevik.dordevik.R
import com.dordevik.dordevik.WebViewGenericActivity
import com.dordevik.dordevik.capptumissions.NewMissionsActivity
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.portfolio.PortfolioActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivitiesUtilities {

    companion object {

        /**
         * Nothing starts now. The intent, and with it the session lookup, is built on each click.
         */
        fun goToUserPortfolio(context: Context, idUser: Int, view: View, bundle: Bundle? = null) {
            view.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = getIntentToUserPortfolio(context, idUser, bundle)
                    context.startActivity(intent)
                }
            })
        }

        fun goToUserPortfolio(context: Context, idUser: Int, view: View, tabToGo: Int, bundle: Bundle? = null) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = getIntentToUserPortfolio(context, idUser, tabToGo, bundle)
                    context.startActivity(intent)
                }
            })
        }

        /**
         * The ID_USER extra is left out when the target is the session user. For example, with
         * session ident 42, idUser 42 adds no ID_USER, while idUser 7 adds ID_USER=7.
         */
        fun getIntentToUserPortfolio(context: Context, idUser: Int, bundle: Bundle? = null): Intent  {
            val intent = Intent(context, PortfolioActivity::class.java)
            val myUserSession = SessionDordevik.getSession(context)
            val myId = myUserSession.ident
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            if (myId != idUser){
                intent.putExtra(PortfolioActivity.ID_USER, idUser)
            }
            return intent
        }

        /**
         * GO_TO_TAB is put last, so it overrides any same key that came in through the bundle.
         */
        fun getIntentToUserPortfolio(context: Context, idUser: Int, tabToGo: Int, bundle: Bundle? = null): Intent  {
            val intent  = getIntentToUserPortfolio(context,idUser,bundle)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            intent.putExtra(PortfolioActivity.GO_TO_TAB, tabToGo)
            return intent
        }

        /**
         * The icon stays unclickable until the request's callback re-enables it, which blocks a
         * second tap while a call is in flight. The user's current flag decides which request
         * runs.
         */
        fun eventFollowAndUnfollow(context: Context, isFollowImageView: ImageView, user: MyUserDataResponse, isHaveBroadcastMessage: Boolean){
            isFollowImageView.isClickable = false
            if(user.is_following()){
                UserUnfollow(context, isFollowImageView, user, isHaveBroadcastMessage)
            }else{
                UserFollow(context, isFollowImageView, user, isHaveBroadcastMessage)
            }
        }

        private fun UserFollow(context: Context,image: ImageView, user: MyUserDataResponse, isHaveBroadcastMessage: Boolean) {
            // The flag and icon change before the network call. The callbacks below undo both if
            // the request does not succeed.
            user.set_following(true)
            val session = SessionDordevik.getSession(context)
            val authToken = "token " + session.token
            image.setImageResource(R.drawable.isfollowing)
            val call = HttpDordevikApiAdapter.getApiService().UserFollow(authToken, user.id_user.toString())
            call.enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                    // Clickability is restored on every response, successful or not, so the icon
                    // can be tapped again.
                    image.isClickable = true
                    if (response.isSuccessful) {
                        if(isHaveBroadcastMessage){
                            sendIsFollowing(context, user)
                        }
                    } else {
                        image.setImageResource(R.drawable.isnotfollowing)
                        user.set_following(false)
                    }
                }
                // A network failure undoes the change but sends no broadcast.
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    image.setImageResource(R.drawable.isnotfollowing)
                    user.set_following(false)
                    image.isClickable = true
                }
            })
        }

        /**
         * Mirror of UserFollow: it clears the flag and icon first and restores them to following
         * if the call fails or is rejected.
         */
        private fun UserUnfollow(context: Context,image: ImageView, user: MyUserDataResponse, isHaveBroadcastMessage: Boolean) {
            user.set_following(false)
            val session = SessionDordevik.getSession(context)
            val authToken = "token " + session.token
            image.setImageResource(R.drawable.isnotfollowing)
            val call = HttpDordevikApiAdapter.getApiService().UserUnfollow(authToken, user.id_user.toString())
            call.enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                    image.isClickable = true
                    if (response.isSuccessful) {
                        if(isHaveBroadcastMessage) {
                            sendIsFollowing(context, user)
                        }
                    } else {
                        image.setImageResource(R.drawable.isfollowing)
                        user.set_following(true)
                    }
                }
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    image.setImageResource(R.drawable.isfollowing)
                    image.isClickable = true
                    user.set_following(true)
                }
            })
        }

        /**
         * Carries the user's flag as it stands after a successful response, plus their id, to
         * receivers in this process only.
         */
        private fun sendIsFollowing(context: Context, user: MyUserDataResponse){
            val intent = Intent(Constants.IS_FOLLOWING_BROADCAST)
            intent.putExtra("isFollowing", user.is_following())
            intent.putExtra("userID", user.id_user)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Local broadcast carrying only the notification id under the "id_notification" key.
         */
        fun sendIsReadNotification(context: Context, id_notification: Int){
            val intent = Intent(Constants.NOTFICATION_READ)
            intent.putExtra("id_notification", id_notification)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun goToWebViewGeneric(context: Context, urlString: String, bundle: Bundle? = null){
            val intent = getIntentWebViewGeneric(context, urlString, bundle)
            context.startActivity(intent)
        }

        fun getIntentWebViewGeneric(context: Context, urlString: String, bundle: Bundle? = null): Intent {
            val intent = Intent(context, WebViewGenericActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            // "url" is put after the bundle, so it replaces any "url" key the bundle already held.
            intent.putExtra("url", urlString)
            return intent
        }

        /**
         * getIntentMissionsActivity already merges the bundle. Merging the same keys again here
         * leaves the extras unchanged.
         */
        fun goToMissionsActivity(context: Context, bundle: Bundle? = null){
            val intent = getIntentMissionsActivity(context ,bundle)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }

        fun getIntentMissionsActivity(context: Context, bundle: Bundle? = null): Intent {
            val intent = Intent(context, NewMissionsActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            return intent
        }

        fun goToBrandDetailScrollingPhotos(context: Context, idBrand: Int, titleBrand: String ,bundle: Bundle? = null){
            val intent = getIntentBrandDetailScrollingPhotos(context, idBrand, titleBrand, bundle)
            context.startActivity(intent)
        }

        fun getIntentBrandDetailScrollingPhotos(context: Context, idBrand: Int, titleBrand: String, bundle: Bundle? = null): Intent {
            val intent = Intent(context, BrandDetailScrollingPhotosActivity::class.java)
            // The brand travels as one "brand" extra built from the id and title, with the third
            // field false. Being put last, it overrides a bundle "brand" key.
            val brandItem = BrandsResponse(idBrand ,titleBrand, false)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            intent.putExtra("brand", brandItem)
            return intent
        }

    }


}
