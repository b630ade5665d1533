/*
 * Checks that the mixin configs named in pom.xml cover exactly the compiled mixin classes. It
 * scans the class output for the @Mixin descriptor, collects the classes listed in each config and
 * every class under each config's package, and requires nine mixins and all three sorted lists to
 * be equal.
 */
package com.alvemex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvemex.client.AlveMex;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MixinConfigsTest {
    @Test
    void eachMixinIsListedOnceInTheConfigOfItsPackageAndNothingElseLiesThere() throws Exception {
        // The class output directory is found from where AlveMex was loaded.
        Path classes = Path.of(AlveMex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> all = new ArrayList<>(), mixins = new ArrayList<>(), listed = new ArrayList<>(), covered = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // Relative paths become dotted class names; nested classes keep their $ suffix.
                String name = classes.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                all.add(name);
                // @Mixin has CLASS retention: look for its descriptor in the class file.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) mixins.add(name);
            }
        }
        // pom.xml is read from the working directory. The MixinConfigs text is split on commas
        // without trimming, and each part must name a JSON resource in the class output.
        String names = Files.readString(Path.of("pom.xml")).replaceAll("(?s).*<MixinConfigs>(.*)</MixinConfigs>.*", "$1");
        for (String config : names.split(",")) {
            JsonObject json = JsonParser.parseString(Files.readString(classes.resolve(config))).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String side : List.of("mixins", "client", "server")) {
                if (json.has(side)) for (var entry : (JsonArray) json.get(side)) listed.add(pkg + "." + entry.getAsString());
            }
            // Any class under a config's package counts, nested ones included, so a non-mixin
            // class placed there fails the last assertion.
            all.stream().filter(c -> c.startsWith(pkg + ".")).forEach(covered::add);
        }
        mixins.sort(null);
        assertEquals(9, mixins.size());
        // Sorting keeps duplicates, so a mixin listed twice, or in two sections, also fails.
        assertEquals(mixins, listed.stream().sorted().toList());
        assertEquals(mixins, covered.stream().sorted().toList());
    }
}
