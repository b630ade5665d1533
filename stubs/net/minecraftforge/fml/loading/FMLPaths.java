// Stand-in for Forge's FMLPaths: game directories (game dir from -Dalvemex.gamedir, else ./run), enough for alvemex.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path game = Path.of(System.getProperty("alvemex.gamedir", "run")).toAbsolutePath().normalize();
        Path dir = relative.isEmpty() ? game : game.resolve(relative);
        // Creates the directory on every call and drops any IOException; Forge's get() only
        // returns the path.
        try { java.nio.file.Files.createDirectories(dir); } catch (java.io.IOException ignored) { }
        return dir;
    }
}
