package androidx.base;

import android.content.Context;
import android.widget.TextView;

/**
 * Small view builders.
 */
public final class ViewBuilders {

    public static TextView newTextView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    /** The address of a page under a base address, one slash between them. */
    public static String pageAddress(String address, String page) {
        return address.endsWith("/") ? address + page : address + "/" + page;
    }
}
