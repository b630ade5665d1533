/*
 * Shows a centred profile panel for one named player. Rank, cargo, saldo and session time are
 * passed in when the screen is built. Ping and skin are looked up in the connection's player list
 * on every render, matching the name without regard to case.
 */
package com.alvemex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The values are stored as given; null or blank ones are drawn as N/A.
 */
public final class PlayerProfileScreen extends Screen { private final String player,rank,cargo,saldo;private final long sessionMillis; public PlayerProfileScreen(String p,String r,String c,String s,long m){super(Component.m_237113_("Perfil"));player=p;rank=r;cargo=c;saldo=s;sessionMillis=m;}
 /**
  * The skin's 8x8 area at (8,8) is drawn from the 64x64 texture, then the area at (40,8) is drawn
  * over it, both scaled to 48 pixels. The rows start 18 pixels below the name and step down 14
  * pixels each.
  */
 @Override public boolean m_7043_(){return false;}@Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){m_280273_(g);int w=270,h=164,x=(f_96543_-w)/2,y=(f_96544_-h)/2;g.m_280509_(x,y,x+w,y+h,0xF0121218);g.m_280509_(x+1,y+1,x+w-1,y+24,0xFF241A31);g.m_280137_(f_96547_,"Perfil do Jogador",f_96543_/2,y+8,0xFFE5D4FF);ResourceLocation skin=skin(player);if(skin!=null){g.m_280411_(skin,x+18,y+39,48,48,8.0F,8.0F,8,8,64,64);g.m_280411_(skin,x+18,y+39,48,48,40.0F,8.0F,8,8,64,64);}int lx=x+82,ly=y+36;g.m_280056_(f_96547_,player,lx,ly,0xFFFFFFFF,true);ly+=18;line(g,lx,ly,"Rank",rank);ly+=14;line(g,lx,ly,"Cargo",cargo);ly+=14;line(g,lx,ly,"SafiraCoins",saldo);ly+=14;line(g,lx,ly,"Tempo online",formatTime(sessionMillis)+" (sess\u00e3o)");ly+=14;line(g,lx,ly,"Ping",ping(player)+" ms");g.m_280137_(f_96547_,"ESC para voltar",f_96543_/2,y+h-17,0xFFAAA4B2);super.m_88315_(g,mx,my,pt);}
 /**
  * formatTime drops seconds: 3,725,000 ms gives 62 min, shown as 1h 2min. ping and skin return 0
  * and null when there is no connection or no name matches.
  */
 private void line(GuiGraphics g,int x,int y,String label,String value){g.m_280056_(f_96547_,label+": ",x,y,0xFFB98DFF,false);g.m_280056_(f_96547_,(value==null||value.isBlank()?"N/A":value),x+f_96547_.m_92895_(label+": "),y,0xFFF1EAF8,false);} private static String formatTime(long ms){long m=Math.max(0,ms/60000),h=m/60;m%=60;return h>0?h+"h "+m+"min":m+"min";} private static int ping(String name){Minecraft mc=Minecraft.m_91087_();if(mc.m_91403_()!=null)for(PlayerInfo p:mc.m_91403_().m_105142_())if(p.m_105312_().getName().equalsIgnoreCase(name))return p.m_105330_();return 0;} private static ResourceLocation skin(String name){Minecraft mc=Minecraft.m_91087_();if(mc.m_91403_()!=null)for(PlayerInfo p:mc.m_91403_().m_105142_())if(p.m_105312_().getName().equalsIgnoreCase(name))return p.m_105337_();return null;} }
