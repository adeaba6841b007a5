/*
 * Shows up to 100 recent watch-history items in a grid built by ThemeUtils.setupSavedMediaGrid,
 * with delete and clear buttons. Items with a play note get a localised last-watched note before
 * they reach the adapter. Edit mode flips both the global ThemeUtils.deleteMode and the local
 * editMode, then redraws the adapter, and back press leaves edit mode before closing. A
 * RefreshEvent of type 1 reloads the list, and the EventBus registration made in init is undone in
 * onDestroy.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.ClearClickListener;
import androidx.base.DeleteClickListener;
import org.greenrobot.eventbus.EventBus;
import androidx.base.MediaAdapter;
import androidx.base.HistoryItem;
import androidx.base.HistoryStore;
import androidx.base.ItemClickListener;
import androidx.base.ItemLongClickListener;
import androidx.base.RefreshEvent;
import org.greenrobot.eventbus.Subscribe;
import androidx.base.ThemeUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 观看历史页面
 */
public class HistoryActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public MediaAdapter adapter;
    public ImageView deleteButton;
    public ImageView clearButton;
    public TextView tipView;
    /**
     * Flipped together with ThemeUtils.deleteMode in toggleEditMode.
     */
    public boolean editMode = false;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public final void init() {
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // 初始化视图
        deleteButton = findViewById(R.id.tvDelete);
        clearButton = findViewById(R.id.tvClear);
        tipView = findViewById(R.id.tvDelTip);

        recyclerView = ThemeUtils.setupSavedMediaGrid(this, findViewById(R.id.savedMediaRoot), findViewById(R.id.savedMediaTitle), tipView, deleteButton, clearButton, findViewById(R.id.savedMediaGridHost));
        ThemeUtils.deleteMode = editMode; // in step from the start, also when recreated in edit mode
        adapter = new MediaAdapter(1);
        recyclerView.setAdapter(adapter);

        // 设置按钮点击事件
        deleteButton.setOnClickListener(new DeleteClickListener(this));

        clearButton.setOnClickListener(new ClearClickListener(this));

        // 设置列表项点击事件
        adapter.setOnItemClickListener(new ItemClickListener(this));

        // 设置列表项长按事件
        adapter.setOnItemLongClickListener(new ItemLongClickListener(this));

        // 加载观看历史
        loadHistory();
    }

    public final void loadHistory() {
        List<HistoryItem> historyList = HistoryStore.getRecent(100); // 最多显示100条

        // 为笔记不为空的项设置笔记信息
        ArrayList<HistoryItem> processedList = new ArrayList<>();
        for (HistoryItem item : historyList) {
            if (item.playNote != null && !item.playNote.isEmpty()) {
                // 在历史项中记录笔记信息
                item.note = getString(R.string.history_last_watched, item.playNote);
            }
            // Every item is kept, with or without a note.
            processedList.add(item);
        }

        adapter.setItems(processedList);
    }

    public final void toggleEditMode() {
        // The global flag is flipped before notifyDataSetChanged, so rebound items read the new
        // value.
        ThemeUtils.deleteMode = !ThemeUtils.deleteMode;
        adapter.notifyDataSetChanged();
        editMode = !editMode;
        tipView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen.
        if (editMode) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Delivered on the main thread, so loadHistory can update the adapter. Other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        if (event.type == 1) {
            loadHistory();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
