/*
 * Builds a JavaScript value in the owner's QuickJS context when called, with kind choosing the
 * shape. Kind 0 gives an extension object, kind 1 an array of path parts, and any other kind the
 * parsed input.
 */
package androidx.base;

import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.JSUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class JsValueTask implements Callable {
  public final int kind;
  public final ScriptHost owner;
  public final String input;

  public JsValueTask(ScriptHost owner, String input, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.input = input;
  }

  @Override
  public final Object call() {
    switch (this.kind) {
      case 0:
        // Builds the extension object; JSON input is parsed, anything else is passed as a string.
        JSObject extension = owner.jsContext.createJSObject();
        extension.set("stype", 3);
        extension.set("skey", owner.key);
        // The JSONObject is built only as a test. Any exception marks the input as non-JSON, so an
        // array text such as "[1,2]" is stored as a plain string.
        boolean isJson = true;
        try {
          new JSONObject(input);
        } catch (Exception e) {
          isJson = false;
        }
        if (!isJson) {
          extension.set("ext", input);
        } else {
          extension.set("ext", (JSObject) owner.jsContext.parse(input));
        }
        return extension;
      case 1:
        // Splits the input on '/' into a JS array.
        Objects.requireNonNull(owner);
        // For example, "a/b/c" gives ["a","b","c"]. String.split drops trailing empty strings, so
        // "a/b/" gives two elements.
        return new JSUtils<>().toArray(owner.jsContext, Arrays.asList(input.split("/")));
      default:
        // Any kind other than 0 or 1 lands here and returns the parsed input.
        return owner.jsContext.parse(input);
    }
  }
}
