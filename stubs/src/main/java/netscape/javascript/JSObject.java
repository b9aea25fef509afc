/*
 * Stand-in for netscape.javascript.JSObject, the browser Java plug-in's bridge from an applet to the
 * JavaScript of the page that holds it. No registry serves the plug-in, so this plain stand-in
 * stands for the page, whose URL is the applet's document base: what it returns it computes from
 * that URL, and every other call the page receives is shown on standard output with its arguments.
 * It holds only the members that the applets call.
 */
package netscape.javascript;

import java.applet.Applet;
import java.net.URL;
import java.util.Arrays;

public class JSObject {

    /** The page's URL. */
    private final URL page;

    /** What this object stands for on the page: "window", "document" or an element. */
    private final String name;

    private JSObject(URL page, String name) {
        this.page = page;
        this.name = name;
    }

    /** The window of the page that holds the applet. */
    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet.getDocumentBase(), "window");
    }

    /** Calls a JavaScript function of the page. */
    public Object call(String methodName, Object... args) {
        if (methodName.equals("getQuery")) {
            return search();
        }
        if (methodName.equals("getAppletCodeBase")) {
            return page.toString();
        }
        if (methodName.equals("getElementById")) {
            return new JSObject(page, "#" + args[0]);
        }
        show(name + "." + methodName + Arrays.toString(args == null ? new Object[0] : args));
        return null;
    }

    /** Evaluates a JavaScript expression in the page. */
    public Object eval(String s) {
        if (s.equals("document.location.search")) {
            return search();
        }
        show(name + ".eval[" + s + "]");
        return null;
    }

    public Object getMember(String member) {
        return new JSObject(page, member);
    }

    public void setMember(String member, Object value) {
        show(name + "." + member + " = " + value);
    }

    /** The page URL's query with its leading "?", or "" when it has none. */
    private String search() {
        return page.getQuery() == null ? "" : "?" + page.getQuery();
    }

    private static void show(String text) {
        System.out.println("[page] " + text);
    }
}
