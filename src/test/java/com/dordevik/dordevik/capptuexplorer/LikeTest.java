/*
 * Robolectric tests of likes on the home feed photo and its row in the news feed, kept in step by
 * broadcasts, and on brand photos through the photo detail screen. The feed test first brings the
 * photo to an unliked state, so the counts it checks start from a known baseline and later clicks
 * are checked against that baseline plus one. Other checks read the backend through the API to
 * confirm what the screen shows. One test sends the like and comment broadcasts before the home
 * answer exists, to make sure the screen copes.
 */
package com.dordevik.dordevik.capptuexplorer;

import static com.dordevik.dordevik.TestSupport.next;
import static com.dordevik.dordevik.TestSupport.waitFor;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.api;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.drawable;
import static com.dordevik.dordevik.capptuexplorer.ExploreSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity;
import com.dordevik.dordevik.models.PhotoBrand;
import com.dordevik.dordevik.models.PhotoUser;
import com.dordevik.dordevik.operation.Constants;
import com.dordevik.dordevik.operation.UtilitiesDordevik;
import com.dordevik.dordevik.photo.PhotoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 17: like and unlike of photos (with their broadcast) and of brand photos. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Test
    public void likeFeedPhotoAcrossScreens() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        View heart = explorer.findViewById(R.id.e_feed_like_imageView);
        TextView count = explorer.findViewById(R.id.e_feed_like_textView);
        // Waits for both the home answer and the bound like count, since both are read right
        // after.
        waitFor("feed card", () -> ReflectionHelpers.getField(explorer, "exploreResponse") != null && count.length() > 0);
        PhotoUser photo = explorer.getExploreResponse().getFeed();
        // Starts from an unliked photo, so each later count is either the baseline or one more.
        if (photo.getHas_my_like()) {
            heart.performClick();
            waitFor("unlike", () -> !photo.getHas_my_like());
        }
        int likes = photo.getLikes();
        explorer.findViewById(R.id.e_feed_more_textView).performClick();
        RecyclerView list = next(FeedExploreActivity.class).findViewById(R.id.e_feed_recyclerView);
        waitFor("news", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        TextView rowCount = row.findViewById(R.id.item_feed_like_textView);
        // The feed list's row for the same photo opens with the same count.
        assertEquals("" + likes, rowCount.getText().toString());

        heart.performClick();
        waitFor("like", photo::getHas_my_like);
        assertEquals("" + (likes + 1), count.getText().toString());
        assertEquals(R.drawable.ic_heart_mission_svg_on, drawable(heart));

        // The row was bound before the like on the home, so its click must end on the liked count
        // instead of adding a second like.
        row.findViewById(R.id.item_feed_like_imageView).performClick();
        waitFor("liked before", () -> rowCount.getText().toString().equals("" + (likes + 1)));
        assertEquals(R.drawable.ic_heart_mission_svg_on, drawable(row.findViewById(R.id.item_feed_like_imageView)));

        row.findViewById(R.id.item_feed_like_imageView).performClick();
        // A second row click unlikes, and the broadcast brings the home card's count and icon
        // back.
        waitFor("unlike broadcast", () -> count.getText().toString().equals("" + likes));
        assertFalse(explorer.getExploreResponse().getFeed().getHas_my_like());
        assertEquals(R.drawable.ic_heart_mission_black_off_svg, drawable(heart));
    }

    /** A like and a comment count sent before the home answer arrives are let pass. */
    @Test
    public void broadcastsBeforeHome() throws Exception {
        ExploreSupport.session(ExploreSupport.fresh("pronto"));
        PhotoUser photo = new PhotoUser(1, "");
        // Only create() runs, so both broadcasts arrive before the home answer. The test passes
        // when neither throws and the home still loads.
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class).create().get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(explorer);
        broadcasts.sendBroadcastSync(new Intent(Constants.INSTANCE.getHAS_LIKED_PHOTO_DETAIL()).putExtra("PhotoUser", photo));
        broadcasts.sendBroadcastSync(new Intent(Constants.INSTANCE.getNUMBER_OF_PHOTO_COMMENTS()).putExtra("PhotoUser", photo));
        waitFor("home", () -> ReflectionHelpers.getField(explorer, "exploreResponse") != null);
    }

    @Test
    public void likeAndUnlikeBrandPhoto() throws Exception {
        ExplorerActivity explorer = ExploreSupport.signInFresh("marca");
        // Opens a brand album through the same intent builder the app uses.
        explorer.startActivity(UtilitiesDordevik.INSTANCE.getIntentBrandDetailScrollingPhotos(explorer, 1, "Café Aurora"));
        RecyclerView album = next(BrandDetailScrollingPhotosActivity.class).findViewById(R.id.br_detail_photos_recyclerView);
        waitFor("album", () -> album.getChildCount() > 0);
        album.getChildAt(0).findViewById(R.id.cell_image).performClick();
        PhotoDetailActivity detail = next(PhotoDetailActivity.class);
        View heart = detail.findViewById(R.id.ph_detail_like_imageView);
        TextView count = detail.findViewById(R.id.ph_detail_likes_textView);
        waitFor("photo", () -> count.length() > 0);
        // Read by reflection for its id and its starting like count.
        PhotoBrand photo = ReflectionHelpers.getField(detail, "currentPhotoBrand");
        int lobs = photo.getLobs();

        heart.performClick();
        waitFor("like", () -> count.getText().toString().equals("" + (lobs + 1)));
        // The backend must agree with the screen after the like.
        assertTrue(api().GetPhotoBrandDetail(token(), "" + photo.getId_photo()).execute().body().getHas_my_lob());
        assertEquals(R.drawable.ic_heart_mission_svg_on, drawable(heart));
        heart.performClick();
        // The second click restores the starting count, and the backend then reports no like.
        waitFor("unlike", () -> count.getText().toString().equals("" + lobs));
        assertFalse(api().GetPhotoBrandDetail(token(), "" + photo.getId_photo()).execute().body().getHas_my_lob());
    }
}
