// Stand-in for Minecraft's DamageSource: a named cause of damage, enough for alvemex.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) { this.msgId = msgId; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
