package com.boxplayer;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.base.ViewStyles;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as the README's start command describes: the launcher activity or
 * -Dactivity, with -Dextras, -Dhawk settings and -Dqualifiers; runs -Dactions; prints the texts on
 * screen and saves target/screenshot.png. Not a test of its own: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The last screen of another app that was started (such as the folder picker). */
    Intent external;

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        for (String pair : split(System.getProperty("hawk", ""))) {
            String[] kv = pair.split("=", 2);
            Hawk.put(kv[0], kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : parse(kv[1]));
        }
        for (String entry : split(System.getProperty("files", ""))) {
            // Made under external storage before the start; a path ending in "/" is a folder;
            // "path=text" writes the text ("\n" for a line break); "path<file" copies a file of this project.
            String path = entry.split("[=<]", 2)[0];
            File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
            file.getParentFile().mkdirs();
            if (path.endsWith("/")) {
                file.mkdirs();
            } else {
                file.createNewFile();
            }
            if (entry.contains("=")) java.nio.file.Files.write(file.toPath(), entry.split("=", 2)[1].replace("\\n", "\n").getBytes("UTF-8"));
            if (entry.startsWith(path + "<")) java.nio.file.Files.copy(new File(entry.substring(path.length() + 1)).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        for (String url : split(System.getProperty("downloads", ""))) {
            // Queued as the player's download action queues a file.
            DownloadManagerHelper.enqueueHttp(RuntimeEnvironment.getApplication(), url, null, Uri.parse(url).getLastPathSegment(), "launcher");
        }
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? launcherIntent() : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        for (String pair : split(System.getProperty("extras", ""))) {
            String[] kv = pair.split("=", 2);
            // "~/path" is a path under external storage, as -Dfiles makes them.
            Object value = kv[1].startsWith("~/") ? new File(android.os.Environment.getExternalStorageDirectory(), kv[1].substring(2)).getPath() : parse(kv[1]);
            if (value instanceof Boolean) {
                intent.putExtra(kv[0], (Boolean) value);
            } else {
                intent.putExtra(kv[0], (String) value);
            }
        }
        open(intent);
        for (String action : split(System.getProperty("actions", ""))) {
            act(action);
        }
        settle(300);
        report();
    }

    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.boxplayer");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName("com.boxplayer", found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (ActivityController<? extends Activity> screen : screens) {
            if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && screen.get().getClass() == type && !screen.get().isFinishing()) {
                // As on a device, a single-task screen that runs already takes the intent and the screens above it close.
                while (screens.peek() != screen) {
                    screens.pop().pause().stop().destroy();
                }
                screen.newIntent(intent);
                System.out.println("> new intent to " + type.getSimpleName() + " " + intent.getExtras());
                return;
            }
        }
        for (ActivityController<? extends Activity> screen : screens) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && screen.get().getClass() == type) {
                // An open screen comes to the front, as on a device.
                screens.remove(screen);
                screens.push(screen.newIntent(intent));
                System.out.println("> to front " + type.getSimpleName());
                return;
            }
        }
        // The screen below pauses, as on a device (the player records its history then).
        if (!screens.isEmpty()) screens.peek().pause();
        screens.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("> opened " + type.getSimpleName() + " " + intent.getExtras());
    }

    Activity current() {
        return screens.peek().get();
    }

    void act(String action) throws Exception {
        String[] parts = action.split(":", 2);
        // "\n" stands for a line break, as in -Dfiles (a list row may show two lines).
        String arg = parts.length > 1 ? parts[1].replace("\\n", "\n") : "";
        System.out.println("> " + action);
        switch (parts[0]) {
            case "click": {
                View view = find(root(), arg), target = tapped(view, false);
                AdapterView<?> list = ViewStyles.ancestor(view, AdapterView.class);
                // A list row that takes no click itself (such as a dialog's choice) is picked through its list.
                if (list != null && (target == list || ViewStyles.ancestor(target, AdapterView.class) != list)) {
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else target.performClick();
                break;
            }
            case "longclick": tapped(find(root(), arg), true).performLongClick(); break;
            case "key":
                int code = arg.matches("\\d+") ? KeyEvent.keyCodeFromString("KEYCODE_" + arg) : KeyEvent.keyCodeFromString(arg);
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back": current().onBackPressed(); break;
            case "open": {
                // open:<activity>,key=value,... starts another screen on top of this one.
                String[] items = arg.split(",");
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), items[0]);
                for (int i = 1; i < items.length; i++) {
                    intent.putExtra(items[i].split("=", 2)[0], items[i].split("=", 2)[1]);
                }
                open(intent);
                break;
            }
            case "pick":
                // The folder picker answers with a folder under external storage.
                Uri tree = LocalDocumentsProvider.pick(new File(android.os.Environment.getExternalStorageDirectory(), arg));
                shadowOf(current()).receiveResult(external, Activity.RESULT_OK, new Intent().setData(tree));
                break;
            case "type": {
                // type:<text or #idName>=<text> puts the text into that field, as typing it would.
                String[] field = arg.split("=", 2);
                ((TextView) find(root(), field[0])).setText(field[1]);
                break;
            }
            case "wait": settle(Long.parseLong(arg)); break;
            default: throw new IllegalArgumentException("unknown action " + action);
        }
        settle(50);
    }

    /** Lets time pass on the main looper and for background threads, then follows started and finished screens. */
    void settle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // A started service runs as on a device: created once, then each start reaches it.
                startService(services, service);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals("com.boxplayer")) {
                open(started);
            } else {
                System.out.println("> started " + started);
                external = started;
            }
        }
        while (screens.size() > 1 && current().isFinishing()) {
            System.out.println("> finished " + current().getClass().getSimpleName() + " result " + shadowOf(current()).getResultCode()
                    + " " + shadowOf(current()).getResultIntent());
            Activity done = screens.pop().pause().stop().destroy().get();
            try {
                shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // The screen below did not ask for a result.
            }
            screens.peek().resume();
        }
    }

    @SuppressWarnings("unchecked")
    static void startService(HashMap<String, ServiceController<? extends Service>> services, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, 1);
    }

    /** The window on top: a showing dialog's, else the screen's. */
    View root() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A touch on a plain text lands on the nearest parent that takes it, as on a device. */
    static View tapped(View view, boolean longPress) {
        while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    View find(View view, String target) {
        View found = search(view, target);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (found == null && dialog != null && dialog.isShowing()) {
            // A dialog the screen shows (such as a confirmation) is searched after the screen.
            found = search(dialog.getWindow().getDecorView(), target);
        }
        if (found == null) {
            throw new IllegalArgumentException("nothing on screen reads " + target);
        }
        return found;
    }

    View search(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())
                || target.equals(view.getContentDescription() == null ? null : view.getContentDescription().toString())
                || view.getId() > 0 && target.equals("#" + idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    void report() throws Exception {
        Activity activity = current();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root(), "");
        for (Notification shown : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            StringBuilder line = new StringBuilder("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE));
            for (Notification.Action button : shown.actions == null ? new Notification.Action[0] : shown.actions) line.append(" [").append(button.title).append("]");
            System.out.println(line + ((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View top = root();
        if (top != root) {
            // A showing dialog is drawn over the screen, centred as its window would be.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    static Object parse(String value) {
        return value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value;
    }

    static String[] split(String list) {
        return list.isEmpty() ? new String[0] : list.split(";");
    }
}
