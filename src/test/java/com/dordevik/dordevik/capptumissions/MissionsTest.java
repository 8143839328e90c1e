/*
 * Robolectric tests of the missions feature run against a stub backend. Most tests seed missions
 * under a fresh tag() word so a title search returns only their own data. They sign in, open the
 * missions tab and act through MissionScreens, then check the views shown and the intents started
 * for the next screens. Seeded backend missions such as "Colores de la ciudad" and "Mercados de
 * México" serve the detail, photo and winner checks. Private helpers at the end find the sort
 * dialog fragment and read the photo grid's adapter list by reflection, and assertOpens checks the
 * photo a PhotoDetailActivity intent points at.
 */
package com.dordevik.dordevik.capptumissions;

import static com.dordevik.dordevik.capptumissions.MissionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.WebViewGenericActivity;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.models.Missions;
import com.dordevik.dordevik.models.PhotoUser;
import com.dordevik.dordevik.photo.NewCameraPickerActivity;
import com.dordevik.dordevik.photo.PhotoDetailActivity;
import com.dordevik.dordevik.photo.PhotoToUploadData;
import com.dordevik.stubs.StubServers;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
    /**
     * Seconds in a day. Offsets given to addMission are built from it, and negative offsets seed
     * missions whose time has already passed.
     */
    private static final long DAY = 86400;

    /**
     * Takes the first-run intro's start intent without building that screen, so later nextIntent
     * calls see the detail or video intents instead.
     */
    private NewMissionsActivity list(String mail, String password) {
        NewMissionsActivity list = openTab(TestSupport.signIn(mail, password));
        TestSupport.nextIntent(WhatAreTheMissionsActivity.class);
        return list;
    }

    /** Job 21: first-run intro, search with a second page, refresh, no results, back to all. */
    @Test
    public void missionsListSearchPagingAndRefresh() throws Exception {
        StubServers s = TestSupport.backend();
        String tag = tag();
        // Twelve tagged missions, so search(list, tag, 12) can only finish once waitCount has
        // scrolled and a later page has arrived.
        for (int i = 0; i < 12; i++) s.addMission("Serie " + tag + " " + i, 2, 9 * DAY, "");
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        NewMissionsActivity list = openTab(explorer);
        // The intro opens only on the first visit to the tab. Its button must finish it before the
        // list is used.
        WhatAreTheMissionsActivity intro = TestSupport.next(WhatAreTheMissionsActivity.class);
        intro.findViewById(R.id.m_what_go_mission_button).performClick();
        assertTrue(intro.isFinishing());
        // At least three cards means the unfiltered first load has been shown before the search
        // replaces it.
        TestSupport.waitFor("missions", () -> cards(list).getAdapter() != null && cards(list).getAdapter().getItemCount() >= 3);

        search(list, tag, 12);
        // Every result must carry the tag, which shows the server-side title filter kept out the
        // other missions.
        for (Missions m : list.getListMissions()) assertTrue(m.getStr_title().contains(tag));
        assertTrue(shown(card(list, "Serie " + tag + " 0"), R.id.m_card_date_textView));

        s.addMission("Serie " + tag + " nueva", 2, 9 * DAY, "");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly stands in for a swipe gesture, which the test does not simulate.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.findViewById(R.id.m_list_swipeLayout))).onRefresh();
        // Thirteen and not more shows the refresh reloaded with the search word still applied,
        // picking up the mission added after the first search.
        waitCount(list, 13);

        // "nada" plus the tag matches no title, so the list must drop to zero and show the
        // no-results title.
        search(list, "nada" + tag, 0);
        assertTrue(shown(list, R.id.m_list_no_results_title_TextView));
        // With the search box open, the icon closes the search and reloads all missions, and the
        // seeded backend holds more than the 13 tagged ones.
        list.findViewById(R.id.m_list_search_button_imageView).performClick();
        TestSupport.waitFor("all missions", () -> list.getListMissions().size() > 13);
        assertFalse(shown(list, R.id.m_list_no_results_title_TextView));

        ((com.google.android.material.bottomnavigation.BottomNavigationView) explorer.findViewById(R.id.e_navigation))
                .setSelectedItemId(R.id.menu_mission);
        TestSupport.next(NewMissionsActivity.class);
        // Selecting the tab again started the list but nothing after it, so the intro was not
        // started a second time.
        assertNull("intro only once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 22: a mission with a video opens the video screen until its skip switch is set. */
    @Test
    public void missionVideoAndSkipSwitch() {
        StubServers s = TestSupport.backend();
        String tag = tag();
        // The returned id keys the skip preference and the mission carried to the detail screen.
        int id = s.addMission("Video " + tag, 1, 5 * DAY, "videos/" + tag + ".mp4");
        // A mission whose time has passed, with the same video path, checks that the video screen
        // is not used for it.
        s.addMission("Cerrada " + tag, 4, -DAY, "videos/" + tag + ".mp4");
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, tag, 2);

        tap(list, "Video " + tag);
        // The video screen is built from the captured intent and set up through its whole start
        // lifecycle, so its player exists to inspect.
        ActivityController<MissionVideoActivity> screen = Robolectric.buildActivity(MissionVideoActivity.class, TestSupport.nextIntent(MissionVideoActivity.class)).setup();
        MissionVideoActivity video = screen.get();
        assertEquals("Video " + tag, text(video, R.id.m_video_title_textView));
        assertTrue(text(video, R.id.m_video_date_mission_textView).startsWith("Cierra en"));
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) video.findViewById(R.id.m_video_exoPlayer)).getPlayer();
        assertNotNull(player.getMediaSource());
        assertTrue(player.getPlayWhenReady());
        Switch skip = video.findViewById(R.id.m_video_misison_show_switch);
        assertFalse(skip.isChecked());
        skip.setChecked(true);
        // Checking the switch writes a per-mission boolean whose key ends with the mission id, so
        // one mission's choice does not skip another's video.
        assertTrue(video.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("mission_skip_button" + id, false));
        video.findViewById(R.id.m_video_go_to_mission_button).performClick();
        assertTrue(video.isFinishing());
        screen.pause().stop().destroy();
        // Driving the controller down to destroy must release the player it created.
        assertTrue("player released", player.released);
        Intent detail = TestSupport.nextIntent(NewDetailMissionActivity.class);
        assertEquals(id, ((Missions) detail.getParcelableExtra("mission")).getId_mission());

        // With the skip flag stored, the same card now opens the detail directly. The closed
        // mission's card goes straight to the detail as well.
        tap(list, "Video " + tag);
        TestSupport.nextIntent(NewDetailMissionActivity.class);
        tap(list, "Cerrada " + tag);
        TestSupport.nextIntent(NewDetailMissionActivity.class);
    }

    /** Job 23: an open mission's detail and where each of its parts leads. */
    @Test
    public void missionDetailAndItsLinks() {
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, "Colores de la ciudad", 1);
        NewDetailMissionActivity d = detail(list, "Colores de la ciudad");
        assertTrue(d.isMissionOpen());
        assertTrue(text(d, R.id.m_detail_date_mission_textView).startsWith("Cierra en"));
        // Polls until the countdown reads as a number followed by three two-digit groups, which
        // shows the ticking text has replaced its initial value.
        TestSupport.waitFor("countdown", () -> text(d, R.id.m_detail_end_date_textView).matches("\\d+:\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(shown(d, R.id.m_detail_join_textView) && shown(d, R.id.m_detail_end_date_textView) && shown(d, R.id.m_detail_uploadPhoto_Layout));
        // An open mission shows the join text, countdown and upload area, and none of the closed,
        // winner or no-reward views.
        assertFalse(shown(d, R.id.m_detail_closed_mission_textView) || shown(d, R.id.m_detail_winners_photos) || shown(d, R.id.m_detail_no_rewards));
        assertEquals("Publicación destacada", text(d, R.id.m_detail_rewards_textView));
        assertTrue(shown(d, R.id.m_detail_descrip_photo2_imageview));

        // Each tap below starts one screen, and the started intent or activity is taken at once so
        // the next check reads its own intent.
        d.findViewById(R.id.m_descript_arrow_imageView).performClick();
        MissionDescriptionActivity description = TestSupport.next(MissionDescriptionActivity.class);
        assertTrue(text(description, R.id.m_descripton_textView).contains("colores de tu ciudad"));

        d.findViewById(R.id.m_detail_terms_textView).performClick();
        assertTrue(TestSupport.nextIntent(WebViewGenericActivity.class).getStringExtra("url").endsWith("/web/bases/colores/"));

        d.findViewById(R.id.m_detail_descrip_photo2_imageview).performClick();
        Intent photo = TestSupport.nextIntent(PhotoDetailActivity.class);
        // The second description photo opens the photo viewer at index 1 of a two-photo list.
        assertEquals(1, photo.getIntExtra("INDEX CURRENT PHOTO", -1));
        assertEquals(2, photo.<PhotoUser>getParcelableArrayListExtra("LIST PHOTOS").size());

        d.findViewById(R.id.m_detail_upload_photos_arrow_imageView).performClick();
        assertEquals(1, ((Missions) TestSupport.nextIntent(MissionPhotosActivity.class).getParcelableExtra("mission")).getId_mission());

        d.findViewById(R.id.m_detail_photo_upload_button).performClick();
        // The upload button hands the camera picker a PhotoToUploadData naming this mission with
        // element and section 1.
        PhotoToUploadData data = (PhotoToUploadData) TestSupport.nextIntent(NewCameraPickerActivity.class).getSerializableExtra("photoData");
        assertEquals(1, data.getElementNumber());
        assertEquals(1, data.getSectionNumber());
        assertEquals("Colores de la ciudad", data.getMissionName());
    }

    /** Job 24: the participants' photos, re-sorted through the sort dialog. */
    @Test
    public void participantsPhotosAndSortDialog() {
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, "Colores de la ciudad", 1);
        detail(list, "Colores de la ciudad").findViewById(R.id.m_detail_upload_photos_arrow_imageView).performClick();
        MissionPhotosActivity photos = TestSupport.next(MissionPhotosActivity.class);
        RecyclerView grid = photos.findViewById(R.id.m_detail_photos_list);
        // Two or more cells means the participants' photos have arrived in the adapter.
        TestSupport.waitFor("photos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 2);
        assertEquals(photos.getString(R.string.m_mission_photos_recents), text(photos, R.id.m_detail_photos_title_filter_textView));
        List<Integer> recents = ids(grid);
        // In the default recent order photo 2 comes before photo 1. Sorting by likes must reverse
        // them.
        assertTrue(recents.indexOf(2) < recents.indexOf(1));

        photos.findViewById(R.id.m_detail_photos_filter_imageView).performClick();
        TestSupport.waitFor("sort dialog", () -> dialog(photos) != null && dialog(photos).getView() != null);
        dialog(photos).getView().findViewById(R.id.dialog_sort_missions_button_likes).performClick();
        // Waits until both the title shows the likes label and the dialog fragment is gone, so the
        // grid read next is the re-sorted one.
        TestSupport.waitFor("sorted by likes", () -> text(photos, R.id.m_detail_photos_title_filter_textView)
                .equals(photos.getString(R.string.m_mission_photos_likes)) && dialog(photos) == null);
        List<Integer> likes = ids(grid);
        assertTrue(likes.indexOf(1) < likes.indexOf(2));
        // The activity's open-dialog flag must be cleared once the dialog closes after a choice.
        assertFalse(photos.isOpenSortFilterModel());
    }

    /** Participants' photos whose first load fails: the refresh that then loads them stops its spinner. */
    @Test
    public void participantsPhotosAfterAFailedFirstLoad() throws Exception {
        StubServers s = TestSupport.backend();
        String tag = tag();
        int id = s.addMission("Fotos " + tag, 2, 9 * DAY, "");
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, tag, 1);
        Missions next = list.getListMissions().get(0);
        // Points the copy at the next id the stub will hand out, so the first photo load asks for
        // a mission that does not exist yet.
        next.setId_mission(id + 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MissionPhotosActivity.class).putExtra("mission", next);
        MissionPhotosActivity photos = Robolectric.buildActivity(MissionPhotosActivity.class, open).setup().get();
        // The progress bar hides once the failed first load has answered.
        TestSupport.waitFor("first load answered", () -> !shown(photos, R.id.m_detail_photos_progressBar));
        // The id check proves the stub gave out sequential ids, so the refreshed load now finds
        // the mission.
        assertEquals("the mission appears only now", id + 1, s.addMission("Fotos " + tag + " b", 2, 9 * DAY, ""));

        SwipeRefreshLayout swipe = photos.findViewById(R.id.m_detail_photos_SwipeRefresh);
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on the way a swipe would before the listener runs. The refresh's
        // answer must turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        RecyclerView grid = photos.findViewById(R.id.m_detail_photos_list);
        TestSupport.waitFor("photos", () -> grid.getAdapter() != null);
        assertFalse(swipe.isRefreshing());
    }

    /** The missions list fragment: a second page lines up with the cards, and an answer after leaving is dropped. */
    @Test
    @Config(qualifiers = "h4000dp")
    public void missionsListFragmentPagingAndLeaving() throws Exception {
        StubServers s = TestSupport.backend();
        String tag = tag();
        for (int i = 0; i < 12; i++) s.addMission("Pagina " + tag + " " + i, 2, 9 * DAY, "");
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        MissionsListFragment f = MissionsListFragment.newInstance("true");
        // The fragment's private search word is set by reflection before it is attached, so its
        // own loads fetch only the tagged missions.
        java.lang.reflect.Field title = MissionsListFragment.class.getDeclaredField("titleToSearch");
        title.setAccessible(true);
        title.set(f, tag);
        list.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RecyclerView r = f.getView().findViewById(R.id.m_list_missions);
        TestSupport.waitFor("second page", () -> !f.getLoading() && f.getListMissions().size() == 12 && r.getAdapter() != null && r.getAdapter().getItemCount() == 12);
        assertNotNull("first page all shown", r.findViewHolderForAdapterPosition(9));
        for (int i = 0; i < 12; i++) {
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(i);
            // Holders exist only for laid-out positions. Each one present must show the title at
            // the same index in the fragment's list, ignoring case, so the second page lines up
            // with its cards.
            if (h != null) assertTrue("card " + i, text(h.itemView, R.id.m_card_title_textView).equalsIgnoreCase(f.getListMissions().get(i).getStr_title()));
        }

        MissionsListFragment gone = MissionsListFragment.newInstance("true");
        list.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        // The fragment is removed right after its load starts. Its loading flag must still drop
        // when the late answer comes, without touching its gone view.
        list.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        TestSupport.waitFor("answer after leaving", () -> !gone.getLoading());
    }

    /** Status rules: list labels, open versus closed details, the no-winner texts, winners and podium taps. */
    @Test
    public void statusRulesWinnersAndPodium() {
        StubServers s = TestSupport.backend();
        String tag = tag();
        String nueva = "Nueva " + tag, vencida = "Vencida " + tag, entregada = "Entregada " + tag, incompleta = "Incompleta " + tag;
        s.addMission(nueva, 1, 10 * DAY, "");
        // Sixty seconds past its end.
        s.addMission(vencida, 2, -60, "");
        s.addMission(entregada, 3, -DAY, "");
        s.addMission(incompleta, 5, -DAY, "");
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, tag, 4);
        // Open missions show a date on the card, while the others show a closed label. Two
        // different seeded states share the "Entregada" label.
        assertTrue(shown(card(list, nueva), R.id.m_card_date_textView));
        assertEquals("Entregada", text(card(list, vencida), R.id.m_card_date_closed_textView));
        assertEquals("Entregada", text(card(list, entregada), R.id.m_card_date_closed_textView));
        assertEquals("Cerrada", text(card(list, incompleta), R.id.m_card_date_closed_textView));

        NewDetailMissionActivity d = detail(list, nueva);
        assertTrue(text(d, R.id.m_detail_date_mission_textView).startsWith("Cierra en"));
        assertTrue(shown(d, R.id.m_detail_join_textView) && shown(d, R.id.m_detail_uploadPhoto_Layout));
        assertFalse(shown(d, R.id.m_detail_closed_mission_textView) || shown(d, R.id.m_detail_no_rewards) || shown(d, R.id.m_detail_winners_photos));

        // A mission only a minute past its end must already show as closed, with no upload, join
        // or countdown title, and no winner or no-reward views.
        d = detail(list, vencida);
        assertFalse(d.isMissionOpen());
        assertFalse(shown(d, R.id.m_detail_uploadPhoto_Layout) || shown(d, R.id.m_detail_join_textView) || shown(d, R.id.m_detail_end_date_title_textView));
        assertTrue(shown(d, R.id.m_detail_closed_mission_textView));
        assertFalse(shown(d, R.id.m_detail_no_rewards) || shown(d, R.id.m_detail_winners_photos));

        // A closed mission without winners shows the no-rewards block, and its title and closed
        // text depend on the seeded state.
        d = detail(list, entregada);
        assertTrue(text(d, R.id.m_detail_date_mission_textView).startsWith("Misión finalizada"));
        assertTrue(shown(d, R.id.m_detail_no_rewards));
        assertEquals("Aún no hay ganadores", text(d, R.id.m_detail_no_rewards_title_textView));
        assertEquals("Premios entregados", text(d, R.id.m_detail_closed_mission_textView));

        d = detail(list, incompleta);
        assertEquals("Sin ganadores", text(d, R.id.m_detail_no_rewards_title_textView));
        assertEquals("Misión cerrada", text(d, R.id.m_detail_closed_mission_textView));

        search(list, "Mercados de México", 1);
        NewDetailMissionActivity done = detail(list, "Mercados de México");
        RecyclerView winners = done.findViewById(R.id.m_detail_list_recycler_view);
        assertTrue(shown(done, R.id.m_detail_winners_photos) && shown(done, R.id.m_detail_list_recycler_view));
        assertFalse(shown(done, R.id.m_detail_no_rewards));
        // The winners list has four rows, and row 2 is the header of the selected photos. Row 1
        // holds a podium photo and row 3 a selected photo cell.
        assertEquals(4, winners.getAdapter().getItemCount());
        TestSupport.waitFor("winner rows", () -> winners.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Fotos seleccionadas", text(winners.findViewHolderForAdapterPosition(2).itemView, R.id.item_header_simple_title_textView));
        winners.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_mission_podium_photo_imageView).performClick();
        // The podium tap must open the viewer on photo 8 and the selected cell tap on photo 9.
        assertOpens(8);
        winners.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cell_image).performClick();
        assertOpens(9);
    }

    /** Countdown colours by days left, and the closed dialog when time runs out. */
    @Test
    public void countdownColoursAndClosedDialog() {
        StubServers s = TestSupport.backend();
        String tag = tag();
        long hour = 3600;
        // Each offset sits an hour off a day boundary so the clock colour is not decided by
        // seconds of test run time. 3 days plus an hour is orange and 3 days minus an hour is red.
        long[] left = {8 * DAY + hour, 6 * DAY + hour, 3 * DAY + hour, 3 * DAY - hour};
        int[] colour = {R.color.green_text_clock, R.color.yellow_text_clock, R.color.orange_text_clock, R.color.red_text_clock};
        for (int i = 0; i < left.length; i++) s.addMission("Reloj " + tag + " " + i, 2, left[i], "");
        NewMissionsActivity list = list("ana@example.com", "ana12345");
        search(list, tag, 4);
        for (int i = 0; i < left.length; i++) {
            NewDetailMissionActivity d = detail(list, "Reloj " + tag + " " + i);
            TextView clock = d.findViewById(R.id.m_detail_end_date_textView);
            TestSupport.waitFor("clock", () -> clock.getText().length() > 0);
            assertEquals("mission " + i, ContextCompat.getColor(d, colour[i]), clock.getCurrentTextColor());
        }

        // Missions ending in 15 and 40 seconds let the test watch the countdown reach zero.
        s.addMission("Reloj " + tag + " antes", 2, 15, "");
        s.addMission("Reloj " + tag + " fin", 2, 40, "");
        search(list, tag, 6);
        tap(list, "Reloj " + tag + " antes");
        // The "antes" detail is opened and then destroyed while still open, before its 15 seconds
        // run out.
        ActivityController<NewDetailMissionActivity> gone = Robolectric.buildActivity(NewDetailMissionActivity.class, TestSupport.nextIntent(NewDetailMissionActivity.class)).setup();
        TestSupport.waitFor("countdown", () -> gone.get().isMissionOpen());
        gone.pause().stop().destroy();
        assertTrue("player released", gone.get().getPlayer().released);
        // The countdown text frozen at destroy time. It is compared again after the 40-second
        // mission has ended.
        String stopped = text(gone.get(), R.id.m_detail_end_date_textView);
        NewDetailMissionActivity d = detail(list, "Reloj " + tag + " fin");
        assertTrue(d.isMissionOpen());
        // Only the 40-second detail is still alive when time runs out, so the AlertDialog comes
        // from it, and the destroyed screen's text must not have moved.
        TestSupport.waitFor("closed dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("the left screen's countdown stopped", stopped, text(gone.get(), R.id.m_detail_end_date_textView));
        assertEquals("El tiempo de esta misión terminó.", ((TextView) closed.findViewById(android.R.id.message)).getText().toString());
        closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the closed dialog finishes the detail screen.
        TestSupport.waitFor("detail closed", d::isFinishing);
    }

    /**
     * Returns the sort dialog fragment only while it is added, so null means it has been
     * dismissed.
     */
    private static Fragment dialog(MissionPhotosActivity photos) {
        for (Fragment f : photos.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dordevik.dordevik.capptuviews.SortByPhotosMissionsAlertDialog && f.isAdded()) return f;
        }
        return null;
    }

    private static List<Integer> ids(RecyclerView grid) {
        List<Integer> ids = new ArrayList<>();
        for (PhotoUser p : listOf(grid)) ids.add(p.getId_photo());
        return ids;
    }

    private static List<PhotoUser> listOf(RecyclerView grid) {
        try {
            // The adapter's list of PhotoUser is private and read by reflection, so the grid order
            // can be compared by photo id.
            java.lang.reflect.Field f = grid.getAdapter().getClass().getDeclaredField("listPhotosUser");
            f.setAccessible(true);
            @SuppressWarnings("unchecked") List<PhotoUser> l = (List<PhotoUser>) f.get(grid.getAdapter());
            return l;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are wrapped unchecked so callers inside lambdas need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private static void assertOpens(int idPhoto) {
        Intent i = TestSupport.nextIntent(PhotoDetailActivity.class);
        ArrayList<PhotoUser> photos = i.getParcelableArrayListExtra("LIST PHOTOS");
        // The intent's index selects a photo from the intent's own list, and that photo's id must
        // match the one expected.
        assertEquals(idPhoto, photos.get(i.getIntExtra("INDEX CURRENT PHOTO", -1)).getId_photo());
    }
}
