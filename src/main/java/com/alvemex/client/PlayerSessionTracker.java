/*
 * Records, for each lowercase player name, the wall-clock time at which this client first saw the
 * name in the connection's player list. The list is polled on every 20th end-phase client tick.
 * The record is wiped on login and on logout.
 */
package com.alvemex.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cronometro leve de sessao: mede desde que este cliente viu o jogador na
 * lista de jogadores nesta conexao. A chave e o nome em minusculas.
 */
@Mod.EventBusSubscriber(modid="alvemex",value=Dist.CLIENT,bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerSessionTracker {
    private static final Map<String,Long> FIRST_SEEN=new HashMap<>(); private static int ticks;
    private PlayerSessionTracker(){}
    /**
     * Both connection events clear the text panel permission and the map, so recorded times do not
     * carry over between connections.
     */
    @SubscribeEvent public static void onJoin(ClientPlayerNetworkEvent.LoggingIn event){AlveMexTextPanelAccess.clearPermission();FIRST_SEEN.clear();ticks=0;}
    @SubscribeEvent public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event){AlveMexTextPanelAccess.clearPermission();FIRST_SEEN.clear();ticks=0;}
    @SubscribeEvent public static void onTick(TickEvent.ClientTickEvent event){
        // Only end-phase ticks are counted, so the scan runs once per 20 of them, and it is
        // skipped while there is no connection.
        if(event.phase!=TickEvent.Phase.END||++ticks%20!=0)return; ClientPacketListener net=Minecraft.m_91087_().m_91403_();if(net==null)return; long now=System.currentTimeMillis(); Set<String> online=new HashSet<>();
        for(PlayerInfo p:net.m_105142_()){String n=p.m_105312_().getName();if(n!=null&&!n.isBlank()){String k=n.toLowerCase(Locale.ROOT);online.add(k);FIRST_SEEN.putIfAbsent(k,now);}}
        // Names missing from the list are dropped, so a player who leaves and returns starts again
        // from zero.
        FIRST_SEEN.keySet().retainAll(online);
    }
    /**
     * A null or unknown name gives 0; the max keeps the result from going negative if the clock
     * moves back.
     */
    public static long sessionMillisFor(String name){if(name==null)return 0;Long t=FIRST_SEEN.get(name.toLowerCase(Locale.ROOT));return t==null?0:Math.max(0,System.currentTimeMillis()-t);}
}
