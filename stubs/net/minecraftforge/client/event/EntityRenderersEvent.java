// Stand-in for Forge's EntityRenderersEvent: lets mods add layers to the player renderers (per skin model), enough for alvemex.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, ?> skins;

        public AddLayers(Map<String, ?> skins) { this.skins = skins; }

        public Set<String> getSkins() { return skins.keySet(); }
        @SuppressWarnings("unchecked")
        public <R> R getPlayerSkin(String skinName) { return (R) skins.get(skinName); }
    }
}
