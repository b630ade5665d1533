// Stand-in host's record: what the stand-in renderer, sound, particles and network were given, for a run to print.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Trace {
    private static final List<String> LINES = new ArrayList<>();
    public static boolean enabled = true;

    private Trace() {}

    public static synchronized void add(String kind, String what) {
        if (enabled) LINES.add(kind + ": " + what);
    }

    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
