/*
 * Signs in and selects four tabs of the explorer's bottom navigation in turn. Each tab must start
 * its own screen with FLAG_ACTIVITY_CLEAR_TOP and without an idUser extra. Selecting the explorer
 * tab from the explorer must start nothing. Last, the notifications screen is built from the
 * intent captured earlier, and its explorer tab must lead back to ExplorerActivity.
 */
package com.dordevik.dordevik.capptuexplorer;

import static com.dordevik.dordevik.TestSupport.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordevik.dordevik.R;
import com.dordevik.dordevik.TestSupport;
import com.dordevik.dordevik.capptumissions.NewMissionsActivity;
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity;
import com.dordevik.dordevik.notificaciones.NotificationActivity;
import com.dordevik.dordevik.portfolio.PortfolioActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: the bottom navigation between the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTest {

    @Test
    public void tabsOpenTheirScreens() {
        ExplorerActivity explorer = TestSupport.signIn("ana@example.com", "ana12345");
        BottomNavigationView nav = explorer.findViewById(R.id.e_navigation);
        // tabs and screens are parallel arrays, so index i of one must match index i of the other.
        // started keeps the intents in the same order, which makes started[2] the notifications
        // intent used below.
        int[] tabs = {R.id.menu_mission, R.id.menu_lobs, R.id.menu_Notification, R.id.menu_perfil};
        Class<?>[] screens = {NewMissionsActivity.class, CapptureYourBrandActivity.class, NotificationActivity.class, PortfolioActivity.class};
        Intent[] started = new Intent[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            @SuppressWarnings("unchecked")
            Intent tab = started[i] = nextIntent((Class<? extends Activity>) screens[i]);
            // The mask isolates this one flag, so any other flags on the intent do not affect the
            // check.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tab.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertFalse(tab.hasExtra("idUser"));
        }
        nav.setSelectedItemId(R.id.menu_explorer);
        // Null means selecting the tab already shown started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, started[2]).setup().get();
        ((BottomNavigationView) notifications.findViewById(R.id.po_navigation)).setSelectedItemId(R.id.menu_explorer);
        nextIntent(ExplorerActivity.class);
    }
}
