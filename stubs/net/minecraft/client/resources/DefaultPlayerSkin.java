// Stand-in for Minecraft's DefaultPlayerSkin: the default skin texture picked from a player's UUID, enough for alvemex.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static ResourceLocation m_118627_(UUID id) {
        int index = Math.floorMod(id.hashCode(), NAMES.length * 2);
        return new ResourceLocation("minecraft", "textures/entity/player/" + (index < NAMES.length ? "slim/" : "wide/") + NAMES[index % NAMES.length] + ".png");
    }
}
