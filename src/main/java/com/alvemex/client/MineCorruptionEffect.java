/*
 * Drives a client-side visual effect in which a warden emerges at a point, walks toward
 * server-sent targets and spits particles at blocks that then give off particles for a short
 * while. acceptMessage parses marker-prefixed text and defers every change to ZONES onto the
 * client thread with execute, where tick and render also read it. tick removes expired zones, ages
 * each zone, steps its warden toward the target and emits particles and sounds. render draws each
 * nearby warden, interpolating between the previous-tick position that tick records and the
 * current one.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MineCorruptionEffect {
    private static final String MARKER="[ALVEMEX_CORRUPTION_V1]|";
    /**
     * Keyed by the 36-character message id; holds at most MAX_AREAS entries.
     */
    private static final Map<String,Area> ZONES=new HashMap<>();
    private static final int MAX_AREAS=3;
    private static final int MAX_BLOCKS=8000;
    private static final int EMERGE_TICKS=134;
    private static final long SCULK_VISIBLE_MS=2_400;
    /**
     * Counts client ticks that were not skipped; only its value modulo 3 is used, to thin out
     * block particles.
     */
    private static int clock;

    private MineCorruptionEffect(){}

    // Returns true for every message carrying the marker, so such messages are consumed even when malformed.
    public static boolean acceptMessage(String raw){
        if(raw==null||!raw.startsWith(MARKER))return false;
        if(raw.length()>2400)return true;
        // The limit of -1 keeps trailing empty fields, so field counts are exact. For example,
        // "S|id|1|64|2|5000" after the marker gives six fields: action, id, x, y, z and duration
        // in ms.
        String[] p=raw.substring(MARKER.length()).split("\\|",-1);
        if(p.length<2)return true;
        String action=p[0];String id=p[1];
        // Any id that is not exactly 36 characters of hex digits and hyphens is consumed and
        // ignored.
        if(!id.matches("[0-9a-fA-F-]{36}"))return true;
        if("C".equals(action)){
            Minecraft.m_91087_().execute(()->ZONES.remove(id));
            return true;
        }
        if("S".equals(action)&&p.length==6){
            try{
                final double x=Double.parseDouble(p[2]),y=Double.parseDouble(p[3]),z=Double.parseDouble(p[4]);
                final long durationMs=Long.parseLong(p[5]);
                if(!Double.isFinite(x)||!Double.isFinite(y)||!Double.isFinite(z)||Math.abs(x)>30_000_000||
                        Math.abs(z)>30_000_000||y<-64||y>330||durationMs<1000||durationMs>180_000)return true;
                Minecraft.m_91087_().execute(()->{
                    // Frees a slot by removing the first key in HashMap iteration order, which is
                    // not necessarily the oldest zone.
                    if(ZONES.size()>=MAX_AREAS)ZONES.remove(ZONES.keySet().iterator().next());
                    Minecraft mc=Minecraft.m_91087_();
                    if(mc.f_91073_==null)return;
                    // The target starts equal to the spawn point, so the warden stays still until
                    // an "M" message moves it.
                    Area area=new Area(x,y,z,System.currentTimeMillis()+durationMs,mc.f_91073_);
                    area.warden=EntityType.f_217015_.m_20615_(mc.f_91073_);
                    if(area.warden!=null){
                        area.warden.m_6034_(x,y,z);
                        area.warden.f_19854_=x;area.warden.f_19855_=y;area.warden.f_19856_=z;
                        area.warden.m_20242_(true);
                        area.warden.m_20124_(Pose.EMERGING);
                        // The warden is created for rendering only; it is never added to the
                        // level, and tick drives it by hand.
                        area.warden.f_219346_.m_216977_(0);
                    }
                    ZONES.put(id,area);
                    mc.f_91073_.m_7785_(x,y,z,SoundEvents.f_215781_,SoundSource.HOSTILE,.85f,.85f,false);
                });
            }catch(RuntimeException ignored){}
            return true;
        }
        if("M".equals(action)&&p.length==6){
            try{
                final double x=Double.parseDouble(p[2]),y=Double.parseDouble(p[3]),z=Double.parseDouble(p[4]);
                final float yaw=Float.parseFloat(p[5]);
                if(!Double.isFinite(x)||!Double.isFinite(y)||!Double.isFinite(z)||!Float.isFinite(yaw)||
                        Math.abs(x)>30_000_000||Math.abs(z)>30_000_000||y<-64||y>330)return true;
                Minecraft.m_91087_().execute(()->{
                    Area a=ZONES.get(id);
                    // A move for an unknown or already-removed id does nothing.
                    if(a!=null){a.targetX=x;a.targetY=y;a.targetZ=z;a.targetYaw=yaw;}
                });
            }catch(NumberFormatException ignored){}
            return true;
        }
        if("A".equals(action)&&p.length==3){
            List<BlockPos>coords=new ArrayList<>();
            try{
                // Entries have the form "x:y:z" separated by ";". Malformed triples are skipped,
                // at most 32 are kept, and a number that fails to parse ends the loop, keeping the
                // blocks gathered so far.
                for(String encoded:p[2].split(";")){
                    if(coords.size()>=32)break;
                    String[]xyz=encoded.split(":",-1);if(xyz.length!=3)continue;
                    int x=Integer.parseInt(xyz[0]),y=Integer.parseInt(xyz[1]),z=Integer.parseInt(xyz[2]);
                    if(Math.abs(x)<=30_000_000&&Math.abs(z)<=30_000_000&&y>=-64&&y<=320)coords.add(new BlockPos(x,y,z));
                }
            }catch(RuntimeException ignored){}
            if(!coords.isEmpty())Minecraft.m_91087_().execute(()->{
                Area area=ZONES.get(id);if(area==null)return;
                long now=System.currentTimeMillis();int i=0;
                // Stagger the blocks so they appear one after another.
                for(BlockPos pos:coords){
                    // Blocks already in the map keep their position in LinkedHashMap order but get
                    // a new start time.
                    if(area.positions.size()>=MAX_BLOCKS)break;
                    // Each block starts 12 ms after the previous one: the first at now, the fifth
                    // at now+48.
                    area.positions.put(pos,now+i++*12L);
                    // The last block of the batch becomes the spit target for the next 800 ms.
                    area.lastTarget=pos;area.spitUntil=now+800;
                }
            });
            return true;
        }
        return true;
    }

    public static void reset(){ZONES.clear();clock=0;}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e){
        if(e.phase!=TickEvent.Phase.END)return;
        Minecraft mc=Minecraft.m_91087_();
        // With no level or player, all zones are dropped and the clock restarts.
        if(mc.f_91073_==null||mc.f_91074_==null){reset();return;}
        if(mc.m_91104_())return;
        long now=System.currentTimeMillis();
        // Zones also go when the client switches level, because the stored level no longer
        // matches.
        ZONES.entrySet().removeIf(entry->entry.getValue().endsAt<=now||entry.getValue().level!=mc.f_91073_);
        ThreadLocalRandom rand=ThreadLocalRandom.current();
        for(Area area:ZONES.values()){
            area.age++;
            // A block stays visible for 2400 ms after its start time.
            area.positions.entrySet().removeIf(p->now-p.getValue()>SCULK_VISIBLE_MS);
            if(area.warden!=null){
                Warden w=area.warden;
                w.f_19797_=area.age;
                // The current position and rotation are copied into the previous-tick fields
                // before moving, so render can interpolate across this tick's step.
                w.f_19854_=w.m_20185_();w.f_19855_=w.m_20186_();w.f_19856_=w.m_20189_();
                w.f_20884_=w.f_20883_;w.f_20886_=w.f_20885_;w.f_19859_=w.m_146908_();
                // After 134 ticks of emerging, the warden switches to standing once and then
                // follows its target.
                if(area.age>=EMERGE_TICKS){
                    if(w.m_20089_()==Pose.EMERGING){
                        w.f_219346_.m_216973_();
                        w.m_20124_(Pose.STANDING);
                    }
                    double dx=area.targetX-area.x,dz=area.targetZ-area.z,dy=area.targetY-area.y;
                    // Horizontal speed is capped at 0.17 blocks per tick: at distance 1 f is 0.17,
                    // while at distance 0.1 f is 1 and the warden arrives. Vertical movement is
                    // clamped to ±0.2 per tick.
                    double dist=Math.hypot(dx,dz),f=dist>.001?Math.min(.17,dist)/dist:0;
                    area.x+=dx*f;area.z+=dz*f;
                    area.y+=Mth.m_14008_(dy,-.2,.2);
                    w.m_6034_(area.x,area.y,area.z);
                    area.yaw=Mth.m_14189_(.25f,area.yaw,area.targetYaw);
                    w.m_146922_(area.yaw);w.f_20883_=area.yaw;w.f_20885_=area.yaw;
                    // The walk animation strength grows with the remaining distance and reaches
                    // its maximum at one third of a block.
                    w.f_267362_.m_267566_((float)Math.min(1,dist*3),.4f);
                    if(area.lastTarget!=null&&area.spitUntil>now){
                        BlockPos p=area.lastTarget;
                        // Turns the head toward the centre of the spit target while spitting,
                        // independently of the body yaw.
                        float aim=(float)Math.toDegrees(Math.atan2(area.x-(p.m_123341_()+.5),(p.m_123343_()+.5)-area.z));
                        w.f_20885_=Mth.m_14189_(.35f,w.f_20885_,aim);
                    }
                }
            }
            // A squared distance above 6400 means the zone is more than 80 blocks from the player,
            // so no particles or sounds are produced for it.
            if(mc.f_91074_.m_20275_(area.x,area.y,area.z)>6400)continue;
            if(area.age>=EMERGE_TICKS&&area.lastTarget!=null&&now<area.spitUntil){
                BlockPos target=area.lastTarget;
                double tx=target.m_123341_()+.5,ty=target.m_123342_()+1.02,tz=target.m_123343_()+.5;
                // Particles travel along an arc from the warden's head to the target block.
                for(int i=0;i<3;i++){
                    // t cycles through 0..12/13 every 13 ticks, and the three particles are offset
                    // by 4 ticks each. The term 3.4·t·u lifts the arc by up to 0.85 blocks at
                    // t=0.5 above the straight line from head height (y+2.13) to just above the
                    // block.
                    double t=((area.age+i*4)%13)/13.0,u=1-t;
                    mc.f_91073_.m_7106_(ParticleTypes.f_235898_,area.x*u+tx*t,(area.y+2.13)*u+ty*t+3.4*t*u,
                            area.z*u+tz*t,0,.002,0);
                }
                if(area.age%22==0)mc.f_91073_.m_7785_(area.x,area.y,area.z,
                        SoundEvents.f_215771_,SoundSource.HOSTILE,.31f,.8f,false);
            }
            // Block particles run on every third tick, at most 12 per zone, only for blocks whose
            // start time has passed, only within 28 blocks of the player (squared 784), and each
            // with a 12% chance.
            if(clock%3!=0||area.positions.isEmpty())continue;
            int produced=0;
            for(Map.Entry<BlockPos,Long>entry:area.positions.entrySet()){
                if(produced>=12)break;if(entry.getValue()>now)continue;
                BlockPos p=entry.getKey();
                if(mc.f_91074_.m_20275_(p.m_123341_()+.5,p.m_123342_()+.5,p.m_123343_()+.5)>784||rand.nextDouble()>.12)continue;
                mc.f_91073_.m_7106_(ParticleTypes.f_235898_,p.m_123341_()+rand.nextDouble(),p.m_123342_()+rand.nextDouble(.65,1.3),
                        p.m_123343_()+rand.nextDouble(),0,.025,0);
                produced++;
            }
        }
        clock++;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e){
        // Drawing after entities lets the warden appear alongside real entities.
        if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_ENTITIES)return;
        Minecraft mc=Minecraft.m_91087_();
        if(mc.f_91073_==null||mc.f_91074_==null||ZONES.isEmpty())return;
        double cx=e.getCamera().m_90583_().f_82479_,cy=e.getCamera().m_90583_().f_82480_,cz=e.getCamera().m_90583_().f_82481_;
        PoseStack pose=e.getPoseStack();
        MultiBufferSource.BufferSource buffers=mc.m_91269_().m_110104_();
        for(Area area:ZONES.values()){
            // Only wardens within 64 blocks (squared 4096) of the player are drawn.
            if(area.warden==null||mc.f_91074_.m_20275_(area.x,area.y,area.z)>=4096)continue;
            pose.m_85836_();
            try{
                Warden w=area.warden;
                float delta=e.getPartialTick();
                // Positions are made relative to the camera because the pose stack is
                // camera-relative at this stage.
                mc.m_91290_().m_114384_(w,
                        Mth.m_14139_(delta,w.f_19854_,area.x)-cx,
                        Mth.m_14139_(delta,w.f_19855_,area.y)-cy,
                        Mth.m_14139_(delta,w.f_19856_,area.z)-cz,
                        Mth.m_14189_(delta,w.f_19859_,w.m_146908_()),delta,pose,buffers,
                        LevelRenderer.m_109541_(mc.f_91073_,BlockPos.m_274561_(area.x,area.y,area.z)));
            }catch(RuntimeException ignored){}
            // The pop sits outside the try, so the stack stays balanced even if rendering throws.
            pose.m_85849_();
        }
        // Flushes everything buffered for all wardens in one batch.
        buffers.m_109911_();
    }

    /**
     * Mutable per-zone state: the current and target pose, the warden's tick age, the block start
     * times in ms, and the spit window.
     */
    private static final class Area{
        double x,y,z,targetX,targetY,targetZ;float yaw,targetYaw;long spitUntil;
        final long endsAt;final ClientLevel level;final Map<BlockPos,Long>positions=new LinkedHashMap<>();
        Warden warden;BlockPos lastTarget;int age;
        Area(double x,double y,double z,long endsAt,ClientLevel level){
            this.x=targetX=x;this.y=targetY=y;this.z=targetZ=z;this.endsAt=endsAt;this.level=level;
        }
    }
}
