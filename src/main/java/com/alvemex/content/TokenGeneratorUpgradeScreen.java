/*
 * Client window for the upgrade menu, drawn from 235×177 textures, with a close icon, a pin that
 * switches move mode, and a centred two-tone title. While move mode is on, dragging an empty part
 * of the panel moves it. Each move is saved to the shared MachineWindowState, which init reads
 * back so the window reopens where it was left.
 */
package com.alvemex.content;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class TokenGeneratorUpgradeScreen extends AbstractContainerScreen<TokenGeneratorUpgradeMenu> {
    /**
     * moveEnabled is toggled by the pin. dragging lasts from press to release, and dragDX/dragDY
     * keep the cursor's offset inside the panel.
     */
    private static int savedX=Integer.MIN_VALUE,savedY=Integer.MIN_VALUE; private boolean moveEnabled,dragging; private double dragDX,dragDY;
    private static final ResourceLocation BG=new ResourceLocation("alvemex","textures/gui/machines/backgrounds/upgrade_deposit.png"), BACK=new ResourceLocation("alvemex","textures/gui/machines/icons/close.png"), BACKH=new ResourceLocation("alvemex","textures/gui/machines/icons/close_hover.png"), PIN=new ResourceLocation("alvemex","textures/gui/machines/icons/window_pin.png");
    public TokenGeneratorUpgradeScreen(TokenGeneratorUpgradeMenu menu, Inventory inv, Component title){super(menu,inv,title); this.f_97726_=235;this.f_97727_=177;this.f_97731_=89;}
    /**
     * Replaces the position chosen by super with the shared saved one when it exists.
     */
    @Override protected void m_7856_(){super.m_7856_(); if(MachineWindowState.hasToken()){this.f_97735_=MachineWindowState.tokenX();this.f_97736_=MachineWindowState.tokenY();}}
    /**
     * The close box covers panel offsets 225–232 by 4–11; with the left edge at 100, x runs
     * 325–332. Move mode tints the pin box.
     */
    @Override protected void m_7286_(GuiGraphics g,float pt,int mx,int my){ g.m_280163_(BG,f_97735_,f_97736_,0,0,235,177,235,177); boolean hb=mx>=f_97735_+225&&mx<f_97735_+233&&my>=f_97736_+4&&my<f_97736_+12; g.m_280163_(hb?BACKH:BACK,f_97735_+225,f_97736_+4,0,0,8,8,8,8); g.m_280163_(PIN,f_97735_+225,f_97736_+167,0,0,8,8,8,8); if(moveEnabled)g.m_280509_(f_97735_+225,f_97736_+167,f_97735_+233,f_97736_+175,0x5544A4FF); }
    /**
     * 117 is half the 235 width rounded down. The darker copy is drawn first, one pixel right and
     * down, as a shadow.
     */
    @Override protected void m_280003_(GuiGraphics g,int mx,int my){String t="ESPAÇO DE MELHORIAS"; int x=117-f_96547_.m_92895_(t)/2; g.m_280056_(f_96547_,t,x+1,11,0xFF15578D,false); g.m_280056_(f_96547_,t,x,10,0xFF80C6FF,false);}
    /**
     * Checks run in this order: pin, then drag start (not over a slot or the close box), then
     * close. Close sends id 100 for this menu.
     */
    @Override public boolean m_6375_(double mx,double my,int b){ if(b==0&&mx>=f_97735_+225&&mx<f_97735_+233&&my>=f_97736_+167&&my<f_97736_+175){moveEnabled=!moveEnabled;return true;} if(b==0&&moveEnabled&&mx>=f_97735_&&mx<f_97735_+235&&my>=f_97736_&&my<f_97736_+177&&this.f_97734_==null&&!(mx>=f_97735_+225&&mx<f_97735_+233&&my>=f_97736_+4&&my<f_97736_+12)){dragging=true;dragDX=mx-f_97735_;dragDY=my-f_97736_;return true;} if(b==0&&mx>=f_97735_+225&&mx<f_97735_+233&&my>=f_97736_+4&&my<f_97736_+12){if(net.minecraft.client.Minecraft.m_91087_().f_91072_!=null)net.minecraft.client.Minecraft.m_91087_().f_91072_.m_105208_(this.f_97732_.f_38840_,100);return true;} return super.m_6375_(mx,my,b); }
    /**
     * The panel keeps the grab offset, so it does not jump to the cursor; every step is saved.
     */
    @Override public boolean m_7979_(double mx,double my,int b,double dx,double dy){if(dragging){this.f_97735_=(int)(mx-dragDX);this.f_97736_=(int)(my-dragDY);savedX=f_97735_;savedY=f_97736_;MachineWindowState.token(f_97735_,f_97736_);return true;} return super.m_7979_(mx,my,b,dx,dy);} @Override public boolean m_6348_(double mx,double my,int b){dragging=false;return super.m_6348_(mx,my,b);} @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){this.m_280273_(g);super.m_88315_(g,mx,my,pt);this.m_280072_(g,mx,my);}
}
