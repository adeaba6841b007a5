package androidx.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Adapter base for a list of items, one view per row, that tells a listener which row was clicked. */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Told of a click on a row. */
    public interface OnItemClickListener {
        void onItemClick(ItemListAdapter adapter, View view, int position);
    }

    public final List<T> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    /** Creates the view of one row. */
    public abstract View createView(ViewGroup parent);

    /** Shows item in its row's view. */
    public abstract void bind(View view, T item);

    /** The item at position, or null outside the list (a click racing a data change). */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Replaces the data. */
    public void setItems(List<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(createView(parent)) {
        };
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, items.get(position));
    }
}
