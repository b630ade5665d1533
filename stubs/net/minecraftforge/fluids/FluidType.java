// Stand-in for Forge's FluidType: a fluid's shared properties (density, viscosity, temperature, name), enough for alvemex.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds a fluid's shared properties, with a description id that falls back to one built from the
 * registry key; density, viscosity and temperature are kept but, unlike in Forge, have no getters.
 */
public class FluidType {
    private final int density, viscosity, temperature;
    private final String descriptionId;

    public FluidType(Properties properties) {
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.temperature = properties.temperature;
        this.descriptionId = properties.descriptionId;
    }


    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = ForgeRegistries.FLUID_TYPES.get().getKey(this);
        return id == null ? "fluid_type.unregistered" : "fluid_type." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public Component getDescription() { return Component.m_237115_(getDescriptionId()); }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {}

    public static final class Properties {
        private String descriptionId;
        private int density = 1000, viscosity = 1000, temperature = 300;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }
        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties temperature(int temperature) { this.temperature = temperature; return this; }
    }
}
