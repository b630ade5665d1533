/*
 * Draws a currency row as a small icon followed by text that is scaled to fit and tinted per
 * letter, blending a slow shimmer between dark and base colours with a highlight band that sweeps
 * across the text over time.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

enum MineCurrencyText {
    POINTS("icon_points", 0x2759C5, 0x5B89FA, 0xE0F0FF),
    FRAGMENTS("icon_fragments", 0xB84989, 0xFF8FC8, 0xFFF0FA),
    BLOCKS("icon_blocks", 0x9E7120, 0xE4B747, 0xFFF5CD),
    STAR_COINS("star-icon", 0x79500D, 0xC99B16, 0xFFF1A0);
    final net.minecraft.resources.ResourceLocation icon;
    /**
     * Each constant loads its icon from the mod's pickaxe_panel texture folder and keeps three RGB
     * colours.
     */
    MineCurrencyText(String file,int dark,int base,int light){icon=new net.minecraft.resources.ResourceLocation("alvemex","textures/gui/pickaxe_panel/"+file+".png");this.dark=dark;this.base=base;this.light=light;}
    private final int dark,base,light;
    void row(GuiGraphics g,Font f,String text,int x,int y,int width){
        RenderSystem.enableBlend();
        g.m_280411_(icon,x,y,10,10,0,0,16,16,16,16);
        RenderSystem.disableBlend();
        // The text gets the width left after the 10-pixel icon and a 3-pixel gap, capped at 0.86.
        // For example, with width 100 and text width 120 the scale is 87/120 ≈ 0.725.
        float scale=Math.min(.86f,(width-13f)/Math.max(1,f.m_92895_(text)));
        g.m_280168_().m_85836_();
        // Centres the scaled 8-pixel line height within the 10-pixel icon height.
        g.m_280168_().m_252880_(x+13,y+(10f-8f*scale)/2f,0);
        g.m_280168_().m_85841_(scale,scale,1);
        // A dash placeholder is drawn in flat grey with no animation.
        if(text.equals("—"))g.m_280056_(f,text,0,0,0xFF564F78,false);else draw(g,f,text);
        g.m_280168_().m_85849_();
    }
    // Draws the text character by character with a highlight sweeping across it over time.
    void draw(GuiGraphics g,Font f,String s){
        Minecraft mc=Minecraft.m_91087_();
        double time=mc.f_91073_==null?0:(double)mc.f_91073_.m_46467_()+mc.m_91296_();
        // The band centre moves from -0.24 to 1.24 every 85 ticks, so it starts and ends off the
        // text.
        float highlight=(float)((time%85.0)/85.0*1.48-.24);
        int x=0;
        for(int i=0;i<s.length();i++){
            float position=s.length()<=1?.5f:i/(float)(s.length()-1);
            // The mask falls linearly to zero 0.19 of the text length from the band centre, then
            // is smoothstepped.
            float mask=Math.max(0f,1f-Math.abs(position-highlight)/.19f);
            float smoothed=mask*mask*(3f-2f*mask);
            // The shimmer varies between 0.36 and 0.60, with the phase shifted per character.
            float shimmer=.48f+.12f*(float)Math.sin(time*.07+i*.33);
            int color=mix(mix(dark,base,shimmer),light,smoothed*.96f);
            String ch=s.substring(i,i+1);
            g.m_280056_(f,ch,x,0,0xFF000000|color,false);
            x+=f.m_92895_(ch);
        }
    }
    /**
     * Linearly blends each 8-bit RGB channel of a and b by t; t=0 gives a and t=1 gives b.
     */
    private static int mix(int a,int b,float t){
        return Math.round(((a>>16)&255)*(1-t)+((b>>16)&255)*t)<<16|
                Math.round(((a>>8)&255)*(1-t)+((b>>8)&255)*t)<<8|
                Math.round((a&255)*(1-t)+(b&255)*t);
    }

}
