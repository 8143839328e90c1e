/*
 * Exercises the notification inbox and the push message service against the backend from
 * TestSupport, where each test adds its own user and notices through StubServers. The helpers
 * reach the inbox the way a user would. openInbox signs in and picks the bottom tab, loadAll
 * scrolls until paging stops, refresh calls the swipe's own listener, and tap binds one row holder
 * and clicks it. The push tests find the manifest's messaging service, feed it a RemoteMessage,
 * and read back the single notification it posts along with the intent behind its tap. Rows of
 * view type 1 are day headers and rows of type 2 are notices; position and the header checks rely
 * on this.
 */
package com.dordevik.dordevik.notificaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.WebViewGenericActivity;
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity;
import com.dordevik.dordevik.capptumissions.NewMissionsActivity;
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity;
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity;
import com.dordevik.dordevik.models.NotificationDordevik;
import com.dordevik.dordevik.operation.SessionDordevik;
import com.dordevik.dordevik.photo.PhotoDetailActivity;
import com.dordevik.dordevik.portfolio.PortfolioActivity;
import com.dordevik.stubs.StubServers;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 44-46: the notification inbox, push messages and the token refresh, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The password shared by every user these tests add.
     */
    private static final String PASS = "clave12345";
    /**
     * Bumped by newMail; being static, it keeps rising across the tests of one run.
     */
    private static int users;

    private static String newMail() {
        // The counter and the clock's last six digits together keep addresses apart. For example,
        // the third call with nanoTime ending in 123456 gives a local part of notif3t123456.
        return "notif" + (++users) + "t" + System.nanoTime() % 1000000 + "@example.com";
    }

    /** Signs in and opens the inbox from the bottom tab, as the app does. */
    private static NotificationActivity openInbox(String mail) {
        // Signing in lands on the explorer, whose bottom navigation holds the inbox tab.
        ExplorerActivity explorer = TestSupport.signIn(mail, PASS);
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_Notification);
        NotificationActivity inbox = TestSupport.next(NotificationActivity.class);
        // Returns only after the first load ends, so callers see its rows or its empty state.
        TestSupport.waitFor("inbox", () -> !inbox.getLoading());
        return inbox;
    }

    /** Scrolls down until every page is in. */
    private static void loadAll(NotificationActivity inbox, int count) {
        RecyclerView list = inbox.findViewById(R.id.n_notification_recyclerView);
        TestSupport.waitFor("all pages", () -> {
            // Each poll scrolls to the last adapter item, which is what makes the inbox ask for
            // the next page. Polling stops when the notice rows, headers left out, reach count and
            // no load is pending.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return inbox.getListNotificationsReal().size() == count && !inbox.getLoading();
        });
    }

    /** Pulls the list down, as the swipe does once it is let go. */
    private static void refresh(NotificationActivity inbox) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = inbox.findViewById(R.id.n_notification_swipeLayout);
        // The listener field is private, so it is read by name through reflection; if the library
        // renames it, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the gesture would, so tests can wait for the inbox to
        // turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The session's user id as the inbox reads it for each request (0 is nobody's: the server refuses it). */
    private static void sessionUser(int id) {
        // Mode 0 is MODE_PRIVATE, the same file the other tests write the token to.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putInt("ident", id).commit();
    }

    private static int position(NotificationActivity inbox, int id) {
        List<NotificationDordevik> rows = inbox.getNotificationAdapter().getListNotifications();
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).getTypeOfViewHolderNotification() == 2 && rows.get(i).getId_notification() == id) return i;
        // A missing row fails the test instead of returning an index.
        throw new AssertionError("no row " + id);
    }

    /** Binds a row holder to the rows in turn (as recycling does) and taps it; returns what it opened. */
    private static Intent tap(NotificationActivity inbox, int... positions) {
        NotificationAdapter adapter = inbox.getNotificationAdapter();
        // The holder is made here, outside the list's own recycling, so binding several positions
        // in turn keeps any state the earlier binds left.
        RecyclerView.ViewHolder row = adapter.createViewHolder(inbox.findViewById(R.id.n_notification_recyclerView), 2);
        for (int p : positions) adapter.bindViewHolder(row, p);
        row.itemView.findViewById(R.id.item_noti_layout).performClick();
        // Null if the click started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The one service the manifest gives Firebase's MESSAGING_EVENT to. */
    @SuppressWarnings("unchecked")
    private static FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager which service in this app handles the messaging action, so the
        // test follows whichever class the manifest names.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        Class<? extends FirebaseMessagingService> type =
                (Class<? extends FirebaseMessagingService>) Class.forName(found.get(0).serviceInfo.name);
        // create() runs the service's onCreate before any message is delivered.
        return Robolectric.buildService(type).create().get();
    }

    private static Notification push(Map<String, String> data, String body) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Clearing earlier notifications lets the size check count only the one this message
        // posts.
        manager.cancelAll();
        // A null body makes a data-only message with no notification part.
        messagingService().onMessageReceived(new RemoteMessage(data, body == null ? null : new RemoteMessage.Notification(body)));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> m = new HashMap<>();
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    @Test
    public void inboxShowsEmptyStateThenRefreshesPagesAndGroupsByDay() throws Exception {
        StubServers s = TestSupport.backend();
        String mail = newMail();
        // addUser returns the new user's id, which then owns each notice.
        int me = s.addUser(mail, PASS);
        NotificationActivity inbox = openInbox(mail);
        TextView empty = inbox.findViewById(R.id.n_notification_placeholder_textview);
        RecyclerView list = inbox.findViewById(R.id.n_notification_recyclerView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Aún no tienes notificaciones", empty.getText().toString());
        // With no rows the placeholder shows and the list is INVISIBLE; once rows arrive the
        // placeholder turns GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());

        // The last argument is the notice's age in days, which picks its group: 0 today, 1
        // yesterday, 2 to 6 this week, and 9 and 12 older.
        s.addNotice(me, 21, 0, "Anterior 1", "", 0, 12);
        s.addNotice(me, 21, 0, "Anterior 0", "", 0, 9);
        for (int i = 0; i < 8; i++) s.addNotice(me, 21, 0, "Semana " + i, "", 0, 2 + i % 5);
        s.addNotice(me, 21, 0, "Ayer", "", 0, 1);
        s.addNotice(me, 1, 2, "beto.mx", "", 2, 0);
        SwipeRefreshLayout swipe = inbox.findViewById(R.id.n_notification_swipeLayout);
        // Notices added after the inbox opened show up only after a pull.
        refresh(inbox);
        TestSupport.waitFor("refresh", () -> !swipe.isRefreshing());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Newest first, so position 0 is the today header.
        assertEquals("Hoy", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.header_item_textView)).getText().toString());

        loadAll(inbox, 12);
        List<String> headers = new ArrayList<>();
        for (NotificationDordevik n : inbox.getListNotifications())
            if (n.getTypeOfViewHolderNotification() == 1) headers.add(n.getStr_title());
        assertEquals(Arrays.asList("Hoy", "Ayer", "Esta semana", "Anteriores"), headers);
        // 12 notices plus 4 headers make 16 adapter items; the oldest, 12 days old, is last at 15.
        assertEquals(16, list.getAdapter().getItemCount());
        // Index 1 is the today notice, right under its header.
        assertEquals("beto.mx", inbox.getListNotifications().get(1).getStr_title());
        // The list has to lay out a holder for the last item before its text can be read.
        TestSupport.waitFor("last row", () -> list.findViewHolderForAdapterPosition(15) != null);
        assertEquals("Anterior 1", ((TextView) list.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.item_noti_description_textView)).getText().toString());
    }

    /**
     * After a failed first load a pull fills the inbox; the last page shows its own rows; a page answer
     * that a pull replaced is dropped; a pull the server refuses also ends its spinner.
     */
    @Test
    public void refreshEndsAfterFailedLoadsAndReplacesPendingPage() throws Exception {
        StubServers s = TestSupport.backend();
        String mail = newMail();
        int me = s.addUser(mail, PASS);
        // 22 notices, all from today, give one header and then rows 1 to 22. The newest is at 1
        // and the first one added is at 22.
        for (int i = 0; i < 21; i++) s.addNotice(me, 21, 0, "Aviso " + i, "", 0, 0);
        s.addNotice(me, 5, 0, "Retrato al 100%", "", 3, 0);
        ExplorerActivity explorer = TestSupport.signIn(mail, PASS);
        // Id 0 makes the server refuse the first load, so the inbox opens empty; the real id is
        // put back before the pull.
        sessionUser(0); // the first load is refused
        ((BottomNavigationView) explorer.findViewById(R.id.e_navigation)).setSelectedItemId(R.id.menu_Notification);
        NotificationActivity inbox = TestSupport.next(NotificationActivity.class);
        TestSupport.waitFor("failed load", () -> !inbox.getLoading());
        sessionUser(me);
        SwipeRefreshLayout swipe = inbox.findViewById(R.id.n_notification_swipeLayout);
        RecyclerView list = inbox.findViewById(R.id.n_notification_recyclerView);
        refresh(inbox);
        // The first rows come in, and their layout asks for the second page.
        TestSupport.waitFor("two pages", () -> inbox.getListNotificationsReal().size() == 20 && !inbox.getLoading());
        // The spinner ends with the pull even though the earlier load failed.
        assertFalse(swipe.isRefreshing());
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_noti_description_textView)).getText().toString().contains("Retrato al 100%"));

        // A scroll at the end brings the last page in below the rows shown.
        list.scrollBy(0, 10000);
        // The remaining 2 notices arrive, making 22.
        TestSupport.waitFor("last page", () -> inbox.getListNotificationsReal().size() == 22 && !inbox.getLoading());
        list.scrollBy(0, 10000);
        // A second scroll brings the last item into view so its holder exists.
        TestSupport.waitFor("last row", () -> list.findViewHolderForAdapterPosition(22) != null);
        assertEquals("Aviso 0", ((TextView) list.findViewHolderForAdapterPosition(22).itemView
                .findViewById(R.id.item_noti_description_textView)).getText().toString());

        // Pulled again: the first two pages come back. A scroll asks for the last page, and the list
        // is pulled before its answer is handled.
        refresh(inbox);
        TestSupport.waitFor("two pages again", () -> inbox.getListNotificationsReal().size() == 20 && !inbox.getLoading());
        list.scrollBy(0, 10000);
        // The page request is still in flight when the pull below replaces the list.
        assertTrue(inbox.getLoading());
        refresh(inbox);
        loadAll(inbox, 22);
        List<NotificationDordevik> rows = inbox.getListNotificationsReal();
        // Strictly falling ids show that no row appears twice and that the order stays newest
        // first, so the late page answer was not added on top of the pull's rows.
        for (int i = 1; i < rows.size(); i++)
            assertTrue("row " + i, rows.get(i - 1).getId_notification() > rows.get(i).getId_notification());

        // A refused pull still has to end the spinner.
        sessionUser(0);
        refresh(inbox);
        TestSupport.waitFor("refused refresh", () -> !inbox.getLoading());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void followButtonFollowsAndRowTurnsReadWhenItsScreenOpens() {
        StubServers s = TestSupport.backend();
        String mail = newMail();
        int me = s.addUser(mail, PASS);
        // addNotice returns the notice id, kept to find the row and to check the extras.
        int follower = s.addNotice(me, 1, 2, "beto.mx", "", 2, 0);
        // A web notice whose url points at the backend's own web address.
        int report = s.addNotice(me, 4, 0, "Calle", s.getWebUrl() + "reporte", 0, 0);
        NotificationActivity inbox = openInbox(mail);
        RecyclerView list = inbox.findViewById(R.id.n_notification_recyclerView);
        NotificationDordevik row = inbox.getListNotifications().get(position(inbox, follower));
        // row is the object the adapter shows, so its flags change in place as the inbox updates
        // it.
        assertFalse(row.getFollow());

        list.findViewHolderForAdapterPosition(position(inbox, follower)).itemView.findViewById(R.id.item_noti_follow_imageView).performClick();
        // The follow icon flips the row's follow flag once the server answers.
        TestSupport.waitFor("follow", row::getFollow);

        Intent open = tap(inbox, position(inbox, follower));
        assertEquals(PortfolioActivity.class.getName(), open.getComponent().getClassName());
        // The portfolio opens for user 2, and since the row is unread it also gets the notice id.
        assertEquals(2, open.getIntExtra("idUser", 0));
        assertEquals(follower, open.getIntExtra("id_notification", 0));

        NotificationDordevik reportRow = inbox.getListNotifications().get(position(inbox, report));
        open = tap(inbox, position(inbox, report));
        assertEquals(s.getWebUrl() + "reporte", open.getStringExtra("url"));
        // Taps from the inbox carry read_form 2, while push taps carry 1. Opening the web screen
        // with these extras marks the row read.
        assertEquals(2, open.getIntExtra("read_form", 0));
        Robolectric.buildActivity(WebViewGenericActivity.class, open).setup();
        TestSupport.waitFor("row read", reportRow::getBool_read);

        // A holder that last showed an unread row sends no id for a read one.
        Intent again = tap(inbox, position(inbox, follower), position(inbox, report));
        assertFalse(again.hasExtra("id_notification"));
    }

    @Test
    public void everyRowTypeOpensItsScreen() {
        StubServers s = TestSupport.backend();
        String mail = newMail();
        int me = s.addUser(mail, PASS);
        Map<Integer, Integer> types = new HashMap<>();
        // The index is the notice type. Index 0 is unused because types start at 1, so the array
        // covers types 1 to 22.
        Class<?>[] byType = {null, PortfolioActivity.class, PhotoDetailActivity.class, PhotoDetailActivity.class,
                WebViewGenericActivity.class, NewMissionsActivity.class, NewMissionsActivity.class, PhotoDetailActivity.class,
                PhotoDetailActivity.class, PortfolioActivity.class, PortfolioActivity.class, PhotoDetailActivity.class,
                PhotoDetailActivity.class, PhotoDetailActivity.class, WebViewGenericActivity.class, WebViewGenericActivity.class,
                BrandDetailScrollingPhotosActivity.class, BrandDetailScrollingPhotosActivity.class, PhotoDetailActivity.class,
                BrandDetailScrollingPhotosActivity.class, CapptureYourBrandActivity.class, WebViewGenericActivity.class,
                BrandDetailScrollingPhotosActivity.class};
        for (int type = 1; type < byType.length; type++)
            types.put(s.addNotice(me, type, 2, "Título " + type, s.getWebUrl() + "aviso", 1, 0), type);
        NotificationActivity inbox = openInbox(mail);
        // 22 notices span more than one page, so loadAll has to page through all of them.
        loadAll(inbox, byType.length - 1);
        for (Map.Entry<Integer, Integer> e : types.entrySet()) {
            int type = e.getValue();
            Intent open = tap(inbox, position(inbox, e.getKey()));
            assertNotNull("type " + type, open);
            assertEquals("type " + type, byType[type].getName(), open.getComponent().getClassName());
            // Rows of types 16 and 17 open the brand without the read marking.
            assertEquals("type " + type, type == 16 || type == 17 ? 0 : e.getKey(), open.getIntExtra("id_notification", 0));
        }
    }

    @Test
    public void pushPostsOnTheChannelAndItsTapMarksTheInboxRowRead() throws Exception {
        StubServers s = TestSupport.backend();
        String mail = newMail();
        int me = s.addUser(mail, PASS);
        int mission = s.addNotice(me, 6, 0, "Calles de noche", "", 0, 0);
        NotificationActivity inbox = openInbox(mail);
        NotificationDordevik row = inbox.getListNotifications().get(position(inbox, mission));

        // A data-only push; the title and message come from the data map.
        Notification n = push(data("type", "6", "id", "" + mission, "title", "Dordevik", "message", "Nueva misión: Calles de noche"), null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), n.getChannelId());
        // The post goes to the app's default channel, which has to exist with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("Dordevik", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva misión: Calles de noche", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the PendingIntent is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewMissionsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(mission, tap.getIntExtra("id_notification", 0));
        // Opening the mission screen with read_form 1 and the notice id marks the inbox row read.
        assertEquals(1, tap.getIntExtra("read_form", 0));
        Robolectric.buildActivity(NewMissionsActivity.class, tap).setup();
        TestSupport.waitFor("row read", row::getBool_read);
    }

    @Test
    public void pushRoutesByType() throws Exception {
        // Each case holds a type, a shortcut, the expected screen, one extra key and that extra's
        // expected value. Every tap also carries notice id 40.
        Object[][] cases = {
                {"1", "2", PortfolioActivity.class, "idUser", 2},
                {"2", "5", PhotoDetailActivity.class, "GO TO COMMENTS", false},
                {"3", "5", PhotoDetailActivity.class, "GO TO COMMENTS", true},
                {"4", "http://127.0.0.1/r", WebViewGenericActivity.class, "url", "http://127.0.0.1/r"},
                {"5", "", NewMissionsActivity.class, "read_form", 1},
                {"9", "", PortfolioActivity.class, "goToTab", 2},
                {"13", "7", PhotoDetailActivity.class, "TYPE PHOTO", "PHOTOS_BRAND"},
                {"19", "3", BrandDetailScrollingPhotosActivity.class, "read_form", 1},
                {"20", "", CapptureYourBrandActivity.class, "read_form", 1},
                {"21", "http://127.0.0.1/g", WebViewGenericActivity.class, "url", "http://127.0.0.1/g"},
                {"22", "3", BrandDetailScrollingPhotosActivity.class, "notification_type", 22},
        };
        for (Object[] c : cases) {
            // With a notification body, the body is the text shown.
            Notification n = push(data("type", (String) c[0], "shortcut", (String) c[1], "id", "40"), "Aviso " + c[0]);
            assertEquals("Aviso " + c[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals("type " + c[0], ((Class<?>) c[2]).getName(), tap.getComponent().getClassName());
            assertEquals("type " + c[0], c[4], tap.getExtras().get((String) c[3]));
            assertEquals(40, tap.getIntExtra("id_notification", 0));
        }
        // A message with no type falls back to the inbox, with no url.
        Intent plain = shadowOf(push(data("message", "Hola"), null).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), plain.getComponent().getClassName());
        assertNull(plain.getStringExtra("url"));
    }

    @Test
    public void tokenRefreshReachesTheSession() throws Exception {
        // onNewToken is called directly, and the session has to store the new token straight away.
        messagingService().onNewToken("token-renovado-1");
        assertEquals("token-renovado-1", SessionDordevik.getSession(RuntimeEnvironment.getApplication()).getTokenFCMFirebase());
    }
}
