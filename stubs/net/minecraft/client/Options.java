// Stand-in for Minecraft's Options: the client settings and the vanilla key mappings, enough for alvemex.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;

public class Options {
    public final KeyMapping f_92085_ = key("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = key("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = key("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = key("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = key("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92092_ = key("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public boolean f_92062_;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Ignores both arguments and reads no file, so every setting keeps the default shown here; the
     * real Options loads options.txt from the directory.
     */
    public Options(Minecraft minecraft, File directory) {}

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
}
