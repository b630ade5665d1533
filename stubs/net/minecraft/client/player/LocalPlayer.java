// Stand-in for Minecraft's LocalPlayer: the client's own player with its connection; chat lines it is shown are recorded, enough for alvemex.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    public final ClientPacketListener f_108617_;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft; this.f_108617_ = connection;
    }

    @Override public void m_5661_(Component message, boolean actionBar) { standin.Trace.add(actionBar ? "actionbar" : "chat", message.getString()); }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }
}
