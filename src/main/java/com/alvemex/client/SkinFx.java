/*
 * Turns prefixed text messages into translucent player figures. accept validates a message and
 * queues its samples on the game thread, where update keeps up to three gliding spirits for each
 * of at most 18 owners in SOULS. The AFTER_PARTICLES render handler drops scenes idle for 4.5 s
 * and draws each spirit as a tinted player model wearing its owner's skin. SOULS changes only
 * inside mc.execute tasks and the render handler. context clears it when the level changes and
 * drops the cached models when m_167973_ changes.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders translucent spectral copies of players, positioned by server messages. */
@Mod.EventBusSubscriber(modid = "alvemex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkinFx {
    static final int TEAL = 0x1FE7D7, MIST = 0xADF3ED, LINK = 0x345558;
    /**
     * After this prefix come four pipe-separated fields: kind (S92 or X92), the tag spectral, a
     * 36-character owner UUID, and the sample list.
     */
    private static final String PREFIX = "[ALVEMEX_ENCHANT_V1]|";
    private record Sample(Vec3 pos, float yaw, boolean swing) {}
    private static final class Spirit { Vec3 from,to; float yawFrom,yawTo; long since,swing;
        Vec3 location(long now){return from.m_165921_(to,Mth.m_14008_((now-since)/300_000_000.0,0,1));} float yaw(long n){return yawFrom+Mth.m_14177_(yawTo-yawFrom)*(float)Mth.m_14008_((n-since)/300_000_000.0,0,1);}
        /**
         * A new sample starts from the spirit's current drawn position, so a mid-glide update does
         * not jump, unless m_82557_ to the new position exceeds 25, in which case the spirit snaps
         * there. The first sample, with since still 0, also takes its own yaw.
         */
        void move(Sample s,long now){Vec3 f=to==null?s.pos:location(now);from=f.m_82557_(s.pos)>25?s.pos:f;to=s.pos;yawFrom=since==0?s.yaw:yaw(now);yawTo=s.yaw;since=now;if(s.swing)swing=now;}}
    private static final class Scene { final Spirit[] spirits=new Spirit[3]; long last; }
    /**
     * The map keeps insertion order, so its first key is the earliest owner added. Re-updating an
     * owner does not move it, so eviction goes by first arrival, not by last update.
     */
    private static final Map<UUID,Scene> SOULS=new LinkedHashMap<>();
    private static MultiBufferSource.BufferSource buffers; private static PlayerModel<AbstractClientPlayer> model,slim; private static Object level,models;

    /**
     * Each code point gets its own color, blended from TEAL toward MIST by p = 0.5 + 0.5
     * sin(now/285 + 0.61 j) for the j-th character. p stays in 0..1, and the shade ripples along
     * the text as now advances.
     */
    private SkinFx() {} static Component wave(String s,long now){MutableComponent c=Component.m_237119_();int i=0,j=0;while(i<s.length()){int cp=s.codePointAt(i);i+=Character.charCount(cp);double p=.5+.5*Math.sin(now/285.0+j++*.61);c.m_7220_(Component.m_237113_(Character.toString(cp)).m_130938_(x->x.m_178520_(blend(TEAL,MIST,p))));}return c;}

    /**
     * Returns true when the message is consumed, even if it is malformed. Returns false for
     * messages that neither SolarMineFx nor this class handles, including any longer than 750
     * characters.
     */
    static boolean accept(String msg){ if(SolarMineFx.accept(msg)) return true; if(msg==null||!msg.startsWith(PREFIX)||msg.length()>750) return false;
        if(!msg.startsWith(PREFIX+"S92|spectral|") && !msg.startsWith(PREFIX+"X92|spectral|")) return false;
        // Splitting with -1 keeps empty trailing fields, so a truncated message fails the
        // four-field check. playLevel is captured here so the queued task can detect a level
        // change.
        try{ String[] f=msg.substring(PREFIX.length()).split("\\|",-1); if(f.length!=4||f[2].length()!=36)return true; UUID owner=UUID.fromString(f[2]); Minecraft mc=Minecraft.m_91087_(); if(mc==null)return true; ClientLevel playLevel=mc.f_91073_;
            if(f[0].equals("X92")){ mc.execute(()->SOULS.remove(owner)); return true; } String[] sp=f[3].split(";",-1); if(sp.length!=3)return true; Sample[] ss=new Sample[3];
            // A slot reads x,y,z,yaw,swing. For example, 10.5,64,-3,90,1 gives a swinging sample
            // at (10.5, 64, -3) with yaw 90. A slot of - stays empty. Any nonfinite or
            // out-of-range value discards the whole message, and bad numbers or UUIDs end in the
            // catch below.
            for(int i=0;i<3;i++) if(!sp[i].equals("-")){ String[] v=sp[i].split(",",-1); if(v.length!=5)return true; double x=Double.parseDouble(v[0]),y=Double.parseDouble(v[1]),z=Double.parseDouble(v[2]); float yaw=Float.parseFloat(v[3]); if(!Double.isFinite(x)||!Double.isFinite(y)||!Double.isFinite(z)||!Float.isFinite(yaw)||Math.abs(x)>30_000_000||Math.abs(z)>30_000_000||Math.abs(y)>2_048||Math.abs(yaw)>360)return true; ss[i]=new Sample(new Vec3(x,y,z),yaw,v[4].equals("1")); }
            mc.execute(()->{ if(playLevel==null||playLevel!=mc.f_91073_)return; context(mc); update(owner,ss); }); return true;
        }catch(IllegalArgumentException ignored){return true;}
    }
    private static void context(Minecraft mc){ if(mc.f_91073_!=level){SOULS.clear();level=mc.f_91073_;} if(mc.m_167973_()!=models){model=null;slim=null;models=mc.m_167973_();} }
    private static void update(UUID owner,Sample[] samples){ if(!SOULS.containsKey(owner)&&SOULS.size()>=18)SOULS.remove(SOULS.keySet().iterator().next()); Scene scene=SOULS.computeIfAbsent(owner,k->new Scene()); long now=System.nanoTime(); scene.last=now; for(int i=0;i<3;i++){ Sample s=samples[i]; if(s==null)scene.spirits[i]=null; else{ if(scene.spirits[i]==null)scene.spirits[i]=new Spirit(); scene.spirits[i].move(s,now);} } }

    /**
     * At most 27 spirits are drawn per frame across all owners, and only those within 64*64 of the
     * camera by m_82557_. Owners without player info get a DefaultPlayerSkin texture chosen from
     * their UUID.
     */
    @SubscribeEvent public static void render(RenderLevelStageEvent e){ if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES)return; Minecraft mc=Minecraft.m_91087_(); if(mc==null||mc.f_91073_==null||mc.f_91074_==null)return; context(mc); long now=System.nanoTime(); SOULS.values().removeIf(s->now-s.last>4_500_000_000L); Vec3 camera=e.getCamera().m_90583_(); float partial=e.getPartialTick(); if(buffers==null)buffers=MultiBufferSource.m_109898_(new BufferBuilder(8192)); if(SOULS.isEmpty())return; int drawn=0; for(Map.Entry<UUID,Scene> entry:SOULS.entrySet()){ PlayerInfo info=mc.m_91403_()==null?null:mc.m_91403_().m_104949_(entry.getKey()); ResourceLocation tex=info==null?DefaultPlayerSkin.m_118627_(entry.getKey()):info.m_105337_(); boolean slim=info!=null&&"slim".equals(info.m_105336_()); RenderType type=RenderType.m_110473_(tex); for(Spirit sp:entry.getValue().spirits){ if(sp==null||drawn>=27)continue; if(sp.location(now).m_82557_(camera)>64*64)continue; drawSpirit(mc,e.getPoseStack(),buffers.m_6299_(type),camera,sp,slim,now,partial); drawn++; } buffers.m_109912_(type);} }

    /**
     * The walk swing scales with the gap between from and to: m_82554_ times 0.64, capped at 1. A
     * gap of 0.5 gives 0.32, and any gap over 1.5625 gives the full swing. The push and pop sit in
     * try/finally so the shared pose stack stays balanced even if drawing throws.
     */
    private static void drawSpirit(Minecraft mc,PoseStack pose,VertexConsumer consumer,Vec3 camera,Spirit sp,boolean slim,long now,float partial){ if(model==null)model=new PlayerModel<>(mc.m_167973_().m_171103_(ModelLayers.f_171162_),false); if(SkinFx.slim==null)SkinFx.slim=new PlayerModel<>(mc.m_167973_().m_171103_(ModelLayers.f_171166_),true); PlayerModel<AbstractClientPlayer> visible=slim?SkinFx.slim:model; Vec3 rendered=sp.location(now).m_82546_(camera); double clientTime=mc.f_91073_.m_46467_()+partial; float movement=(float)Math.min(1,sp.from.m_82554_(sp.to)*.64); pose(visible,(float)Math.cos(clientTime*.64)*.88f*movement,now-sp.swing); pose.m_85836_(); try{ pose.m_85837_(rendered.f_82479_,rendered.f_82480_+.025*Math.sin(clientTime*.27),rendered.f_82481_); pose.m_252781_(Axis.f_252436_.m_252977_(180-sp.yaw(now))); pose.m_85841_(-1,-1,1); pose.m_85837_(0,-1.501,0); visible.m_7695_(pose,consumer,15728880,OverlayTexture.f_118083_,.122f,.906f,.843f,.55f); }finally{pose.m_85849_();} }

    /**
     * swing is the time since the last swing flag. For 450 ms after it, f_102811_ becomes -(0.46 +
     * 1.78 sin(pi t / 450 ms)), which reaches -2.24 at 225 ms. A spirit that never swung has a
     * huge age, so it never enters this window.
     */
    private static void pose(PlayerModel<AbstractClientPlayer> m,float walk,long swing){ m.f_102814_.f_104203_=walk; m.f_102813_.f_104203_=-walk; float arm=-walk*.82f; m.f_102812_.f_104203_=arm; m.f_102811_.f_104203_=-arm; m.f_102808_.f_104203_=swing>=0&&swing<450_000_000?.24f:.04f; m.f_102812_.f_104204_=m.f_102811_.f_104204_=m.f_102808_.f_104204_=0; if(swing>=0&&swing<450_000_000){ m.f_102811_.f_104203_=-(.46f+1.78f*(float)Math.sin(Math.PI*swing/450_000_000.0)); } m.f_102809_.m_104315_(m.f_102808_); m.f_103378_.m_104315_(m.f_102810_); m.f_103374_.m_104315_(m.f_102812_); m.f_103375_.m_104315_(m.f_102811_); m.f_103376_.m_104315_(m.f_102814_); m.f_103377_.m_104315_(m.f_102813_); }
    /**
     * Blends each 8-bit RGB channel linearly and truncates the result. With p at 0.5, a channel
     * going from 0 to 255 gives 127.
     */
    static int blend(int a,int b,double p){return ((int)((a>>16&255)*(1-p)+(b>>16&255)*p)<<16)|((int)((a>>8&255)*(1-p)+(b>>8&255)*p)<<8)|(int)((a&255)*(1-p)+(b&255)*p);}
}
