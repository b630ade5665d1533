// Stand-in game launcher: loads alvemex as Forge would, connects a local player to a stand-in server and plays host actions.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.*;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.bukkit.plugin.PluginManager;
import org.lwjgl.glfw.GLFW;

public final class Launch {
    public static Minecraft mc;
    public static MinecraftServer server;
    public static ServerLevel serverLevel;
    public static ServerPlayer serverPlayer;
    public static final Map<String, ServerPlayer> OTHERS = new LinkedHashMap<>();
    static final List<String> BOOT = new ArrayList<>();
    static final Map<String, PlayerRenderer> SKINS = new HashMap<>();
    static final Map<Integer, MenuType<ChestMenu>> CHESTS = new HashMap<>();
    static double mouseX, mouseY;
    private static boolean booted;
    public static JeiHost jei;
    public static JadeHost jade;

    private Launch() {}

    public static void main(String[] args) throws Exception {
        List<String> files = new ArrayList<>();
        for (String a : args) if (a.startsWith("--mods=")) System.setProperty("alvemex.mods", a.substring(7)); else files.add(a);
        boot().forEach(System.out::println);
        BufferedReader in = files.isEmpty() ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Paths.get(files.get(0)));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            run(line).forEach(l -> System.out.println("  " + l));
        }
    }

    /** Loads the mod as Forge does and connects the local player; returns what it registered. */
    public static synchronized List<String> boot() throws Exception {
        if (booted) return BOOT;
        booted = true;
        BOOT.add("gl: " + Gl.start()); // the window's context, current on this thread before the mod draws
        ModList.get().loadedMods().addAll(List.of("minecraft", "forge", "alvemex", "jei", "jade"));
        for (String m : System.getProperty("alvemex.mods", "").split(",")) if (!m.isBlank()) ModList.get().loadedMods().add(m.trim());
        mc = new Minecraft(Paths.get(System.getProperty("alvemex.gamedir", "run")).toFile());
        Path root = Paths.get(Launch.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path mod = Paths.get(Class.forName("com.alvemex.client.AlveMex").getProtectionDomain().getCodeSource().getLocation().toURI());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<String> subscribers = new ArrayList<>();
        for (String name : classes(mod)) {
            Class<?> c = Class.forName(name, false, Launch.class.getClassLoader());
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor().newInstance();
        }
        for (String name : classes(mod)) {
            Class<?> c = Class.forName(name, false, Launch.class.getClassLoader());
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !s.modid().equals("alvemex")) continue;
            if (s.value().length > 0 && !Arrays.asList(s.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c.getSimpleName() + "(" + s.bus() + ")");
        }
        GameData.postRegisterEvents();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        List<KeyMapping> keys = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keys));
        SKINS.put("default", new PlayerRenderer(mc.m_167973_(), false));
        SKINS.put("slim", new PlayerRenderer(mc.m_167973_(), true));
        modBus.post(new EntityRenderersEvent.AddLayers(SKINS));
        List<net.minecraft.client.renderer.ShaderInstance> shaders = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(mc.m_91098_(), shaders));
        List<String> packs = new ArrayList<>();
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, source -> source.m_7686_(p -> packs.add(p.m_10446_()))));
        modBus.post(new RegisterItemDecorationsEvent(net.minecraftforge.client.ItemDecoratorHandler.DECORATORS));
        List<PreparableReloadListener> reload = new ArrayList<>();
        modBus.post(new RegisterClientReloadListenersEvent(reload));
        modBus.post(new ModelEvent.RegisterAdditional(new java.util.HashSet<>()));
        modBus.post(new ModelEvent.BakingCompleted(new HashMap<>()));
        connect();
        // Reload listeners get null profilers and run their prepare and apply steps inline on this
        // thread, whereas the game passes profilers and prepares on background executors.
        for (PreparableReloadListener l : reload) l.m_5540_(java.util.concurrent.CompletableFuture::completedFuture, mc.m_91098_(), null, null, Runnable::run, Runnable::run).join();
        int recipes = loadRecipes(root.resolve("data"), mod.resolve("data"));
        BOOT.add("registered: " + own(BuiltInRegistries.f_256975_) + " blocks, " + own(BuiltInRegistries.f_257033_) + " items, "
                + own(BuiltInRegistries.f_257020_) + " fluids, " + own(BuiltInRegistries.f_256974_) + " effects, "
                + own(BuiltInRegistries.f_256876_) + " enchantments, " + own(BuiltInRegistries.f_257049_) + " block entities, "
                + own(BuiltInRegistries.f_256818_) + " menus, " + own(BuiltInRegistries.f_256990_) + " recipe types, "
                + own(BuiltInRegistries.f_256769_) + " recipe serializers, " + own(BuiltInRegistries.f_279662_) + " creative tabs, "
                + recipes + " recipes, " + keys.size() + " key mappings, " + shaders.size() + " shaders");
        BOOT.add("packs: " + packs);
        BOOT.add("subscribers: " + subscribers);
        BOOT.add("channels: " + net.minecraftforge.network.NetworkRegistry.channels());
        jei = new JeiHost().load(JeiHost.findPlugins(mod));
        jei.start();
        BOOT.addAll(jei.describe());
        jade = new JadeHost().load(JadeHost.findPlugins(mod));
        jade.start();
        BOOT.addAll(jade.describe());
        BOOT.addAll(Trace.drain().stream().map(l -> "  " + l).toList());
        return BOOT;
    }

    static long own(net.minecraft.core.Registry<?> registry) {
        return registry.m_6566_().stream().filter(k -> k.m_135827_().equals("alvemex")).count();
    }

    static List<String> classes(Path root) throws Exception {
        try (Stream<Path> s = Files.walk(root.resolve("com/alvemex"))) {
            return s.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).sorted().toList();
        }
    }

    static int loadRecipes(Path... dirs) throws Exception {
        Map<ResourceLocation, Recipe<?>> all = new LinkedHashMap<>();
        for (Path data : dirs) {
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> s = Files.walk(data)) {
                // Only JSON files directly inside a folder named recipes are read, so recipes in
                // subfolders are skipped, whereas the game reads that folder recursively and puts
                // the subpath into the id; a type with no registered serializer is dropped without
                // a message, where the game logs an error.
                for (Path p : s.filter(p -> p.toString().endsWith(".json") && p.getParent().getFileName().toString().equals("recipes")).toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                    ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                    var serializer = BuiltInRegistries.f_256769_.m_7745_(type);
                    String file = p.getFileName().toString();
                    ResourceLocation id = new ResourceLocation(data.relativize(p).getName(0).toString(), file.substring(0, file.length() - 5));
                    if (serializer != null) all.put(id, serializer.m_6729_(id, json));
                }
            }
        }
        serverLevel.m_7465_().m_44024_(all.values());
        mc.f_91073_.m_7465_().m_44024_(all.values());
        return all.size();
    }

    static void connect() {
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        serverLevel = new ServerLevel(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes()), "Steve");
        serverPlayer = new ServerPlayer(server, serverLevel, profile);
        serverPlayer.f_8906_ = new net.minecraft.server.network.ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), serverPlayer);
        server.m_6846_().m_11314_().add(serverPlayer);
        serverLevel.addPlayer(serverPlayer);
        NetworkHooks.setLocalPlayer(serverPlayer);
        ClientLevel level = new ClientLevel();
        ClientPacketListener connection = new ClientPacketListener(mc, new Connection(PacketFlow.CLIENTBOUND), profile);
        connection.addPlayer(new PlayerInfo(profile, false));
        mc.f_91073_ = level;
        mc.f_91074_ = new LocalPlayer(mc, level, connection, profile);
        for (Player p : List.of(serverPlayer, mc.f_91074_)) p.m_6034_(0.5, 64, 0.5); // the world spawn, on the ground at y 64
        level.addPlayer(mc.f_91074_);
        serverLevel.blockUpdateListeners.add((pos, state) -> mirror(pos));
        mc.f_91072_ = new net.minecraft.client.multiplayer.MultiPlayerGameMode(mc, connection);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_));
    }

    /** Copies a server block change, and its block entity's update tag, to the client level. */
    static void mirror(BlockPos pos) {
        BlockState state = serverLevel.m_8055_(pos);
        if (mc.f_91073_.m_8055_(pos) != state) mc.f_91073_.m_7731_(pos, state, 16);
        var be = serverLevel.m_7702_(pos);
        var client = mc.f_91073_.m_7702_(pos);
        if (be != null && client != null) client.handleUpdateTag(be.m_5995_());
    }

    /** Plays one host action and returns what it caused. */
    public static synchronized List<String> run(String line) throws Exception {
        boot();
        Screen before = mc.f_91080_;
        String[] a = line.trim().split(" ", 2);
        String rest = a.length > 1 ? a[1] : "";
        String[] w = rest.isEmpty() ? new String[0] : rest.split(" ");
        List<String> out = new ArrayList<>();
        switch (a[0]) {
            case "chat" -> system(Component.m_237113_(rest));
            case "chatjson" -> system(Component.Serializer.m_130701_(rest));
            case "say" -> {
                String body = w.length > 1 ? rest.substring(w[0].length() + 1) : "";
                Component msg = Component.m_237110_("chat.type.text", w[0], body);
                var event = new ClientChatReceivedEvent.Player(ChatType.m_240980_(null, Component.m_237113_(w[0])), msg, new net.minecraft.network.chat.PlayerChatMessage(UUID.nameUUIDFromBytes(w[0].getBytes()), body, null), UUID.nameUUIDFromBytes(w[0].getBytes()));
                if (!MinecraftForge.EVENT_BUS.post(event)) mc.f_91065_.m_93076_().m_93785_(event.getMessage());
            }
            case "tick" -> { for (int i = w.length > 0 ? Integer.parseInt(w[0]) : 1; i > 0; i--) tick(); }
            case "render" -> render();
            case "wait" -> Thread.sleep(Long.parseLong(w[0])); // real time passes, nothing else
            case "key" -> key(w[0], true);
            case "release" -> key(w[0], false);
            case "type" -> { for (char c : rest.toCharArray()) if (mc.f_91080_ != null) mc.f_91080_.m_5534_(c, 0); }
            case "click" -> click(Double.parseDouble(w[0]), Double.parseDouble(w[1]), w.length > 2 && w[2].equals("right") ? 1 : 0);
            case "drag" -> drag(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "scroll" -> { if (mc.f_91080_ != null) mc.f_91080_.m_6050_(mouseX, mouseY, Double.parseDouble(w[0])); }
            case "use" -> use();
            case "attack" -> attack(w.length > 0 ? w[0] : null);
            case "hold", "offhand", "tag", "fly", "gamemode", "look" -> act(serverPlayer, mc.f_91074_, a[0], rest);
            case "give" -> {
                serverPlayer.m_150109_().m_36054_(stack(w, rest, 0));
                mc.f_91074_.m_150109_().m_36054_(stack(w, rest, 0));
            }
            case "place" -> place(w[0], pos(w, 1));
            case "break" -> serverLevel.m_46961_(pos(w, 0), true);
            case "energy" -> { // a neighbouring cable, through the block's Forge energy on that side
                var be = serverLevel.m_7702_(pos(w, 0));
                int in = be == null ? 0 : be.getCapability(ForgeCapabilities.ENERGY, side(w, 4)).map(e -> e.receiveEnergy(Integer.parseInt(w[3]), false)).orElse(0);
                out.add("energy: " + in + " FE in");
            }
            case "fluid" -> { // a neighbouring pipe, through the block's fluid handler on that side
                var be = serverLevel.m_7702_(pos(w, 0));
                FluidStack fluid = new FluidStack(BuiltInRegistries.f_257020_.m_7745_(new ResourceLocation(w[3])), Integer.parseInt(w[4]));
                int in = be == null ? 0 : be.getCapability(ForgeCapabilities.FLUID_HANDLER, side(w, 5)).map(h -> h.fill(fluid, IFluidHandler.FluidAction.EXECUTE)).orElse(0);
                out.add("fluid: " + in + " mB in");
            }
            case "chest" -> chest(Integer.parseInt(w[0]), rest.substring(w[0].length()).trim());
            case "slot" -> { // the plugin fills a slot of the server menu that is open
                serverPlayer.f_36096_.m_38853_(Integer.parseInt(w[0])).m_5852_(stack(w, rest, 1));
                serverPlayer.f_36096_.m_38946_();
            }
            case "join" -> join(w[0], w.length > 3 ? new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])) : null);
            case "leave" -> leave(w[0]);
            case "as" -> { // another player's own action: on the server, and what the game syncs of him to Steve's client
                ServerPlayer other = OTHERS.get(w[0]);
                String[] b = rest.substring(w[0].length()).trim().split(" ", 2);
                if (b[0].equals("boost")) { // his client's creative-flight input
                    SimpleChannel.client = other;
                    try { Class.forName("com.alvemex.flight.FlightWire").getMethod("input", boolean.class).invoke(null, b[1].equals("on")); }
                    finally { SimpleChannel.client = null; }
                } else act(other, null, b[0], b.length > 1 ? b[1] : "");
                sync(other);
            }
            case "relog" -> relog();
            case "shaderpack" -> net.irisshaders.iris.api.v0.IrisApi.shaderPack = w[0].equals("on"); // Iris: a shader pack in use, or none
            case "score" -> {
                Scoreboard board = mc.f_91073_.m_6188_();
                Objective o = board.m_83477_(w[0]);
                if (o == null) o = board.m_83436_(w[0], net.minecraft.world.scores.criteria.ObjectiveCriteria.f_83588_, Component.m_237113_(w[0]), net.minecraft.world.scores.criteria.ObjectiveCriteria.RenderType.INTEGER);
                board.m_7136_(1, o);
                board.m_83471_(w[1], o).m_83402_(Integer.parseInt(w[2]));
            }
            case "bukkit" -> PluginManager.enabled = w[0].equals("on");
            case "lojas" -> lojas(w[0], rest.substring(w[0].length()).trim(), out);
            case "ae" -> ae(w, out);
            case "missing" -> { // a saved world names items this version no longer has: Forge asks the mods to remap them
                List<net.minecraftforge.registries.MissingMappingsEvent.Mapping<?>> missed = new ArrayList<>();
                for (String id : w) missed.add(new net.minecraftforge.registries.MissingMappingsEvent.Mapping<>(net.minecraftforge.registries.ForgeRegistries.ITEMS, new ResourceLocation(id)));
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.registries.MissingMappingsEvent(net.minecraftforge.registries.ForgeRegistries.Keys.ITEMS, net.minecraftforge.registries.ForgeRegistries.ITEMS, missed));
                for (var m : missed) out.add("missing " + m.getKey() + " -> " + m.getAction() + (m.getTarget() == null ? "" : " " + BuiltInRegistries.f_257033_.m_7981_((Item) m.getTarget())));
            }
            case "jei" -> out.addAll(jei.describe());
            case "jade" -> {
                out.addAll(jade.describe());
                if (mc.f_91077_ instanceof BlockHitResult hit) jade.tooltip(serverLevel, mc.f_91073_, hit.m_82425_()).forEach(c -> out.add("jade: " + c.getString()));
            }
            case "help" -> out.add("chat chatjson say tick wait render key release type click drag scroll use attack hold offhand give place look break energy fluid chest slot join leave as relog shaderpack tag fly gamemode score bukkit lojas ae missing jei jade quit");
            default -> out.add("unknown action: " + a[0]);
        }
        net.minecraftforge.network.simple.SimpleChannel.deliverPending();
        out.addAll(Trace.drain());
        if (mc.f_91080_ != before) out.add("screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName() + " \"" + mc.f_91080_.m_96636_().getString() + "\""));
        return out;
    }

    /** The AE2 side of the world: ME drives next to the mod's blocks ("ae drive x y z", "ae put x y z item n", "ae channels on|off", "ae"). */
    static void ae(String[] w, List<String> out) throws Exception {
        switch (w.length > 0 ? w[0] : "") {
            case "drive" -> AE2Host.placeDrive(serverLevel, pos(w, 1));
            case "put" -> out.add("ae2 put " + AE2Host.insert(serverLevel, pos(w, 1), stack(w[4], 1, null), Long.parseLong(w[5])));
            case "channels" -> { for (AE2Host.Drive d : AE2Host.drives(serverLevel)) if (d.grid() != null) d.grid().setChannelsGranted(w[1].equals("on")); }
            default -> { }
        }
        out.addAll(AE2Host.describe(serverLevel));
    }

    static void system(Component message) {
        var event = new ClientChatReceivedEvent.System(message, false);
        if (!MinecraftForge.EVENT_BUS.post(event)) mc.f_91065_.m_93076_().m_93785_(event.getMessage());
    }

    /**
     * Client, server and player tick events are posted in one fixed sequence on this thread,
     * whereas the game runs its integrated server on a thread of its own, so the two sides' ticks
     * never overlap here as they can in the game.
     */
    static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ == null) attackKey();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        for (ServerPlayer p : server.m_6846_().m_11314_()) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, mc.f_91074_));
        serverLevel.tick();
        mc.f_91073_.tick();
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        serverPlayer.f_36096_.m_38946_();
        for (ServerPlayer p : server.m_6846_().m_11314_()) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, mc.f_91074_));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        OTHERS.values().forEach(Launch::sync);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The game's attack key: a queued click attacks what the crosshair hits, held it goes on destroying that block, up it stops. */
    static void attackKey() {
        KeyMapping attack = mc.f_91066_.f_92096_;
        while (attack.m_90859_())
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, attack, InteractionHand.MAIN_HAND))
                    && mc.f_91077_ instanceof BlockHitResult hit && !mc.f_91073_.m_8055_(hit.m_82425_()).m_60795_()) mc.f_91072_.m_105269_(hit.m_82425_(), hit.m_82434_());
        if (attack.m_90857_() && mc.f_91077_ instanceof BlockHitResult hit) {
            if (!mc.f_91073_.m_8055_(hit.m_82425_()).m_60795_()) mc.f_91072_.m_105283_(hit.m_82425_(), hit.m_82434_());
        } else mc.f_91072_.m_105276_();
    }

    static void render() throws Exception {
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        GuiGraphics g = new GuiGraphics(mc, buffers);
        Camera camera = mc.f_91063_.m_109153_();
        var type = mc.f_91066_.m_92176_(); // the camera sits at the player's eyes, or 4 blocks behind (in front, mirrored) out of first person
        camera.m_90572_(mc.f_91074_.m_146908_() + (type.m_90613_() ? 180 : 0), type.m_90613_() ? -mc.f_91074_.m_146909_() : mc.f_91074_.m_146909_());
        camera.m_90581_(type.m_90612_() ? mc.f_91074_.m_146892_() : mc.f_91074_.m_146892_().m_82546_(Vec3.m_82498_(camera.m_90589_(), camera.m_90590_()).m_82490_(4)));
        // The field of view is fixed at 70 degrees, whereas the game takes it from the player's
        // options.
        com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(new org.joml.Matrix4f().perspective((float) Math.toRadians(70), (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_(), 0.05F, 1024F), com.mojang.blaze3d.vertex.VertexSorting.f_276450_);
        for (java.lang.reflect.Field f : RenderLevelStageEvent.Stage.class.getFields())
            if (f.get(null) instanceof RenderLevelStageEvent.Stage stage) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) for (var p : mc.f_91073_.m_6907_()) { // the entities pass: players through their skin's renderer and its layers (the own one only out of first person)
                    if (p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
                    PoseStack pose = view(camera);
                    pose.m_85837_(p.m_20185_() - camera.m_90583_().f_82479_, p.m_20186_() - camera.m_90583_().f_82480_, p.m_20189_() - camera.m_90583_().f_82481_);
                    PlayerInfo info = mc.f_91074_.f_108617_.m_104949_(p.m_20148_());
                    SKINS.get(info == null ? "default" : info.m_105336_()).m_7392_(p, p.m_146908_(), 0f, pose, buffers, 15728880);
                }
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view(camera), com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix(), 0, 0f, camera));
            }
        var window = mc.m_91268_();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, 0f));
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            // Each vanilla overlay gets only its Pre and Post events and nothing is drawn between
            // them, whereas in the game the overlay itself renders between the two unless Pre is
            // canceled.
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, 0f, overlay.type())))
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, 0f, overlay.type()));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, 0f));
        Screen screen = mc.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, (int) mouseX, (int) mouseY, 0f))) {
            screen.m_88315_(g, (int) mouseX, (int) mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, (int) mouseX, (int) mouseY, 0f));
        }
        buffers.m_109911_();
    }

    /** The level's pose: turned by the camera's rotation, as the game renders the world. */
    static PoseStack view(Camera camera) {
        PoseStack pose = new PoseStack();
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        return pose;
    }

    static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256), Map.entry("enter", 257), Map.entry("tab", 258),
            Map.entry("backspace", 259), Map.entry("space", 32), Map.entry("ctrl", 341), Map.entry("shift", 340), Map.entry("alt", 342),
            Map.entry("up", 265), Map.entry("down", 264), Map.entry("left", 263), Map.entry("right", 262), Map.entry("f5", 294));

    static void key(String name, boolean down) {
        if (name.startsWith("mouse.")) { // a mouse button, as the game's mouse handler does: out of a screen it holds (and clicks) the mappings on it
            InputConstants.Key button = InputConstants.Type.MOUSE.m_84895_(name.equals("mouse.right") ? 1 : 0);
            GLFW.setMouseDown(button.m_84873_(), down);
            if (mc.f_91080_ != null) return;
            KeyMapping.m_90835_(button, down);
            if (down) KeyMapping.m_90837_(button);
            tick();
            return;
        }
        int[] codes = Arrays.stream(name.toLowerCase(Locale.ROOT).split("\\+"))
                .mapToInt(part -> KEYS.containsKey(part) ? KEYS.get(part) : part.length() == 1 ? Character.toUpperCase(part.charAt(0)) : Integer.parseInt(part)).toArray();
        int code = codes[codes.length - 1];
        // Only the Control bit (2) of the GLFW modifiers is ever set, so Shift (1) and Alt (4)
        // never reach screens or key events, unlike the game, which passes the modifier bits GLFW
        // reports.
        int mods = InputConstants.m_84830_(0, 341) || down && Arrays.stream(codes).anyMatch(c -> c == 341) ? 2 : 0;
        for (int c : codes) InputConstants.setDown(c, down);
        KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(code), down);
        Screen screen = mc.f_91080_;
        if (down) {
            if (screen != null) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, code, 0, mods)) && !screen.m_7933_(code, 0, mods) && code == 256 && screen.m_6913_())
                    screen.m_7379_();
            } else {
                KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(code));
                // Chat, the command line, the inventory and the perspective switch open on fixed
                // key codes, whereas the game goes through the key mappings in the options, which
                // the player can rebind.
                if (code == 84) mc.m_91152_(new ChatScreen(""));
                if (code == 47) mc.m_91152_(new ChatScreen("/"));
                if (code == 69) mc.m_91152_(new net.minecraft.client.gui.screens.inventory.InventoryScreen(mc.f_91074_));
                if (code == 294) mc.f_91066_.m_92157_(mc.f_91066_.m_92176_().m_90614_());
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, mods));
        } else {
            if (screen != null) screen.m_7920_(code, 0, mods);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 0, mods));
        }
        if (mc.f_91080_ == null) tick();
    }

    static void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) screen.m_6375_(x, y, button);
        Screen now = mc.f_91080_;
        if (now != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(now, x, y, button))) now.m_6348_(x, y, button);
    }

    static void drag(double x0, double y0, double x1, double y1) {
        Screen screen = mc.f_91080_;
        if (screen == null) return;
        mouseX = x0;
        mouseY = y0;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x0, y0, 0))) screen.m_6375_(x0, y0, 0);
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x1, y1, 0, x1 - x0, y1 - y0))) screen.m_7979_(x1, y1, 0, x1 - x0, y1 - y0);
        mouseX = x1;
        mouseY = y1;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x1, y1, 0))) screen.m_6348_(x1, y1, 0);
    }

    static void use() {
        var event = new InputEvent.InteractionKeyMappingTriggered(1, mc.f_91066_.f_92095_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // Only the block's own use runs, and only on the server; when it does not consume, the
        // held item's use on that block is never tried, unlike the game, which tries the item on
        // the block before using it in the air.
        if (mc.f_91077_ instanceof BlockHitResult hit && !serverLevel.m_8055_(hit.m_82425_()).m_60795_()) {
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(mc.f_91074_, InteractionHand.MAIN_HAND, hit.m_82425_(), hit))) return;
            BlockState state = serverLevel.m_8055_(hit.m_82425_());
            InteractionResult result = state.m_60734_().m_6227_(state, serverLevel, hit.m_82425_(), serverPlayer, InteractionHand.MAIN_HAND, hit);
            Trace.add("use", "block " + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()) + " -> " + result);
            if (result.m_19077_()) return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(mc.f_91074_, InteractionHand.MAIN_HAND))) return;
        ItemStack held = mc.f_91074_.m_21205_();
        if (held.m_41619_()) return;
        Item item = held.m_41720_();
        ItemStack serverHeld = serverPlayer.m_21205_();
        var client = item.m_7203_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
        var onServer = serverHeld.m_41720_().m_7203_(serverLevel, serverPlayer, InteractionHand.MAIN_HAND);
        // as the game does: the stack the use returns goes into the hand
        if (client.m_19095_() != held) mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, client.m_19095_());
        if (onServer.m_19095_() != serverHeld) serverPlayer.m_21008_(InteractionHand.MAIN_HAND, onServer.m_19095_());
        Trace.add("use", "item " + BuiltInRegistries.f_257033_.m_7981_(item) + " -> " + client.m_19089_() + "/" + onServer.m_19089_()
                + " hand " + serverPlayer.m_21205_().m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(serverPlayer.m_21205_().m_41720_()));
    }

    static void attack(String name) {
        ServerPlayer target = name == null ? OTHERS.values().stream().findFirst().orElse(null) : OTHERS.get(name);
        // Only the AttackEntityEvent is posted and no damage or knockback follows, whereas the
        // game goes on to hit the target when the event is not canceled.
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND)) || target == null) return;
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(serverPlayer, target));
        Trace.add("attack", target.m_7755_().getString() + " health " + target.m_21223_() + " effects " + target.m_21220_());
    }

    static ItemStack stack(String id, int count, String snbt) throws Exception {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        ItemStack stack = new ItemStack(item, count);
        if (snbt != null && !snbt.isBlank()) stack.m_41751_(TagParser.m_129359_(snbt));
        return stack;
    }

    /** The stack named by the words from w[at] on: item [count] [snbt]. */
    static ItemStack stack(String[] w, String rest, int at) throws Exception {
        int count = w.length > at + 1 ? Integer.parseInt(w[at + 1]) : 1;
        return stack(w[at], count, w.length > at + 2 ? rest.split(" ", at + 3)[at + 2] : null);
    }

    static Direction side(String[] w, int at) { return w.length > at ? Direction.valueOf(w[at].toUpperCase(Locale.ROOT)) : null; }

    static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    static void place(String id, BlockPos pos) {
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
        BlockState state = block.m_49966_();
        // The facing property checked here is set to SOUTH whatever way the player looks, whereas
        // the game derives the placed state from the placement context.
        if (state.m_61138_(BlockStateProperties.f_61374_)) state = state.m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH);
        serverLevel.m_7731_(pos, state, 3);
        block.m_6402_(serverLevel, pos, state, serverPlayer, new ItemStack(block));
        mirror(pos);
    }

    /** A player's own action (hold, offhand, tag, fly, gamemode, look, tp) on the server and, for Steve, on his client. */
    static void act(ServerPlayer p, Player client, String action, String rest) throws Exception {
        String[] w = rest.split(" ");
        List<Player> both = client == null ? List.of(p) : List.of(p, client);
        switch (action) {
            case "hold", "offhand" -> {
                ItemStack stack = stack(w[0], 1, w.length > 1 ? rest.substring(w[0].length() + 1) : null);
                for (Player q : both) q.m_150109_().m_6836_(action.equals("hold") ? q.m_150109_().f_35977_ : 40, stack.m_41777_());
            }
            case "tag" -> both.forEach(q -> q.m_20049_(rest));
            case "fly" -> both.forEach(q -> q.m_150110_().f_35936_ = q.m_150110_().f_35935_ = w[0].equals("on"));
            case "gamemode" -> {
                GameType type = GameType.m_46400_(w[0], GameType.SURVIVAL);
                both.forEach(q -> q.m_143403_(type));
                mc.f_91074_.f_108617_.m_104949_(p.m_20148_()).m_105317_(type);
            }
            case "look" -> {
                BlockPos pos = pos(w, 0);
                if (client != null) mc.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
                Vec3 eye = p.m_146892_();
                double dx = pos.m_123341_() + 0.5 - eye.f_82479_, dy = pos.m_123342_() + 0.5 - eye.f_82480_, dz = pos.m_123343_() + 0.5 - eye.f_82481_;
                float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz)), pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                for (Player q : both) { q.m_146922_(yaw); q.m_146926_(pitch); }
            }
            case "tp" -> { // on the ground when his feet stand on the top of a solid block, as the game's movement leaves him
                double x = Double.parseDouble(w[0]), y = Double.parseDouble(w[1]), z = Double.parseDouble(w[2]);
                BlockPos below = BlockPos.m_274561_(x, y - 1, z);
                for (Player q : both) {
                    q.m_6034_(x, y, z);
                    q.m_6853_(y == Math.floor(y) && !q.m_9236_().m_8055_(below).m_60651_(q.m_9236_(), below, null).m_83281_());
                }
            }
            default -> throw new IllegalArgumentException("unknown action: " + action);
        }
    }

    /** What the game sends Steve's client of another player: position, rotation and held items. */
    static void sync(ServerPlayer other) {
        for (AbstractClientPlayer c : mc.f_91073_.m_6907_()) if (c != mc.f_91074_ && c.m_20148_().equals(other.m_20148_())) {
            c.m_6034_(other.m_20185_(), other.m_20186_(), other.m_20189_());
            c.m_6853_(other.m_20096_());
            c.m_146922_(other.m_146908_());
            c.m_146926_(other.m_146909_());
            c.m_150109_().f_35977_ = other.m_150109_().f_35977_;
            c.m_150109_().m_6836_(c.m_150109_().f_35977_, other.m_21205_().m_41777_());
            c.m_150109_().m_6836_(40, other.m_21206_().m_41777_());
        }
    }

    /** Players in range start (or stop) tracking each other. */
    static void track(ServerPlayer player, boolean start) {
        // Every other player on the server list gets the events, at any distance, whereas the game
        // starts tracking only players within view range.
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p != player) {
            MinecraftForge.EVENT_BUS.post(start ? new PlayerEvent.StartTracking(p, player) : new PlayerEvent.StopTracking(p, player));
            MinecraftForge.EVENT_BUS.post(start ? new PlayerEvent.StartTracking(player, p) : new PlayerEvent.StopTracking(player, p));
        }
    }

    static void join(String name, Vec3 at) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer other = new ServerPlayer(server, serverLevel, profile);
        other.f_8906_ = new net.minecraft.server.network.ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), other);
        if (at != null) other.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        server.m_6846_().m_11314_().add(other);
        serverLevel.addPlayer(other);
        OTHERS.put(name, other);
        mc.f_91074_.f_108617_.addPlayer(new PlayerInfo(profile, false));
        mc.f_91073_.addPlayer(new RemotePlayer(mc.f_91073_, profile));
        sync(other);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        track(other, true);
    }

    static void leave(String name) {
        ServerPlayer other = OTHERS.remove(name);
        if (other == null) return;
        track(other, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(other));
        server.m_6846_().m_11314_().remove(other);
        serverLevel.removePlayer(other);
        mc.f_91074_.f_108617_.removePlayer(other.m_20148_());
        for (AbstractClientPlayer c : mc.f_91073_.m_6907_()) if (c.m_20148_().equals(other.m_20148_())) { c.m_146870_(); mc.f_91073_.removePlayer(c); }
    }

    /** The connection closes and Steve logs in again, with the events the game posts on both sides. */
    static void relog() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        mc.m_91152_(null);
        track(serverPlayer, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        // The same ServerPlayer object logs back in with its fields as they were, whereas the game
        // builds a new ServerPlayer on each login.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        track(serverPlayer, true);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_));
    }

    /** A server plugin's inventory: a chest menu of that many rows with its title, opened on the server and shown on the client. */
    @SuppressWarnings("unchecked")
    static void chest(int rows, String title) {
        MenuType<ChestMenu> type = CHESTS.computeIfAbsent(rows, r -> {
            MenuType<ChestMenu>[] t = new MenuType[1];
            t[0] = new MenuType<>((id, inventory) -> new ChestMenu(t[0], id, inventory, new SimpleContainer(r * 9), r));
            MenuScreens.m_96206_(t[0], ContainerScreen::new);
            return t[0];
        });
        NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((id, inventory, p) -> type.create(id, inventory, null), Component.m_237113_(title)), buf -> {});
    }

    static void lojas(String op, String text, List<String> out) throws Exception {
        LojasPlugin plugin = LojasPlugin.INSTANCE;
        switch (op) {
            case "answer" -> plugin.answer = text;
            case "send" -> out.add("sender -> " + (plugin.storesSender == null ? "no sender registered" : plugin.storesSender.apply(serverPlayer.m_20148_(), text)));
            case "ae" -> {
                Map<String, Object> query = new HashMap<>();
                query.put("player", serverPlayer.m_20148_());
                for (String kv : text.split(";")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) continue;
                    Object v = p[1];
                    if (p[0].equals("player")) v = OTHERS.containsKey(p[1]) ? OTHERS.get(p[1]).m_20148_() : UUID.fromString(p[1]);
                    else if (p[1].matches("-?\\d+")) v = Integer.parseInt(p[1]);
                    else if (p[0].equals("item")) v = new org.bukkit.inventory.ItemStack(stack(p[1], 1, null));
                    query.put(p[0], v);
                }
                out.add("ae -> " + (plugin.aeAdapter == null ? "no adapter registered" : plugin.aeAdapter.apply(query)));
            }
            case "shop" -> { // the block-shop plugin's packet to the player on alvemex:main (ShopPayload, discriminator 0)
                Object payload = Class.forName("com.alvemex.client.ShopPayload").getConstructor(byte[].class).newInstance((Object) text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                net.minecraftforge.network.NetworkRegistry.channels().get(new ResourceLocation("alvemex", "main"))
                        .send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> serverPlayer), payload);
            }
            default -> out.add("lojas answer|send|ae|shop");
        }
    }
}
