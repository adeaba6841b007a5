package androidx.base;

import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A script site (one whose api is a .js script): its QuickJS context, which may be used only on
 * the thread that made it, and that thread.
 */
public final class ScriptHost {
    public final String key;
    public final ExecutorService scriptThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "script");
        thread.setDaemon(true);
        return thread;
    });
    public final QuickJSContext jsContext;
    /** The {stype, skey, ext} object handed to the site's script. */
    public final Object extension;

    public ScriptHost(String key, String ext) {
        this.key = key;
        jsContext = (QuickJSContext) await(QuickJSContext::create);
        extension = value(ext, 0);
    }

    /** Runs JsValueTask of the given kind on the script thread and waits for its value. */
    public Object value(String input, int kind) {
        return await(new JsValueTask(this, input, kind));
    }

    private Object await(Callable<?> task) {
        try {
            return scriptThread.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
