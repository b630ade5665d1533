/*
 * Draws a processor machine's container screen and turns mouse and key input into menu button
 * clicks and network payloads. Each frame the background pass advances a frame counter, eases
 * three gauge values toward the menu's fuel, energy and progress, and draws animated bars. The
 * render pass then layers the filter popup, the side-configuration popup, tooltips and the two
 * window objects on top. Input handlers try the two window objects first, then the popups, and
 * fall back to the inherited screen only when no overlay covers the pointer. Popup positions, drag
 * offsets, scroll row and eased gauges are kept in fields between frames.
 */
package com.alvemex.content;

import com.mojang.math.Axis;
import com.alvemex.client.AlveMexNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

/**
 * Each filter or config popup is a 128 by 115 rectangle placed in absolute screen coordinates.
 */
public final class ProcessorScreen extends AbstractContainerScreen<ProcessorMenu> {
    /**
     * The window objects decide their own hit tests; the screen hands them input and calls their
     * sync before their draw each frame.
     */
    private final MachineUpgradeWindow upgradeWindow = new MachineUpgradeWindow();
    private final MachineConfigWindow machineConfigWindow = new MachineConfigWindow();
    /**
     * Every texture and sound id goes through here, so all of them live in the alvemex namespace.
     */
    private static ResourceLocation rl(String path) { return new ResourceLocation("alvemex", path); }
    private static final ResourceLocation BG = rl("textures/gui/machines/backgrounds/processor.png");
    private static final ResourceLocation FILTER_BG = rl("textures/gui/machines/backgrounds/machine_filter.png");
    private static final ResourceLocation CONFIG_BG = rl("textures/gui/machines/backgrounds/machine_config.png");
    private static final ResourceLocation FILTER = rl("textures/gui/machines/icons/filter.png");
    private static final ResourceLocation FILTER_H = rl("textures/gui/machines/icons/filter_hover.png");
    private static final ResourceLocation POWER = rl("textures/gui/machines/icons/power.png");
    private static final ResourceLocation POWERH = rl("textures/gui/machines/icons/power_hover.png");
    private static final ResourceLocation CFG = rl("textures/gui/machines/icons/config.png");
    private static final ResourceLocation CFGH = rl("textures/gui/machines/icons/config_hover.png");
    private static final ResourceLocation CLOSE = rl("textures/gui/machines/icons/close.png");
    private static final ResourceLocation CLOSE_H = rl("textures/gui/machines/icons/close_hover.png");
    private static final ResourceLocation PIN = rl("textures/gui/machines/icons/pin.png");
    private static final ResourceLocation CLEAR = rl("textures/gui/machines/icons/clear_config.png");
    private static final ResourceLocation IMPROVE = rl("textures/gui/machines/icons/improvements.png");
    private static final ResourceLocation IMPROVE_H = rl("textures/gui/machines/icons/improvements_hover.png");
    /**
     * ARGB colour ints used for text, gauge fills and face-mode borders.
     */
    private static final int TEXT = -8337665;
    private static final int SHADOW = -15378547;
    private static final int ENERGY = -7650059;
    private static final int FUEL = -12281637;
    private static final int WHITE = -1;
    private static final int ITEM_IN = -6790169;
    private static final int ITEM_OUT = -1820010;
    private static final int OFF = -4933153;
    /**
     * A pinned flag set to true lets its popup be dragged. The drag flags are set on a press
     * inside a pinned popup and cleared on any release.
     */
    private boolean filterOpen, filterPinned=true, filterDrag, configOpen, configPinned=true, configDrag;
    /**
     * Integer.MIN_VALUE marks a popup that has never been placed, so init positions it only once.
     * The shown* fields are eased 0..1 ratios, and anim counts background frames.
     */
    private int filterX=Integer.MIN_VALUE, filterY=Integer.MIN_VALUE, configX=Integer.MIN_VALUE, configY=Integer.MIN_VALUE, scroll; private double dragX, dragY, configDX, configDY; private long anim; private float shownFuel, shownEnergy, shownProgress;
    private AbstractButton filterButton, powerButton, improvementsButton, configButton;

    /**
     * Fixes the panel at 211 by 217, the size the background texture is drawn at, and sets the
     * inventory label row to 125.
     */
    public ProcessorScreen(ProcessorMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); f_97726_=211; f_97727_=217; f_97731_=125; }
    /**
     * Init runs again on resize, but the sentinel check keeps popup positions the player has
     * dragged. The power button sends inventory button id 0 for this menu through the client game
     * mode, and does nothing when there is none. The last Btn argument picks the button kind.
     */
    @Override protected void m_7856_() { super.m_7856_(); if(filterX==Integer.MIN_VALUE){filterX=f_97735_+50;filterY=f_97736_+51;} if(configX==Integer.MIN_VALUE){configX=f_97735_+44;configY=f_97736_+25;} filterButton=m_142416_(new Btn(f_97735_+19,f_97736_+16,42,42,"Filtro de resultados",()->filterOpen=!filterOpen,2)); powerButton=m_142416_(new Btn(f_97735_+185,f_97736_+136,18,18,"Ligar / Desligar",()->{if(Minecraft.m_91087_().f_91072_!=null)Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_,0);},0)); improvementsButton=m_142416_(new Btn(f_97735_+185,f_97736_+158,18,18,"Melhorias",()->upgradeWindow.toggle(this),3)); configButton=m_142416_(new Btn(f_97735_+185,f_97736_+180,18,18,"Configurações",()->machineConfigWindow.toggle(this),1)); }
    /**
     * Scales a 64 by 64 texture by 0.25 so it fills 16 by 16 at x,y. The push and pop keep the
     * scale from reaching later draws.
     */
    private void draw64(GuiGraphics g, ResourceLocation texture, int x, int y){ g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x,y,0F); g.m_280168_().m_85841_(.25F,.25F,1F); g.m_280163_(texture,0,0,0,0,64,64,64,64); g.m_280168_().m_85849_(); }
    /**
     * Plays a UI sound from the mod namespace, passing 1.0 for both float parameters.
     */
    private void sound(String id){ Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(rl(id)),1.0F,1.0F)); }
    /**
     * With no block entity the filter list is empty, so the popup and the scroll maths see zero
     * items.
     */
    private ProcessorBlockEntity be(){ return f_97732_.machine; } private List<ItemStack> available(){ return be()==null?List.of():be().availableFilterItems(); }

    /**
     * Picks the icon item in this order: one selected filter shows that item, several selected
     * cycle through them, and no selection cycles through the available items.
     */
    private void renderFilterButton(GuiGraphics g,boolean hover){
        List<ItemStack> a=available(); Set<ResourceLocation> selected=be().filters(); ItemStack shown=ItemStack.f_41583_;
        // The cycle index changes every 24 frames. For example, anim 50 with three ids gives
        // 50/24=2, and 2%3=2, so the third id is shown.
        if(selected.size()==1){Item it=ForgeRegistries.ITEMS.getValue(selected.iterator().next()); if(it!=null)shown=new ItemStack(it);}
        else if(selected.size()>1){List<ResourceLocation> ids=new ArrayList<>(selected); Item it=ForgeRegistries.ITEMS.getValue(ids.get((int)((anim/24L)%ids.size()))); if(it!=null)shown=new ItemStack(it);}
        else if(!a.isEmpty()) shown=a.get((int)((anim/24L)%a.size()));
        // A scale of 1.62 enlarges the 16-pixel item to about 26 pixels inside the 42 by 42
        // button.
        if(!shown.m_41619_()){ g.m_280168_().m_85836_(); g.m_280168_().m_252880_(f_97735_+26,f_97736_+22,0F); g.m_280168_().m_85841_(1.62F, 1.62F, 1F); g.m_280480_(shown,0,0); g.m_280168_().m_85849_(); }
        // The icon is drawn at depth 100 so it lies over the item rendered just before it.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(f_97735_+45,f_97736_+42,100F); g.m_280168_().m_85841_(.25F,.25F,1F); g.m_280163_(hover?FILTER_H:FILTER,0,0,0,0,64,64,64,64); g.m_280168_().m_85849_();
    }
    /**
     * The gauges ease 12% of the remaining gap each frame. Going from 0 toward 1 gives 0.12, then
     * 0.2256, and so on. Math.max(1, ...) keeps a zero capacity or goal from dividing by zero.
     */
    @Override protected void m_7286_(GuiGraphics g,float partialTick,int mx,int my){ anim++; g.m_280163_(BG,f_97735_,f_97736_,0,0,f_97726_,f_97727_,211,217); float fuelTarget=(float)f_97732_.caustic()/Math.max(1,f_97732_.causticCapacity()); float energyTarget=(float)f_97732_.energy()/Math.max(1,f_97732_.capacity()); float progressTarget=(float)f_97732_.progress()/Math.max(1,f_97732_.progressGoal()); shownFuel+=(fuelTarget-shownFuel)*.12F; shownEnergy+=(energyTarget-shownEnergy)*.12F; shownProgress+=(progressTarget-shownProgress)*.12F; drawAnimatedVerticalBar(g,f_97735_+7,f_97736_+136,5,69,shownFuel,FUEL); drawAnimatedVerticalBar(g,f_97735_+19,f_97736_+136,5,69,shownEnergy,ENERGY); drawAnimatedHorizontalBar(g,f_97735_+92,f_97736_+54,25,6,shownProgress,WHITE,-2298113); }
    /**
     * The fill is rounded and clamped to 0..h, and the bar grows up from the bottom. For h=69 and
     * ratio 0.5, round(34.5)=35 rows. The left column gets a lighter edge, and a 7-row highlight
     * climbs one row every two frames on a cycle of h+10 steps. It is clipped to the filled part,
     * so it shows only while inside the fill.
     */
    private void drawAnimatedVerticalBar(GuiGraphics g,int x,int y,int w,int h,float ratio,int color){ int fill=Math.max(0,Math.min(h,Math.round(h*Math.max(0,Math.min(1,ratio))))); if(fill<=0)return; int top=y+h-fill; g.m_280509_(x,top,x+w,y+h,color); int glow=mixWhite(color,.38F); g.m_280509_(x,top,x+1,y+h,glow); int sy=y+h-1-(int)((anim/2L)%(h+10)); int a=Math.max(top,sy-5), b=Math.min(y+h,sy+2); if(b>a)g.m_280509_(x+1,a,x+w-1,b,glow); }
    /**
     * The bar fills from the left and its top row is tinted. A 10-pixel highlight enters from 12
     * pixels left of x and moves one pixel every two frames on a cycle of w+12 steps, clipped to
     * the filled width.
     */
    private void drawAnimatedHorizontalBar(GuiGraphics g,int x,int y,int w,int h,float ratio,int color,int glow){ int fill=Math.max(0,Math.min(w,Math.round(w*Math.max(0,Math.min(1,ratio))))); if(fill<=0)return; g.m_280509_(x,y,x+fill,y+h,color); g.m_280509_(x,y,x+fill,y+1,glow); int sx=x+(int)((anim/2L)%(w+12))-12; int a=Math.max(x,sx), b=Math.min(x+fill,sx+10); if(b>a)g.m_280509_(a,y+1,b,y+h-1,glow); }
    /**
     * Moves each channel toward 255 by the given fraction and forces full alpha. For example, a
     * red of 0 with 0.38 becomes round(96.9)=97.
     */
    private int mixWhite(int color,float amount){ int r=(color>>16)&255, green=(color>>8)&255, b=color&255; r=Math.round(r+(255-r)*amount); green=Math.round(green+(255-green)*amount); b=Math.round(b+(255-b)*amount); return 0xFF000000|r<<16|green<<8|b; }
    /**
     * The coordinates are divided by the scale so that cx and y stay in unscaled units while the
     * text is drawn scaled. The shadow is drawn first, one pixel down and right, so the main text
     * lies over it.
     */
    private void centeredShadow(GuiGraphics g,String text,float cx,float y,float sc,int color){ g.m_280168_().m_85836_(); g.m_280168_().m_85841_(sc,sc,1F); int x=Math.round(cx/sc-f_96547_.m_92895_(text)/2F), yy=Math.round(y/sc); g.m_280056_(f_96547_,text,x+1,yy+1,SHADOW,false); g.m_280056_(f_96547_,text,x,yy,color,false); g.m_280168_().m_85849_(); }
    /**
     * The coordinates here are relative to the panel. The title is centred on 105.5, half of the
     * 211 width, and the progress percentage sits on the progress bar at 0.58 scale.
     */
    @Override protected void m_280003_(GuiGraphics g,int mx,int my){ centeredShadow(g,Component.m_237115_("block.alvemex.processador_de_dusts").getString(),105.5F,4F,1F,TEXT); centeredShadow(g,String.format(Locale.ROOT,"%d%%",Math.round(f_97732_.progress()*100F/f_97732_.progressGoal())),104.5F,54.3F,.58F,TEXT); tinyPercent(g,String.format(Locale.ROOT,"%d%%",Math.round(f_97732_.caustic()*100F/f_97732_.causticCapacity())),10F,169F); tinyPercent(g,String.format(Locale.ROOT,"%d%%",Math.round(f_97732_.energy()*100F/Math.max(1,f_97732_.capacity()))),19F,169F); }
    /**
     * Rotates the text -90 degrees so it runs up the narrow gauge, halves it, centres it on x, and
     * draws it at depth 200 above the bars.
     */
    private void tinyPercent(GuiGraphics g,String text,float x,float y){ g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x,y,200F); g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90F)); g.m_280168_().m_85841_(.5F,.5F,1F); g.m_280056_(f_96547_,text,-f_96547_.m_92895_(text)/2,0,WHITE,false); g.m_280168_().m_85849_(); }
    /**
     * The rectangle includes its left and top edges but not its right and bottom edges.
     */
    private boolean hit(double mx,double my,int x,int y,int w,int h){ return mx>=x&&mx<x+w&&my>=y&&my<y+h; }
    /**
     * Shows 4 columns by 3 rows, so the largest scroll is ceil(n/4)-3 rows. For 17 items that is
     * 5-3=2. Scroll is clamped again here in case the list shrank. Cells are 22 pixels apart, and
     * selected items take priority over hover shading. The scrollbar thumb is 3/(max+3) of the
     * 64-pixel track with a minimum of 12. For max 2 it is 38 pixels tall and moves
     * (64-38)*scroll/2.
     */
    private void renderPopup(GuiGraphics g,int mx,int my){ if(!filterOpen)return; List<ItemStack>a=available(); int max=Math.max(0,(a.size()+3)/4-3); scroll=Math.min(scroll,max); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0,0,350); g.m_280163_(FILTER_BG,filterX,filterY,0,0,128,115,128,115); boolean hc=hit(mx,my,filterX+116,filterY+4,8,8); g.m_280163_(hc?CLOSE_H:CLOSE,filterX+116,filterY+4,0,0,8,8,8,8); g.m_280163_(PIN,filterX+104,filterY+4,0,0,8,8,8,8); if(filterPinned)g.m_280509_(filterX+104,filterY+13,filterX+112,filterY+14,TEXT); int first=scroll*4; Set<ResourceLocation> sel=be().filters(); for(int j=0;j<12&&first+j<a.size();j++){int xx=filterX+17+j%4*22, yy=filterY+31+j/4*22; ItemStack st=a.get(first+j); ResourceLocation id=ForgeRegistries.ITEMS.getKey(st.m_41720_()); if(sel.contains(id))g.m_280509_(xx-2,yy-2,xx+18,yy+18,-2005378840); else if(hit(mx,my,xx-2,yy-2,20,20))g.m_280509_(xx-2,yy-2,xx+18,yy+18,1432183944); g.m_280480_(st,xx,yy); } if(max>0){int trackY=filterY+31,trackH=64,thumbH=Math.max(12,trackH*3/(max+3)),thumbY=trackY+(trackH-thumbH)*scroll/max;g.m_280509_(filterX+112,trackY,filterX+115,trackY+trackH,1431130736);g.m_280509_(filterX+112,thumbY,filterX+115,thumbY+thumbH,-7760696);} g.m_280168_().m_85849_(); }
    /**
     * Used by the input and tooltip code to keep the screen underneath from reacting where an open
     * popup lies.
     */
    private boolean overlayAt(double x,double y){ return (configOpen&&hit(x,y,configX,configY,128,115))||(filterOpen&&hit(x,y,filterX,filterY,128,115)); }
    /**
     * Reads the facing from the block state at the machine position in the client level, and uses
     * NORTH when that property is absent.
     */
    private Direction front(){ BlockState st=Minecraft.m_91087_().f_91073_.m_8055_(f_97732_.machinePos()); return st.m_61138_(ProcessorBlock.FACING)?st.m_61143_(ProcessorBlock.FACING):Direction.NORTH; }
    /**
     * The five directions match configXY index by index. They are up, the two sideways turns of
     * the front, down, and the back. The front itself has no cell.
     */
    private Direction[] configDirs(){ Direction f=front(); return new Direction[]{Direction.UP,f.m_122428_(),f.m_122427_(),Direction.DOWN,f.m_122424_()}; }
    /**
     * These are cell offsets inside the config popup. The centre cell at 54,42 holds the machine's
     * own item.
     */
    private int[][] configXY(){ return new int[][]{{54,24},{36,42},{72,42},{54,78},{54,60}}; }
    /**
     * Drawn at depth 360, above the filter popup at 350. Each border colour comes from faceMode: 1
     * and 2 get their own colours, and any other value uses OFF. The neighbouring block's item is
     * drawn in the cell unless that block is air.
     */
    private void renderConfig(GuiGraphics g,int mx,int my){ if(!configOpen)return; g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0,0,360); g.m_280163_(CONFIG_BG,configX,configY,0,0,128,115,128,115); boolean hc=hit(mx,my,configX+116,configY+4,8,8); g.m_280163_(hc?CLOSE_H:CLOSE,configX+116,configY+4,0,0,8,8,8,8); g.m_280163_(rl("textures/gui/machines/icons/window_pin.png"),configX+104,configY+4,0,0,8,8,8,8); if(configPinned)g.m_280509_(configX+104,configY+13,configX+112,configY+14,TEXT); g.m_280163_(rl("textures/gui/machines/icons/config_clear.png"),configX+116,configY+99,0,0,8,8,8,8); int[][] xy=configXY(); Direction[] ds=configDirs(); for(int i=0;i<5;i++){int xx=configX+xy[i][0],yy=configY+xy[i][1]; int mode=f_97732_.faceMode(ds[i]); int c=mode==1?ITEM_IN:mode==2?ITEM_OUT:OFF; g.m_280509_(xx,yy,xx+16,yy+1,c); g.m_280509_(xx,yy+15,xx+16,yy+16,c); g.m_280509_(xx,yy,xx+1,yy+16,c); g.m_280509_(xx+15,yy,xx+16,yy+16,c); BlockState st=Minecraft.m_91087_().f_91073_.m_8055_(f_97732_.machinePos().m_121945_(ds[i])); Block block=st.m_60734_(); if(!st.m_60795_())g.m_280480_(new ItemStack(block.m_5456_()),xx,yy);} g.m_280480_(new ItemStack(ModContent.PROCESSADOR_DE_DUSTS.get()),configX+54,configY+42); g.m_280168_().m_85849_(); }
    /**
     * When the pointer is over either window object, far-off coordinates go to everything drawn
     * beneath, so nothing there shows hover or tooltips. The windows themselves still get the real
     * pointer. The bar tooltips use the same rectangles as the gauge bars. Both windows are drawn
     * last, so they sit on top of everything else.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){ int actualMouseX=mx, actualMouseY=my; boolean upgradeOccludes=upgradeWindow.contains(mx,my)||machineConfigWindow.contains(mx,my); if(upgradeOccludes){mx=-100000;my=-100000;} m_280273_(g); super.m_88315_(g,mx,my,p); renderPopup(g,mx,my); renderConfig(g,mx,my); if(!overlayAt(mx,my))m_280072_(g,mx,my); if(!overlayAt(mx,my)&&hit(mx,my,f_97735_+7,f_97736_+136,5,69))g.m_280557_(f_96547_,Component.m_237113_(String.format(Locale.ROOT,"Caustic Quantonium: %d / %d mB (%.1f%%)",f_97732_.caustic(),f_97732_.causticCapacity(),f_97732_.caustic()*100F/f_97732_.causticCapacity())),mx,my); else if(!overlayAt(mx,my)&&hit(mx,my,f_97735_+19,f_97736_+136,5,69))g.m_280557_(f_96547_,Component.m_237113_(String.format(Locale.ROOT,"Energia: %,d / %,d RF (%.1f%%)",f_97732_.energy(),f_97732_.capacity(),f_97732_.energy()*100F/Math.max(1,f_97732_.capacity()))),mx,my); upgradeWindow.sync(f_97732_.f_38840_,f_97732_.potentialCount(),f_97732_.generationCount(),f_97732_.consumptionCount(),f_97732_.m_38853_(f_97732_.upgradeSlotIndex()).m_7993_(),f_97732_.m_38853_(f_97732_.upgradeSlotIndex()+1).m_7993_()); upgradeWindow.draw(g,this,actualMouseX,actualMouseY); machineConfigWindow.sync(f_97732_.f_38840_,f_97732_.machine,new ItemStack(ModContent.PROCESSADOR_DE_DUSTS.get())); machineConfigWindow.draw(g,this,actualMouseX,actualMouseY); }
    /**
     * Clicks are handled in priority order: config window, upgrade window, config popup, filter
     * popup. The config cells send action 20 plus the direction's ordinal, so UP sends 21, and the
     * clear icon sends 26. A filter cell sends that item's registry id. Clicks on any open popup
     * are consumed even when they miss every control.
     */
    @Override public boolean m_6375_(double mx,double my,int button){ if(machineConfigWindow.isOpen()&&machineConfigWindow.click(mx,my,button))return true; if(upgradeWindow.isOpen()&&upgradeWindow.click(mx,my,button))return true; if(button==0&&configOpen){ if(hit(mx,my,configX+116,configY+4,8,8)){configOpen=false;return true;} if(hit(mx,my,configX+104,configY+4,8,8)){configPinned=!configPinned;return true;} if(hit(mx,my,configX+116,configY+99,8,8)){ AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(),26)); return true; } int[][] xy=configXY(); Direction[] ds=configDirs(); for(int i=0;i<5;i++) if(hit(mx,my,configX+xy[i][0],configY+xy[i][1],16,16)){ AlveMexNetwork.sendToServerIfPresent(new MachineActionPayload(f_97732_.machinePos(),20+ds[i].ordinal())); return true; } if(configPinned&&hit(mx,my,configX,configY,128,115)){configDrag=true;configDX=mx-configX;configDY=my-configY;return true;} } if(filterOpen&&button==0){ if(hit(mx,my,filterX+116,filterY+4,8,8)){filterOpen=false;return true;} if(hit(mx,my,filterX+104,filterY+4,8,8)){filterPinned=!filterPinned;return true;} List<ItemStack>a=available(); int first=scroll*4; for(int j=0;j<12&&first+j<a.size();j++){int xx=filterX+17+j%4*22, yy=filterY+31+j/4*22; if(hit(mx,my,xx-2,yy-2,20,20)){AlveMexNetwork.sendToServerIfPresent(new ProcessorFilterPayload(f_97732_.machinePos(),ForgeRegistries.ITEMS.getKey(a.get(first+j).m_41720_()),false));return true;}} if(hit(mx,my,filterX,filterY,128,115)&&filterPinned){filterDrag=true;dragX=mx-filterX;dragY=my-filterY;return true;} } if(overlayAt(mx,my))return true; return super.m_6375_(mx,my,button); }
    /**
     * Popups follow the pointer minus the grab offset stored on press, with no bounds clamp. The
     * window objects receive the screen width and height.
     */
    @Override public boolean m_7979_(double mx,double my,int button,double dx,double dy){ if(machineConfigWindow.isOpen()&&machineConfigWindow.drag(mx,my,f_96543_,f_96544_))return true; if(upgradeWindow.isOpen()&&upgradeWindow.drag(mx,my,f_96543_,f_96544_))return true; if(configDrag&&configPinned){configX=(int)(mx-configDX);configY=(int)(my-configDY);return true;} if(filterDrag&&filterPinned){filterX=(int)(mx-dragX);filterY=(int)(my-dragY);return true;} if(overlayAt(mx,my))return true; return super.m_7979_(mx,my,button,dx,dy); }
    /**
     * Both drag flags are cleared on every release that the window objects do not consume,
     * whichever popup was being dragged.
     */
    @Override public boolean m_6348_(double x,double y,int button){ if(machineConfigWindow.isOpen()&&machineConfigWindow.release(x,y))return true; if(upgradeWindow.isOpen()&&upgradeWindow.release(x,y))return true; configDrag=false; filterDrag=false; if(overlayAt(x,y))return true; return super.m_6348_(x,y,button); }
    /**
     * Each wheel notch moves one row, and a negative delta scrolls down. The result is clamped to
     * 0..max.
     */
    @Override public boolean m_6050_(double mx,double my,double delta){ if(machineConfigWindow.isOpen()&&machineConfigWindow.scroll(mx,my))return true; if(upgradeWindow.isOpen()&&upgradeWindow.scroll(mx,my,delta))return true; if(filterOpen&&hit(mx,my,filterX,filterY,128,115)){int max=Math.max(0,(available().size()+3)/4-3);scroll=Math.max(0,Math.min(max,scroll+(delta<0?1:-1)));return true;} if(overlayAt(mx,my))return true; return super.m_6050_(mx,my,delta); }
    /**
     * Escape closes the config window first, then the upgrade window, one per press. Only when
     * neither is open does the key reach the default handling.
     */
    @Override public boolean m_7933_(int key,int scan,int modifiers){ if(machineConfigWindow.isOpen()&&key==GLFW.GLFW_KEY_ESCAPE){machineConfigWindow.toggle(this);return true;} if(upgradeWindow.isOpen()&&key==GLFW.GLFW_KEY_ESCAPE){upgradeWindow.toggle(this);return true;} return super.m_7933_(key,scan,modifiers); }
    /**
     * kind 2 draws the filter button, 0 the power icon with the menu's running state, 3 the
     * improvements icon, and anything else the config icon. The empty sound override leaves the
     * custom machine_button sound as the only click sound. The narration output is left empty.
     */
    private final class Btn extends AbstractButton { final Runnable action; final int kind; Btn(int x,int y,int w,int h,String tip,Runnable action,int kind){super(x,y,w,h,Component.m_237119_());this.action=action;this.kind=kind;m_257544_(Tooltip.m_257550_(Component.m_237113_(tip)));} @Override public void m_5691_(){ sound("machine_button"); action.run(); } @Override public void m_7435_(SoundManager s){} @Override protected void m_168797_(NarrationElementOutput output){} @Override protected void m_87963_(GuiGraphics g,int mx,int my,float p){ if(kind==2){renderFilterButton(g,m_274382_());return;} ResourceLocation texture=kind==0?(m_274382_()?POWERH:POWER):kind==3?(m_274382_()?IMPROVE_H:IMPROVE):(m_274382_()?CFGH:CFG); if(kind==0)MachinePowerIcon.draw(g,m_252754_()+1,m_252907_()+1,f_97732_.running(),m_274382_());else draw64(g,texture,m_252754_()+1,m_252907_()+1); } }
}
