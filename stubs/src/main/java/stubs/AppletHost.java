/*
 * Stand-in for the browser and its Java plug-in that host the applets, which no registry serves.
 * It does the browser's part and no more: it gives the applet its parameters, its document base
 * (the page URL) and code base (the page's folder), shows showDocument and showStatus on standard
 * output, puts the applet in a Frame, calls init() and start(), then calls the applet's public
 * methods as the page's JavaScript would, one line "method arg ..." of standard input each
 * (an argument with spaces goes in double quotes). At end of input it stops and destroys the applet.
 *
 *   java --limit-modules java.se -cp ... stubs.AppletHost <applet class> <page URL> [NAME=VALUE ...]
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AppletHost implements AppletStub, AppletContext {

    private final URL page;
    private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, InputStream> streams = new HashMap<>();
    private Applet applet;

    public AppletHost(URL page, Map<String, String> parameters) {
        this.page = page;
        this.parameters.putAll(parameters);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: stubs.AppletHost <applet class> <page URL> [NAME=VALUE ...]");
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        AppletHost host = new AppletHost(new URL(args[1]), parameters);
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Frame frame = host.start(applet);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                host.callFromPage(line);
            }
        }
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
    }

    /** Gives the applet this stub, puts it in a Frame, then calls init() and start(). */
    public Frame start(Applet applet) {
        this.applet = applet;
        applet.setStub(this);
        Frame frame = new Frame(applet.getClass().getName());
        frame.add(applet);
        frame.setSize(800, 600);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
        return frame;
    }

    /** Calls the public method that the line names, with the line's words as its arguments. */
    public Object callFromPage(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String name = words.remove(0);
        for (Method method : applet.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == words.size()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String w = words.get(i);
                    // the page's JavaScript values are converted to the Java parameter types
                    values[i] = types[i] == boolean.class ? (Object) Boolean.valueOf(w)
                            : types[i] == int.class ? (Object) Integer.valueOf(w) : w;
                }
                return method.invoke(applet, values);
            }
        }
        System.out.println("[host] no public method " + name + " with " + words.size() + " arguments");
        return null;
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (MalformedURLException e) {
            return page;
        }
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("[host] showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("[host] showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
