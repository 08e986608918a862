/*
 * Plays the web page's part: a page's JavaScript creates the applet, calls open(...) or
 * openfile(...) and reads the results with the applet's getters. Run it against the built classes:
 *
 *   mvn -B -q package -DskipTests dependency:copy-dependencies
 *   java -cp "target/classes:target/dependency/*" examples/WebsignerPage.java documentsign tbs=hello signaturetype=attached
 *
 * The first argument is the action, the others name=value, named as open's own parameters (or
 * path= and data= for readfile, writefile and fileexists).
 */
import emas.WebsignerApplet;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class WebsignerPage {

    public static void main(String[] args) throws Exception {
        String action = args[0];
        Map<String, String> values = new HashMap<String, String>();
        // Defaults a page always passes; a later name=value argument with the same name replaces
        // them.
        values.put("concatenator", "~");
        values.put("enableExpiryCheck", "false");
        // Every argument after the action must hold '=', because without one indexOf gives -1 and
        // substring throws. The split is at the first '=', so a value may itself contain '=', as
        // Base64 padding does.
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            int equals = arg.indexOf('=');
            values.put(arg.substring(0, equals), arg.substring(equals + 1));
        }

        WebsignerApplet applet = new WebsignerApplet();
        applet.init();
        if (action.equals("readfile") || action.equals("writefile") || action.equals("fileexists")) {
            System.out.println(applet.openfile(action, value(values, "path"), value(values, "data")));
        } else {
            applet.open(value(values, "tbs"), action, value(values, "encryptedSymKeys"), value(values, "certPbKey"),
                    value(values, "fileName"), value(values, "certificatetype"), value(values, "concatenator"),
                    Boolean.parseBoolean(value(values, "enableExpiryCheck")), value(values, "regexFilterIssuerName"),
                    value(values, "signaturetype"));
            // Sorting by name gives the getters a fixed print order, which getDeclaredMethods does
            // not guarantee.
            Method[] methods = WebsignerApplet.class.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (method.getName().startsWith("get") && method.getParameterCount() == 0) {
                    Object value = method.invoke(applet);
                    // Byte results print as Base64 so binary output stays on one line.
                    if (value instanceof byte[]) {
                        value = Base64.getEncoder().encodeToString((byte[]) value);
                    }
                    if (value != null) {
                        System.out.println(method.getName() + ": " + value);
                    }
                }
            }
        }
        // Exits explicitly, since AWT threads started by the dialogs would otherwise keep the JVM
        // alive.
        System.exit(0);
    }

    /**
     * An absent name becomes the empty string, never null.
     */
    static String value(Map<String, String> values, String name) {
        return values.containsKey(name) ? values.get(name) : "";
    }
}
