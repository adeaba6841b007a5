package com.github.tvbox.osc.ui.tv;

import android.content.Context;
import android.view.View;

/**
 * Root view of the TV online search dialog, which brings its own styling: StyledDialog leaves a
 * dialog holding it as it is.
 */
public class TvOnlineSearchSurface extends View {

    public TvOnlineSearchSurface(Context context) {
        super(context);
    }
}
