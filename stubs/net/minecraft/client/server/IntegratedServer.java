// Stand-in for Minecraft's IntegratedServer: the singleplayer server, absent in the stand-in client (it plays on a remote server), enough for alvemex.
package net.minecraft.client.server;

public class IntegratedServer {
}
