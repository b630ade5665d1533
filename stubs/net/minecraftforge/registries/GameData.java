// Stand-in for Forge's GameData: fires the RegisterEvent of every registry, in order, on the mod bus, enough for alvemex.
package net.minecraftforge.registries;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
    private GameData() {}

    public static void postRegisterEvents() {
        for (ForgeRegistry<?> registry : ForgeRegistries.all())
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry.getRegistryKey(), registry));
    }
}
