// Stand-in for Minecraft's PlayerInfo: a tab-list entry (profile, game mode, ping, display name, skin), enough for alvemex.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }
    public GameType m_105325_() { return gameMode; }
    public void m_105317_(GameType gameMode) { this.gameMode = gameMode; }
    public int m_105330_() { return latency; }
    public Component m_105342_() { return tabListDisplayName; }
    /**
     * Always the UUID-derived default model, where Minecraft's PlayerInfo prefers the model given
     * by the player's loaded skin.
     */
    public String m_105336_() { return (profile.getId().hashCode() & 1) == 1 ? "slim" : "default"; }
    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(profile.getId()); }
}
