/*
 * Stand-in for the DSBridge library's DWebView (package wendu.dsbridge), which no registry that this
 * project reaches serves: a WebView that lets the page call the methods of registered objects by name.
 */
package wendu.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String args) throws JSONException,
                    InvocationTargetException, IllegalAccessException {
                return DWebView.this.call(methodName, args);
            }
        }, "_dsbridge");
    }

    /**
     * Registers the object's @JavascriptInterface methods, called by the page as "namespace.method",
     * or by their name alone when the namespace is null or empty.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * args is a JSON object: "data" is the method's argument, and "_dscbstub" names the page's
     * function that an asynchronous method answers through. A synchronous method's answer is the
     * returned value; an unknown method answers null.
     */
    private String call(String methodName, String args) throws JSONException,
            InvocationTargetException, IllegalAccessException {
        int dot = methodName.lastIndexOf('.');
        Object object = javascriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
        if (object == null) {
            return null;
        }
        String name = methodName.substring(dot + 1);
        JSONObject json = new JSONObject(args);
        Object data = json.has("data") ? json.get("data") : JSONObject.NULL;
        String callback = json.optString("_dscbstub");
        for (Method method : object.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[1] == CompletionHandler.class) {
                CompletionHandler<Object> handler = value -> post(() -> evaluateJavascript(
                        callback + "(" + JSONObject.quote(String.valueOf(value)) + ")", null));
                method.invoke(object, data, handler);
                return null;
            }
            if (types.length == 1) {
                // Returns the bare value as text, where DSBridge wraps it in a JSON string with a
                // code and a data field. An unknown method likewise gets null here rather than
                // DSBridge's error code.
                return String.valueOf(method.invoke(object, data));
            }
        }
        return null;
    }
}
