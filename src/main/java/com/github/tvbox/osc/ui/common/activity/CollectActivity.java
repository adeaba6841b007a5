/*
 * Shows every saved media entry in a grid with an edit mode. init registers with EventBus, builds
 * the grid through ThemeUtils.setupSavedMediaGrid, attaches a MediaAdapter and its listeners, and
 * then loads all entries from MediaRepository's store. Edit mode lives both in editMode and in the
 * static ThemeUtils.deleteMode, and the two are flipped together. Back leaves edit mode before it
 * closes the screen, and a RefreshEvent of type 1 reloads the list.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.ClearClickListener;
import androidx.base.DeleteClickListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.base.ItemClickListener;
import androidx.base.ItemLongClickListener;
import androidx.base.MediaAdapter;
import androidx.base.MediaRepository;
import androidx.base.RefreshEvent;
import androidx.base.SavedMedia;
import androidx.base.ThemeUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class CollectActivity extends BaseActivity  {

    public RecyclerView savedMediaList;
    public TextView deleteTip;
    public ImageView deleteButton;
    public ImageView clearButton;
    public MediaAdapter adapter;
    /**
     * Starts false and is mirrored into ThemeUtils.deleteMode, which the items read when they are
     * redrawn.
     */
    public boolean editMode = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy; refresh receives events only between the
        // two.
        EventBus.getDefault().register(this);
        deleteButton = findViewById(R.id.tvDelete);
        clearButton = findViewById(R.id.tvClear);
        deleteTip = findViewById(R.id.tvDelTip);
        savedMediaList = ThemeUtils.setupSavedMediaGrid(this, findViewById(R.id.savedMediaRoot),
                (TextView) findViewById(R.id.savedMediaTitle), deleteTip, deleteButton, clearButton,
                (FrameLayout) findViewById(R.id.savedMediaGridHost));
        ThemeUtils.deleteMode = editMode; // in step from the start, also when recreated in edit mode
        adapter = new MediaAdapter(0);
        savedMediaList.setAdapter(adapter);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        adapter.setOnItemClickListener(new ItemClickListener(this));
        adapter.setOnItemLongClickListener(new ItemLongClickListener(this));
        loadItems();
    }

    public void loadItems() {
        // Each call rereads every stored entry and replaces all adapter items, copying them into a
        // new List<Object> first.
        List<SavedMedia> entries = MediaRepository.getInstance().getStore().loadAll();
        List<Object> data = new ArrayList<>(entries);
        adapter.setItems(data);
    }

    /**
     * Flips the shared ThemeUtils.deleteMode and the local editMode together.
     * notifyDataSetChanged redraws every item in the new mode.
     */
    public void toggleEditMode() {
        ThemeUtils.deleteMode = !ThemeUtils.deleteMode;
        adapter.notifyDataSetChanged();
        editMode = !editMode;
        // The delete tip is visible only while in edit mode.
        deleteTip.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode; a second Back closes the screen.
        if (editMode) {
            toggleEditMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops refresh from touching the adapter after the activity is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        // Delivered on the main thread so the adapter is updated on the UI thread; event types
        // other than 1 are ignored.
        if (event.type == 1) loadItems();
    }


}
