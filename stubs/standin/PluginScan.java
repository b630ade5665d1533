// Stand-in hosts' plugin finder: names of compiled classes (in class directories or jars) that carry a given runtime annotation, as JEI and Jade find mod plugins.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PluginScan {
    private PluginScan() {}

    public static List<String> find(Path root, Class<?> annotation) throws IOException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<String> out = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                    if (carries(Files.readAllBytes(p), descriptor)) out.add(className(root.relativize(p).toString().replace('\\', '/')));
                }
            }
        } else if (Files.isRegularFile(root)) {
            try (ZipFile zip = new ZipFile(root.toFile())) {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    if (!e.getName().endsWith(".class")) continue;
                    try (InputStream in = zip.getInputStream(e)) {
                        if (carries(in.readAllBytes(), descriptor)) out.add(className(e.getName()));
                    }
                }
            }
        }
        return out;
    }

    public static List<String> findOnClasspath(Class<?> annotation) throws IOException {
        List<String> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            // Jar entries on the class path are skipped, so only classes in class directories are
            // found.
            if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) out.addAll(find(Path.of(entry), annotation));
        }
        return out;
    }

    public static List<Class<?>> load(List<String> names, Class<? extends java.lang.annotation.Annotation> annotation) throws ClassNotFoundException {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : names) {
            Class<?> c = Class.forName(name, false, loader == null ? PluginScan.class.getClassLoader() : loader);
            if (c.isAnnotationPresent(annotation)) out.add(c);
        }
        return out;
    }

    /**
     * A byte search, not an annotation parse: any class that contains the descriptor anywhere and
     * has some runtime-visible annotation matches, even when the annotation is on a member, so
     * load checks the class itself with isAnnotationPresent.
     */
    private static boolean carries(byte[] bytes, String descriptor) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        return text.contains(descriptor) && text.contains("RuntimeVisibleAnnotations");
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
