/*
 * Server and client menu for a token generator's upgrade storage: ten machine slots followed by
 * the player's inventory and hotbar. Two integers, a tier and an upgrade mask, are kept in step
 * through a ContainerData object. The server reads them live from the block entity, and the client
 * reads the copies it has received. Button id 100 reopens the machine's own screen on the server;
 * the upgrade screen sends that id from its close icon.
 */
package com.alvemex.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class TokenGeneratorUpgradeMenu extends AbstractContainerMenu {
    final TokenGeneratorBlockEntity machine;
    final ContainerData data;

    /**
     * Client-side constructor: it resolves the block entity from the value the openScreen lambda
     * wrote into the buffer; a block entity of another type makes the cast throw.
     */
    public TokenGeneratorUpgradeMenu(int id, Inventory inventory, FriendlyByteBuf buf) { this(id, inventory, (TokenGeneratorBlockEntity) inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_())); }
    public TokenGeneratorUpgradeMenu(int id, Inventory inventory, TokenGeneratorBlockEntity blockEntity) {
        super(ModContent.TOKEN_GENERATOR_UPGRADE_MENU.get(), id); machine=blockEntity; boolean client=inventory.f_35978_.m_9236_().f_46443_; int[] sync=new int[2];
        data=new ContainerData(){
            // Index 0 yields the tier and any other index yields the mask; the client answers from
            // sync instead.
            @Override public int m_6413_(int i){return client ? sync[i] : (i==0 ? blockEntity.tier() : blockEntity.upgradeMask());}
            // Received values land in sync, which only the client reads.
            @Override public void m_8050_(int i,int v){sync[i]=v;}
            @Override public int m_6499_(){return 2;}
        }; m_38884_(data);
        // Machine slots 24..33 form a 5×2 grid with a 17-pixel pitch; for example i=7 gives col 2,
        // row 1, x=106, y=59, backed by slot 31.
        for(int i=0;i<10;i++){int col=i%5,row=i/5; int x=72+col*17,y=42+row*17; this.m_38897_(new Slot(blockEntity.inventory(),24+i,x,y){@Override public boolean m_5857_(ItemStack s){return true;}});}
        // Menu order must stay machine 0–9, then inventory 10–36, then hotbar 37–45, because
        // shift-click relies on these ranges.
        int playerInvX=27; for(int row=0;row<3;row++) for(int col=0;col<9;col++) this.m_38897_(new Slot(inventory,col+row*9+9,playerInvX+col*17,95+row*17)); for(int col=0;col<9;col++) this.m_38897_(new Slot(inventory,col,playerInvX+col*17,149));
    }
    public int tier(){return data.m_6413_(0);} public int mask(){return data.m_6413_(1);} @Override public boolean m_6366_(Player p,int i){if(i==100&&p instanceof ServerPlayer sp){NetworkHooks.openScreen(sp,machine,b->b.m_130064_(machine.m_58899_()));return true;}return false;}
    /**
     * Shift-click moves from machine slots to the player range and from player slots back to 0–9.
     * Returning empty when nothing moved ends the caller's repeat loop.
     */
    @Override public ItemStack m_7648_(Player p,int i){if(i<0||i>=this.f_38839_.size())return ItemStack.f_41583_; Slot s=this.f_38839_.get(i); if(!s.m_6657_())return ItemStack.f_41583_; ItemStack source=s.m_7993_(), copy=source.m_41777_(); if(i<10){if(!this.m_38903_(source,10,this.f_38839_.size(),true))return ItemStack.f_41583_;}else if(!this.m_38903_(source,0,10,false))return ItemStack.f_41583_; if(source.m_41619_())s.m_5852_(ItemStack.f_41583_);else s.m_6654_();return copy;}
    @Override public boolean m_6875_(Player p){return machine!=null&&!machine.m_58901_()&&p.m_20238_(Vec3.m_82512_(machine.m_58899_()))<=64;}
}
