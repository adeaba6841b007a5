package androidx.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Biometric unlock through androidx.biometric's BiometricPrompt.
 */
public final class BiometricHelper {

    /** What the caller hears back: success, or a prompt that ended without it. */
    public interface AuthCallback {
        void onSucceeded();

        void onFailed();
    }

    public static boolean isAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Shows the prompt and returns it so a view can cancel it when it goes away. A finger that does
     * not match leaves the prompt up for another try; only an error or cancel ends in onFailed.
     */
    public static BiometricPrompt authenticate(FragmentActivity activity, String title, String subtitle, AuthCallback callback) {
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        callback.onFailed();
                    }
                });
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(activity.getString(android.R.string.cancel))
                .build());
        return prompt;
    }
}
