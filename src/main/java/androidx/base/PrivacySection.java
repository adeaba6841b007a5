package androidx.base;

/**
 * Holder of the privacy section's callback type.
 */
public final class PrivacySection {
    /** a(): the section is to be built again; b(): a PIN reset is asked for. */
    public interface b {
        void a();

        void b();
    }
}
