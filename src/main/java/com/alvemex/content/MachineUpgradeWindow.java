/*
 * Client-side floating window over a machine screen. It lists installed upgrades and mirrors the
 * upgrade input and output slots. sync stores counts and stack copies pushed to it, and draw
 * renders from that state. The click, drag, release and scroll calls from the screen return
 * whether the window consumed the event. Slot clicks and double-clicks on list rows become
 * MachineUpgradeSlotPayload and MachineUpgradePayload requests carrying the synced containerId.
 */
package com.alvemex.content;

import com.alvemex.client.AlveMexNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MachineUpgradeWindow {
    private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/machines/backgrounds/machine_upgrades_window.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/machines/icons/close.png");
    private static final ResourceLocation PIN = new ResourceLocation("alvemex", "textures/gui/machines/icons/pin.png");

    /**
     * x and y start at Integer.MIN_VALUE to mark a window that has never been placed. Dragging is
     * possible only while pinned is true.
     */
    private boolean open, pinned = true, dragging; private int x = Integer.MIN_VALUE, y = Integer.MIN_VALUE; private int scroll; private int containerId;
    private int potentialInstalled, generationInstalled, consumptionInstalled; private ItemStack input = ItemStack.f_41583_, output = ItemStack.f_41583_; private long inputSince; private double dragX, dragY;
    private String lastClickedUpgradeId = ""; private long lastListClick;

    public void sync(int id, int potential, int generation, int consumption, ItemStack in, ItemStack out) {
        // Counts are clamped to the shown maxima, 6 for potential and consumption and 3 for
        // generation, so 8 becomes 6 and -1 becomes 0.
        containerId = id; potentialInstalled = Math.max(0, Math.min(6, potential)); generationInstalled = Math.max(0, Math.min(3, generation)); consumptionInstalled = Math.max(0, Math.min(6, consumption));
        // inputSince restarts only when the new input fails the m_41728_ comparison with the
        // previous one, which restarts the fill bar. Both stacks are stored as copies.
        if (!ItemStack.m_41728_(input, in)) inputSince = System.currentTimeMillis(); input = in.m_41777_(); output = out.m_41777_();
    }
    /**
     * The first opening centres the 128 by 115 window on the screen, and later openings keep the
     * last position.
     */
    public boolean isOpen(){return open;} public void toggle(AbstractContainerScreen<?> s){open=!open;dragging=false;if(open&&x==Integer.MIN_VALUE){x=(s.f_96543_-128)/2;y=(s.f_96544_-115)/2;}}
    public boolean contains(double mx,double my){return open&&hit(mx,my,x,y,128,115);}
    private record Entry(String id, ItemStack stack, int count, int max){}
    /**
     * Only upgrades with at least one installed are listed, always in the order potential,
     * generation, consumption, each with its own maximum.
     */
    private List<Entry> entries(){ List<Entry>r=new ArrayList<>(); if(potentialInstalled>0)r.add(new Entry(MachineUpgrades.POTENCIAL,new ItemStack(ModContent.UPGRADE_POTENCIAL.get()),potentialInstalled,6)); if(generationInstalled>0)r.add(new Entry(MachineUpgrades.GERACAO,new ItemStack(ModContent.UPGRADE_GERACAO.get()),generationInstalled,3)); if(consumptionInstalled>0)r.add(new Entry(MachineUpgrades.CONSUMO,new ItemStack(ModContent.UPGRADE_CONSUMO.get()),consumptionInstalled,6)); return r; }

    public void draw(GuiGraphics g, AbstractContainerScreen<?> screen, int mx, int my){
        // The close and pin icons are 8 by 8 at x+116 and x+104, the same rectangles click tests.
        if(!open)return; Font f=Minecraft.m_91087_().f_91062_; g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0,0,450); g.m_280163_(BG,x,y,0,0,128,115,128,115); g.m_280163_(CLOSE,x+116,y+4,0,0,8,8,8,8); g.m_280163_(PIN,x+104,y+4,0,0,8,8,8,8);
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x+9,y+11,0); g.m_280168_().m_85841_(.6f,.6f,1); g.m_280614_(f,Component.m_237115_("alvemex.upgrades.title"),0,0,0x344F9B,false); g.m_280168_().m_85849_();
        // first keeps the three visible rows inside the list. With 2 entries it is 0 whatever
        // scroll holds, and with 5 entries and scroll 4 it is 2.
        List<Entry>e=entries(); int row=3; int first=Math.max(0,Math.min(scroll,Math.max(0,e.size()-row)));
        if(e.isEmpty()){g.m_280168_().m_85836_();g.m_280168_().m_252880_(x+10,y+28,0);g.m_280168_().m_85841_(.55f,.55f,1);g.m_280614_(f,Component.m_237115_("alvemex.upgrades.none"),0,0,0x5F74B9,false);g.m_280168_().m_85849_();}
        // Rows are 74 by 19 starting at y+21, and click repeats this layout, so the two must
        // change together.
        for(int i=0;i<row&&first+i<e.size();i++){Entry en=e.get(first+i); int ex=x+10,ey=y+21+i*19; boolean h=hit(mx,my,ex,ey,74,19); if(h){g.m_280509_(ex,ey,ex+74,ey+19,0x665A75E0);g.m_280509_(ex,ey,ex+74,ey+1,0xFF91A9FF);} g.m_280480_(en.stack(),ex+1,ey+1); g.m_280168_().m_85836_();g.m_280168_().m_252880_(ex+20,ey+3,0);g.m_280168_().m_85841_(.55f,.55f,1); g.m_280614_(f,en.stack().m_41786_(),0,0,0x344F9B,false); g.m_280614_(f,Component.m_237113_(en.count()+"/"+en.max()),0,12,0x344F9B,false); g.m_280168_().m_85849_(); }
        // The bar under the input slot fills over one second after the input changes.
        if(!input.m_41619_()){g.m_280480_(input,x+98,y+87);g.m_280370_(f,input,x+98,y+87);int p=(int)Math.min(16,(System.currentTimeMillis()-inputSince)*16/1000);g.m_280509_(x+98,y+103,x+98+p,y+104,0xFF5974EA);} if(!output.m_41619_()){g.m_280480_(output,x+98,y+59);g.m_280370_(f,output,x+98,y+59);} if(pinned)g.m_280509_(x+104,y+4,x+112,y+12,0x5544AAFF);
        // The carried stack is drawn at the cursor, shifted 8 up and left so its centre sits on
        // the pointer.
        ItemStack carried=screen.m_6262_().m_142621_(); if(!carried.m_41619_()){g.m_280168_().m_85836_();g.m_280168_().m_252880_(0,0,100);g.m_280480_(carried,mx-8,my-8);g.m_280370_(f,carried,mx-8,my-8);g.m_280168_().m_85849_();}
        g.m_280168_().m_85849_();
    }

    /**
     * The rectangle is half-open, so the right and bottom edges count as outside.
     */
    private boolean hit(double mx,double my,int a,int b,int w,int h){return mx>=a&&mx<a+w&&my>=b&&my<b+h;}
    // A double click on an installed upgrade within 350 ms asks the server to remove one.
    public boolean click(double mx,double my,int button){if(!open)return false;if(button==0||button==1){if(hit(mx,my,x+116,y+4,8,8)){open=false;dragging=false;return true;}if(hit(mx,my,x+104,y+4,8,8)){pinned=!pinned;return true;}if(hit(mx,my,x+96,y+85,20,20)){AlveMexNetwork.sendToServerIfPresent(new MachineUpgradeSlotPayload(containerId,0,button==1));return true;}if(hit(mx,my,x+96,y+57,20,20)){AlveMexNetwork.sendToServerIfPresent(new MachineUpgradeSlotPayload(containerId,1,button==1));return true;}List<Entry>e=entries();int first=Math.max(0,Math.min(scroll,Math.max(0,e.size()-3)));for(int i=0;i<3&&first+i<e.size();i++){Entry en=e.get(first+i);int ex=x+10,ey=y+21+i*19;if(hit(mx,my,ex,ey,74,19)){long now=System.currentTimeMillis(); if(en.id().equals(lastClickedUpgradeId)&&now-lastListClick<350L) AlveMexNetwork.sendToServerIfPresent(new MachineUpgradePayload(containerId,en.id(),false)); lastClickedUpgradeId=en.id();lastListClick=now;return true;}}if(button==0&&pinned&&hit(mx,my,x,y,128,115)){dragging=true;dragX=mx-x;dragY=my-y;}}return dragging||hit(mx,my,x,y,128,115);}
    /**
     * While dragging, the window is kept on screen, so a screen width of 400 allows x from 0 to
     * 272.
     */
    public boolean drag(double mx,double my,int sw,int sh){if(!open)return false;if(dragging){x=Math.max(0,Math.min(Math.max(0,sw-128),(int)(mx-dragX)));y=Math.max(0,Math.min(Math.max(0,sh-115),(int)(my-dragY)));}return dragging||hit(mx,my,x,y,128,115);}
    /**
     * Reports the release as handled when it is inside the window or ends a drag, and always calls
     * release() so dragging is cleared.
     */
    public boolean release(double mx,double my){boolean inside=contains(mx,my);boolean was=release();return inside||was;}
    public boolean release(){if(!open)return false;boolean was=dragging;dragging=false;return was;}
    /**
     * Each scroll moves exactly one row whatever the amount's size, with a negative amount moving
     * down the list. With 4 entries, max is 1.
     */
    public boolean scroll(double mx,double my,double amount){if(!open||!hit(mx,my,x,y,128,115))return false;int max=Math.max(0,entries().size()-3);scroll=Math.max(0,Math.min(max,scroll+(amount<0?1:-1)));return true;}
}
