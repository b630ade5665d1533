/*
 * Screen for editing either the crosshair colour or the block outline colour. Four sliders hold
 * red, green, blue and opacity as 0-255 values taken from HudState, and each slider move writes
 * the whole colour back to HudState at once, so there is no confirm step. A swatch previews the
 * colour, one extra button either sets opacity to 0 or toggles the outline rainbow, and closing
 * returns to the parent screen.
 */
package com.alvemex.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HudColorPickerScreen extends Screen {
    public enum Target { CROSSHAIR, OUTLINE }
    private final Screen parent;
    private final Target target;
    /**
     * Channel values from 0 to 255; a is kept apart from the packed RGB and is set to 0 by the
     * crosshair's hide button.
     */
    private int r,g,b,a;

    public HudColorPickerScreen(Screen parent, Target target) {
        super(Component.m_237113_(target == Target.CROSSHAIR ? "Cor da mira" : "Outline do bloco"));
        this.parent=parent; this.target=target;
        int rgb=target==Target.CROSSHAIR?HudState.crosshairRgb():HudState.outlineRgb();
        // The packed 0xRRGGBB value is split into channels, e.g. 0x33CC99 gives r 51, g 204, b
        // 153.
        r=(rgb>>16)&255; g=(rgb>>8)&255; b=rgb&255;
        a=target==Target.CROSSHAIR?HudState.crosshairAlpha():HudState.outlineAlpha();
    }
    @Override protected void m_7856_() {
        int x=f_96543_/2-80, y=f_96544_/2-55;
        addSlider(x,y,"R",0); addSlider(x,y+18,"G",1); addSlider(x,y+36,"B",2); addSlider(x,y+54,"Opacidade",3);
        if(target==Target.CROSSHAIR)
            m_142416_(Button.m_253074_(Component.m_237113_("Ocultar mira"),button->{a=0;apply();}).m_252987_(x,y+76,78,18).m_253136_());
        else
            m_142416_(Button.m_253074_(Component.m_237113_(HudState.outlineRainbow()?"Rainbow: ON":"Rainbow: OFF"),button->{HudState.setOutlineRainbow(!HudState.outlineRainbow()); button.m_93666_(Component.m_237113_(HudState.outlineRainbow()?"Rainbow: ON":"Rainbow: OFF"));}).m_252987_(x,y+76,78,18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Voltar"),button->m_7379_()).m_252987_(x+82,y+76,78,18).m_253136_());
    }
    private void addSlider(int x,int y,String name,int ch) {
        // ch picks the channel: 0 red, 1 green, 2 blue, any other value opacity. The slider starts
        // at that value divided by 255.
        int val=ch==0?r:ch==1?g:ch==2?b:a;
        m_142416_(new AbstractSliderButton(x,y,160,14,Component.m_237119_(),val/255.0){
            {m_5695_();}
            // The initializer above calls this once so the label shows the starting value; e.g. a
            // slider at 0.5 shows 128, since Math.round takes 127.5 up.
            @Override protected void m_5695_(){m_93666_(Component.m_237113_(name+": "+Math.round(f_93577_*255)));}
            @Override protected void m_5697_(){
                int v=(int)Math.round(f_93577_*255);
                if(ch==0)r=v;else if(ch==1)g=v;else if(ch==2)b=v;else a=v;
                apply(); m_5695_();
            }
        });
    }
    /**
     * Packs the channels as 0xRRGGBB and stores alpha separately; e.g. r 255, g 0, b 128 gives
     * 0xFF0080.
     */
    private void apply(){int rgb=(r<<16)|(g<<8)|b; if(target==Target.CROSSHAIR){HudState.setCrosshairRgb(rgb);HudState.setCrosshairAlpha(a);}else{HudState.setOutlineRgb(rgb);HudState.setOutlineAlpha(a);}}
    /**
     * The swatch puts alpha in the top byte, so at opacity 0 it is drawn fully transparent.
     */
    @Override public void m_88315_(GuiGraphics gg, int mx,int my,float pt){m_280273_(gg);int x=f_96543_/2-90,y=f_96544_/2-72;gg.m_280509_(x,y,x+180,y+120,0xD0101014);gg.m_280653_(f_96547_,f_96539_,f_96543_/2,y+8,0xFFFFFFFF);int rgb=(r<<16)|(g<<8)|b;gg.m_280509_(x+8,y+22,x+18,y+96,(a<<24)|rgb);super.m_88315_(gg,mx,my,pt);}
    @Override public void m_7379_(){f_96541_.m_91152_(parent);}
    @Override public boolean m_7043_(){return false;}
}
