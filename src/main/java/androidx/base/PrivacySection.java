package androidx.base;

/**
 * Holder of the privacy section's callback type.
 */
public final class PrivacySection {
    /** rebuild(): the section is to be built again; requestPinReset(): a PIN reset is asked for. */
    public interface Callback {
        void rebuild();

        void requestPinReset();
    }
}
