/*
 * Robolectric tests of the passcode dialog that MainActivity opens from several views. A code is
 * typed by tapping digit buttons; the first four digits are the entry and the next four the
 * confirmation, and a match stores the code under "password" and sets "checkpassword" in the
 * "data" preferences. Once a code is set, the limit, downtime, allow, turn-off and password
 * entries open a gate dialog that needs the code first, and the right code on the password entry
 * clears the flag again.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * Index i holds the view id of digit i, so type maps a character c to DIGITS[c - '0']; only
     * '0' to '9' may be typed, and any other character falls outside the array.
     */
    private static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.grantAll();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activities started during setup are dropped, so later checks of getNextStartedActivity
        // see only what a test's own taps start.
        shadowOf(main).clearNextStartedActivities();
    }

    private Dialog openFrom(int id) {
        tap(main.findViewById(id));
        // Relies on the tap opening its dialog at once, so the latest dialog is the one this tap
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String code) {
        for (char digit : code.toCharArray()) {
            tap(dialog.findViewById(DIGITS[digit - '0']));
        }
    }

    private static String report(Dialog dialog) {
        // The report text sits in the dialog's window, so it is looked up from the decor view, not
        // from the activity.
        return text(dialog.getWindow().getDecorView(), R.id.tvReport);
    }

    private SharedPreferences data() {
        // Mode 0 is MODE_PRIVATE; the activity must write the code to this same "data" file for
        // these reads to see it.
        return main.getSharedPreferences("data", 0);
    }

    /**
     * Works only while no code is set: with a code set, this entry opens the gate, and the right
     * code there clears the password instead.
     */
    private void setPassword(String code) {
        Dialog dialog = openFrom(R.id.tvPass);
        type(dialog, code);
        type(dialog, code);
    }

    @Test
    public void passwordIsSetAfterTheSameCodeTwice() {
        Dialog dialog = openFrom(R.id.tvPass);
        type(dialog, "1234");
        // After four digits the report asks for the confirmation, with the text spelled as the
        // activity shows it.
        assertEquals("Confim", report(dialog));
        type(dialog, "1234");

        assertFalse(dialog.isShowing());
        assertEquals("1234", data().getString("password", ""));
        assertTrue(data().getBoolean("checkpassword", false));
        assertEquals("Cancel Password", text(main, R.id.tvPass));
        assertEquals("Set password success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDifferentConfirmationSaysAgain() {
        Dialog dialog = openFrom(R.id.tvPass);
        type(dialog, "1234");
        type(dialog, "4321");

        // A confirmation that differs from the first entry reports "Again", keeps the dialog open
        // and leaves the flag unset.
        assertEquals("Again", report(dialog));
        assertTrue(dialog.isShowing());
        assertFalse(data().getBoolean("checkpassword", false));
    }

    @Test
    public void clearAndDeleteEditTheCurrentCode() {
        Dialog dialog = openFrom(R.id.tvPass);
        // Trace: "9", then Clear, leaves nothing; "12" then Delete leaves "1"; "345" makes "1345",
        // four digits, so the confirmation starts. There "18" then Delete leaves "1", and "345"
        // again gives "1345", which matches and is saved.
        type(dialog, "9");
        tap(dialog.findViewById(R.id.tvClear));
        type(dialog, "12");
        tap(dialog.findViewById(R.id.tvDel));
        type(dialog, "345");
        assertEquals("Confim", report(dialog));
        type(dialog, "18");
        tap(dialog.findViewById(R.id.tvDel));
        type(dialog, "345");

        assertEquals("1345", data().getString("password", ""));
    }

    @Test
    public void closingDuringConfirmationLeavesTheNextDialogAtItsStart() {
        Dialog dialog = openFrom(R.id.tvPass);
        type(dialog, "1234");
        // Closed after the first entry; the next dialog must start over, so 5678 is a new first
        // entry and is not checked against 1234.
        tap(dialog.findViewById(R.id.imClose));

        Dialog next = openFrom(R.id.tvPass);
        type(next, "5678");
        assertEquals("Confim", report(next));
        type(next, "5678");
        assertEquals("5678", data().getString("password", ""));
    }

    @Test
    public void gatedEntriesAskForTheCodeFirst() {
        setPassword("2468");

        Dialog gate = openFrom(R.id.lyLimit);
        // Opening a gated entry starts nothing until the code is right.
        assertNull(shadowOf(main).getNextStartedActivity());
        type(gate, "1111");
        // A wrong code reports "Try again!" and the gate stays open.
        assertEquals("Try again!", report(gate));
        type(gate, "2468");
        assertFalse(gate.isShowing());
        // The right code closes the gate and only then starts TimeLimitActivity.
        assertEquals(TimeLimitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        type(openFrom(R.id.lyDowntime), "2468");
        assertEquals(DowntimeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        type(openFrom(R.id.lyAllow), "2468");
        assertEquals(AllowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        type(openFrom(R.id.tvTurnOff), "2468");
        // Through the gate, the turn-off entry switches Screen Time on, so its label becomes the
        // offer to turn it off.
        assertEquals("Turn Off Screen Time", text(main, R.id.tvTurnOff));

        type(openFrom(R.id.tvPass), "2468");
        // The default is true here, so this passes only if the activity writes false, not if it
        // removes the key.
        assertFalse(data().getBoolean("checkpassword", true));
        tap(main.findViewById(R.id.lyAllow));
        // With the code cleared, the allow entry opens AllowActivity directly, with no gate
        // dialog.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AllowActivity.class.getName(), open.getComponent().getClassName());
    }
}
