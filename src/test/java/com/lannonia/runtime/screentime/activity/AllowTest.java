/*
 * Checks the allow screen end to end. It opens from the main screen, and tapping a row's button
 * moves the app between the list of apps and the list of allowed ones. The allow store and the
 * lock store change together, and a screen opened again shows the stored state. The two apps
 * installed in setUp give the lists their rows.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.row;
import static com.lannonia.runtime.screentime.Host.rows;
import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreAllow;
import com.lannonia.runtime.screentime.SharePreLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllowTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Stores are cleared before anything asks for them, so each test's stores use its own
        // Context.
        Host.resetStores();
        Host.grantAll();
        Host.install("com.example.game", "Game");
        Host.install("com.example.mail", "Mail");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AllowActivity open() {
        tap(main.findViewById(R.id.lyAllow));
        // Robolectric records the intent that the tap starts instead of starting it, and the
        // screen is built from that intent.
        return Robolectric.buildActivity(AllowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the add or remove button of a row. */
    private static void tapButton(RecyclerView list, int position) {
        ImageView button = row(list, position).findViewById(R.id.imAdd);
        tap(button);
    }

    @Test
    public void appsMoveBetweenTheListsAndTheStoresFollow() {
        tap(main.findViewById(R.id.tvTurnOff));
        AllowActivity allow = open();
        RecyclerView apps = allow.findViewById(R.id.rvApp);
        RecyclerView allowed = allow.findViewById(R.id.rvAllow);
        assertEquals(2, rows(apps));
        assertEquals(0, rows(allowed));
        // Rows of the apps list show the add image, and rows of the allowed list show the sub
        // image, both on the same view id.
        assertEquals(R.drawable.add, shadowOf(((ImageView) row(apps, 0).findViewById(R.id.imAdd)).getDrawable()).getCreatedFromResId());

        // Allowing Game takes it out of the apps list, adds it to the allowed list, and stores it
        // as allowed and not locked.
        tapButton(apps, 0);
        assertEquals(1, rows(apps));
        assertEquals("Game", text(row(allowed, 0), R.id.tvNameApp));
        assertTrue(SharePreAllow.getInstance(Host.app()).getAppAllow("com.example.game"));
        assertFalse(SharePreLock.getInstance(Host.app()).getAppLock("com.example.game"));

        // A new screen is built from the stores, so Game is still allowed here without any state
        // passed along.
        AllowActivity reopened = open();
        allowed = reopened.findViewById(R.id.rvAllow);
        assertEquals(1, rows(allowed));
        assertEquals(R.drawable.sub, shadowOf(((ImageView) row(allowed, 0).findViewById(R.id.imAdd)).getDrawable()).getCreatedFromResId());
        tapButton(allowed, 0);
        assertEquals(0, rows(allowed));
        // Removing Game puts it back among the apps, two rows again, and locks it in the lock
        // store.
        assertEquals(2, rows(reopened.findViewById(R.id.rvApp)));
        assertFalse(SharePreAllow.getInstance(Host.app()).getAppAllow("com.example.game"));
        assertTrue(SharePreLock.getInstance(Host.app()).getAppLock("com.example.game"));
    }
}
