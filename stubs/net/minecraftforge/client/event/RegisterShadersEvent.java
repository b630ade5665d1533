// Stand-in for Forge's RegisterShadersEvent: registers shaders and hands each back to its callback, enough for alvemex.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;
    private final List<ShaderInstance> shaders;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<ShaderInstance> shaders) { this.resourceProvider = resourceProvider; this.shaders = shaders; }

    public ResourceProvider getResourceProvider() { return resourceProvider; }
    /**
     * Calls the callback at once; Forge stores the pair, and the renderer calls it later, after it
     * reloads its shaders.
     */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        onLoaded.accept(shader);
    }
}
