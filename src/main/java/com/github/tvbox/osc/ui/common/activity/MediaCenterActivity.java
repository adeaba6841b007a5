package com.github.tvbox.osc.ui.common.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.base.ActivityHolder;
import androidx.base.AppRuntime;
import androidx.base.ClickAction;
import androidx.base.MediaContainer;
import androidx.base.MediaItem;
import androidx.base.MediaLibraryDao;
import androidx.base.PageState;
import androidx.base.PrivacyPreferences;
import androidx.base.RemoveFolderAction;
import androidx.base.ResultLoader;
import androidx.base.Source;
import androidx.base.SourceEntry;
import androidx.base.SyncJob;
import androidx.base.ThemeUtils;
import androidx.base.MediaServerFile;
import androidx.base.MediaServerSource;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.ui.common.DialogStyler;
import com.github.tvbox.osc.ui.common.MusicMiniBar;
import com.github.tvbox.osc.ui.common.PrivacyUnlockView;
import com.github.tvbox.osc.ui.common.WidgetFactory;
import com.github.tvbox.osc.ui.common.widget.MaterialSymbolTextView;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * The media center: pages for local folders, a media server's quick connect and privacy, a strip of
 * page thumbnails to switch between them and the now-playing mini bar.
 */
public class MediaCenterActivity extends BaseActivity implements ResultLoader.Callback {
    static final String LOCAL = "local";
    static final String MEDIA_SERVER = "media_server";
    /** The Hawk setting naming the media server's address. */
    public static final String SERVER_URL = "media_server_url";
    static final int PICK_FOLDER = 1;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** 0 local folders, 1 media server, 2 privacy. */
    public int currentPage;
    /** A view shown over the pages (the PIN setup), or null. */
    public View activeOverlay;
    public View mainPanel;
    /** The quick-connect request counter: a poll of an older request stops. */
    public int quickConnectRequest;
    /** Selection mode: taps check and uncheck items. */
    public boolean selectionMode;
    public final Set<String> checkedIds = new HashSet<>();
    /** True while a folder's rows are being written. */
    public boolean syncInProgress;
    /** The key of the open folder's own row, which leads back up; null at the list of picked folders. */
    public String browseKey;
    /** The open folders, innermost first; empty at the list of picked folders. */
    public final ArrayDeque<DocumentFile> folders = new ArrayDeque<>();
    /** The picked folder (source) the open folders lie in. */
    public long sourceId;
    public final Map<String, DocumentFile> fileMap = new HashMap<>();
    /** The keys the last folder sync listed (rows it wrote). */
    public final List<String> listedKeys = new ArrayList<>();
    public FileListListener listener;
    public PinResetCallback pinCallback;
    public FocusTracker tracker;
    public ThumbnailAdapter thumbnails;
    public FrameLayout root;
    public LinearLayout localList;
    public TextView selectButton;
    public DetailItem serverItem;
    /** The signed-in server's files. */
    public LinearLayout serverList;
    public LinearLayout privacyPage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_center;
    }

    @Override
    public void init() {
        root = findViewById(R.id.mediaCenterRoot);
        root.setBackgroundColor(ThemeUtils.backgroundColor(this));
        ((TextView) findViewById(R.id.mediaCenterTitle)).setTextColor(ThemeUtils.getTextColor(this));
        LinearLayout main = findViewById(R.id.mediaCenterMain);
        mainPanel = main;
        listener = new FileListListener(this, fileMap, listedKeys);
        pinCallback = new PinResetCallback(this);

        TextView menu = createSymbolText("≡", 20, ThemeUtils.getTextColor(this));
        menu.setContentDescription(getString(R.string.media_pages));
        menu.setOnClickListener(v -> showPageChoices());
        ((LinearLayout) findViewById(R.id.mediaCenterHeader)).addView(menu, new LinearLayout.LayoutParams(dp(44), dp(44)));

        // Local folders.
        LinearLayout localPage = column();
        LinearLayout actions = new LinearLayout(this);
        actions.addView(button(R.string.media_add_folder, v ->
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER)));
        selectButton = button(R.string.media_select, v -> setSelectionMode(!selectionMode));
        actions.addView(selectButton);
        localPage.addView(actions);
        localList = column();
        localPage.addView(localList);
        // Media server.
        LinearLayout serverPage = column();
        serverPage.addView(button(R.string.media_quick_connect, v -> askServerAddress()));
        serverItem = new DetailItem(text(""));
        serverPage.addView(serverItem.statusView);
        serverList = column();
        serverPage.addView(serverList);
        privacyPage = column();

        FrameLayout frame = findViewById(R.id.mediaCenterPages);
        List<View> pages = new ArrayList<>();
        for (View page : new View[]{localPage, serverPage, privacyPage}) {
            ScrollView scroll = new ScrollView(this);
            scroll.addView(page);
            frame.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            pages.add(scroll);
        }
        tracker = new FocusTracker(this, pages);
        thumbnails = new ThumbnailAdapter(tracker);
        RecyclerView strip = findViewById(R.id.mediaCenterStrip);
        strip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(thumbnails);

        main.addView(new MusicMiniBar(this, mainPanel, new ActivityHolder(this)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showLocalRoot();
        buildPrivacySection();
        // A server signed in to before lists its files with the token it keeps.
        long serverId = dao().findSourceId(MEDIA_SERVER, Hawk.get(SERVER_URL, ""));
        if (serverId != 0) listServerFiles(MediaServerSource.load(serverId));
        showPage(0);
    }

    public void showPage(int index) {
        currentPage = index;
        tracker.pageIndex = index;
        for (int i = 0; i < tracker.pages.size(); i++) {
            tracker.pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        thumbnails.notifyDataSetChanged();
    }

    /** A page's content changed: its thumbnail is drawn again. */
    public void redrawThumbnail(int page) {
        tracker.bitmapCache.remove(page);
        thumbnails.notifyItemChanged(page);
    }

    void showPageChoices() {
        String server = Hawk.get(SERVER_URL, "");
        String[] choices = {
                getString(R.string.media_page_local) + "\n" + getString(R.string.media_folder_count, dao().sources(LOCAL).size()),
                getString(R.string.media_page_server) + "\n" + (server.isEmpty() ? getString(R.string.media_server_unset) : server),
                getString(R.string.media_page_privacy) + "\n" + getString(PrivacyPreferences.isLockEnabled(this) ? R.string.privacy_pin_on : R.string.privacy_pin_off)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.media_pages)
                .setAdapter(new ChoiceListAdapter(this, choices, currentPage), (d, which) -> showPage(which)).show();
        DialogStyler.styleDialog(this, dialog);
    }

    // ---- Local folders ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FOLDER || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try {
            // Keeps the folder readable after the app restarts.
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
        folders.clear();
        handleFolderPicked(data.getData());
    }

    /** Opens a folder: one picked through the system picker, or one listed here (it opens in place). */
    public void handleFolderPicked(Uri uri) {
        DocumentFile folder = fileMap.get(uri.toString());
        if (folder == null) folder = DocumentFile.fromTreeUri(this, uri);
        if (folders.isEmpty()) {
            String key = folder.getUri().toString();
            sourceId = dao().findSourceId(LOCAL, key);
            if (sourceId == 0) {
                Source source = new Source();
                source.sourceType = LOCAL;
                source.provider = "saf";
                source.name = folder.getName();
                source.endpoint = key;
                source.enabled = true;
                source.status = "ready";
                source.createdAt = source.updatedAt = System.currentTimeMillis();
                sourceId = dao().insertSource(source);
            }
        }
        folders.push(folder);
        sync(this, folder, listedKeys);
        showLocalRoot();
    }

    /**
     * Writes a folder's rows off the main thread: its container, an entry for each file and sub-folder (rows of
     * vanished ones go; a sub-folder removed from the app stays out) and its one sync job. Then, on the main
     * thread, keys become the listed keys and the open folder is shown again. A file has its one row written again.
     */
    public static void sync(MediaCenterActivity activity, DocumentFile file, List<String> keys) {
        long sourceId = activity.sourceId;
        String parent = activity.folders.peek().getUri().toString();
        activity.syncInProgress = true;
        new Thread(() -> {
            MediaLibraryDao dao = dao();
            long now = System.currentTimeMillis();
            boolean folder = file.isDirectory();
            Map<String, DocumentFile> listed = new LinkedHashMap<>();
            if (!folder) {
                storeEntry(dao, sourceId, dao.findContainerId(sourceId, parent), parent, file, now);
                listed.put(file.getUri().toString(), file);
            } else {
                String key = file.getUri().toString();
                DocumentFile[] children = file.listFiles();
                long containerId = storeContainer(dao, sourceId, file, children.length, true, now);
                for (DocumentFile child : children) {
                    String childKey = child.getUri().toString();
                    if (child.isDirectory() && dao.isScanDisabled(sourceId, childKey)) continue;
                    listed.put(childKey, child);
                    storeEntry(dao, sourceId, containerId, key, child, now);
                }
                for (SourceEntry entry : dao.entries(sourceId, key)) {
                    if (!listed.containsKey(entry.remoteId)) dao.deleteSourceEntryByRemoteId(sourceId, entry.remoteId);
                }
                SyncJob job = dao.syncJob(sourceId, containerId);
                job.sourceId = sourceId;
                job.containerId = containerId;
                job.jobType = "local_scan";
                job.state = "done";
                job.progressCurrent = job.progressTotal = children.length;
                job.startedAt = now;
                if (job.createdAt == 0) job.createdAt = now;
                job.finishedAt = job.updatedAt = System.currentTimeMillis();
                if (job.id == 0) dao.insertSyncJob(job); else dao.updateSyncJob(job);
            }
            activity.handler.post(() -> {
                activity.fileMap.putAll(listed);
                if (folder) keys.clear();
                for (String key : listed.keySet()) if (!keys.contains(key)) keys.add(key);
                activity.syncInProgress = false;
                activity.showLocalRoot();
            });
        }).start();
    }

    /** Stores a folder's container (a scanned one, or an unscanned one that its parent's sync leaves out). */
    static long storeContainer(MediaLibraryDao dao, long sourceId, DocumentFile folder, int itemCount, boolean scanEnabled, long now) {
        String key = folder.getUri().toString();
        MediaContainer container = new MediaContainer();
        container.id = dao.findContainerId(sourceId, key);
        container.sourceId = sourceId;
        container.remoteId = key;
        container.pathOrKey = key;
        container.type = "folder";
        container.title = folder.getName();
        container.scanEnabled = scanEnabled;
        container.syncStrategy = "manual";
        container.itemCount = itemCount;
        container.lastSyncedAt = container.createdAt = container.updatedAt = now;
        return dao.insertMediaContainer(container);
    }

    static void storeEntry(MediaLibraryDao dao, long sourceId, long containerId, String parent, DocumentFile file, long now) {
        String key = file.getUri().toString();
        String name = file.getName();
        dao.deleteSourceEntryByRemoteId(sourceId, key);
        SourceEntry entry = new SourceEntry();
        entry.sourceId = sourceId;
        entry.containerId = containerId;
        entry.remoteId = key;
        entry.remoteParentId = parent;
        entry.entryType = file.isDirectory() ? "folder" : "media";
        entry.title = name;
        entry.fileExtension = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : null;
        entry.fileSize = file.length();
        entry.modifiedAt = file.lastModified();
        entry.availability = "available";
        entry.lastSeenAt = entry.createdAt = entry.updatedAt = now;
        dao.insertSourceEntry(entry);
    }

    /** Lists the open folder from its stored rows (its own row first), or the picked folders. */
    public void showLocalRoot() {
        redrawThumbnail(0);
        localList.removeAllViews();
        DocumentFile folder = folders.peek();
        if (folder == null) {
            browseKey = null;
            List<Source> sources = dao().sources(LOCAL);
            if (sources.isEmpty()) localList.addView(text(getString(R.string.media_no_folders)));
            for (Source source : sources) {
                if (!fileMap.containsKey(source.endpoint)) {
                    fileMap.put(source.endpoint, DocumentFile.fromTreeUri(this, Uri.parse(source.endpoint)));
                }
                addRow(new MediaItem(source.endpoint, source.name, true), 0, R.drawable.ic_mobile_chevron_right);
            }
            return;
        }
        browseKey = folder.getUri().toString();
        fileMap.put(browseKey, folder);
        addRow(new MediaItem(browseKey, folder.getName(), true), R.drawable.ic_material_back, 0);
        for (SourceEntry entry : dao().entries(sourceId, browseKey)) {
            boolean isFolder = "folder".equals(entry.entryType);
            addRow(new MediaItem(entry.remoteId, entry.title, isFolder), 0, isFolder ? R.drawable.ic_mobile_chevron_right : 0);
        }
    }

    void addRow(MediaItem item, int startIcon, int endIcon) {
        TextView row = row(item.name);
        boolean checked = selectionMode && checkedIds.contains(item.key);
        row.setCompoundDrawablesRelative(icon(checked ? R.drawable.ic_detail_action_check : startIcon), null, icon(endIcon), null);
        row.setCompoundDrawablePadding(dp(8));
        row.setOnClickListener(v -> listener.onClick(item));
        row.setOnLongClickListener(v -> {
            listener.onLongClick(item);
            return true;
        });
        localList.addView(row);
    }

    /** The open folder's own row leads back up: action runs instead of opening it again. */
    public boolean runForBrowseKey(MediaItem item, ClickAction action) {
        if (!item.key.equals(browseKey)) return false;
        action.run();
        return true;
    }

    public void leaveFolder() {
        folders.poll();
        showLocalRoot();
    }

    void setSelectionMode(boolean on) {
        selectionMode = on;
        checkedIds.clear();
        selectButton.setText(on ? R.string.media_select_done : R.string.media_select);
        showLocalRoot();
    }

    /** Plays a file of the library: audio in the music player, and its library entry can be favourited there. */
    public void openMediaUri(Uri uri, String name) {
        startActivity(new Intent(this, DirectPlayActivity.class).putExtra("url", uri.toString()).putExtra("title", name)
                .putExtra("audioMode", name != null && DirectPlayActivity.AUDIO_FILE.matcher(name).matches())
                .putExtra("favoriteId", dao().findEntryId(sourceId, uri.toString())));
    }

    public void showRemoveFromAppDialog(String title, String message, RemoveFolderAction action) {
        showConfirmDialog(title, message, action);
    }

    /**
     * Removes a folder from the app: a picked folder with all its rows; a folder inside one with its own row and
     * everything under it, its container kept unscanned so that its parent's sync leaves it out.
     */
    public void removeLocalFolder(DocumentFile folder) {
        String key = folder.getUri().toString();
        long id = dao().findSourceId(LOCAL, key);
        if (id != 0) {
            dao().removeSource(id);
        } else {
            removeContents(key);
            dao().deleteSourceEntryByRemoteId(sourceId, key);
            storeContainer(dao(), sourceId, folder, 0, false, System.currentTimeMillis());
        }
        if (key.equals(browseKey)) {
            if (id != 0) folders.clear(); else folders.poll();
        }
        showLocalRoot();
    }

    /** Removes the rows under a folder of the open source, its sub-folders' containers and the sync jobs. */
    void removeContents(String key) {
        MediaLibraryDao dao = dao();
        for (SourceEntry entry : dao.entries(sourceId, key)) {
            if ("folder".equals(entry.entryType)) {
                removeContents(entry.remoteId);
                dao.deleteMediaContainer(dao.findContainerId(sourceId, entry.remoteId));
            } else {
                dao.deleteSourceEntryByRemoteId(sourceId, entry.remoteId);
            }
        }
        // The sub-folders' own rows: this statement keeps media rows, which went one by one above.
        dao.deleteSourceEntriesByParent(sourceId, key);
        dao.deleteSyncJobs(sourceId, dao.findContainerId(sourceId, key));
    }

    // ---- Media server ----

    /** Asks for the media server's address, kept for next time; its confirm button waits for one. */
    void askServerAddress() {
        EditText field = new EditText(this);
        field.setText(Hawk.get(SERVER_URL, ""));
        field.setHint(R.string.media_server_unset);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.media_quick_connect).setView(field)
                .setPositiveButton(R.string.media_confirm, (d, which) -> {
                    Hawk.put(SERVER_URL, field.getText().toString().trim());
                    startQuickConnect();
                })
                .setNegativeButton(R.string.media_cancel, null).show();
        DialogStyler.styleDialog(this, dialog);
        ButtonEnableWatcher watcher = new ButtonEnableWatcher(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        field.addTextChangedListener(watcher);
        watcher.onTextChanged(field.getText(), 0, 0, 0);
    }

    void startQuickConnect() {
        String path = Hawk.get(SERVER_URL, "");
        String title = getString(R.string.media_page_server);
        int requestId = ++quickConnectRequest;
        DetailItem item = serverItem;
        ResultLoader loader = new ResultLoader(path);
        item.statusView.setText(R.string.media_quick_connect_starting);
        redrawThumbnail(1);
        new Thread(() -> {
            try {
                PageState state = loader.initiate();
                handler.post(() -> {
                    if (requestId != quickConnectRequest) return;
                    item.statusView.setText(getString(R.string.media_quick_connect_code, state.code));
                    redrawThumbnail(1);
                    new PollingTask(this, new boolean[]{true}, requestId, path, title, item, state, loader, this).run();
                });
            } catch (Exception e) {
                // Any failure to start, such as an address without a scheme, which OkHttp refuses.
                handler.post(() -> showQuickConnectFailed(path, title, item, null, requestId));
            }
        }).start();
    }

    public void showQuickConnectFailed(String path, String title, DetailItem item, PageState state, int requestId) {
        if (requestId != quickConnectRequest) return;
        item.statusView.setText(R.string.media_quick_connect_failed);
        redrawThumbnail(1);
    }

    /** Keeps the signed-in server as a source with its access token. */
    @Override
    public void onSignedIn(String path, String title, DetailItem item, String userName, String accessToken) {
        Source source = new Source();
        source.id = dao().findSourceId(MEDIA_SERVER, path);
        source.sourceType = MEDIA_SERVER;
        source.name = title;
        source.endpoint = path;
        source.enabled = true;
        source.status = "signed_in";
        try {
            source.settingsJson = new JSONObject().put("userName", userName).put("accessToken", accessToken).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        source.createdAt = source.updatedAt = System.currentTimeMillis();
        MediaServerSource server = new MediaServerSource(dao().insertSource(source), path, accessToken);
        item.statusView.setText(getString(R.string.media_signed_in, userName));
        redrawThumbnail(1);
        listServerFiles(server);
    }

    /** Lists the signed-in server's files: a tap plays one (audio in the music player), a long press offers its download. */
    void listServerFiles(MediaServerSource server) {
        new Thread(() -> {
            try {
                List<MediaServerFile> files = server.listFiles();
                handler.post(() -> {
                    serverList.removeAllViews();
                    for (MediaServerFile file : files) {
                        TextView row = row(file.name);
                        row.setOnClickListener(v -> openMediaUri(Uri.parse(DownloadManagerHelper.networkUri(server.id, file.name)), file.name));
                        row.setOnLongClickListener(v -> {
                            showConfirmDialog(getString(R.string.media_download), getString(R.string.media_download_confirm, file.name),
                                    new ConfirmListener(this, server, file));
                            return true;
                        });
                        serverList.addView(row);
                    }
                    redrawThumbnail(1);
                });
            } catch (IOException | JSONException e) {
                handler.post(() -> {
                    serverItem.statusView.setText(getString(R.string.media_server_files_failed, e.getMessage()));
                    redrawThumbnail(1);
                });
            }
        }).start();
    }

    // ---- Privacy ----

    /** Builds the privacy section again for the PIN now stored, closing the PIN setup. */
    public void buildPrivacySection() {
        closeOverlay();
        redrawThumbnail(2);
        privacyPage.removeAllViews();
        boolean locked = PrivacyPreferences.isLockEnabled(this);
        privacyPage.addView(text(getString(locked ? R.string.privacy_pin_on : R.string.privacy_pin_off)));
        // The setup view stores the PIN once it was entered the same twice, then runs rebuild().
        privacyPage.addView(button(R.string.privacy_set_pin, v -> showOverlay(new PrivacyUnlockView(this, true, pinCallback::rebuild))));
        if (locked) privacyPage.addView(button(R.string.privacy_reset_pin, v -> pinCallback.requestPinReset()));
    }

    public void showConfirmDialog(String title, String message, Runnable action) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.media_confirm, (d, which) -> action.run())
                .setNegativeButton(R.string.media_cancel, null).show();
        DialogStyler.styleDialog(this, dialog);
    }

    void showOverlay(View overlay) {
        closeOverlay();
        activeOverlay = overlay;
        overlay.setBackgroundColor(ThemeUtils.backgroundColor(this));
        root.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void closeOverlay() {
        if (activeOverlay == null) return;
        root.removeView(activeOverlay);
        activeOverlay = null;
    }

    @Override
    public void onBackPressed() {
        if (activeOverlay != null) {
            closeOverlay();
        } else if (selectionMode) {
            setSelectionMode(false);
        } else if (currentPage == 0 && !folders.isEmpty()) {
            leaveFolder();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A poll still running belongs to an older request now, so it stops.
        quickConnectRequest++;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ---- Views ----

    public int dp(int dp) {
        return WidgetFactory.dpToPx(this, dp);
    }

    /** A text view that draws a known symbol ("✓", "›", "≡", ...) as its icon. */
    public TextView createSymbolText(String text, int sp, int color) {
        MaterialSymbolTextView view = new MaterialSymbolTextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    Drawable icon(int res) {
        if (res == 0) return null;
        Drawable icon = getDrawable(res);
        icon.setBounds(0, 0, dp(20), dp(20));
        return icon;
    }

    LinearLayout column() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /** A list row: a file or folder. */
    TextView row(String name) {
        TextView row = createSymbolText(name, 17, ThemeUtils.getTextColor(this));
        row.setPadding(dp(8), dp(12), dp(8), dp(12));
        row.setFocusable(true);
        return row;
    }

    TextView text(String value) {
        TextView view = createSymbolText(value, 15, ThemeUtils.getSecondaryTextColor(this));
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    TextView button(int label, View.OnClickListener click) {
        TextView view = createSymbolText(getString(label), 16, ThemeUtils.getAccentColor(this));
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        view.setGravity(Gravity.CENTER);
        view.setFocusable(true);
        view.setOnClickListener(click);
        return view;
    }

    static MediaLibraryDao dao() {
        return AppRuntime.current().database().mediaLibraryDao();
    }

    /** Random-access bytes of a remote file: the player reads them as its data source. */
    public interface DataSource extends IMediaDataSource {
        int read(long position, byte[] buffer, int size) throws IOException;

        void close();

        @Override
        default int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            if (offset == 0) return read(position, buffer, size);
            byte[] part = new byte[size];
            int count = read(position, part, size);
            if (count > 0) System.arraycopy(part, 0, buffer, offset, count);
            return count;
        }

        /** Unknown: the file is read in ranges, never fetched whole. */
        @Override
        default long getSize() {
            return -1;
        }
    }

    /** The on-screen line a quick connect reports to. */
    public static final class DetailItem {
        public final TextView statusView;

        public DetailItem(TextView statusView) {
            this.statusView = statusView;
        }
    }

    /** What a row of the local list does on a tap and on a long press (the item's menu). */
    public interface ChangeListener {
        boolean canCancel(MediaItem item);

        boolean canStart(MediaItem item);

        void onLongClick(MediaItem item);

        void onProgress(MediaItem item);

        void onStart(MediaItem item);

        void onClick(MediaItem item);

        boolean shouldRetry(MediaItem item);
    }

    /** The page strip: which page is shown, the pages' views and their drawn thumbnails. */
    public static final class FocusTracker {
        public final MediaCenterActivity activity;
        public final List<View> pages;
        public final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
        /** Views draw on the main thread: thumbnails are drawn after the layout pass that bound them. */
        public final Handler renderHandler = new Handler(Looper.getMainLooper());
        public int pageCount;
        public int pageIndex;

        public FocusTracker(MediaCenterActivity activity, List<View> pages) {
            this.activity = activity;
            this.pages = pages;
            pageCount = pages.size();
        }

        /** One thumbnail; boundPage is the page it shows (-1 none), and a tap shows that page. */
        public final class PageViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbnail;
            public final TextView pageLabel;
            public int boundPage = -1;

            public PageViewHolder(View view, ImageView thumbnail, TextView pageLabel) {
                super(view);
                this.thumbnail = thumbnail;
                this.pageLabel = pageLabel;
                view.setOnClickListener(v -> {
                    if (boundPage >= 0) activity.showPage(boundPage);
                });
            }
        }
    }
}
