package androidx.base;

/**
 * A quick-connect request the server started: the secret the app polls with and the code the user approves.
 */
public final class PageState {
    public final String secret;
    public final String code;

    public PageState(String secret, String code) {
        this.secret = secret;
        this.code = code;
    }
}
