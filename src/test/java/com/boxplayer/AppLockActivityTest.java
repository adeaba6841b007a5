/*
 * Robolectric tests drive the app lock screen and the PIN setup view by clicking their keys, each
 * found by its label through AppLauncher.find under the window's decor view. The tests read state
 * back from the PrivacyUnlockView that sits as the first child of the activity's content view. The
 * first test covers a wrong PIN, a deletion, a blocked back press and the right PIN, then the
 * biometric prompt with no PIN stored and on a TV device. The second checks that setup stores a
 * PIN only after two matching entries and only then calls its callback.
 */
package com.boxplayer;

import android.view.View;
import android.view.ViewGroup;

import androidx.base.PrivacyPreferences;
import androidx.fragment.app.FragmentActivity;

import com.github.tvbox.osc.ui.common.PrivacyUnlockView;
import com.github.tvbox.osc.ui.common.activity.AppLockActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {
    /**
     * Used only to look up each key's view under a root before it is clicked.
     */
    final AppLauncher screen = new AppLauncher();

    @Test
    public void unlocksWithStoredPinOrBiometrics() {
        // The PIN goes into Hawk before the activity is built, so this instance opens with the PIN
        // keypad; the wrong entry 1111 changes the title and leaves the activity running.
        Hawk.put("privacy_pin", "1234");
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        press(lock, "1", "1", "1", "1");
        assertEquals(lock.getString(R.string.privacy_pin_wrong), unlockView(lock).titleView.getText().toString());
        assertFalse(lock.isFinishing());
        // After the failed entry, pressing 1, 2 and delete leaves the single digit 1, so one dot
        // of four is filled; this shows the failed entry was cleared and delete drops the last
        // digit.
        press(lock, "1", "2", "删除");
        assertEquals("●  ○  ○  ○  ", unlockView(lock).dotsView.getText().toString());
        // Back does not dismiss the lock while it is waiting for a PIN.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // The 1 already entered plus 2, 3 and 4 makes 1234, which matches the stored PIN and
        // finishes the activity.
        press(lock, "2", "3", "4");
        assertTrue(lock.isFinishing());

        // With the lock off the screen is the prompt; its action starts the biometric prompt.
        Hawk.delete("privacy_pin");
        AppLockActivity prompt = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        press(prompt, "解锁");
        // The shadow reports success on the open session, and idling the main looper delivers the
        // callback that finishes the activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.isFinishing());

        // On TV a stored PIN still leaves only the prompt; a failed prompt says so and stays.
        Hawk.put("privacy_pin", "1234");
        RuntimeEnvironment.setQualifiers("+television");
        AppLockActivity tv = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        press(tv, "解锁");
        // The error callback also needs the looper idled before the prompt text shows the failure
        // message.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelled");
        ShadowLooper.idleMainLooper();
        assertEquals(tv.getString(R.string.privacy_unlock_failed), tv.promptView.getText().toString());
        assertFalse(tv.isFinishing());
    }

    @Test
    public void setupStoresPinOnlyWhenBothEntriesMatch() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array serves as a counter the lambda can change; it counts completion
        // callbacks.
        int[] done = new int[1];
        // Built with true, the view asks for the PIN twice, as the title check after the first
        // four digits shows.
        PrivacyUnlockView setup = new PrivacyUnlockView(host, true, () -> done[0]++);
        host.setContentView(setup);
        press(host, "5", "6", "7", "8");
        assertEquals(host.getString(R.string.privacy_pin_confirm), setup.titleView.getText().toString());
        // A second entry that differs from 5678 stores nothing and does not call the callback.
        press(host, "1", "1", "1", "1");
        assertNull(PrivacyPreferences.getPin(host));
        assertEquals(0, done[0]);
        // After the mismatch the flow starts over, so eight presses are needed: a first entry and
        // then a matching confirmation.
        press(host, "5", "6", "7", "8", "5", "6", "7", "8");
        assertEquals("5678", PrivacyPreferences.getPin(host));
        assertEquals(1, done[0]);
    }

    /**
     * Keys are clicked in the given order, one performClick each, so a sequence reads as typed
     * input.
     */
    void press(FragmentActivity activity, String... keys) {
        for (String key : keys) {
            screen.find(root(activity), key).performClick();
        }
    }

    static View root(FragmentActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * The cast requires the content view's first child to be the PrivacyUnlockView; any other view
     * there throws ClassCastException.
     */
    static PrivacyUnlockView unlockView(FragmentActivity activity) {
        return (PrivacyUnlockView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
