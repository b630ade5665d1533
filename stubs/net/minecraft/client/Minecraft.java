// Stand-in for Minecraft's Minecraft: the client singleton (player, level, screen, options, font, window, connection), enough for alvemex.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
    private Entity cameraEntity;
    private boolean pause;
    private float frameTime;

    public Minecraft() { this(new File(".")); }

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(this, gameDirectory);
        this.f_91065_ = new Gui(this);
    }

    public static Minecraft m_91087_() { return instance; }

    /**
     * Runs every task at once on the caller's thread, and m_18695_ always answers true; the real
     * client queues tasks from other threads to run on its main thread.
     */
    public void execute(Runnable task) { task.run(); }
    public boolean m_18695_() { return true; }

    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        // A null screen stays null and the mouse is neither grabbed nor released; the real client
        // opens the title screen when no level is loaded, or the death screen for a dead player.
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.m_90847_();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        } else KeyMapping.m_90829_();
    }

    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.f_108617_; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public SoundManager m_91106_() { return soundManager; }
    public TextureManager m_91097_() { return textureManager; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }
    /**
     * Builds a fresh sprite over the full UV square for any id; the real client looks the id up in
     * the stitched atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return id -> new TextureAtlasSprite(atlas, id, 0.0F, 0.0F, 1.0F, 1.0F); }
    public ResourceManager m_91098_() { return resourceManager; }
    public Entity m_91288_() { return cameraEntity != null ? cameraEntity : f_91074_; }
    public boolean m_91104_() { return pause; }
    public float m_91296_() { return frameTime; }
    public boolean m_91091_() { return false; }
    public IntegratedServer m_91092_() { return null; }
}
