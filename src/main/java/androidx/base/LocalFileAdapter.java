package androidx.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/** Rows of the local file picker: the parent folder as "..", folders with a trailing "/", then files. */
public class LocalFileAdapter extends ItemListAdapter<File> {
    /** The parent folder, shown as the "up" row; null at the storage root. */
    public File parentDir;
    /** TV mode: rows take focus and show it, for key navigation. */
    public boolean tvMode;

    @Override
    public View createView(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        int padding = PageMeasures.contentPadding(parent.getContext());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void bind(View view, File file) {
        TextView row = (TextView) view;
        row.setText(file.equals(parentDir) ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
        row.setTextColor(ThemeUtils.getTextColor(row.getContext()));
        row.setFocusable(tvMode);
        StateListDrawable background = new StateListDrawable();
        if (tvMode) {
            background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ThemeUtils.getSurfaceColor(row.getContext())));
        }
        background.addState(new int[0], new ColorDrawable(0));
        row.setBackground(background);
    }
}
