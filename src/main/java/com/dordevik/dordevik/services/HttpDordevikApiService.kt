/*
 * Declares, as a Retrofit interface, the HTTP endpoints for accounts, login, photos, missions,
 * brands, notifications, catalogs, comments and cashout. Retrofit turns each method into a Call
 * whose request comes from the annotations: @Path fills URL segments, @Query adds query
 * parameters, @Field builds a form-encoded body, and @Header("Authorization") carries the token
 * string exactly as passed. HttpDordevikApiAdapter builds this interface with Gson for two base
 * URLs, so the same methods can go to either host. Each returned Call runs once, through execute()
 * or enqueue().
 */
package com.dordevik.dordevik.services

import com.dordevik.dordevik.models.Banners
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.CatalogReport
import com.dordevik.dordevik.models.Category
import com.dordevik.dordevik.models.CommentGeneralResponse
import com.dordevik.dordevik.models.CommentsResponse
import com.dordevik.dordevik.models.CountryResponse
import com.dordevik.dordevik.models.ExploreResponse
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.ListBrandsResponse
import com.dordevik.dordevik.models.ListMissionsResponse
import com.dordevik.dordevik.models.ListMyUserDataResponse
import com.dordevik.dordevik.models.ListPhotosBrandsResponse
import com.dordevik.dordevik.models.LoginResponse
import com.dordevik.dordevik.models.LoginUserDataResponse
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.NotificationDordevik
import com.dordevik.dordevik.models.NotificationDordevikResponse
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoPreNameResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.models.RecommendedUser
import com.dordevik.dordevik.models.UploadPhotoResponse
import com.dordevik.dordevik.models.UserBalanceResponse
import com.dordevik.dordevik.models.UserMission
import com.dordevik.dordevik.models.UserSearchResponse
import com.dordevik.dordevik.models.VersionResponse
import kotlin.Unit
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface HttpDordevikApiService {

    /**
     * The leading slash makes this path absolute: it keeps only the scheme and host of the base
     * URL and drops the base URL's own path, unlike the relative paths further down. With no body
     * parameters, Retrofit sends the POST with an empty body, and the Unit result gives no parsed
     * model, only the status.
     */
    @POST("/api/users/{id_user}/delete_count/")
    fun deleteAccount(@Header("Authorization") token: String, @Path("id_user") idUser: Int): Call<Unit>

    /**
     * This path is also rooted at the host. Both IDs are Ints sent as decimal text, so reason 3
     * and user 42 give id_reason=3&id_user_reported=42.
     */
    @FormUrlEncoded
    @POST("/api/users/report_user/")
    fun reportUser(@Header("Authorization") token: String, @Field("id_reason") reason: Int, @Field("id_user_reported") idUser: Int): Call<Unit>

    /**
     * Rooted at the host like the two calls above; the blocked user's ID goes in the form body,
     * not the path.
     */
    @FormUrlEncoded
    @POST("/api/users/block_user/")
    fun blockUser(@Header("Authorization") token: String, @Field("id_user_blocked") user: Int): Call<Unit>

    /**
     * A relative path, so it resolves under the base URL's path; the reply is parsed into
     * ExploreResponse.
     */
    @GET("explore/home/")
    fun GetHome(@Header("Authorization") token: String): Call<ExploreResponse>

    /**
     * The token is nullable, and when it is null Retrofit leaves out the Authorization header
     * entirely. The body is parsed from a JSON array into ArrayList<RecommendedUser>.
     */
    @GET("explore/recommended")
    fun GetRecommended(@Header("Authorization") token: String?): Call<ArrayList<RecommendedUser>>

    /**
     * The version is sent as a query, so user 7 and version 2 give users/7/terms/?version=2.
     * CreateUserTerms sends the same version to this path as a form field.
     */
    @GET("users/{idUser}/terms/")
    fun HasLastVersionTerms(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("version") version: Int): Call<GeneralResponse>

    /**
     * Shares one path and the folder query with the DELETE and POST below; only the POST sends a
     * body, the path field.
     */
    @GET("users/{idUser}/profile_photos/")
    fun GetProfilePhotoName(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("folder") folder: String): Call<GeneralResponse>

    /**
     * The same URL as GetProfilePhotoName, told apart only by the DELETE method.
     */
    @DELETE("users/{idUser}/profile_photos/")
    fun DeleteEditProfilePhotoName(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("folder") folder: String): Call<GeneralResponse>

    /**
     * Mixes a query with a form body: folder stays in the URL while path is form-encoded.
     */
    @FormUrlEncoded
    @POST("users/{idUser}/profile_photos/")
    fun PostEditProfilePhotoName(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("folder") folder: String, @Field("path") path: String): Call<GeneralResponse>

    /**
     * Path values are percent-encoded, so a slash inside idPhoto becomes %2F within one segment
     * instead of adding a segment.
     */
    @DELETE("photos/{idPhoto}/")
    fun DeletePhoto(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String): Call<GeneralResponse>

    /**
     * Every filter is nullable and dropped when null, so GetMissionsList(token, "true", null, "2")
     * requests missions/?active=true&page=2.
     */
    @GET("missions/")
    fun GetMissionsList(@Header("Authorization") token: String, @Query("active") active: String?, @Query("title") title: String?, @Query("page") page: String?): Call<ListMissionsResponse>

    /**
     * Parses a single mission object rather than a paged list.
     */
    @GET("missions/{idMission}/")
    fun GetDetailMission(@Header("Authorization") token: String, @Path("idMission") idMission: String): Call<Missions>


    /*
     ******************
     *   NOTIFICATIONS
     ******************
     */

    @GET("users/{idUser}/notifications/")
    fun GetNotifications(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<NotificationDordevikResponse>

    /**
     * read_from is always sent, while shortcut and notification_type are left out of the body when
     * null.
     */
    @FormUrlEncoded
    @PUT("notifications/{idNotification}/")
    fun PutNotificationReed(@Header("Authorization") token: String, @Path("idNotification") idNotification: String, @Field("read_from") read_from: Int, @Field("shortcut") shortcut: String?, @Field("notification_type") notification_type: String?): Call<NotificationDordevik>

    /*
    *******************
    *   USER Informacion
    *******************
    */

    @GET("users/{idUser}/blocked/")
    fun IsUserBlocked(@Header("Authorization") token: String, @Path("idUser") idUser: String): Call<LoginResponse>

    /**
     * POSTs to the same path the GET above reads, with the device token as the only form field;
     * both parse the reply as LoginResponse.
     */
    @FormUrlEncoded
    @POST("users/{idUser}/blocked/")
    fun postUserBlocked(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("android_token") android_token: String): Call<LoginResponse>

    /**
     * Parsed as a bare JSON array of countries.
     */
    @GET("catalogs/countries/")
    fun GetCatalogCountries(@Header("Authorization") token: String): Call<ArrayList<CountryResponse>>

    /**
     * Carries no Authorization header; both queries are non-null and always present.
     */
    @GET("version/")
    fun GetLastAndroidVersion(@Query("current") current: String, @Query("device") device: String): Call<VersionResponse>

    /**
     * Uses the my/ prefix with the user's ID, like GetMyPhotosUser and GetMyBrandPhotos.
     */
    @GET("my/{idUser}/balance/")
    fun GetMyBalanceUser(@Header("Authorization") token: String, @Path("idUser") idUser: String): Call<UserBalanceResponse>

    /**
     * Returns a bare array rather than a paged wrapper, so there is no page parameter.
     */
    @GET("users/{idUser}/mission_wins/")
    fun GetUserMissionsWins(@Header("Authorization") token: String, @Path("idUser") idUser: String): Call<ArrayList<UserMission>>

    /**
     * mission, status and page are each omitted when null, so passing all three as null requests
     * my/{idUser}/photos/ with no query string.
     */
    @GET("my/{idUser}/photos/")
    fun GetMyPhotosUser(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("mission") mission: String?, @Query("status") status: String?, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Paged through the nullable page query, with the same response type as the other photo lists.
     */
    @GET("users/{idUser}/mission_photos/")
    fun GetPhotosUserMissions(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Has no body parameter and no form encoding, so Retrofit sends an empty POST body; the reply
     * is parsed as PhotoPreNameResponse.
     */
    @POST("photos/")
    fun PostUploadPhoto(@Header("Authorization") authorization: String): Call<PhotoPreNameResponse>

    /**
     * search is non-null and always sent, so an empty string gives search= in the query instead of
     * dropping the parameter.
     */
    @GET("search/photos")
    fun GetPhotosSearch(@Header("Authorization") token: String, @Query("search") search: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * A paged list of a user's photos; page is dropped when null.
     */
    @GET("users/{idUser}/photos/")
    fun GetPhotosUser(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Same shape as GetPhotosUser, on the photos_sold path.
     */
    @GET("users/{idUser}/photos_sold/")
    fun GetPhotosSoldUser(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Follow and unfollow share this path and differ only in POST versus DELETE; the POST goes out
     * with an empty body.
     */
    @POST("users/{idUser}/follow/")
    fun UserFollow(@Header("Authorization") authorization: String, @Path("idUser") idUser: String): Call<GeneralResponse>


    /**
     * Removes, through the same URL, the follow that UserFollow creates.
     */
    @DELETE("users/{idUser}/follow/")
    fun UserUnfollow(@Header("Authorization") authorization: String, @Path("idUser") idUser: String): Call<GeneralResponse>

    /**
     * Sends credentials in the form body with no Authorization header; an empty email or password
     * is still sent as an empty field.
     */
    @FormUrlEncoded
    @POST("signup/")
    fun PostSignUp(@Field("email") email: String, @Field("password") password: String): Call<GeneralResponse>

    /**
     * No parameter is nullable, so all five fields always appear; version is an Int sent as text.
     */
    @FormUrlEncoded
    @POST("login/")
    fun PostLogin(@Field("email") email: String, @Field("password") password: String, @Field("version") version: Int, @Field("ios_token") ios_token: String, @Field("android_token") android_token: String): Call<LoginUserDataResponse>

    /**
     * Same result type as PostLogin, but it sends facebook_id instead of a password and no version
     * field.
     */
    @FormUrlEncoded
    @POST("login_facebook/")
    fun PostLoginFacebook(@Field("email") email: String, @Field("facebook_id") facebook_id: String, @Field("ios_token") ios_token: String, @Field("android_token") android_token: String): Call<LoginUserDataResponse>

    /**
     * Sends only the email, with no Authorization header.
     */
    @FormUrlEncoded
    @POST("resend_activation_mail/")
    fun ResendActivationMail(@Field("email") email: String): Call<GeneralResponse>

    /**
     * Same shape as ResendActivationMail: one email field and no token.
     */
    @FormUrlEncoded
    @POST("recover_password/")
    fun RecoverPassword(@Field("email") email: String): Call<GeneralResponse>

    /**
     * A bare JSON array of banners, with no paging.
     */
    @GET("banners/")
    fun GetBannersList(@Header("Authorization") token: String): Call<ArrayList<Banners>>

    /**
     * order and page_size are required, so both always appear, while page is dropped when null.
     * Mission 5, order "a", a null page and page_size 20 give
     * missions/5/photos/?order=a&page_size=20.
     */
    @GET("missions/{idMission}/photos/")
    fun GetMissionsPhotos(@Header("Authorization") token: String, @Path("idMission") idMission: String,
                          @Query("order") order: String, @Query("page") page: String?, @Query("page_size") page_size: Int): Call<PhotosUserResponse>

    /**
     * type fills one percent-encoded path segment. The token is nullable, and a null token leaves
     * out the Authorization header, as in GetRecommended.
     */
    @GET("explore/{type}")
    fun GetExploreListPhotos(@Header("Authorization") token: String?, @Path("type") type: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Builds the same URL that GetExploreListPhotos builds with type "news", except that the token
     * here is non-null.
     */
    @GET("explore/news")
    fun GetNewsPhotos(@Header("Authorization") token: String, @Query("page") page: String?): Call<PhotosUserResponse>

    /**
     * Reads the user resource itself; PutEditUserData writes to this same URL.
     */
    @GET("users/{idUser}/")
    fun GetUserData(@Header("Authorization") token: String, @Path("idUser") idUser: String): Call<MyUserDataResponse>


    /**
     * Returns a single PhotoUser; DeletePhoto and SavePhoto use this URL with DELETE and PUT.
     */
    @GET("photos/{idPhoto}/")
    fun GetUserPhotoDetail(@Header("Authorization") token: String, @Path("idPhoto") idPhoto: String): Call<PhotoUser>

    /**
     * Brand photos are addressed under lobs/photos/, apart from user photos under photos/.
     */
    @GET("lobs/photos/{idPhotoBrand}/")
    fun GetPhotoBrandDetail(@Header("Authorization") token: String, @Path("idPhotoBrand") idPhotoBrand: String): Call<PhotoBrand>

    /**
     * The same URL as GetPhotoBrandDetail, chosen by DELETE.
     */
    @DELETE("lobs/photos/{idPhotoBrand}/")
    fun DeletePhotoBrand(@Header("Authorization") authorization: String, @Path("idPhotoBrand") idPhotoBrand: String): Call<GeneralResponse>

    /**
     * Followers and following share the ListMyUserDataResponse shape and the nullable page query.
     */
    @GET("users/{idUser}/followers/")
    fun GetUserFollowers(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<ListMyUserDataResponse>

    /**
     * The counterpart of GetUserFollowers on the following path.
     */
    @GET("users/{idUser}/following/")
    fun GetUserFollowings(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("page") page: String?): Call<ListMyUserDataResponse>

    /**
     * country, name and page are each dropped when null, so name "ab" alone gives brands/?name=ab.
     */
    @GET("brands/")
    fun GetBrandList(@Header("Authorization") token: String, @Query("country") country: String?, @Query("name") name: String?,
                     @Query("page") page: String?): Call<ListBrandsResponse>

    /**
     * Has no page parameter; name is the only filter and is optional.
     */
    @GET("users/{idUser}/brands/")
    fun GetUserBrands(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("name") name: String?): Call<ListBrandsResponse>

    /**
     * A single brand, parsed as BrandsResponse.
     */
    @GET("brands/{idBrand}/")
    fun GetBrandDetail(@Header("Authorization") token: String, @Path("idBrand") idBrand: String): Call<BrandsResponse>

    /**
     * brand and page are optional filters and are dropped when null.
     */
    @GET("users/{idUser}/brand_photos/")
    fun GetUserBrandPhotos(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("brand") brand: String?,
                           @Query("page") page: String?): Call<ListPhotosBrandsResponse>

    /**
     * Queries appear in declaration order (status, brand, page), each only when non-null.
     */
    @GET("my/{idUser}/brand_photos/")
    fun GetMyBrandPhotos(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Query("status") status: String?,
                         @Query("brand") brand: String?, @Query("page") page: String?): Call<ListPhotosBrandsResponse>

    /**
     * All three queries are non-null Strings, so they are always sent; page_size is a String here
     * but an Int in GetMissionsPhotos.
     */
    @GET("brands/{idBrand}/photos/")
    fun GetPhotosBrands(@Header("Authorization") token: String, @Path("idBrand") idBrand: String, @Query("own") own: String, @Query("page") page: String,
                        @Query("page_size") page_size: String): Call<ListPhotosBrandsResponse>

    /**
     * Declared as List rather than ArrayList; Gson fills it from a JSON array.
     */
    @GET("categories/")
    fun GetCatalogCategories(@Header("Authorization") token: String): Call<List<Category>>

    /**
     * Sent with an empty POST body, so the user is identified only by the token.
     */
    @POST("cashout/")
    fun UserCashout(@Header("Authorization") token: String): Call<GeneralResponse>

    /**
     * A form-encoded PUT with the single paypal_mail field; PutEditUserData can also carry
     * paypal_mail.
     */
    @FormUrlEncoded
    @PUT("users/{idUser}/paypal/")
    fun PutEditPaypalMail(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("paypal_mail") paypal_mail: String): Call<GeneralResponse>

    /**
     * The three report catalogs differ only in their last path segment: default, lobs or mission.
     */
    @GET("catalogs/report/default/")
    fun GetCatalogReportDefault(@Header("Authorization") token: String): Call<ArrayList<CatalogReport>>

    /**
     * Same request shape as GetCatalogReportDefault, with the lobs segment.
     */
    @GET("catalogs/report/lobs/")
    fun GetCatalogReportLobs(@Header("Authorization") token: String): Call<ArrayList<CatalogReport>>

    /**
     * Same request shape as GetCatalogReportDefault, with the mission segment.
     */
    @GET("catalogs/report/mission/")
    fun GetCatalogReportMission(@Header("Authorization") token: String): Call<ArrayList<CatalogReport>>

    /**
     * The brand-photo counterpart of PostUploadPhoto; it must send the brand field, so it is
     * form-encoded.
     */
    @FormUrlEncoded
    @POST("lobs/photos/")
    fun BrandPhotoPreupl(@Header("Authorization") authorization: String, @Field("brand") brand: String): Call<PhotoPreNameResponse>

    @PUT("users/{idUser}/")
    @FormUrlEncoded
    fun PutEditUserData(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("first_name") first_name: String?,
                        @Field("last_name") last_name: String?, @Field("birthday") birthday: String?, @Field("gender") gender: String?, @Field("biography") biography: String?,
                        @Field("contact_mail") contact_mail: String?, @Field("paypal_mail") paypal_mail: String?, @Field("notification") notification: Boolean, @Field("ios_token") ios_token: String, @Field("android_token") android_token: String): Call<GeneralResponse>

    /**
     * Narrower than PutEditUserData: only contact_mail is sent.
     */
    @PUT("users/{idUser}/contact_mail/")
    @FormUrlEncoded
    fun UpdateUserContactMail(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("contact_mail") contact_mail: String): Call<GeneralResponse>

    /**
     * idPhoto is an Int here, while the other photos/{idPhoto}/ methods take Strings; both give
     * the same path text. Floats and Doubles go out through toString, so width 1080f gives
     * width=1080.0. Only metadata is nullable and left out when null, so license and mission are
     * always sent.
     */
    @PUT("photos/{idPhoto}/")
    @FormUrlEncoded
    fun SavePhoto(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: Int, @Field("title") title: String, @Field("category") category: String,
                  @Field("width") width: Float, @Field("height") height: Float, @Field("street") street: String, @Field("neighborhood") neighborhood: String,
                  @Field("substate") substate: String, @Field("zip") zip: String, @Field("city") city: String, @Field("country") country: String,
                  @Field("state") state: String, @Field("longitude") longitude: Double, @Field("latitude") latitude: Double, @Field("tags") tags: String, @Field("license") license: Int, @Field("mission") mission: Int,
                  @Field("metadata") metadata: String?): Call<UploadPhotoResponse>

    /**
     * Differs from SavePhoto: category is an Int, there are no license or mission fields, metadata
     * is required, and the reply is GeneralResponse.
     */
    @PUT("lobs/photos/{idPhotoBrand}/")
    @FormUrlEncoded
    fun SaveBrandPhoto(@Header("Authorization") authorization: String, @Path("idPhotoBrand") idPhotoBrand: Int, @Field("title") title: String, @Field("category") category: Int,
                       @Field("width") width: Float, @Field("height") height: Float, @Field("street") street: String, @Field("neighborhood") neighborhood: String,
                       @Field("substate") substate: String, @Field("zip") zip: String, @Field("city") city: String, @Field("country") country: String,
                       @Field("state") state: String, @Field("longitude") longitude: Double, @Field("latitude") latitude: Double, @Field("tags") tags: String, @Field("metadata") metadata: String): Call<GeneralResponse>

    /**
     * Both text and social_network are required and always sent.
     */
    @FormUrlEncoded
    @POST("photos/{idPhoto}/share/")
    fun SharePhoto(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String, @Field("text") text: String, @Field("social_network") social_network: String): Call<GeneralResponse>

    /**
     * reason is a String here, while reportUser sends its reason as an Int.
     */
    @FormUrlEncoded
    @POST("photos/{idPhoto}/report/")
    fun PhotoReport(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String, @Field("reason") reason: String): Call<GeneralResponse>

    /**
     * The brand-photo counterpart of PhotoReport, under lobs/photos/.
     */
    @FormUrlEncoded
    @POST("lobs/photos/{idBrandPhoto}/report/")
    fun BrandPhotoReport(@Header("Authorization") authorization: String, @Path("idBrandPhoto") idBrandPhoto: String, @Field("reason") reason: String): Call<GeneralResponse>

    /**
     * Same search and page rules as GetPhotosSearch, but the reply is parsed as
     * UserSearchResponse.
     */
    @GET("search/users")
    fun GetUsersSearch(@Header("Authorization") token: String, @Query("search") search: String, @Query("page") page: String?): Call<UserSearchResponse>

    /**
     * Like and dislike share one URL: POST adds and DELETE removes, and the POST has an empty
     * body.
     */
    @POST("photos/{idPhoto}/like/")
    fun PhotoLike(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String): Call<GeneralResponse>

    /**
     * Removes, through the same URL, the like that PhotoLike adds.
     */
    @DELETE("photos/{idPhoto}/like/")
    fun PhotoDislike(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String): Call<GeneralResponse>

    /**
     * The brand-photo version of the like pair, under the lob/ segment.
     */
    @POST("lobs/photos/{idBrandPhoto}/lob/")
    fun BrandPhotoLike(@Header("Authorization") authorization: String, @Path("idBrandPhoto") idBrandPhoto: String): Call<GeneralResponse>

    /**
     * Removes, through the same URL, what BrandPhotoLike adds.
     */
    @DELETE("lobs/photos/{idBrandPhoto}/lob/")
    fun BrandPhotoDislike(@Header("Authorization") authorization: String, @Path("idBrandPhoto") idBrandPhoto: String): Call<GeneralResponse>

    /**
     * A null value is left out of the body; empty strings are sent.
     */
    @FormUrlEncoded
    @POST("userdata/")
    fun PostUserdata(@Header("Authorization") token: String, @Field("facebook_id") facebook_id: String?, @Field("alias") alias: String?,
                     @Field("first_name") first_name: String?, @Field("last_name") last_name: String?, @Field("birthday") birthday: String?,
                     @Field("profile_photo") profile_photo: String?, @Field("gender") gender: String?, @Field("loc") loc: String?,
                     @Field("terms") terms: Int, @Field("contact_mail") contact_mail: String?, @Field("zip") zip: String?, @Field("state") state: String?, @Field("city") city: String?,
                     @Field("ios_token") ios_token: String, @Field("android_token") android_token: String): Call<GeneralResponse>

    /**
     * Every field is non-null, so anonymous is always sent as given.
     */
    @FormUrlEncoded
    @POST("brands/")
    fun CreateBrand(@Header("Authorization") token: String, @Field("name") name: String,
                    @Field("country") country: String, @Field("url") url: String, @Field("anonymous") anonymous: String): Call<GeneralResponse>

    /**
     * Returns the comments in one response; there is no page parameter.
     */
    @GET("photos/{idPhoto}/comments/")
    fun GetPhotoComments(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String): Call<CommentsResponse>

    /**
     * The reply is parsed as CommentGeneralResponse, not GeneralResponse.
     */
    @FormUrlEncoded
    @POST("photos/{idPhoto}/comments/")
    fun CreateComment(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String, @Field("comment") comment: String): Call<CommentGeneralResponse>

    /**
     * Two path parameters, each percent-encoded into its own segment.
     */
    @DELETE("photos/{idPhoto}/comments/{idComment}/")
    fun DeletePhotoComment(@Header("Authorization") authorization: String, @Path("idPhoto") idPhoto: String, @Path("idComment") idComment: String): Call<GeneralResponse>

    /**
     * A DELETE on the user's cashout path, while UserCashout POSTs to cashout/.
     */
    @DELETE("users/{idUser}/cashout/")
    fun DeleteUserCancelCashout(@Header("Authorization") token: String, @Path("idUser") idUser: String): Call<GeneralResponse>

    /**
     * Both push tokens go in the form body, next to the user ID in the path.
     */
    @FormUrlEncoded
    @POST("users/{idUser}/logout/")
    fun LogOutUser(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("ios_token") ios_token: String, @Field("android_token") android_token: String): Call<GeneralResponse>

    /**
     * Writes the version that HasLastVersionTerms reads, as a form field instead of a query.
     */
    @FormUrlEncoded
    @POST("users/{idUser}/terms/")
    fun CreateUserTerms(@Header("Authorization") token: String, @Path("idUser") idUser: String, @Field("version") version: Int): Call<GeneralResponse>
}
