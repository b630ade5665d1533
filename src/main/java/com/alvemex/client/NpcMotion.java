/*
 * Builds a client-side animation pose for one NPC from the clock, the yaw it should face and the
 * squared distance to the player. Each instance keeps smoothing and timer state between step
 * calls. A Random seeded from the UUID makes its phase, blinks and greeting delays repeat the same
 * way for the same NPC.
 */
package com.alvemex.client;

import java.util.Random;
import java.util.UUID;

/**
 * Animacao local dos NPCs calculada no cliente: giro, respiracao, piscar e
 * gestos de saudacao quando o jogador se aproxima.
 */
final class NpcMotion {
    static final double TAU = Math.PI * 2.0;
    enum Kind { WUMPUS("wumpus"), ALLAY("allay_papainoel"), GOLEM("golem_ametista"), GIFT("presente_vivo"); final String id; Kind(String id){this.id=id;} }
    record Pose(float seconds,float seed,float breathing,float yaw,float turn,float greeting,float wave,float lift,float squash,float kick,int eyelids){}

    private final Random random;private final double phase;
    /**
     * Times count seconds from the first step; NaN in first marks an instance that has not stepped
     * yet, and the infinities mean no greeting is pending or none has played.
     */
    private double first=Double.NaN,last=Double.NaN,nextGreeting=Double.POSITIVE_INFINITY,greetStart=Double.NEGATIVE_INFINITY,nextBlink,startBlink=Double.NEGATIVE_INFINITY;
    float yaw,turn;boolean near;double scanAt=Double.NEGATIVE_INFINITY,distance=Double.POSITIVE_INFINITY,moteAt;

    /**
     * Both UUID halves feed the seed, so one id always yields the same phase and the same first
     * blink, between 1.7 and 4.5 s.
     */
    NpcMotion(UUID id){random=new Random(id.getLeastSignificantBits()^Long.rotateLeft(id.getMostSignificantBits(),27));phase=random.nextDouble()*TAU;nextBlink=1.7+random.nextDouble()*2.8;}
    Pose step(Kind k,double now,float targetYaw,double distanceSq){
        if(Double.isNaN(first)){first=now;last=now;yaw=targetYaw;moteAt=now+1.5+random.nextDouble();}
        // dt is clamped to 0..0.12 s, so a stall or a clock that runs backwards cannot make the
        // turn jump.
        double dt=Math.max(0,Math.min(.12,now-last));last=Math.max(last,now);
        // Yaw closes 1-exp(-7.8dt) of the wrapped gap, capped at 270 degrees per second: at dt
        // 0.05 a 90 degree gap gives 29 degrees, cut to 13.5.
        float target=wrap(targetYaw-yaw);yaw=wrap(yaw+Math.max(-(float)(270*dt),Math.min((float)(270*dt),target*(float)(1-Math.exp(-dt*7.8)))));
        turn=(float)(turn+(Math.max(-1.0,Math.min(1.0,target/45.0))-turn)*(1-Math.exp(-dt*9)));double elapsed=now-first;
        // Hysteresis: entering needs less than 8 blocks (6 for GIFT), while leaving needs more
        // than 9.25 (7.25). A distanceSq of 70 does not enter the zone but keeps an NPC that is
        // already near inside it.
        double radius=k==Kind.GIFT?6:8;double outside=radius+1.25;boolean interactionZone=distanceSq<(near?outside*outside:radius*radius);
        if(k!=Kind.ALLAY){
            if(interactionZone&&!near){
                double firstDelay=switch(k){case WUMPUS->2.2+random.nextDouble()*4.6;case GOLEM->.18+random.nextDouble()*.22;case GIFT->.07;case ALLAY->0.0;};
                // The first greeting waits a kind-specific delay and never starts within 0.45 s of
                // the previous one ending.
                nextGreeting=Math.max(elapsed+firstDelay,greetStart+duration(k)+.45);
            }
            if(!interactionZone)nextGreeting=Double.POSITIVE_INFINITY;
            // Once a greeting is due and the last one has finished, it starts and the next is set
            // one cooldown later, so the NPC repeats it while the player stays near.
            if(interactionZone&&elapsed>=nextGreeting&&elapsed>=greetStart+duration(k)){
                greetStart=elapsed;
                double cooldown=switch(k){case WUMPUS->8+random.nextDouble()*11;case GOLEM->5+random.nextDouble()*3;case GIFT->3.6+random.nextDouble()*1.5;case ALLAY->0.0;};
                nextGreeting=elapsed+cooldown;
            }
        }
        near=interactionZone;
        if(elapsed>=nextBlink){startBlink=elapsed;nextBlink=elapsed+2.6+random.nextDouble()*4.2;}
        // Eyelids close over 0.08 s, stay shut until 0.114 s and reopen by 0.24 s; the pose rounds
        // this to steps 0 to 4.
        double blinkAge=elapsed-startBlink;double blink=blinkAge<0||blinkAge>.24?0:blinkAge<.08?ease(blinkAge/.08):blinkAge<.114?1:1-ease((blinkAge-.114)/.126);
        double gestureAge=elapsed-greetStart;float greeting=0,wave=0,lift=0,squash=0,kick=0;
        // GIFT hops. WUMPUS and GOLEM ease a greeting in over enter and out over exit, with a sine
        // wave that starts after enter. ALLAY has zero duration, so it makes no gesture.
        if(gestureAge>=0&&gestureAge<duration(k)){
            if(k==Kind.GIFT){float[] hop=hop(gestureAge);lift=hop[0];squash=hop[1];kick=hop[2];}
            else if(k==Kind.WUMPUS||k==Kind.GOLEM){double enter=k==Kind.GOLEM?.52:.35,exit=k==Kind.GOLEM?.66:.46,total=duration(k);greeting=(float)(ease(gestureAge/enter)*(1-ease((gestureAge-total+exit)/exit)));double waveAge=gestureAge-enter;wave=(float)(Math.sin(waveAge*TAU*(k==Kind.GOLEM?1.65:2.45))*ease(waveAge/.18)*(1-ease((gestureAge-total+exit+.1)/.35)));}
        }
        return new Pose((float)elapsed,(float)phase,(float)(.5+.5*Math.sin(elapsed*1.725+phase)),yaw,turn,greeting,wave,lift,squash,kick,(int)Math.round(blink*4));
    }
    static double duration(Kind k){return switch(k){case GIFT->2.64;case GOLEM->2.7;case WUMPUS->1.9;case ALLAY->0.0;};}
    /**
     * Folds any angle into -180..180: 190 becomes -170 and -200 becomes 160.
     */
    static float wrap(float d){d%=360;if(d>=180)d-=360;if(d<-180)d+=360;return d;}
    static double ease(double x){x=Math.max(0,Math.min(1,x));return x*x*(3-2*x);}
    /**
     * Two 1.32 s hops, the second at 0.77 strength: a squash before takeoff, a 4p(1-p) arc for
     * lift and kick, then a landing squash; the result is lift, squash, kick.
     */
    static float[] hop(double age){if(age<0||age>=2.64)return new float[3];double c=age%1.32,v=age<1.32?1:.77;if(c<.24)return new float[]{0,(float)(.20*v*Math.sin(Math.PI*c/.24)),0};if(c<.91){double p=(c-.24)/.67,a=4*p*(1-p);return new float[]{(float)(.56*a*v),(float)(-.15*a*v),(float)a};}return new float[]{0,(float)(.25*v*Math.pow(Math.sin(Math.PI*Math.pow((c-.91)/.41,.64)),2)),0};}
}
