/*
 * Draws and drives the client-side window for the token generator menu. It reads fuel, progress,
 * running state, face modes and upgrade counts from the menu, and sends button presses and face or
 * auto-mode actions to the server. The main window can be pinned and dragged, and its position is
 * kept in MachineWindowState so reopening restores it. Two floating windows, for upgrades and
 * machine config, get every mouse and key event before the screen does, and an inline face-config
 * panel comes next. When the mouse is over a floating window, the base screen is drawn as if the
 * mouse were far away, which suppresses its hover effects.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

public final class TokenGeneratorScreen extends AbstractContainerScreen<TokenGeneratorMenu> {
    /**
     * Every texture and sound id below is resolved in the "alvemex" namespace through this helper.
     */
    private static ResourceLocation rl(String path) { return new ResourceLocation("alvemex", path); }
    private static final ResourceLocation BG=rl("textures/gui/machines/backgrounds/token_generator.png"),
    CONFIG_BG=rl("textures/gui/machines/backgrounds/machine_config.png"),
    POWER=rl("textures/gui/machines/icons/power.png"), POWERH=rl("textures/gui/machines/icons/power_hover.png"),
    IMPROVE=rl("textures/gui/machines/icons/improvements.png"), IMPROVE_H=rl("textures/gui/machines/icons/improvements_hover.png"),
    CFG=rl("textures/gui/machines/icons/config.png"), CFGH=rl("textures/gui/machines/icons/config_hover.png"),
    INFO=rl("textures/gui/machines/icons/info.png"), PIN=rl("textures/gui/machines/icons/window_pin.png"),
    CLOSE=rl("textures/gui/machines/icons/window_close.png"), CLOSEH=rl("textures/gui/machines/icons/window_close_hover.png"),
    AUTO=rl("textures/gui/machines/icons/auto_eject.png"), AUTO_H=rl("textures/gui/machines/icons/auto_eject_hover.png");
    /**
     * Packed colour values passed straight to the fill and text draw calls.
     */
    private static final int FILL=-11295489,GLOW=-7673857,TEXT=-8337665,SHADOW=-15378547,PROGRESS=-1,ITEM_IN=-6790169,ITEM_OUT=-1820010,OFF=-4933153;
    /**
     * Static, so the saved positions outlive one screen instance. Integer.MIN_VALUE means no
     * position has been saved yet.
     */
    private static int savedX=Integer.MIN_VALUE,savedY=Integer.MIN_VALUE,configSavedX=Integer.MIN_VALUE,configSavedY=Integer.MIN_VALUE;
    private final MachineUpgradeWindow upgradeWindow=new MachineUpgradeWindow(); private final MachineConfigWindow machineConfigWindow=new MachineConfigWindow();
    /**
     * The shown value eases toward the real fuel each frame. The anim counter drives the shimmer
     * on the fuel bar. runningStateInitialized stops a sound from playing on the first frame.
     */
    private float shown; private long anim; private boolean lastRunning,runningStateInitialized,moveEnabled,dragging,configOpen,configMove=true,configDragging; private double dragDX,dragDY,configDX,configDY; private int configX,configY; private Icon power,improvementsButton,cfg;
    /**
     * The size 276x219 matches the background texture and the drag hit area used in the click
     * handler.
     */
    public TokenGeneratorScreen(TokenGeneratorMenu menu, Inventory inventory, Component title){super(menu,inventory,title);this.f_97726_=276;this.f_97727_=219;this.f_97731_=119;}
    /**
     * The stored MachineWindowState position overrides the default origin before the three icons
     * are placed at x+238. That order matters, because the icons are built from the origin. shown
     * starts at the current fuel, so the bar does not animate up from zero. The config panel
     * starts at origin +44,+25 unless a saved spot exists, and is then clamped to the screen.
     */
    @Override protected void m_7856_(){super.m_7856_();if(MachineWindowState.hasToken()){f_97735_=MachineWindowState.tokenX();f_97736_=MachineWindowState.tokenY();}shown=f_97732_.fuel();power=m_142416_(new Icon(f_97735_+238,f_97736_+124,0));improvementsButton=m_142416_(new Icon(f_97735_+238,f_97736_+145,1));cfg=m_142416_(new Icon(f_97735_+238,f_97736_+166,2));configX=configSavedX!=Integer.MIN_VALUE?configSavedX:f_97735_+44;configY=configSavedY!=Integer.MIN_VALUE?configSavedY:f_97736_+25;clampConfig();}
    /**
     * Moves the icons after the window is dragged. The null check covers drag events that arrive
     * before the icons exist.
     */
    private void syncButtons(){if(power!=null){power.m_252865_(f_97735_+238);power.m_253211_(f_97736_+124);improvementsButton.m_252865_(f_97735_+238);improvementsButton.m_253211_(f_97736_+145);cfg.m_252865_(f_97735_+238);cfg.m_253211_(f_97736_+166);}}
    /**
     * Plays a client-only UI sound at volume and pitch 1.
     */
    private void sound(String id){Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(rl(id)),1f,1f));}
    /**
     * Each button's id picks its action, texture and tooltip. Id 0 is power, id 1 is upgrades, and
     * any other id is config.
     */
    private final class Icon extends AbstractButton{final int id;Icon(int x,int y,int id){super(x,y,18,18,Component.m_237119_());this.id=id;m_257544_(Tooltip.m_257550_(Component.m_237113_(id==0?"Ligar / Desligar":id==1?"Espaço de Melhorias":"Configurações")));}
        /**
         * The power button sends the menu id with button 1 while running and 0 otherwise, so the
         * server decides the new state. The other two buttons toggle their floating windows.
         */
        @Override public void m_5691_(){sound("machine_button");if(id==0){if(Minecraft.m_91087_().f_91072_!=null)Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_,f_97732_.running()?1:0);}else if(id==1)upgradeWindow.toggle(TokenGeneratorScreen.this);else machineConfigWindow.toggle(TokenGeneratorScreen.this);}
        @Override protected void m_168797_(NarrationElementOutput output){}
        /**
         * Left empty so the default click sound is replaced by the machine_button sound played on
         * press.
         */
        @Override public void m_7435_(SoundManager soundManager){}
        /**
         * The power button is active only while running or once fuel reaches
         * TokenGeneratorBlockEntity.MIN_START. Ids 0 and 2 draw 64x64 textures scaled by 0.25 to
         * 16x16, offset one pixel into the 18x18 button. Id 1 draws its 17x19 texture at full
         * size.
         */
        @Override protected void m_87963_(GuiGraphics g,int mx,int my,float pt){if(id==0)f_93623_=f_97732_.running()||f_97732_.fuel()>=TokenGeneratorBlockEntity.MIN_START;ResourceLocation texture=id==0?(m_274382_()?POWERH:POWER):id==1?(m_274382_()?IMPROVE_H:IMPROVE):(m_274382_()?CFGH:CFG);if(id==0||id==2){g.m_280168_().m_85836_();g.m_280168_().m_252880_(m_252754_()+1,m_252907_()+1,0f);g.m_280168_().m_85841_(0.25f,0.25f,1f);if(id==0)g.m_280163_(m_274382_()?rl("textures/gui/machines/icons/power_hover_new.png"):rl(f_97732_.running()?"textures/gui/machines/icons/power_on.png":"textures/gui/machines/icons/power_off.png"),0,0,0,0,64,64,64,64);else g.m_280163_(texture,0,0,0,0,64,64,64,64);g.m_280168_().m_85849_();}else g.m_280163_(texture,m_252754_(),m_252907_(),0,0,17,19,17,19);}
    }
    /**
     * The running state is compared with the last frame to play the on or off sound once per
     * change. The fuel bar eases 12% of the gap each frame: with fuel 100 and shown 0 it goes 12,
     * then 22.56. The width is 208*shown/maxFuel, where a 500/1000 ratio gives 104 px. The maxFuel
     * is floored at 1 to avoid dividing by zero. The shimmer is a 10 px strip that starts 12 px
     * left of the bar and cycles every 440 frames, clipped to the filled part. The progress bar is
     * 24*progress/goal, so 30/60 gives 12 px. The info icon appears only when fuel is 0 or less.
     */
    @Override protected void m_7286_(GuiGraphics g,float partial,int mx,int my){anim++;shown+=(f_97732_.fuel()-shown)*0.12f;boolean now=f_97732_.running();if(!runningStateInitialized){lastRunning=now;runningStateInitialized=true;}else if(now!=lastRunning){sound(now?"machine_on":"machine_off");lastRunning=now;}g.m_280163_(BG,f_97735_,f_97736_,0,0,276,219,276,219);int x=f_97735_+34,y=f_97736_+30,w=208,h=8;int fw=Math.max(0,Math.min(w,Math.round(w*shown/Math.max(1.0f,f_97732_.maxFuel()))));if(fw>0){g.m_280509_(x,y,x+fw,y+h,FILL);g.m_280509_(x,y,x+fw,y+1,GLOW);int sx=x+(int)((anim/2)%(w+12))-12;int st=Math.max(x,sx),en=Math.min(x+fw,sx+10);if(en>st)g.m_280509_(st,y+1,en,y+h-1,GLOW);}int px=f_97735_+126,py=f_97736_+64,pw=24,ph=9;int prog=Math.max(0,Math.min(pw,Math.round(pw*((float)f_97732_.progress()/f_97732_.progressGoal()))));if(prog>0)g.m_280509_(px,py,px+prog,py+ph,PROGRESS);if(f_97732_.fuel()<=0)g.m_280163_(INFO,f_97735_+34,f_97736_+51,0,0,16,16,16,16);renderPin(g);}
    /**
     * The highlight over the pin shows that drag mode is on.
     */
    private void renderPin(GuiGraphics g){g.m_280163_(PIN,f_97735_+266,f_97736_+209,0,0,8,8,8,8);if(moveEnabled)g.m_280509_(f_97735_+266,f_97736_+209,f_97735_+274,f_97736_+217,1430562047);}
    /**
     * Positions are divided by the scale before drawing inside the scaled pose, so centerX stays
     * in unscaled pixels. The shadow is drawn one pixel down and right, first.
     */
    private void centeredShadow(GuiGraphics g,String text,float centerX,float y,float scale,int color){g.m_280168_().m_85836_();g.m_280168_().m_85841_(scale,scale,1f);int x=Math.round(centerX/scale-f_96547_.m_92895_(text)/2f),yy=Math.round(y/scale);g.m_280056_(f_96547_,text,x+1,yy+1,SHADOW,false);g.m_280056_(f_96547_,text,x,yy,color,false);g.m_280168_().m_85849_();}
    /**
     * The x value 138 is about half of the 276 px width. The progress percent rounds
     * 100*progress/goal.
     */
    @Override protected void m_280003_(GuiGraphics g,int mx,int my){centeredShadow(g,Component.m_237115_("block.alvemex.gerador_de_tokens").getString(),138,10,1f,TEXT);centeredShadow(g,String.format(Locale.ROOT,"%.1f%%",f_97732_.fuel()*100f/Math.max(1,f_97732_.maxFuel())),138,30,0.72f,PROGRESS);centeredShadow(g,String.format(Locale.ROOT,"%d%%",Math.round(f_97732_.progress()*100f/f_97732_.progressGoal())),138,65,0.58f,TEXT);}
    /**
     * Falls back to NORTH when the block at the machine position has no FACING property.
     */
    private Direction front(){BlockState st=Minecraft.m_91087_().f_91073_.m_8055_(f_97732_.machinePos());return st.m_61138_(TokenGeneratorBlock.FACING)?st.m_61143_(TokenGeneratorBlock.FACING):Direction.NORTH;}
    /**
     * Index-paired with configXY. Order matters, because index i in both arrays names the same
     * slot.
     */
    private Direction[] configDirs(){Direction front=front();return new Direction[]{Direction.UP,front.m_122428_(),front.m_122427_(),Direction.DOWN,front.m_122424_()};}
    private int[][] configXY(){return new int[][]{{56,25},{38,46},{74,46},{56,67},{38,67}};}
    /**
     * Keeps the 128x115 panel inside the screen. With a width of 300 and configX 250, the result
     * is 172. On a screen smaller than the panel, the position is pinned to 0.
     */
    private void clampConfig(){configX=Math.max(0,Math.min(Math.max(0,f_96543_-128),configX));configY=Math.max(0,Math.min(Math.max(0,f_96544_-115),configY));}
    /**
     * Translated to z 300 so it draws over the main window. Each face slot gets a 1 px border
     * coloured by its face mode: 1 is input, 2 is output, and anything else is off. The
     * neighbouring block's item is drawn inside. The generator's own item sits in the middle.
     */
    private void renderConfig(GuiGraphics g,int mx,int my){if(!configOpen)return;g.m_280168_().m_85836_();g.m_280168_().m_252880_(0f,0f,300f);g.m_280163_(CONFIG_BG,configX,configY,0,0,128,115,128,115);boolean closeHovered=mx>=configX+116&&mx<configX+124&&my>=configY+4&&my<configY+12;g.m_280168_().m_85836_();g.m_280168_().m_252880_(configX+116,configY+4,0f);g.m_280168_().m_85841_(0.5f,0.5f,1f);g.m_280163_(closeHovered?CLOSEH:CLOSE,0,0,0,0,16,16,16,16);g.m_280168_().m_85849_();g.m_280163_(PIN,configX+104,configY+4,0,0,8,8,8,8);if(configMove)g.m_280509_(configX+104,configY+4,configX+112,configY+12,1430562047);g.m_280163_(hit(mx,my,configX+116,configY+99,8,8)?AUTO_H:AUTO,configX+116,configY+99,0,0,8,8,8,8);int[][] xy=configXY();Direction[] dirs=configDirs();for(int i=0;i<5;i++){int xx=configX+xy[i][0],yy=configY+xy[i][1];int mode=f_97732_.faceMode(dirs[i]);int c=mode==1?ITEM_IN:mode==2?ITEM_OUT:OFF;g.m_280509_(xx,yy,xx+16,yy+1,c);g.m_280509_(xx,yy+15,xx+16,yy+16,c);g.m_280509_(xx,yy,xx+1,yy+16,c);g.m_280509_(xx+15,yy,xx+16,yy+16,c);renderNeighbor(g,dirs[i],xx,yy);}g.m_280480_(new ItemStack(ModContent.GERADOR_DE_TOKENS.get()),configX+56,configY+47);g.m_280168_().m_85849_();}
    /**
     * Air neighbours are skipped, so empty sides show only the border.
     */
    private void renderNeighbor(GuiGraphics g,Direction direction,int x,int y){BlockState st=Minecraft.m_91087_().f_91073_.m_8055_(f_97732_.machinePos().m_121945_(direction));Block block=st.m_60734_();if(!st.m_60795_())g.m_280480_(new ItemStack(block.m_5456_()),x,y);}
    /**
     * actualMouseX and actualMouseY keep the real coordinates for the floating windows, which sync
     * and draw last so they sit on top. Slot tooltips are suppressed over the config panel, where
     * only the auto-mode label shows.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){int actualMouseX=mx,actualMouseY=my;boolean upgradeOccludes=upgradeWindow.contains(mx,my)||machineConfigWindow.contains(mx,my);if(upgradeOccludes){mx=-100000;my=-100000;}m_280273_(g);super.m_88315_(g,mx,my,p);renderConfig(g,mx,my);if(!overConfig(mx,my))m_280072_(g,mx,my);else if(hit(mx,my,configX+116,configY+99,8,8))g.m_280557_(f_96547_,Component.m_237113_(autoLabel()),mx,my);if(!overConfig(mx,my)&&f_97732_.fuel()<=0&&mx>=f_97735_+34&&mx<f_97735_+50&&my>=f_97736_+51&&my<f_97736_+67)MachineTooltip.draw(g,f_96547_,List.of(Component.m_237113_("Esta máquina precisa de Quantonium Estabilizado como combustível.")),mx,my,f_96543_,f_96544_);upgradeWindow.sync(f_97732_.f_38840_,f_97732_.potentialCount(),f_97732_.generationCount(),f_97732_.consumptionCount(),f_97732_.m_38853_(f_97732_.upgradeSlotIndex()).m_7993_(),f_97732_.m_38853_(f_97732_.upgradeSlotIndex()+1).m_7993_());upgradeWindow.draw(g,this,actualMouseX,actualMouseY);machineConfigWindow.sync(f_97732_.f_38840_,f_97732_.machineEntity(),new ItemStack(ModContent.GERADOR_DE_TOKENS.get()));machineConfigWindow.draw(g,this,actualMouseX,actualMouseY);}
    /**
     * The order decides who gets the click: floating windows, then the config panel's close, pin,
     * auto and face slots, and then the pin. Auto sends action 27. A face sends 20 plus the
     * Direction ordinal, so UP sends 21. A panel click away from those controls starts a drag only
     * if the panel's move mode is on. The window drag needs move mode, the pointer inside 276x219,
     * f_97734_ null, and the pointer off the icon column.
     */
    @Override public boolean m_6375_(double mx,double my,int button){if(machineConfigWindow.isOpen()&&machineConfigWindow.click(mx,my,button))return true;if(upgradeWindow.isOpen()&&upgradeWindow.click(mx,my,button))return true;if(button==0&&configOpen){if(hit(mx,my,configX+116,configY+4,8,8)){configOpen=false;return true;}if(hit(mx,my,configX+104,configY+4,8,8)){configMove=!configMove;return true;}if(hit(mx,my,configX+116,configY+99,8,8)){AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(),27));return true;}int[][] xy=configXY();Direction[] dirs=configDirs();for(int i=0;i<5;i++)if(hit(mx,my,configX+xy[i][0],configY+xy[i][1],16,16)){AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(),20+dirs[i].ordinal()));return true;}if(hit(mx,my,configX,configY,128,115)){if(configMove){configDragging=true;configDX=mx-configX;configDY=my-configY;}return true;}}if(button==0&&hit(mx,my,f_97735_+266,f_97736_+209,8,8)){moveEnabled=!moveEnabled;return true;}if(button==0&&moveEnabled&&hit(mx,my,f_97735_,f_97736_,276,219)&&f_97734_==null&&!overControls(mx,my)){dragging=true;dragDX=mx-f_97735_;dragDY=my-f_97736_;return true;}if(overConfig(mx,my))return true;return super.m_6375_(mx,my,button);} 
    /**
     * Auto modes outside 1 to 3 show as Null.
     */
    private String autoLabel(){return switch(f_97732_.autoMode()){case 1->"Auto: Eject";case 2->"Auto: Push";case 3->"Auto: Eject and Push";default->"Auto: Null";};}
    /**
     * The icon column covers the three 18 px buttons, 60 px tall from y+124. hit includes the left
     * and top edges and excludes the right and bottom ones.
     */
    private boolean overConfig(double x,double y){return configOpen&&hit(x,y,configX,configY,128,115);}private boolean overControls(double x,double y){return hit(x,y,f_97735_+238,f_97736_+124,18,60);}private static boolean hit(double x,double y,int a,int b,int w,int h){return x>=a&&x<a+w&&y>=b&&y<b+h;}
    /**
     * The panel position is clamped on each move. The window origin is not clamped, but it is
     * written to MachineWindowState, and the icons are moved to follow it.
     */
    @Override public boolean m_7979_(double mx,double my,int b,double dx,double dy){if(machineConfigWindow.isOpen()&&machineConfigWindow.drag(mx,my,f_96543_,f_96544_))return true;if(upgradeWindow.isOpen()&&upgradeWindow.drag(mx,my,f_96543_,f_96544_))return true;if(configDragging){configX=(int)(mx-configDX);configY=(int)(my-configDY);clampConfig();configSavedX=configX;configSavedY=configY;return true;}if(dragging){f_97735_=(int)(mx-dragDX);f_97736_=(int)(my-dragDY);savedX=f_97735_;savedY=f_97736_;MachineWindowState.token(f_97735_,f_97736_);syncButtons();return true;}if(overConfig(mx,my))return true;return super.m_7979_(mx,my,b,dx,dy);} 
    /**
     * Both drag flags are cleared on any release that a floating window did not take.
     */
    @Override public boolean m_6348_(double mx,double my,int b){if(machineConfigWindow.isOpen()&&machineConfigWindow.release(mx,my))return true;if(upgradeWindow.isOpen()&&upgradeWindow.release(mx,my))return true;dragging=false;configDragging=false;if(overConfig(mx,my))return true;return super.m_6348_(mx,my,b);} 
    /**
     * Plays the close sound before the screen closes.
     */
    @Override public void m_7379_(){sound("machine_ui_close");super.m_7379_();}
    @Override public boolean m_6050_(double mx,double my,double delta){if(machineConfigWindow.isOpen()&&machineConfigWindow.scroll(mx,my))return true;if(upgradeWindow.isOpen()&&upgradeWindow.scroll(mx,my,delta))return true;return super.m_6050_(mx,my,delta);} 
    /**
     * Escape closes an open floating window, config first, instead of closing the whole screen.
     */
    @Override public boolean m_7933_(int key,int scan,int modifiers){if(machineConfigWindow.isOpen()&&key==GLFW.GLFW_KEY_ESCAPE){machineConfigWindow.toggle(this);return true;}if(upgradeWindow.isOpen()&&key==GLFW.GLFW_KEY_ESCAPE){upgradeWindow.toggle(this);return true;}return super.m_7933_(key,scan,modifiers);}
}
