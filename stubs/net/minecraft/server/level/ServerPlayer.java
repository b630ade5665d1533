// Stand-in for Minecraft's ServerPlayer: the server's player with its connection and game mode; system messages it is sent are recorded, enough for alvemex.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public MinecraftServer m_20194_() { return f_8924_; }
    @Override public void m_5661_(Component message, boolean actionBar) { standin.Trace.add(actionBar ? "actionbar" : "msg", m_6302_() + ": " + message.getString()); }
}
