/*
 * Lets the user browse external storage and pick a file, returning its file Uri as the activity
 * result. Browsing starts in a TVBox folder, created when missing, or the storage root if that
 * fails. loadDirectory sets currentDir, which both the Back key and the sort comparator read, and
 * lists a parent entry first, then folders, then files. In TV mode the list is a focusable
 * TvRecyclerView; on touch it is a plain RecyclerView that blocks row focus.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.base.LocalFileAdapter;
import androidx.base.ItemListAdapter;
import androidx.base.ThemeUtils;
import androidx.base.ListFocusTask;
import androidx.base.PageMeasures;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.V7LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class LocalFileActivity extends BaseActivity {
    public static final int defaultFlag = 0;
    public RecyclerView recyclerView;
    public LocalFileAdapter adapter;
    public TextView titleView;
    public TextView pathView;
    public TextView emptyView;
    /**
     * Starting folder chosen in init; Back stops at the storage root, so the user can climb above
     * this folder.
     */
    public File rootDir;
    /**
     * Folder currently listed; null until the first successful loadDirectory.
     */
    public File currentDir;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_local_file;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is taken on key release; the press, and a release at the storage root, still go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: inside TVBox on the storage root, Back loads the root; at the root itself
            // it falls through.
            if (currentDir != null && !isStorageRoot(currentDir) && currentDir.getParentFile() != null) {
                loadDirectory(currentDir.getParentFile());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void init() {
        titleView = findViewById(R.id.tvTitle);
        pathView = findViewById(R.id.tvPath);
        emptyView = findViewById(R.id.tvEmpty);

        // When ThemeUtils.isTvMode(this) holds, the list is a key-navigable TvRecyclerView with item spacing.
        // Otherwise it is a plain touch list.
        if (ThemeUtils.isTvMode(this)) {
            TvRecyclerView tvRecyclerView = new TvRecyclerView(this);
            tvRecyclerView.setLayoutManager(new V7LinearLayoutManager(this, LinearLayoutManager.VERTICAL));
            // Example: 8 dp at density 1.5 gives round(12.0) = 12 px.
            int spacing = Math.round(8 * getResources().getDisplayMetrics().density);
            tvRecyclerView.i(0, spacing);
            recyclerView = tvRecyclerView;
        } else {
            RecyclerView rv = new RecyclerView(this);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView = rv;
        }

        // The list is built in code and placed in this host, so the layout only supplies an empty
        // FrameLayout.
        FrameLayout host = findViewById(R.id.localFileListHost);
        host.addView(recyclerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        adapter = new LocalFileAdapter();
        recyclerView.setAdapter(adapter);

        View root = findViewById(android.R.id.content);

        if (ThemeUtils.isTvMode(this)) {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
            titleView.setTextColor(ThemeUtils.getTextColor(this));
            pathView.setTextColor(ThemeUtils.getSecondaryTextColor(this));
            emptyView.setTextColor(ThemeUtils.getSecondaryTextColor(this));
            adapter.tvMode = true;
            // Rebinds all rows after tvMode changes.
            adapter.notifyDataSetChanged();
            recyclerView.setFocusable(true);
            recyclerView.setFocusableInTouchMode(true);
            // FOCUS_AFTER_DESCENDANTS lets rows take focus first and the list itself only when
            // none can.
            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // Posted so it runs after init returns and the list has been attached.
            recyclerView.post(new ListFocusTask((TvRecyclerView) recyclerView, 1));
        } else {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
            // Touch mode adds page padding around the whole content; TV mode leaves it edge to
            // edge.
            root.setPadding(PageMeasures.contentPadding(this), PageMeasures.contentPadding(this), PageMeasures.contentPadding(this), PageMeasures.contentPadding(this));
            titleView.setTextColor(ThemeUtils.getTextColor(this));
            pathView.setTextColor(ThemeUtils.getSecondaryTextColor(this));
            emptyView.setTextColor(ThemeUtils.getSecondaryTextColor(this));
            adapter.tvMode = false;
            adapter.notifyDataSetChanged();
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            // FOCUS_BLOCK_DESCENDANTS keeps rows from taking key focus in touch mode.
            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ItemListAdapter adapter, View view, int position) {
                File file = (File) adapter.getItem(position);
                // A null item is ignored.
                if (file == null)
                    return;
                // Folders, including the parent entry, open in place; any other file ends the
                // activity.
                if (file.isDirectory()) {
                    loadDirectory(file);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(file));
                    // The caller receives RESULT_OK with the chosen file's Uri as the Intent data.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Start in the TVBox folder on external storage, falling back to the storage root
        File sdcard = Environment.getExternalStorageDirectory();
        File tvboxDir = new File(sdcard, "TVBox");
        // mkdirs may fail, so the folder is checked again before use.
        if (!tvboxDir.exists()) tvboxDir.mkdirs();
        rootDir = tvboxDir.exists() && tvboxDir.isDirectory() ? tvboxDir : sdcard;

        // The live extra only changes the title; the listing is the same.
        boolean live = getIntent() != null && getIntent().getBooleanExtra("live", false);
        titleView.setText(live ? R.string.local_select_live_config : R.string.local_select_vod_config);
        loadDirectory(rootDir);
    }

    /**
     * Canonical paths make other spellings or links of the storage root match; if resolving
     * throws, absolute paths are compared instead.
     */
    public final boolean isStorageRoot(File dir) {
        try {
            return Environment.getExternalStorageDirectory().getCanonicalPath().equals(dir.getCanonicalPath());
        } catch (Throwable ignored) {
            return Environment.getExternalStorageDirectory().getAbsolutePath().equals(dir.getAbsolutePath());
        }
    }

    public final void loadDirectory(File dir) {
        // An unusable target shows a toast and keeps the current listing and currentDir.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            Toast.makeText(this, R.string.local_directory_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        ArrayList<File> files = new ArrayList<>();
        // The parent folder is added as an ordinary File entry, omitted at the storage root or
        // when there is no parent.
        if (!isStorageRoot(dir) && dir.getParentFile() != null) files.add(dir.getParentFile()); // parent entry
        File[] children = dir.listFiles();
        // listFiles returns null for an unreadable folder, leaving only the parent entry.
        if (children != null) files.addAll(Arrays.asList(children));
        // adapter.parentDir mirrors the parent entry: it is null at the storage root.
        adapter.parentDir = isStorageRoot(dir) ? null : dir.getParentFile();
        // Example: [b.txt, A, parent, c] with A and c as folders sorts to [parent, A, c, b.txt].
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // currentDir was set above, so this parent is that of the folder being loaded.
                if (o1.equals(currentDir.getParentFile())) return -1; // ".." always first
                if (o2.equals(currentDir.getParentFile())) return 1;
                if (o1.isDirectory() == o2.isDirectory())
                    return o1.getName().compareToIgnoreCase(o2.getName());
                return o1.isDirectory() ? -1 : 1;
            }
        });
        adapter.setItems(files);
        // The list is empty only at the storage root or a parentless folder with nothing readable
        // inside.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
