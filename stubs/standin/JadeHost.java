// Stand-in Jade host: finds the mod's @WailaPlugin classes, runs their registration the way Jade does, holds providers per class and builds tooltips from them.
package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class JadeHost implements IWailaCommonRegistration, IWailaClientRegistration, IPluginConfig {
    public final List<IWailaPlugin> plugins = new ArrayList<>();
    public final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> dataProviders = new LinkedHashMap<>();
    public final Map<Class<? extends Block>, List<IBlockComponentProvider>> components = new LinkedHashMap<>();
    public final List<String> errors = new ArrayList<>();
    public static volatile JadeHost current;

    public static List<String> findPlugins(Path classesOrJar) throws IOException { return PluginScan.find(classesOrJar, WailaPlugin.class); }

    public JadeHost load(List<String> classNames) throws ReflectiveOperationException {
        for (Class<?> c : PluginScan.load(classNames, WailaPlugin.class)) {
            if (IWailaPlugin.class.isAssignableFrom(c)) plugins.add((IWailaPlugin) c.getDeclaredConstructor().newInstance());
            else errors.add(c.getName() + " has @WailaPlugin but is not an IWailaPlugin");
        }
        return this;
    }

    public JadeHost loadFromClasspath() throws IOException, ReflectiveOperationException { return load(PluginScan.findOnClasspath(WailaPlugin.class)); }

    /**
     * Both hooks run in one JVM, register for every plugin first and then registerClient, and a
     * plugin that throws is recorded in errors so the remaining plugins still load.
     */
    public void start() {
        current = this;
        for (IWailaPlugin p : plugins) {
            try { p.register(this); } catch (RuntimeException | LinkageError e) { errors.add(p.getClass().getName() + ".register: " + e); }
        }
        for (IWailaPlugin p : plugins) {
            try { p.registerClient(this); } catch (RuntimeException | LinkageError e) { errors.add(p.getClass().getName() + ".registerClient: " + e); }
        }
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.computeIfAbsent(blockEntityClass, k -> new ArrayList<>()).add(dataProvider);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.computeIfAbsent(blockClass, k -> new ArrayList<>()).add(provider);
    }

    /**
     * Server data is built here by calling the providers directly, whereas Jade asks the server
     * for it over the network and shows it once the reply arrives.
     */
    public CompoundTag serverData(BlockEntity serverBlockEntity) {
        CompoundTag data = new CompoundTag();
        Accessor accessor = new Accessor(serverBlockEntity, data);
        for (Map.Entry<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> e : dataProviders.entrySet())
            if (e.getKey().isInstance(serverBlockEntity)) for (IServerDataProvider<BlockAccessor> p : e.getValue()) p.appendServerData(data, accessor);
        return data;
    }

    /**
     * Providers run in registration order, grouped by block class in the order those classes were
     * first registered; Jade orders providers by priority, which this stub ignores.
     */
    public List<Component> tooltip(Block block, BlockEntity clientBlockEntity, CompoundTag serverData) {
        Lines lines = new Lines();
        Accessor accessor = new Accessor(clientBlockEntity, serverData);
        for (Map.Entry<Class<? extends Block>, List<IBlockComponentProvider>> e : components.entrySet())
            if (e.getKey().isInstance(block)) for (IBlockComponentProvider p : e.getValue()) p.appendTooltip(lines, accessor, this);
        return lines.lines;
    }

    public List<Component> tooltip(Level serverLevel, Level clientLevel, BlockPos pos) {
        BlockEntity server = serverLevel.m_7702_(pos);
        BlockEntity client = clientLevel.m_7702_(pos);
        CompoundTag data = server == null ? new CompoundTag() : serverData(server);
        // When the client level has no block entity at this position, the tooltip providers are
        // given the server's block entity instead.
        return tooltip(clientLevel.m_8055_(pos).m_60734_(), client != null ? client : server, data);
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("jade: " + plugins.size() + " plugin(s)");
        for (IWailaPlugin p : plugins) out.add("  plugin " + p.getClass().getName());
        dataProviders.forEach((c, ps) -> ps.forEach(p -> out.add("  server data " + p.getUid() + " for " + c.getSimpleName())));
        components.forEach((c, ps) -> ps.forEach(p -> out.add("  component " + p.getUid() + " for " + c.getSimpleName())));
        for (String e : errors) out.add("  error " + e);
        return out;
    }

    public static final class Lines implements ITooltip {
        public final List<Component> lines = new ArrayList<>();
        @Override public void add(Component component) { lines.add(component); }
    }

    private record Accessor(BlockEntity getBlockEntity, CompoundTag getServerData) implements BlockAccessor {}
}
