/*
 * Receives pipe-separated effect messages, keeps the resulting client-side state, and draws it
 * each frame. accept validates a message on the calling thread, then hands the state change to the
 * client's execute queue so the static maps and deques are only touched there. current ties all of
 * that state to one level object and clears it when the level changes. render prunes expired
 * entries and draws the border dome, the flame bursts and the travelling shots. charged and input
 * let a timed charge turn a main-hand use into a use-item call.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvemex.flight.client.SkinFlight;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="alvemex", bus=Mod.EventBusSubscriber.Bus.FORGE, value=Dist.CLIENT) public final class SolarMineFx {
/**
 * Each payload is this marker followed by a tag and its arguments, all separated by '|'.
 */
private static final String PREFIX="[ALVEMEX_ENCHANT_V1]|";
/**
 * at is a System.nanoTime stamp and life a duration in nanoseconds.
 */
private record Shot(Vec3 from,Vec3 to,long at,long life){}
private record Flare(Vec3 pos,int skin,long start,boolean big){}
private record Charge(String tool,long until){}
/**
 * The box is half-open: minimum corners count as inside, maximum corners do not.
 */
record Border(int skin,int x1,int y1,int z1,int x2,int y2,int z2,long expires){boolean includes(Vec3 p){return p.f_82479_>=x1&&p.f_82479_<x2&&p.f_82481_>=z1&&p.f_82481_<z2&&p.f_82480_>=y1&&p.f_82480_<y2;}}
private static final ResourceLocation HOT=new ResourceLocation("alvemex","textures/effects/igneous_fire.png"),METAL=new ResourceLocation("alvemex","textures/effects/skin_metal.png"),ORB=new ResourceLocation("alvemex","textures/effects/solar_orb.png");
/**
 * MS turns milliseconds into nanoseconds. CHARGE keeps insertion order, so its first key is the
 * oldest entry and is the one evicted when the cap is passed.
 */
private static final long MS=1_000_000L;private static final LinkedHashMap<UUID,Charge> CHARGE=new LinkedHashMap<>();private static final ArrayDeque<Flare> FLARES=new ArrayDeque<>();private static final ArrayDeque<Shot> SHOTS=new ArrayDeque<>();
/**
 * world holds the level that the other state belongs to; only current replaces it.
 */
private static MultiBufferSource.BufferSource buffers;private static Object world;private static Border border;
private static final float CIRCLE=360f;
private SolarMineFx(){}
// Handles server effect messages; returns true when the payload carries this prefix and a known tag, even if its fields are rejected.
static boolean accept(String payload){if(payload==null||!payload.startsWith(PREFIX)||payload.length()>500)return false;String[]p=payload.substring(PREFIX.length()).split("\\|",-1);if(!Set.of("B97","Z97","C97","X97","F97","L97","I97").contains(p[0]))return false;try{Minecraft m=Minecraft.m_91087_();if(m==null)return true;ClientLevel world=m.f_91073_;switch(p[0]){
 // The world is captured here on the receiving thread, and each queued lambda rechecks it through
 // current, so a message that arrives before a level change is dropped. Parse failures from
 // Integer.parseInt, Long.parseLong and UUID.fromString are all IllegalArgumentException and end
 // in the catch. B97 borders last 7 s. A C97 value of 1500 ms gives until = now + 1.5e9 ns. L97
 // life is tier*50 ms, so tier 10 lasts 500 ms. F97 carries a skin field, while I97 omits it and
 // always uses skin 1.
 case"B97"->{if(p.length!=8)return true;int skin=Integer.parseInt(p[1]),x1=coord(p[2],false),y1=coord(p[3],true),z1=coord(p[4],false),x2=coord(p[5],false),y2=coord(p[6],true),z2=coord(p[7],false);if(skin!=2||x2<=x1||y2<=y1||z2<=z1||x2-x1>8192||z2-z1>8192)return true;m.execute(()->{if(current(m,world))border=new Border(skin,x1,y1,z1,x2,y2,z2,System.nanoTime()+7_000_000_000L);});return true;}case"Z97"->{m.execute(()->{if(current(m,world))border=null;});return true;}case"C97"->{if(p.length!=4||!p[2].matches("[A-Za-z0-9_-]{6,64}"))return true;UUID tool=UUID.fromString(p[1]);String item=p[2];long ms=Long.parseLong(p[3]);if(ms<1||ms>60_000)return true;m.execute(()->{if(current(m,world)){CHARGE.put(tool,new Charge(item,System.nanoTime()+ms*MS));if(CHARGE.size()>32)CHARGE.remove(CHARGE.keySet().iterator().next());}});return true;}case"X97"->{if(p.length!=2)return true;UUID player=UUID.fromString(p[1]);m.execute(()->{if(current(m,world))CHARGE.remove(player);});return true;}case"F97","I97"->{boolean large=p[0].equals("I97");if(p.length!=(large?4:5))return true;int skin=large?1:Integer.parseInt(p[1]);if(skin!=1)return true;Vec3 at=point(p,large?1:2);m.execute(()->{if(current(m,world))flare(at,skin,System.nanoTime(),large);});return true;}case"L97"->{if(p.length!=8)return true;int tier=Integer.parseInt(p[1]);if(tier<5||tier>15)return true;Vec3 a=point(p,2),b=point(p,5);if(a.m_82557_(b)>3025)return true;m.execute(()->{if(current(m,world)){if(SHOTS.size()>=24)SHOTS.removeFirst();SHOTS.addLast(new Shot(a,b,System.nanoTime(),tier*50*MS));}});return true;}}}catch(IllegalArgumentException x){return true;}return true;}
/**
 * The value is widened to long before Math.abs because Math.abs(Integer.MIN_VALUE) stays negative
 * as an int and would pass the check. Vertical values are limited to ±2048 and horizontal ones to
 * ±30,000,001.
 */
private static int coord(String text,boolean tall){int value=Integer.parseInt(text);if(Math.abs((long)value)>(tall?2048:30_000_001))throw new IllegalArgumentException();return value;}
/**
 * Double.parseDouble accepts "NaN" and "Infinity", so the isFinite checks are what reject them; y
 * is held to ±2048 and x and z to ±3.0e7.
 */
private static Vec3 point(String[]p,int i){Vec3 v=new Vec3(Double.parseDouble(p[i]),Double.parseDouble(p[i+1]),Double.parseDouble(p[i+2]));if(!Double.isFinite(v.f_82479_)||!Double.isFinite(v.f_82480_)||!Double.isFinite(v.f_82481_)||Math.abs(v.f_82479_)>3.0e7||Math.abs(v.f_82480_)>2048||Math.abs(v.f_82481_)>3.0e7)throw new IllegalArgumentException();return v;}
/**
 * A null level or one that differs from the client's current level is refused. The first call with
 * a new level clears the border, charges, flares and shots, so nothing from the previous level is
 * drawn.
 */
private static boolean current(Minecraft m,Object source){if(m.f_91073_!=source||source==null)return false;if(world!=source){border=null;CHARGE.clear();FLARES.clear();SHOTS.clear();world=source;}return true;}
/**
 * This compares the stored world directly instead of calling current, so it never resets state. It
 * returns true when any unexpired charge names the same pickaxe id as the held stack and the
 * stack's CustomModelData equals PlayerSkinFx.ORIGINS.
 */
public static boolean charged(ItemStack tool){if(tool==null||tool.m_41619_()||tool.m_41783_()==null||tool.m_41783_().m_128451_("CustomModelData")!=PlayerSkinFx.ORIGINS||CHARGE.isEmpty())return false;Minecraft m=Minecraft.m_91087_();if(m==null||m.f_91073_==null||m.f_91073_!=world)return false;String custom=MineSkinCatalog.pickaxeId(tool);if(custom.isEmpty())return false;long now=System.nanoTime();for(Charge c:CHARGE.values())if(c.until>now&&c.tool.equals(custom))return true;return false;}
/**
 * Only a main-hand use with no f_91080_ set can take this path. The charge is looked up by the
 * player's own UUID and must be unexpired while the held item also passes charged. The event is
 * then cancelled and its swing suppressed, so the f_91072_ call replaces the normal use.
 */
static boolean input(InputEvent.InteractionKeyMappingTriggered event){Minecraft m=Minecraft.m_91087_();if(m==null||m.f_91074_==null||m.f_91080_!=null||!current(m,m.f_91073_)||!event.isUseItem()||event.getHand()!=InteractionHand.MAIN_HAND)return false;Charge c=CHARGE.get(m.f_91074_.m_20148_());if(c==null||c.until<=System.nanoTime()||!charged(m.f_91074_.m_21205_())||m.f_91072_==null)return false;m.f_91072_.m_233721_(m.f_91074_,InteractionHand.MAIN_HAND);event.setCanceled(true);event.setSwingHand(false);return true;}
/**
 * A small flare is dropped when the last one has the same skin, started under 130 ms earlier and
 * lies below the 0.75 m_82557_ threshold, which stops bursts from stacking. Large flares are
 * always queued, and the deque keeps at most 64.
 */
private static void flare(Vec3 pos,int skin,long at,boolean large){Flare last=FLARES.peekLast();if(!large&&last!=null&&last.skin==skin&&at-last.start<130_000_000&&last.pos.m_82557_(pos)<.75)return;if(FLARES.size()>=64)FLARES.removeFirst();FLARES.addLast(new Flare(pos,skin,at,large));}
/**
 * The 820 ms flare cutoff is longer than the 780 ms large-flare animation, and shots linger 75 ms
 * past their life. The dome is drawn and flushed with its own render type before the early return,
 * so it still appears when no flares or shots exist. The pose is pushed and translated by minus
 * the camera so effects can use world coordinates; finally pops it even if drawing throws.
 */
@SubscribeEvent public static void render(RenderLevelStageEvent event){if(event.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES)return;Minecraft m=Minecraft.m_91087_();if(m==null||m.f_91074_==null||!current(m,m.f_91073_)||SkinFlight.shadowPass())return;long now=System.nanoTime();CHARGE.values().removeIf(c->now>=c.until);FLARES.removeIf(f->now-f.start>820_000_000L);SHOTS.removeIf(s->now-s.at>s.life+75_000_000L);if(border!=null&&now>=border.expires)border=null;boolean equipped=PlayerSkinFx.active(m.f_91074_)==PlayerSkinFx.SPECTRAL;Border active=border!=null&&equipped&&MineModControl.allows(MineModControl.PASSIVE)?border:null;if(active==null&&FLARES.isEmpty()&&SHOTS.isEmpty())return;Vec3 camera=event.getCamera().m_90583_();PoseStack stack=event.getPoseStack();if(buffers==null)buffers=MultiBufferSource.m_109898_(new BufferBuilder(8192));long elapsed=VisualClock.elapsed();if(active!=null&&active.skin==2){RenderType type=RenderType.m_110458_(METAL);SpectralDome.draw(stack,buffers.m_6299_(type),active,camera,elapsed);buffers.m_109912_(type);}if(FLARES.isEmpty()&&SHOTS.isEmpty())return;float time=(m.f_91073_.m_46467_()+event.getPartialTick())*.86f;stack.m_85836_();try{stack.m_85837_(-camera.f_82479_,-camera.f_82480_,-camera.f_82481_);RenderType activeType=RenderType.m_234338_(HOT);VertexConsumer consumer=buffers.m_6299_(activeType);for(Flare flare:FLARES)if(flare.pos.m_82557_(camera)<4096)impact(stack,consumer,flare,now,time);for(Shot shot:SHOTS)if(shot.from.m_82557_(camera)<6400)projectile(stack,consumer,shot,now,time);buffers.m_109912_(activeType);if(!SHOTS.isEmpty()){RenderType orbType=RenderType.m_234338_(ORB);VertexConsumer orbs=buffers.m_6299_(orbType);for(Shot shot:SHOTS)if(shot.from.m_82557_(camera)<6400)orb(stack,orbs,shotPosition(shot,now),time);buffers.m_109912_(orbType);}}finally{stack.m_85849_();}}
/**
 * Example: a small flare 245 ms old has t = 0.5, radius 0.21 + 0.185 = 0.395, size 0.79 * 0.71 ≈
 * 0.561 and alpha (int)(255 * 0.5^1.15) = 114. The ring angle is offset by x*0.71, so neighbouring
 * flares are rotated differently.
 */
private static void impact(PoseStack stack,VertexConsumer consumer,Flare flare,long now,float time){float t=(float)(now-flare.start)/(flare.big?780_000_000f:490_000_000f);if(t<0||t>1)return;int count=flare.big?10:5;for(int i=0;i<count;i++){double a=Math.PI*2*i/count+flare.pos.f_82479_*.71,r=flare.big?.43+t*1.2:.21+t*.37;float s=(flare.big?1.45f:.79f)*(1-t*.58f);worldFlame(stack,consumer,flare.pos.f_82479_+Math.cos(a)*r,flare.pos.f_82480_+t*.43,flare.pos.f_82481_+Math.sin(a)*r,s*.61f,s,time+i*7,(int)(255*Math.pow(1-t,1.15)));}}
/**
 * t is clamped to 0..1, so after its life a shot rests at to until it is pruned. The 0.27*sin(tπ)
 * lift is zero at both ends and peaks at t = 0.5.
 */
private static Vec3 shotPosition(Shot shot,long now){double t=Math.max(0,Math.min(1,(double)(now-shot.at)/shot.life));return shot.from.m_165921_(shot.to,t).m_82520_(0,.27*Math.sin(t*Math.PI),0);}
/**
 * The half-size pulses between 0.269 and 0.331. The three planes are turned 60° apart; the first
 * is drawn with 244 and the other two with 211.
 */
private static void orb(PoseStack stack,VertexConsumer consumer,Vec3 position,float time){float pulse=.3f+.031f*(float)Math.sin(time*2f);stack.m_85836_();try{stack.m_85837_(position.f_82479_,position.f_82480_,position.f_82481_);stack.m_252781_(Axis.f_252436_.m_252977_((time*7)%CIRCLE));for(int layer=0;layer<3;layer++){PlayerSkinFx.plane(stack,consumer,-pulse,-pulse,pulse,pulse,0,0,0,1,1,layer==0?244:211);stack.m_252781_(Axis.f_252436_.m_252977_(CIRCLE/6f));}}finally{stack.m_85849_();}}
/**
 * Ten flames are drawn from the tail (i = 9) to the head, each lagging 0.035 in t behind the next.
 * Trail flames with no progress yet are skipped, but the head always draws. Size runs from 0.74 at
 * the head down to 0.335, and alpha from 247 down to (int)(247 * 0.163) = 40.
 */
private static void projectile(PoseStack stack,VertexConsumer consumer,Shot shot,long now,float time){double t=Math.max(0,Math.min(1,(double)(now-shot.at)/shot.life));for(int i=9;i>=0;i--){double st=Math.max(0,t-i*.035);if(i>0&&st<=0)continue;Vec3 p=shot.from.m_165921_(shot.to,st).m_82520_(0,.27*Math.sin(st*Math.PI),0);float s=.74f-.045f*i;worldFlame(stack,consumer,p.f_82479_,p.f_82480_+s*.34,p.f_82481_,s,s*1.45f,time+i*4,(int)(247*(1-i*.093f)));}}
/**
 * The Y axis is flipped before PlayerSkinFx.crossed is called, and the pose is restored in
 * finally.
 */
private static void worldFlame(PoseStack stack,VertexConsumer consumer,double x,double y,double z,float width,float height,float time,int alpha){stack.m_85836_();try{stack.m_85837_(x,y,z);stack.m_85841_(1,-1,1);PlayerSkinFx.crossed(stack,consumer,0,0,0,width,height,time,alpha,0);}finally{stack.m_85849_();}}
}
