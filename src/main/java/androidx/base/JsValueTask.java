package androidx.base;

import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.JSUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The result type depends on kind: 0 gives a JSObject, 1 gives a JS array, and any other value
 * gives whatever parse returns.
 */
public final class JsValueTask implements Callable {
  public final int kind;
  public final ScriptHost owner;
  public final String input;

  public JsValueTask(ScriptHost scriptHost, String str, int i) {
    this.kind = i;
    this.owner = scriptHost;
    this.input = str;
  }

  @Override
  public final Object call() {
    switch (this.kind) {
      case 0:
        // Builds the extension object; JSON input is parsed, anything else is passed as a string.
        ScriptHost scriptHost = this.owner;
        String str = this.input;
        JSObject obtainObject = scriptHost.jsContext.createJSObject();
        obtainObject.set("stype", 3);
        obtainObject.set("skey", scriptHost.key);
        boolean isJson = true;
        try {
          // JSONObject accepts only object text. A JSON array or a bare value counts as not JSON,
          // so it is stored as a plain string.
          new JSONObject(str);
        } catch (Exception e) {
          isJson = false;
        }
        if (!isJson) {
          obtainObject.set("ext", str);
        } else {
          // The cast holds because this branch runs only when the input parsed as a JSON object.
          obtainObject.set("ext", (JSObject) scriptHost.jsContext.parse(str));
        }
        return obtainObject;
      case 1:
        // Splits the input on '/' into a JS array.
        ScriptHost scriptHost2 = this.owner;
        String str2 = this.input;
        Objects.requireNonNull(scriptHost2);
        // split drops trailing empty pieces but keeps the others. "/a//b/" becomes "", "a", "",
        // "b".
        return new JSUtils<>().toArray(scriptHost2.jsContext, Arrays.asList(str2.split("/")));
      default:
        ScriptHost scriptHost3 = this.owner;
        String str3 = this.input;
        return scriptHost3.jsContext.parse(str3);
    }
  }
}
