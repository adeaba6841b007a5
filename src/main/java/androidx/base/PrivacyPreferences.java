package androidx.base;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * The app lock's settings: the four-digit PIN, whose presence is what turns the lock on.
 */
public final class PrivacyPreferences {
    private static final String PIN_KEY = "privacy_pin";

    /** The lock is on while a PIN is stored, so clearing the PIN also turns it off. */
    public static boolean isLockEnabled(Context context) {
        return getPin(context) != null;
    }

    public static String getPin(Context context) {
        // Read as Object: a PIN put in as a number still compares as its digits.
        Object pin = Hawk.get(PIN_KEY);
        return pin == null ? null : pin.toString();
    }

    public static boolean verifyPin(Context context, String pin) {
        return pin.equals(getPin(context));
    }

    public static void savePin(Context context, String pin) {
        Hawk.put(PIN_KEY, pin);
    }

    public static void clearPin(Context context) {
        Hawk.delete(PIN_KEY);
    }
}
