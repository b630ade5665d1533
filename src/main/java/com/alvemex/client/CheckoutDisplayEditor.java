/*
 * Adds a "DISPLAY" entry to the checkout menu and runs a modal editor drawn over that menu screen,
 * keyed by the screen in a shared map. The static hooks (menu, route, tick, paint, click, key,
 * typed) look up the screen's Editor and hand work to it. While an editor is open, input stays
 * away from the menu beneath. Opening sends DISPLAY_GET with a random token, and saving sends
 * DISPLAY_SAVE; both set a pending state with a deadline. The server answers through tagged system
 * chat lines that response matches by token to fill the form, show an error or close the editor.
 * Position converts screen coordinates into fixed 370x260 panel units so that click and paint
 * hit-test the same rectangles.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvemex.checkout.DisplayDesign;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT)
public final class CheckoutDisplayEditor {
    /**
     * W and H are the unscaled panel size; every rectangle in click and paint is given in this
     * panel space, before Position scales it onto the screen.
     */
    private static final int W=370,H=260,INK=-10658414,MUTED=-10658414,LIGHT=-1314817,EDGE=-5525040,BAR=-12038792;
    private static final ResourceLocation FRAME=new ResourceLocation("alvemex","textures/gui/checkout/background.png");
    private static final ResourceLocation CHECKOUT=new ResourceLocation("alvemex","checkout");
    /**
     * Weak keys let an editor drop out once its menu screen is no longer referenced; having a key
     * here is what "open" means for active and the other hooks.
     */
    private static final Map<Screen,Editor> OPEN=new WeakHashMap<>();
    private CheckoutDisplayEditor(){}

    /**
     * Works on a copy and inserts DISPLAY just before TOGGLE_STORE, or at index 0 when it is
     * absent: [A, TOGGLE_STORE] becomes [A, DISPLAY, TOGGLE_STORE].
     */
    public static List<String> menu(List<String> entries){var r=new ArrayList<>(entries);int i=r.indexOf("TOGGLE_STORE");r.add(i<0?0:i,"DISPLAY");return r;}
    public static String label(String v){return "DISPLAY".equals(v)?"Display":v;}
    /**
     * Ids other than DISPLAY go straight to CheckoutClient.action; DISPLAY replaces any editor
     * already stored for this menu, and load puts the new one into pending.
     */
    public static boolean route(String id,String item,Screen menu){if(!"DISPLAY".equals(id))return CheckoutClient.action(id,item);var e=new Editor();OPEN.put(menu,e);e.load();return true;}
    public static boolean active(Screen menu){return OPEN.containsKey(menu);}
    /**
     * Ends a wait with no reply once the 5500 ms deadline set by waiting has passed, which lets
     * click offer the retry button again when the form is not yet ready.
     */
    public static void tick(Screen menu){var e=OPEN.get(menu);if(e!=null&&e.pending&&System.currentTimeMillis()>e.deadline){e.pending=false;e.notice="Sem resposta. Tente novamente.";}}
    public static void paint(Screen menu,GuiGraphics g,int mouseX,int mouseY,float delta){var e=OPEN.get(menu);if(e!=null)e.paint(menu,g,mouseX,mouseY,delta);}
    /**
     * Returns true whenever an editor is open, so no click reaches the menu underneath; only
     * button 0 is acted on.
     */
    public static boolean click(Screen menu,double x,double y,int button){var e=OPEN.get(menu);if(e==null)return false;if(button==0)e.click(menu,x,y);return true;}
    /**
     * Escape closes the editor in any state; other keys are consumed but ignored while the form is
     * not ready or a request is pending. Tab moves focus from none to index 0, otherwise to the
     * next index modulo 3, so colorB (2) wraps to title (0).
     */
    public static boolean key(Screen menu,int key,int scan,int mods){var e=OPEN.get(menu);if(e==null)return false;if(key==GLFW.GLFW_KEY_ESCAPE){OPEN.remove(menu);return true;}if(e.ready&&!e.pending){if(key==GLFW.GLFW_KEY_ENTER||key==GLFW.GLFW_KEY_KP_ENTER)e.save();else if(key==GLFW.GLFW_KEY_TAB)e.focus(e.focus==null?0:(e.fields.indexOf(e.focus)+1)%e.fields.size());else if(e.focus!=null)e.focus.m_7933_(key,scan,mods);}return true;}
    public static boolean typed(Screen menu,char c,int mods){var e=OPEN.get(menu);if(e==null)return false;if(e.ready&&!e.pending&&e.focus!=null)e.focus.m_5534_(c,mods);return true;}

    // Server replies arrive as system chat lines: prefix, token|status|payload.
    @SubscribeEvent(priority=EventPriority.HIGHEST,receiveCanceled=true)
    public static void response(ClientChatReceivedEvent.System event){String text=event.getMessage().getString();String prefix="[[ALVEMEX_CHECKOUT_DISPLAY_V1]]";if(!text.startsWith(prefix))return;event.setCanceled(true);var menu=Minecraft.m_91087_().f_91080_;var e=OPEN.get(menu);if(e==null||text.length()>860)return;String body=text.substring(prefix.length());String[]p=body.split("\\|",4);if(p.length<2||!e.token.equals(p[0]))return;e.pending=false;try{if("DATA".equals(p[1])&&p.length==4)e.fill(DisplayDesign.read(p[3]),p[2].equals("1"));else if("ERR".equals(p[1])&&p.length>=3)e.notice=new String(Base64.getUrlDecoder().decode(p[2]),StandardCharsets.UTF_8);else if("OK".equals(p[1]))OPEN.remove(menu);}catch(IllegalArgumentException ex){e.notice="Resposta inválida do servidor.";}}

    /**
     * Holds the form state: ready turns true on the first DATA reply, and pending blocks input
     * while a GET or SAVE waits for the server.
     */
    private static final class Editor{
        final Font font=Minecraft.m_91087_().f_91062_;
        final EditBox title=box(20,60,156,19,"Texto acima do checkout",28);
        final EditBox colorA=box(20,126,69,19,"Cor inicial",7),colorB=box(106,126,69,19,"Cor final",7);
        final List<EditBox>fields=List.of(title,colorA,colorB);
        final FlatFields flat=new FlatFields();
        /**
         * A 16-hex-character token taken from a random UUID; response ignores any reply whose
         * first field differs, so answers meant for an earlier editor are dropped.
         */
        final String token=UUID.randomUUID().toString().replace("-","").substring(0,16);
        EditBox focus;
        boolean ready,pending,rainbowAllowed,showcase,bold;
        int size=2;
        DisplayDesign.Effect effect=DisplayDesign.Effect.FIXA;
        long deadline;
        String notice="";
        /**
         * The filters run on every edit. The title is refused above 14 code points or when
         * DisplayDesign.clean returns null or throws. Colours accept an optional # and up to six
         * hex digits, so partial text such as "#3f" is allowed while typing, and save and tryColor
         * must cope with it.
         */
        Editor(){title.m_94153_(v->{try{return v.codePointCount(0,v.length())<=14&&DisplayDesign.clean(v)!=null;}catch(IllegalArgumentException ex){return false;}});colorA.m_94153_(v->v.matches("#?[0-9A-Fa-f]{0,6}"));colorB.m_94153_(v->v.matches("#?[0-9A-Fa-f]{0,6}"));}
        EditBox box(int x,int y,int w,int h,String hint,int max){EditBox v=new EditBox(font,x,y,w,h,Component.m_237113_(hint));v.m_94199_(max);v.m_94182_(false);v.m_94202_(INK);v.m_94205_(INK);return v;}
        /**
         * An index below 0 clears focus; only the box equal to focus gets m_93692_(true).
         */
        void focus(int i){focus=i<0?null:fields.get(i);for(EditBox field:fields)field.m_93692_(field==focus);}
        void load(){waiting();CheckoutClient.action("DISPLAY_GET",token);}
        /**
         * The vip flag comes from the DATA reply's "1" field and controls whether RAINBOW can be
         * chosen; focus returns to the title.
         */
        void fill(DisplayDesign d,boolean vip){ready=true;rainbowAllowed=vip;title.m_94144_(d.title());colorA.m_94144_("#"+DisplayDesign.hex(d.colorA()));colorB.m_94144_("#"+DisplayDesign.hex(d.colorB()));size=d.size();effect=d.effect();showcase=d.showcase();bold=d.bold();focus(0);notice="";}
        void waiting(){pending=true;notice="";deadline=System.currentTimeMillis()+5500;}
        /**
         * If the DisplayDesign constructor throws, its message becomes the notice and waiting is
         * never reached, so the user can correct the fields and save again.
         */
        void save(){if(pending||!ready)return;try{var d=new DisplayDesign(title.m_94155_(),DisplayDesign.color(colorA.m_94155_()),DisplayDesign.color(colorB.m_94155_()),effect,size,showcase,bold);waiting();CheckoutClient.action("DISPLAY_SAVE",token+"|"+d.wire());}catch(IllegalArgumentException ex){notice=ex.getMessage();}}
        /**
         * Works in panel units. The Voltar and × rectangles are tested first, so they close the
         * editor in every state. Before the form is ready, only the retry button responds, and
         * only when no request is pending. A field's hit area starts 3 units left of and above the
         * box and is 21 units tall.
         */
        void click(Screen menu,double mx,double my){Position p=Position.forScreen(menu);int x=p.atX(mx),y=p.atY(my);if(CheckoutDisplayEditor.in(x,y,321,210,32,22)||CheckoutDisplayEditor.in(x,y,347,2,20,18)){OPEN.remove(menu);return;}if(!ready){if(!pending&&CheckoutDisplayEditor.in(x,y,133,129,104,21))load();return;}if(pending)return;for(int i=0;i<fields.size();i++){EditBox field=fields.get(i);if(CheckoutDisplayEditor.in(x,y,field.m_252754_()-3,field.m_252907_()-3,field.m_5711_()+5,21)){focus(i);field.m_6375_(x,y,0);return;}}focus(-1);
            // Advances to the next effect ordinal, wrapping to 0 after the last one; for non-VIP
            // users an ordinal equal to RAINBOW also jumps to 0.
            if(CheckoutDisplayEditor.in(x,y,18,92,159,21)){int next=effect.ordinal()+1;if(next>=DisplayDesign.Effect.values().length||(!rainbowAllowed&&next==DisplayDesign.Effect.RAINBOW.ordinal()))next=0;effect=DisplayDesign.Effect.values()[next];notice="";return;}
            // Three size buttons, 51 wide and 54 apart, start at x 18, 72 and 126 and set size to
            // 0, 1 or 2.
            for(int i=0;i<=2;i++)if(CheckoutDisplayEditor.in(x,y,18+i*54,165,51,21)){size=i;return;}
            if(CheckoutDisplayEditor.in(x,y,18,208,77,22)){showcase=!showcase;return;}
            if(CheckoutDisplayEditor.in(x,y,99,208,78,22)){bold=!bold;return;}
            if(CheckoutDisplayEditor.in(x,y,201,210,115,22))save();
        }
        /**
         * Dims the whole screen, then translates and scales by Position so everything after is
         * drawn in panel units; the outer finally pops the stack even on the early return for the
         * loading state.
         */
        void paint(Screen menu,GuiGraphics g,int sx,int sy,float delta){Position p=Position.forScreen(menu);int x=p.atX(sx),y=p.atY(sy);g.m_280262_();g.m_280509_(0,0,menu.f_96543_,menu.f_96544_,-1441392343);PoseStack stack=g.m_280168_();stack.m_85836_();stack.m_252880_(p.x,p.y,800);stack.m_85841_(p.scale,p.scale,1);try{g.m_280163_(FRAME,0,0,0,0,W,H,W,H);g.m_280056_(font,"Display",13,6,-658689,false);g.m_280056_(font,"×",352,6,-658689,false);pane(g,13,31,167,205,-1578241);pane(g,190,31,166,170,-2498825);
            if(!ready){center(g,font,pending?"Carregando configurações…":notice,185,110,INK);if(!pending)button(g,"Tentar novamente",133,129,104,21,x,y,false);return;}
            // The counter shows code points out of 14, matching the title filter; flat.target is
            // set only while the fields draw and is cleared in finally.
            g.m_280056_(font,"Texto do checkout",18,42,INK,false);String count=title.m_94155_().codePointCount(0,title.m_94155_().length())+"/14";g.m_280056_(font,count,175-this.font.m_92895_(count),42,INK,false);flat.target=g;try{for(EditBox f:fields){pane(g,f.m_252754_()-3,f.m_252907_()-3,f.m_5711_()+5,20,f==focus?-526081:LIGHT);f.m_88315_(flat,x,y,delta);}}finally{flat.target=null;}
            // Until a colour parses, the swatches and preview use the fallbacks 0xffffff and
            // 0x9b83ff; alpha is forced to opaque.
            g.m_280056_(font,"Efeito",18,83,INK,false);button(g,effect.label+"  ›",18,92,159,21,x,y,false);int va=tryColor(colorA.m_94155_(),0xffffff),vb=tryColor(colorB.m_94155_(),0x9b83ff);g.m_280509_(71,127,86,138,0xff000000|va);g.m_280509_(156,127,172,138,0xff000000|vb);g.m_280056_(font,"Cor A",18,115,INK,false);g.m_280056_(font,"Cor B",105,115,INK,false);
            g.m_280056_(font,"Tamanho",18,153,INK,false);String[]sizes={"Pequeno","Médio","Grande"};for(int i=0;i<sizes.length;i++)button(g,sizes[i],18+i*54,165,51,21,x,y,size==i);
            // An error notice is cut to 323 units wide and drawn in a different colour from the
            // hint shown when notice is blank.
            g.m_280056_(font,rainbowAllowed?"Rainbow liberado":"Rainbow • exclusivo VIP Star",18,191,INK,false);button(g,showcase?"Vitrine: Sim":"Vitrine: Não",18,208,77,22,x,y,showcase);button(g,bold?"Negrito: Sim":"Negrito: Não",99,208,78,22,x,y,bold);button(g,pending?"Salvando…":"Salvar Display",201,210,115,22,x,y,true);button(g,"Voltar",321,210,32,22,x,y,false);g.m_280056_(font,notice.isBlank()?"Texto vazio oculta o nome.":font.m_92834_(notice,323),18,242,notice.isBlank()?INK:-6540466,false);preview(g,va,vb);}finally{g.m_280262_();stack.m_85849_();}}
        /**
         * Each code point becomes its own component coloured by design.colorAt(i, count, now in
         * ms), so animated effects change from frame to frame. The scale is the smaller of 1.48
         * times design.scale and 136 over the line width, so the line never exceeds 136 units:
         * width 100 with scale 1 gives min(1.48, 1.36) = 1.36. It is centred on x 273 by shifting
         * half its width.
         */
        void preview(GuiGraphics g,int va,int vb){g.m_280056_(font,"Prévia",201,41,INK,false);pane(g,200,56,146,111,-14341305);g.m_280509_(201,116,345,165,-13419168);if(showcase){for(int i=0;i<3;i++)pane(g,250+i*17,66,13,13,-11115894);center(g,font,"Itens em estoque",273,173,INK);}else center(g,font,"Vitrine desligada",273,173,INK);String text=DisplayDesign.clean(title.m_94155_());if(!text.isBlank()){var design=new DisplayDesign(text,va,vb,effect,size,showcase,bold);long now=System.nanoTime()/1_000_000L;MutableComponent line=Component.m_237119_();int[]cps=text.codePoints().toArray();for(int i=0;i<cps.length;i++){int color=design.colorAt(i,cps.length,now);line.m_7220_(Component.m_237113_(new String(Character.toChars(cps[i]))).m_130938_(s->s.m_178520_(color).m_131136_(design.bold())));}PoseStack stack=g.m_280168_();stack.m_85836_();stack.m_252880_(273,94,0);float scale=Math.min(design.scale()*1.48f,136f/Math.max(1,font.m_92852_(line)));stack.m_85841_(scale,scale,1);g.m_280614_(font,line,-font.m_92852_(line)/2,0,0xffffffff,false);stack.m_85849_();}else center(g,font,"Sem texto",273,94,-5720871);
            // The item is drawn only when the registry returns one for alvemex:checkout.
            Item item=ForgeRegistries.ITEMS.getValue(CHECKOUT);if(item!=null){PoseStack stack=g.m_280168_();stack.m_85836_();stack.m_252880_(253,119,10);stack.m_85841_(2.5f,2.5f,1);g.m_280480_(new ItemStack(item),0,0);stack.m_85849_();}}
        int tryColor(String s,int fallback){try{return DisplayDesign.color(s);}catch(IllegalArgumentException ex){return fallback;}}
        void button(GuiGraphics g,String label,int x,int y,int w,int h,int mx,int my,boolean selected){boolean hot=CheckoutDisplayEditor.in(mx,my,x,y,w,h);pane(g,x,y,w,h,selected?(hot?-9935205:BAR):(hot?-724481:LIGHT));center(g,font,label,x+w/2,y+(h-8)/2,selected?-658433:INK);}
    }

    private static final class Position{private final float x,y,scale;private Position(float x,float y,float scale){this.x=x;this.y=y;this.scale=scale;}
        /**
         * The scale is the smaller of the width and height fits with a 7-unit margin on each side,
         * clamped to 0.35..1.1, and the panel is centred. For a 427x240 screen: min(413/370,
         * 226/260) = 0.869, x = (427 - 321.5)/2 ≈ 52.7, y = 7.
         */
        static Position forScreen(Screen menu){float scale=Math.max(.35f,Math.min(1.1f,Math.min((menu.f_96543_-14)/(float)W,(menu.f_96544_-14)/(float)H)));return new Position((menu.f_96543_-W*scale)*.5f,(menu.f_96544_-H*scale)*.5f,scale);}
        /**
         * Inverse of the translate and scale used in paint, with floor. With the example above,
         * mouse x 100 gives (100 - 52.7)/0.869 ≈ 54.4, which becomes 54.
         */
        int atX(double x){return(int)Math.floor((x-this.x)/scale);}int atY(double y){return(int)Math.floor((y-this.y)/scale);}}
    // Forwards edit box drawing to the real target, with text shadows turned off.
    static final class FlatFields extends GuiGraphics{
        /**
         * target must be non-null whenever the fields draw through this object; Editor.paint sets
         * it only around that loop.
         */
        GuiGraphics target;FlatFields(){super(Minecraft.m_91087_(),null);}
        public int m_280488_(Font f,String v,int x,int y,int c){return target.m_280056_(f,v,x,y,c,false);}
        public int m_280430_(Font f,Component v,int x,int y,int c){return target.m_280614_(f,v,x,y,c,false);}
        public int m_280648_(Font f,FormattedCharSequence v,int x,int y,int c){return target.m_280649_(f,v,x,y,c,false);}
        @Override public void m_280509_(int x1,int y1,int x2,int y2,int color){target.m_280509_(x1,y1,x2,y2,color);}
        @Override public void m_285944_(RenderType type,int x1,int y1,int x2,int y2,int color){target.m_285944_(type,x1,y1,x2,y2,color);}
    }
    /**
     * Draws a 1-unit EDGE border by filling the full rectangle and then the inset fill over it.
     */
    private static void pane(GuiGraphics g,int x,int y,int w,int h,int fill){g.m_280509_(x,y,x+w,y+h,EDGE);g.m_280509_(x+1,y+1,x+w-1,y+h-1,fill);}
    static void center(GuiGraphics g,Font f,String text,int cx,int y,int color){g.m_280056_(f,text,cx-f.m_92895_(text)/2,y,color,false);}
    /**
     * Half-open bounds: x is inside when it is at least x and below x+w.
     */
    private static boolean in(int mx,int my,int x,int y,int w,int h){return mx>=x&&mx<x+w&&my>=y&&my<y+h;}
}
