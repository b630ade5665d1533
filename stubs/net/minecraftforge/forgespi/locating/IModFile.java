// Stand-in for Forge's IModFile: finds a resource path inside the mod file, enough for alvemex.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
