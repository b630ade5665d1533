// Stand-in for Minecraft's AbstractClientPlayer: a player in the client level with its default skin, enough for alvemex.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.f_121853_, 0.0F, profile); }

    /** The game mode as the client's player list gives it. */
    @Override public boolean m_5833_() { PlayerInfo info = m_108558_(); return info != null && info.m_105325_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { PlayerInfo info = m_108558_(); return info != null && info.m_105325_() == GameType.CREATIVE; }
    protected PlayerInfo m_108558_() { ClientPacketListener connection = Minecraft.m_91087_().m_91403_(); return connection == null ? null : connection.m_104949_(m_20148_()); }
    public boolean m_108555_() { return m_108561_() != null; }
    /**
     * Always the default skin, unlike Minecraft, which uses a downloaded skin from the player list
     * entry when there is one.
     */
    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118627_(m_20148_()); }
    public ResourceLocation m_108561_() { return null; }
    public String m_108564_() { return Math.floorMod(m_20148_().hashCode(), 18) < 9 ? "slim" : "default"; }
}
