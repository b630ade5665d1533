// Stand-in for Forge's IModFileInfo: a loaded mod file's info, enough for alvemex.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
