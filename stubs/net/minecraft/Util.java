// Stand-in for Minecraft's Util: the platform handle that opens links (recorded, not opened), enough for alvemex.
package net.minecraft;

import java.net.URI;

public class Util {
    private static final OS PLATFORM = OS.UNKNOWN;

    public static OS m_137581_() { return PLATFORM; }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;
        public void m_137646_(String url) { standin.Trace.add("url", url); }
        public void m_137648_(URI uri) { m_137646_(uri.toString()); }
    }
}
