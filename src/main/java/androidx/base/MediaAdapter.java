/*
 * Shows saved media or watch history as plain text rows built in code, one adapter per mode.
 * setItems swaps in the whole list and redraws it. onCreateViewHolder builds a focusable TextView
 * whose background follows focus. onBindViewHolder fills the row from its item, adds the delete
 * icon while delete mode is on, and tags the row with the item. The click and long-click listeners
 * set beforehand are shared by every row and reach their item through that tag.
 */
package androidx.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.WidgetFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the saved-media screens; mode 0: saved media (title, url), 1: watch history (title, note).
 * While ThemeUtils.deleteMode is on, rows carry the delete mark. Each row holds its item as its tag.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed per adapter: 1 reads each item as a HistoryItem, any other value reads it as a
     * SavedMedia.
     */
    public final int mode;
    public List<?> items = new ArrayList<>();
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;

    public MediaAdapter(int mode) {
        this.mode = mode;
    }

    /**
     * Takes the list as given and redraws every row; its element type must fit mode, or binding
     * fails with a ClassCastException.
     */
    public void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView row = new TextView(context);
        int padding = WidgetFactory.dpToPx(context, 12);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(ThemeUtils.getTextColor(context));
        row.setFocusable(true);
        StateListDrawable background = new StateListDrawable();
        // The focused state goes in first: an empty state set matches any state, so added earlier
        // it would always win and focus would never show.
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ThemeUtils.getAccentColor(context)));
        background.addState(new int[0], new ColorDrawable(ThemeUtils.getSurfaceColor(context)));
        row.setBackground(background);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A third of the padding, by int division: with padding at 24 px, each margin is 8 px.
        params.setMargins(padding / 3, padding / 3, padding / 3, padding / 3);
        row.setLayoutParams(params);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        Object item = items.get(position);
        String title = mode == 1 ? ((HistoryItem) item).title : ((SavedMedia) item).title;
        String detail = mode == 1 ? ((HistoryItem) item).note : ((SavedMedia) item).url;
        row.setText(detail == null ? title : title + "\n" + detail);
        // Resource 0 clears the top icon; rows are recycled, so one bound in delete mode would
        // otherwise keep its mark.
        row.setCompoundDrawablesWithIntrinsicBounds(0, ThemeUtils.deleteMode ? R.drawable.icon_delete : 0, 0, 0);
        row.setTag(item);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(longClickListener);
    }
}
