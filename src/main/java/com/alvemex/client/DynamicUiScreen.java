/*
 * Builds a client screen from a line-based text protocol and runs it. parse turns each
 * tab-separated line into screen settings, numeric state, string variables or a drawable element
 * record, and returns null if any line throws. Each frame draws elements relative to a centered
 * canvas origin, which is computed the same way when button widgets are rebuilt. Text is expanded
 * through resolve using the strings and state maps. Buttons run small action strings that change
 * state (which rebuilds the widgets), close the screen, or send the serialized state to
 * DynamicUiBridge, and feedback briefly swaps the item area for a success or error icon.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Renderer compacto de telas vindas do backend por protocolo texto.
 *
 * <p>Este cliente apenas interpreta instruções genéricas de retângulos, caixas, texto, ícones,
 * cabeças, botões, progressos e cliques.</p>
 *
 * <p>Formato resumido (campos separados por tab; os campos após o tipo vêm em Base64 URL, UTF-8):</p>
 * <pre>
 * SCREEN id width height background
 * STATE key decimal
 * STR key value
 * SOUND resourceId volume pitch
 * PANEL id x y w h fill border borderWidth radius animation
 * PANELG id x y w h fill borderA borderB borderWidth radius animation
 * TEXT id x y text color align scale animation
 * BOXTEXT id x y text color align scale animation boxColor boxWidth boxHeight
 * HEAD id x y size uuid playerName
 * ITEM id x y itemId scale animation
 * BUTTON id x y w h label action color hoverColor animation [sound]
 * PRESET id x y w h preset action shiftAction tooltip
 * PROGRESS id x y w h stateKey max background fill animation
 * </pre>
 */
public final class DynamicUiScreen extends Screen {
    /**
     * Fixed texture locations in the alvemex namespace. The preset buttons pick among them by
     * preset name and hover amount, and the feedback overlay uses the error and success pair.
     */
    private static final ResourceLocation TEX_LEFT = new ResourceLocation("alvemex", "textures/gui/ui/arrow_left.png");
    private static final ResourceLocation TEX_RIGHT = new ResourceLocation("alvemex", "textures/gui/ui/arrow_right.png");
    private static final ResourceLocation TEX_BUY = new ResourceLocation("alvemex", "textures/gui/ui/buy.png");
    private static final ResourceLocation TEX_BUY_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/buy_hover.png");
    private static final ResourceLocation TEX_ALL = new ResourceLocation("alvemex", "textures/gui/ui/buy_all.png");
    private static final ResourceLocation TEX_ALL_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/buy_all_hover.png");
    private static final ResourceLocation TEX_CONFIG = new ResourceLocation("alvemex", "textures/gui/ui/config.png");
    private static final ResourceLocation TEX_CONFIG_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/config_hover.png");
    private static final ResourceLocation TEX_ERROR = new ResourceLocation("alvemex", "textures/gui/ui/purchase_error.png");
    private static final ResourceLocation TEX_SUCCESS = new ResourceLocation("alvemex", "textures/gui/ui/success.png");
    private static final ResourceLocation TEX_CLOSE = new ResourceLocation("alvemex", "textures/gui/ui/close.png");
    private static final ResourceLocation TEX_CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/close_hover.png");
    private static final ResourceLocation TEX_HAMMER = new ResourceLocation("alvemex", "textures/gui/ui/hammer.png");
    private static final ResourceLocation TEX_LOCK = new ResourceLocation("alvemex", "textures/gui/ui/lock.png");
    private static final ResourceLocation TEX_UNLOCK = new ResourceLocation("alvemex", "textures/gui/ui/unlock.png");
    private static final ResourceLocation TEX_PLUS = new ResourceLocation("alvemex", "textures/gui/ui/plus.png");
    private static final ResourceLocation TEX_PLUS_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/plus_hover.png");
    private static final ResourceLocation TEX_MINUS = new ResourceLocation("alvemex", "textures/gui/ui/minus.png");
    private static final ResourceLocation TEX_MINUS_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/minus_hover.png");
    private static final ResourceLocation TEX_RETURN = new ResourceLocation("alvemex", "textures/gui/ui/return.png");
    private static final ResourceLocation TEX_SIGN = new ResourceLocation("alvemex", "textures/gui/ui/icon_sign.png");
    private static final ResourceLocation TEX_REMOVE = new ResourceLocation("alvemex", "textures/gui/ui/remove.png");
    private static final ResourceLocation TEX_REMOVE_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/remove_hover.png");
    private static final ResourceLocation TEX_CHECKBOX = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_space.png");
    private static final ResourceLocation TEX_CHECKBOX_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_space_hover.png");
    private static final ResourceLocation TEX_CHECKBOX_CHECKED = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_filled.png");
    private static final ResourceLocation TEX_CHECKBOX_CHECKED_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_filled_hover.png");
    private static final ResourceLocation TEX_CHECKBOX_LOCKED = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_space_locked.png");
    private static final ResourceLocation TEX_CHECKBOX_CHECK_LOCKED = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_check_locked.png");
    private static final ResourceLocation TEX_CHECKBOX_DISABLED = new ResourceLocation("alvemex", "textures/gui/ui/checkbox_space_disabled.png");
    private static final ResourceLocation TEX_COPY = new ResourceLocation("alvemex", "textures/gui/ui/copy.png");
    private static final ResourceLocation TEX_MAP = new ResourceLocation("alvemex", "textures/gui/ui/icon_map.png");
    private static final ResourceLocation TEX_MESSAGE = new ResourceLocation("alvemex", "textures/gui/ui/message.png");
    private static final ResourceLocation TEX_PING_HIGH = new ResourceLocation("alvemex", "textures/gui/ui/ping_high.png");
    private static final ResourceLocation TEX_PING_LOW = new ResourceLocation("alvemex", "textures/gui/ui/ping_low.png");
    private static final ResourceLocation TEX_REFRESH = new ResourceLocation("alvemex", "textures/gui/ui/refresh.png");
    private static final ResourceLocation TEX_REFRESH_HOVER = new ResourceLocation("alvemex", "textures/gui/ui/refresh_hover.png");

    /**
     * Defaults kept when no SCREEN or SOUND line is given; openSound is played once, from m_7856_.
     */
    private String screenId = "ui", openSound = "alvemex:menu_aberto";
    /**
     * Canvas size and ARGB fill. Every element coordinate is an offset from the top-left corner of
     * the centered canvas.
     */
    private int canvasW = 176, canvasH = 166, background = 0xF014111B;
    private float openVolume = 1F, openPitch = 1F;
    /**
     * File order is draw order. Button elements are turned into widgets instead of being drawn
     * here.
     */
    private final List<Element> elements = new ArrayList<>();
    /**
     * Numeric state changed by ADD, SUB and SET actions. LinkedHashMap keeps insertion order, so
     * serializeState and placeholder replacement always walk keys in the order they were first
     * added.
     */
    private final Map<String, Double> state = new LinkedHashMap<>();
    /**
     * String variables from STR lines, substituted as {key} in any resolved text.
     */
    private final Map<String, String> strings = new LinkedHashMap<>();
    /**
     * Millisecond timestamps: openedAt drives entry animations, itemPulseUntil the item bounce and
     * feedbackUntil the overlay. ownerHoverSince stays -1 while no head is hovered.
     */
    private long openedAt, itemPulseUntil, feedbackUntil, ownerHoverSince = -1L;
    private String feedbackText = "", feedbackType = "";

    /**
     * Private, so instances come only from parse.
     */
    private DynamicUiScreen() { super(Component.m_237113_("AlveMex UI")); }

    /**
     * Returns null instead of throwing when a line is too short or otherwise throws. For example,
     * a PANEL line with fewer than 11 fields raises ArrayIndexOutOfBoundsException, which the
     * catch turns into null, so callers must check the result.
     */
    public static DynamicUiScreen parse(String data) {
        try {
            DynamicUiScreen s = new DynamicUiScreen();
            // Blank lines are skipped, and lines of an unknown type fall to the default branch and
            // are ignored.
            for (String line : data.split("\\n")) {
                if (line.isBlank()) continue;
                // The -1 limit keeps trailing empty fields so positions stay fixed. Every field
                // after the type is URL-safe Base64 decoded, and a field that does not decode is
                // kept as raw text.
                String[] a = line.split("\\t", -1); for (int z=1; z<a.length; z++) a[z]=decode(a[z]);
                switch (a[0]) {
                    // Numeric and color fields that fail to parse take the defaults given here
                    // rather than aborting the screen.
                    case "SCREEN" -> { s.screenId=a[1]; s.canvasW=intOr(a[2],176); s.canvasH=intOr(a[3],166); s.background=color(a[4],0xF014111B); }
                    case "STATE" -> s.state.put(a[1], doubleOr(a[2],0));
                    case "STR" -> s.strings.put(a[1], a[2]);
                    case "SOUND" -> { s.openSound=a[1]; s.openVolume=floatOr(a[2],1); s.openPitch=floatOr(a[3],1); }
                    // PANEL carries one border color, so a[7] is passed as both gradient ends and
                    // the border comes out solid.
                    case "PANEL" -> s.elements.add(new Panel(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],10),intOr(a[5],10),color(a[6],0xFF17131D),color(a[7],0),color(a[7],0),intOr(a[8],0),intOr(a[9],0),a[10]));
                    // PANELG carries two border colors, which moves borderWidth, radius and
                    // animation one field later than in PANEL.
                    case "PANELG" -> s.elements.add(new Panel(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],10),intOr(a[5],10),color(a[6],0xFF17131D),color(a[7],0),color(a[8],0),intOr(a[9],0),intOr(a[10],0),a[11]));
                    case "TEXT" -> s.elements.add(new TextEl(a[1],intOr(a[2],0),intOr(a[3],0),a[4],color(a[5],0xFFFFFFFF),a[6],floatOr(a[7],1),a[8]));
                    case "BOXTEXT" -> s.elements.add(new BoxTextEl(a[1],intOr(a[2],0),intOr(a[3],0),a[4],color(a[5],0xFFFFFFFF),a[6],floatOr(a[7],1),a[8],color(a[9],0xFFE3E3E3),intOr(a[10],80),intOr(a[11],18)));
                    case "HEAD" -> s.elements.add(new HeadEl(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],20),a[5],a[6]));
                    case "ITEM" -> s.elements.add(new ItemEl(a[1],intOr(a[2],0),intOr(a[3],0),a[4],floatOr(a[5],1),a[6]));
                    // BUTTON has no shift action, tooltip or icon. Compact and hover widths both
                    // equal w, so the button never widens, and the icon text is the label itself.
                    // The sound defaults to alvemex:button when the field is absent.
                    case "BUTTON" -> s.elements.add(new ButtonEl(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],60),intOr(a[5],20),a[6],a[7],"",color(a[8],0x88FFFFFF),color(a[9],0xFFA142FF),0xFF000000,0xFFFFFFFF,a[10],a.length>11?a[11]:"alvemex:button","",intOr(a[4],60),intOr(a[4],60),a[6]));
                    case "BUTTONX" -> {
                        // A BUTTONX line with 19 or more fields carries a separate icon in a[9],
                        // and every later field moves one place (o=1). Shorter lines use the label
                        // as the icon. Compact and hover widths fall back to w.
                        boolean hi = a.length >= 19; String icon = hi ? a[9] : a[6]; int o = hi ? 1 : 0;
                        s.elements.add(new ButtonEl(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],60),intOr(a[5],20),a[6],a[7],a[8],color(a[9+o],0x88FFFFFF),color(a[10+o],0xFFA142FF),color(a[11+o],0xFF000000),color(a[12+o],0xFFFFFFFF),a[13+o],a[14+o],a[15+o],intOr(a[16+o],intOr(a[4],60)),intOr(a[17+o],intOr(a[4],60)),icon));
                    }
                    case "PRESET" -> s.elements.add(new PresetButtonEl(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],32),intOr(a[5],20),a[6],a[7],a[8],a[9]));
                    // The bar value is not stored here; it is read from the state map under
                    // stateKey at draw time, so later ADD, SUB and SET actions move the bar.
                    case "PROGRESS" -> s.elements.add(new Progress(a[1],intOr(a[2],0),intOr(a[3],0),intOr(a[4],100),intOr(a[5],8),a[6],doubleOr(a[7],100),color(a[8],0xFF5A5A5A),color(a[9],0xFF55FF55),a[10]));
                    default -> {}
                }
            }
            return s;
        } catch (Throwable t) { return null; }
    }

    /**
     * Stamps the open time used by entry animations, plays the configured open sound and creates
     * the button widgets.
     */
    @Override protected void m_7856_() { openedAt=System.currentTimeMillis(); play(openSound,openVolume,openPitch); rebuildButtons(); }

    /**
     * Discards all widgets and recreates one per button or preset element. It runs after each
     * state change, which also resets every button's hover animation to zero.
     */
    private void rebuildButtons() {
        // ox and oy are the canvas's top-left corner, computed exactly as in rendering so widget
        // hit boxes line up with the drawn panels.
        m_169413_(); int ox=(f_96543_-canvasW)/2, oy=(f_96544_-canvasH)/2;
        for (Element e : elements) {
            if (e instanceof ButtonEl b) m_142416_(new DynamicButton(ox+b.x, oy+b.y, b));
            else if (e instanceof PresetButtonEl p) m_142416_(new PresetButton(ox+p.x, oy+p.y, p));
        }
    }

    /** Mostra por 1,3 s um ícone SUCCESS/ERROR sobre o item, ocultando o item e as caixas de quantidade e preço. */
    public void feedback(String type, String message) {
        // A null message shows no text. A null type counts as ERROR, and other types are
        // upper-cased so "error" also matches.
        this.feedbackText = message == null ? "" : message;
        this.feedbackType = type == null ? "ERROR" : type.toUpperCase(Locale.ROOT);
        this.feedbackUntil = System.currentTimeMillis() + 1300L;
        // Any type other than ERROR plays the success sound and shows the success icon.
        if ("ERROR".equals(this.feedbackType)) play("alvemex:error", 1f, 1f);
        else play("alvemex:success", 1f, 1f);
    }

    /**
     * Interprets colon-separated action strings. ADD and SUB need five parts, SET three and PLUGIN
     * two; anything shorter or unknown does nothing. Example: ADD:qty:1:1:64 adds 1 to qty,
     * clamped to 1..64, and unparsable numbers fall back to 1, 1 and 2304.
     */
    private void run(String action) {
        if (action == null || action.isBlank() || action.equals("NONE")) return;
        // The limit of 5 keeps any further colons inside the last part.
        String[] a=action.split(":",5);
        if (a[0].equals("ADD") && a.length>=5) mutate(a[1], doubleOr(a[2],1), doubleOr(a[3],1), doubleOr(a[4],2304));
        else if (a[0].equals("SUB") && a.length>=5) mutate(a[1], -doubleOr(a[2],1), doubleOr(a[3],1), doubleOr(a[4],2304));
        else if (a[0].equals("SET") && a.length>=3) { state.put(a[1], doubleOr(a[2],0)); rebuildButtons(); }
        else if (a[0].equals("CLOSE")) { play("alvemex:menu_close",1,1); f_96541_.m_91152_(null); }
        else if (a[0].equals("PLUGIN") && a.length>=2) {
            // Sends the screen id, the action name and all state as key=value pairs.
            // PLUGIN:buy:KEEP splits into PLUGIN, buy and KEEP, so it sends "buy" and returns
            // early.
            DynamicUiBridge.sendAction(screenId, a[1], serializeState());
            // Ações com :KEEP mantêm o painel aberto; as demais fecham a UI.
            if (a.length >= 3 && a[2].equalsIgnoreCase("KEEP")) {
                return;
            }
            m_7379_();
        }
    }

    /**
     * A missing key starts from min, so the first ADD on an empty key yields min+delta. With min
     * 1, delta 1 and max 64 the value becomes 2, and every result is clamped to [min,max].
     */
    private void mutate(String key, double delta, double min, double max) {
        state.put(key, Math.max(min, Math.min(max, state.getOrDefault(key,min)+delta)));
        // Starts the 180 ms item pulse and rebuilds the widgets so the buttons reflect the new
        // state.
        itemPulseUntil=System.currentTimeMillis()+180L; rebuildButtons();
    }

    /**
     * Joins state as key=value pairs separated by ';' in insertion order, with values formatted by
     * trim: qty=3 and price=2.5 give "qty=3;price=2.50".
     */
    private String serializeState() {
        StringBuilder b=new StringBuilder();
        for (Map.Entry<String,Double> e : state.entrySet()) { if(b.length()>0) b.append(';'); b.append(e.getKey()).append('=').append(trim(e.getValue())); }
        return b.toString();
    }

    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt) {
        // feedback is true only during the 1.3 s after feedback() was called, and it gates most of
        // the drawing below.
        m_280273_(g); int ox=(f_96543_-canvasW)/2, oy=(f_96544_-canvasH)/2; boolean feedback=System.currentTimeMillis()<feedbackUntil;
        // Fills the whole canvas with the background color before any element is drawn.
        g.m_280509_(ox,oy,ox+canvasW,oy+canvasH,background);
        // Button elements are skipped because their widgets draw them. While feedback shows, item
        // elements and the boxes with ids qty, price, oldPrice and vipPrice are left out.
        for (Element e : elements) if (!(e instanceof ButtonEl) && !(e instanceof PresetButtonEl) && (!feedback || !(e instanceof ItemEl) && !(e instanceof BoxTextEl bt && (bt.id.equals("qty") || bt.id.equals("price") || bt.id.equals("oldPrice") || bt.id.equals("vipPrice"))))) renderElement(g,e,ox,oy);
        // The super call draws the widgets, so buttons disappear while feedback shows. Only the
        // first hovered widget with a non-blank tooltip shows its wrapped tooltip, and tip then
        // suppresses the item tooltip.
        if (!feedback) super.m_88315_(g,mx,my,pt); boolean tip=false; if (!feedback) for (GuiEventListener child : m_6702_()) if (child instanceof DynamicButton b && b.m_5953_(mx,my) && !b.def.tooltip.isBlank()) { renderWrappedTooltip(g, resolve(b.def.tooltip), mx,my); tip=true; break; } else if (child instanceof PresetButton b && b.m_5953_(mx,my) && !b.def.tooltip.isBlank()) { renderWrappedTooltip(g, resolve(b.def.tooltip), mx,my); tip=true; break; }
        // Drawn last, the owner pill and the feedback overlay appear above every element and
        // widget.
        if(!tip && !feedback) renderItemTooltip(g,mx,my,ox,oy); if(!feedback) renderOwnerHover(g,mx,my,ox,oy); if(feedback) renderFeedbackOverlay(g,ox,oy);
    }

    /**
     * Shows a name pill beside the first hovered head. The pill grows from 10 px to the name width
     * plus 16 over 160 ms while its alpha rises to 225, and the text fades in after 55%, clipped
     * to the pill. Example: at 80 ms, t is 0.5, so the pill is half width, alpha is 112 and no
     * text shows. The left edge is limited so the pill ends 8 px inside the canvas. A blank name
     * shows nothing.
     */
    private void renderOwnerHover(GuiGraphics g,int mx,int my,int ox,int oy) {
        boolean hovering=false;
        for(Element e: elements) if(e instanceof HeadEl h) { int x=ox+h.x, y=oy+h.y; if(mx>=x&&my>=y&&mx<x+h.size&&my<y+h.size) { hovering=true; String name=h.name==null?"":h.name.trim(); if(name.isBlank())break; long now=System.currentTimeMillis(); if(ownerHoverSince<0L)ownerHoverSince=now; float t=Math.min(1f,(now-ownerHoverSince)/160f); int fullW=f_96547_.m_92895_(name)+16; int w=Math.max(10,Math.round(fullW*t)); int bx=Math.min(ox+canvasW-fullW-8,x+h.size+7); int by=Math.max(oy+7,y+(h.size-18)/2); int a=(int)(225*t); fillRounded(g,bx,by,w,18,7,(a<<24)|0xE3E3E3); if(t>.55f){ int ta=(int)(255*((t-.55f)/.45f)); g.m_280588_(bx,by,bx+w,by+18); g.m_280056_(f_96547_,name,bx+8,by+5,(ta<<24)|0x111111,false); g.m_280618_();} break; } }
        // Resetting the timer makes the next hover animate again from zero.
        if(!hovering)ownerHoverSince=-1L;
    }

    /**
     * Centers the icon on the first item element (drawn size max(16,16*scale)), or on the canvas
     * center if there is none. ERROR uses an 80x80 icon and any other type 110x55, each on a light
     * rounded box 10 px larger. The message is centered at f_96543_/2, which matches the canvas
     * center up to rounding, 52 px below the icon center but no lower than 14 px above the canvas
     * bottom.
     */
    private void renderFeedbackOverlay(GuiGraphics g,int ox,int oy){
        ItemEl i=null; for(Element e:elements) if(e instanceof ItemEl it){i=it;break;}
        int cx=ox+canvasW/2, cy=oy+canvasH/2; if(i!=null){int s=Math.max(16,(int)(16*i.scale)); cx=ox+i.x+s/2; cy=oy+i.y+s/2;}
        boolean err="ERROR".equals(feedbackType); int iw=err?80:110, ih=err?80:55; int bw=iw+10,bh=ih+10; fillRounded(g,cx-bw/2,cy-bh/2,bw,bh,7,0xFFE3E3E3);
        g.m_280163_(err?TEX_ERROR:TEX_SUCCESS,cx-iw/2,cy-ih/2,0,0,iw,ih,iw,ih);
        if(!feedbackText.isBlank()) g.m_280137_(f_96547_,feedbackText,f_96543_/2,Math.min(oy+canvasH-14,cy+52),"ERROR".equals(feedbackType)?0xFFFF5555:0xFF229944);
    }

    /**
     * Greedy word wrap at 210 px: a word joins the current line while the line stays within 210,
     * otherwise it starts a new line. A single word wider than 210 still gets its own unbroken
     * line, and only single spaces split words.
     */
    private void renderWrappedTooltip(GuiGraphics g, String text, int mx, int my) {
        List<Component> lines=new ArrayList<>(); StringBuilder cur=new StringBuilder();
        for(String word:text.split(" ")){String next=cur.length()==0?word:cur+" "+word; if(f_96547_.m_92895_(next)>210&&cur.length()>0){lines.add(Component.m_237113_(cur.toString())); cur.setLength(0); cur.append(word);} else{if(cur.length()>0)cur.append(' ');cur.append(word);} }
        if(cur.length()>0)lines.add(Component.m_237113_(cur.toString())); g.m_280677_(f_96547_, lines, Optional.empty(), mx, my);
    }

    /**
     * Hit-tests each item element with the same max(16,16*scale) square the overlay uses and shows
     * the item tooltip for the first hit. An id that resolves to an empty stack shows nothing.
     */
    private void renderItemTooltip(GuiGraphics g,int mx,int my,int ox,int oy){ for(Element e:elements) if(e instanceof ItemEl i){int s=Math.max(16,(int)(16*i.scale)), x=ox+i.x, y=oy+i.y; if(mx>=x&&my>=y&&mx<x+s&&my<y+s){ ItemStack st=stack(i.item); if(!st.m_41619_()) g.m_280677_(f_96547_,st.m_41651_(Minecraft.m_91087_().f_91074_,TooltipFlag.Default.f_256752_),Optional.empty(),mx,my); break;}} }

    /**
     * Draws one non-button element at the canvas origin. Boxed text puts a rounded box centered on
     * x, starting 5 px above y. Heads look up PlayerInfo by name through the client connection,
     * draw nothing if either is missing, mask the four corners with squares of max(2,size/7) px
     * and swallow any exception. Items grow by up to 16% along a half sine during the pulse.
     * Progress fills v/max of its width clamped to 0..1, with max floored at 0.0001 so a zero max
     * cannot divide by zero.
     */
    private void renderElement(GuiGraphics g,Element e,int ox,int oy){
        // Any animation other than NONE ramps anim from 0 to 1 over 250 ms after opening.
        float anim=animation(e.anim()); int dx=0, dy=0;
        // Example: 125 ms after opening anim is 0.5, so a SLIDE_LEFT element sits 20 px left of
        // its place. Other animation names ramp but move nothing, and progress bars and text boxes
        // ignore the offset.
        if(e.anim().equalsIgnoreCase("SLIDE_LEFT")) dx=(int)((1-anim)*-40);
        if(e.anim().equalsIgnoreCase("SLIDE_UP")) dy=(int)((1-anim)*30);
        // Panels draw a border over the fill only when borderWidth is positive. Alignment shifts
        // the text start by its scaled width (half for CENTER, all for RIGHT). Scaling happens in
        // a pushed pose after translating to that point, so the position itself is not scaled.
        if(e instanceof Panel p){ fillRounded(g,ox+p.x+dx,oy+p.y+dy,p.w,p.h,p.radius,p.color); if(p.borderW>0) gradientBorder(g,ox+p.x+dx,oy+p.y+dy,p.w,p.h,p.borderW,p.borderA,p.borderB);}        else if(e instanceof TextEl t){ String text=resolve(t.text); int xx=ox+t.x+dx; int tw=f_96547_.m_92895_(text); if(t.align.equalsIgnoreCase("CENTER")) xx-=(int)(tw*t.scale/2); else if(t.align.equalsIgnoreCase("RIGHT")) xx-=(int)(tw*t.scale); PoseStack ps=g.m_280168_(); ps.m_85836_(); ps.m_252880_(xx,oy+t.y+dy,0); ps.m_85841_(t.scale,t.scale,1); g.m_280056_(f_96547_,text,0,0,t.color,false); ps.m_85849_();}
        else if(e instanceof BoxTextEl t){ String text=resolve(t.text); int bx=ox+t.x-t.boxW/2, by=oy+t.y-5; fillRounded(g,bx,by,t.boxW,t.boxH,5,t.boxColor); int xx=ox+t.x+dx; int tw=f_96547_.m_92895_(text); if(t.align.equalsIgnoreCase("CENTER")) xx-=(int)(tw*t.scale/2); else if(t.align.equalsIgnoreCase("RIGHT")) xx-=(int)(tw*t.scale); PoseStack ps=g.m_280168_(); ps.m_85836_(); ps.m_252880_(xx,oy+t.y+dy,1); ps.m_85841_(t.scale,t.scale,1); g.m_280056_(f_96547_,text,0,0,t.color,false); ps.m_85849_();}
        else if(e instanceof HeadEl h){ try{ PlayerInfo pi=Minecraft.m_91087_().m_91403_()==null?null:Minecraft.m_91087_().m_91403_().m_104938_(h.name); if(pi!=null){ int hx=ox+h.x, hy=oy+h.y; PlayerFaceRenderer.m_280354_(g,pi.m_105337_(),hx,hy,h.size); int m=Math.max(2,h.size/7), bg=0xFFF7F2FF; g.m_280509_(hx,hy,hx+m,hy+m,bg); g.m_280509_(hx+h.size-m,hy,hx+h.size,hy+m,bg); g.m_280509_(hx,hy+h.size-m,hx+m,hy+h.size,bg); g.m_280509_(hx+h.size-m,hy+h.size-m,hx+h.size,hy+h.size,bg);} }catch(Throwable ignored){} }
        else if(e instanceof ItemEl it){ float sc=it.scale; int x=ox+it.x+dx, y=oy+it.y+dy; ItemStack st=stack(it.item); if(!st.m_41619_()) { PoseStack ps=g.m_280168_(); ps.m_85836_(); if(System.currentTimeMillis()<itemPulseUntil){double t=(itemPulseUntil-System.currentTimeMillis())/180.0; sc*=1+(float)(Math.sin((1-t)*Math.PI)*.16);} ps.m_252880_(x,y,0); ps.m_85841_(sc,sc,sc); g.m_280480_(st,0,0); ps.m_85849_();}}
        else if(e instanceof Progress p){ double v=state.getOrDefault(p.state,0.0), pct=Math.max(0,Math.min(1,v/Math.max(.0001,p.max))); g.m_280509_(ox+p.x,oy+p.y,ox+p.x+p.w,oy+p.y+p.h,p.back); g.m_280509_(ox+p.x,oy+p.y,ox+p.x+(int)(p.w*pct),oy+p.y+p.h,p.fill);}    }

    /**
     * Placeholders in the id are resolved before the registry lookup. A malformed id throws, and
     * both that case and a null lookup result give the empty stack.
     */
    private ItemStack stack(String id) { try { Item item=BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(resolve(id))); return item==null?ItemStack.f_41583_:new ItemStack(item);} catch(Throwable t) { return ItemStack.f_41583_;}}

    /**
     * Expansion runs in this order: {clientItemName} (the client display name of the itemId
     * string, or the itemName string when that stack is empty), then each string key, then each
     * state key through trim, then up to 8 {money:expr} blocks. Because state runs after strings,
     * a string value containing {qty} is expanded too. Example: with qty=3 and price=2.5, "{qty} x
     * {money:qty*price}" becomes "3 x $7.50".
     */
    private String resolve(String s) {
        if (s == null) return ""; String out=s; if (out.contains("{clientItemName}")) { ItemStack cs=stack(strings.getOrDefault("itemId","minecraft:air")); out=out.replace("{clientItemName}", cs.m_41619_()?strings.getOrDefault("itemName",""):cs.m_41786_().getString()); } for (Map.Entry<String,String> e : strings.entrySet()) out=out.replace("{"+e.getKey()+"}", e.getValue());
        for (Map.Entry<String,Double> e:state.entrySet()) out=out.replace("{"+e.getKey()+"}", trim(e.getValue()));
        // Each pass replaces the first remaining {money:...} block. An unclosed brace, or more
        // than 8 blocks, leaves the rest as written.
        for (int guard=0; guard++<8;) { int a=out.indexOf("{money:"); if(a<0) break; int z=out.indexOf('}',a); if(z<0) break; String expr=out.substring(a+7,z); out=out.substring(0,a)+money(evalMul(expr))+out.substring(z+1); }
        return out;
    }
    /**
     * Multiplies factors separated by '*', each either a state key or a number. Any other factor
     * makes the whole result 0.
     */
    private double evalMul(String expr) { double v=1; for(String p:expr.split("\\*")){String q=p.trim(); if(state.containsKey(q)) v*=state.get(q); else try{v*=Double.parseDouble(q);}catch(Exception ex){return 0;}} return v; }
    /**
     * Always two decimals with a dot, whatever the locale: 7.5 becomes $7.50.
     */
    private static String money(double v){return String.format(Locale.ROOT,"$%.2f",v);}
    /**
     * Returns 1 for null or NONE, otherwise the elapsed time divided by 250 ms, capped at 1.
     */
    private float animation(String a){ if(a==null||a.equalsIgnoreCase("NONE")) return 1; return Math.min(1,(System.currentTimeMillis()-openedAt)/250f); }
    /**
     * Any exception, such as one from an invalid resource id, is swallowed so a bad sound name
     * cannot break the screen.
     */
    private void play(String id,float volume,float pitch){try{Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(new ResourceLocation(id)),pitch,volume));}catch(Throwable ignored){}}
    /**
     * Clamps the radius to half the shorter side, and a radius of 0 or 1 draws a plain rectangle.
     * Otherwise two cross rectangles fill the body and each corner row n is inset by ceil(r -
     * sqrt(r² - (r-n)²)). For r=7, row 0 is inset 7 px and row 6 only 1 px, approximating a
     * quarter circle.
     */
    private static void fillRounded(GuiGraphics g,int x,int y,int w,int h,int r,int c){ r=Math.max(0,Math.min(r,Math.min(w,h)/2)); if(r<=1){g.m_280509_(x,y,x+w,y+h,c);return;} g.m_280509_(x+r,y,x+w-r,y+h,c); g.m_280509_(x,y+r,x+w,y+h-r,c); for(int n=0;n<r;n++){int inset=(int)Math.ceil(r-Math.sqrt(Math.max(0,r*r-(r-n)*(r-n)))); g.m_280509_(x+inset,y+n,x+w-inset,y+n+1,c); g.m_280509_(x+inset,y+h-n-1,x+w-inset,y+h-n,c);}}
    /**
     * Draws the border as 1 px strips, bw thick. Top and bottom blend from a to b left to right,
     * and the sides blend top to bottom, so equal colors give a solid border. A size of 1 uses t=0
     * so there is no division by zero.
     */
    private static void gradientBorder(GuiGraphics g,int x,int y,int w,int h,int bw,int a,int b){for(int n=0;n<w;n++){int c=lerpColor(a,b,w<=1?0:(float)n/(w-1)); g.m_280509_(x+n,y,x+n+1,y+bw,c); g.m_280509_(x+n,y+h-bw,x+n+1,y+h,c);} for(int n=0;n<h;n++){int c=lerpColor(a,b,(float)n/Math.max(1,h-1)); g.m_280509_(x,y+n,x+bw,y+n+1,c); g.m_280509_(x+w-bw,y+n,x+w,y+n+1,c);}}
    /**
     * Interpolates each 8-bit channel separately and truncates: t=0.5 between 0x00A142FF and
     * 0xFFA142FF keeps the color and gives alpha 127.
     */
    private static int lerpColor(int a,int b,float t){int aa=(a>>>24)&255,ar=(a>>>16)&255,ag=(a>>>8)&255,ab=a&255,ba=(b>>>24)&255,br=(b>>>16)&255,bg=(b>>>8)&255,bb=b&255;return(int)(aa+(ba-aa)*t)<<24|((int)(ar+(br-ar)*t)<<16)|((int)(ag+(bg-ag)*t)<<8)|(int)(ab+(bb-ab)*t);}
    /**
     * Same as lerpColor, but t is first clamped to 0..1.
     */
    private static int blend(int a,int b,float t){return lerpColor(a,b,Math.max(0,Math.min(1,t)));}
    @Override public boolean m_7043_(){return false;}
    /**
     * Decodes URL-safe Base64 as UTF-8 and returns the input unchanged when it does not decode.
     */
    private static String decode(String s){try{return new String(Base64.getUrlDecoder().decode(s),StandardCharsets.UTF_8);}catch(Exception e){return s;}}
    /**
     * Any parse failure, including null input, returns the given default.
     */
    private static int intOr(String s,int d){try{return Integer.parseInt(s);}catch(Exception e){return d;}} private static double doubleOr(String s,double d){try{return Double.parseDouble(s);}catch(Exception e){return d;}} private static float floatOr(String s,float d){try{return Float.parseFloat(s);}catch(Exception e){return d;}}
    /**
     * The leading # is optional, and six or fewer hex digits get full alpha: "#FF0000" gives
     * 0xFFFF0000, while "80FFFFFF" keeps alpha 0x80. Bad input returns the default.
     */
    private static int color(String s,int d){try{String v=s.startsWith("#")?s.substring(1):s; long n=Long.parseLong(v,16); if(v.length()<=6)n|=0xFF000000L; return (int)n;}catch(Exception e){return d;}}
    /**
     * Values within 1e-6 of a whole number print without decimals and others with two: 3.0 gives
     * "3", 2.5 gives "2.50" and 1.999 gives "2.00". Element exposes only anim(); HeadEl and
     * PresetButtonEl always answer NONE, so they never animate.
     */
    private static String trim(double v){return Math.abs(v-Math.rint(v))<.000001?Long.toString(Math.round(v)):String.format(Locale.ROOT,"%.2f",v);}    private sealed interface Element permits Panel,TextEl,BoxTextEl,HeadEl,ItemEl,ButtonEl,PresetButtonEl,Progress { String anim(); }
    /**
     * borderA and borderB are the ends of the border gradient; radius is clamped later by
     * fillRounded.
     */
    private record Panel(String id,int x,int y,int w,int h,int color,int borderA,int borderB,int borderW,int radius,String anim) implements Element {}
    private record TextEl(String id,int x,int y,String text,int color,String align,float scale,String anim) implements Element {}
    private record BoxTextEl(String id,int x,int y,String text,int color,String align,float scale,String anim,int boxColor,int boxW,int boxH) implements Element {}
    /**
     * Both the face lookup and the hover pill use name.
     */
    private record HeadEl(String id,int x,int y,int size,String uuid,String name) implements Element { public String anim(){return "NONE";} }
    private record ItemEl(String id,int x,int y,String item,float scale,String anim) implements Element {}
    /**
     * compactW and hoverW bound the animated drawn width, and icon is the text shown until hover
     * passes 0.55.
     */
    private record ButtonEl(String id,int x,int y,int w,int h,String label,String action,String shiftAction,int color,int hover,int textColor,int hoverText,String anim,String sound,String tooltip,int compactW,int hoverW,String icon) implements Element {}
    private record PresetButtonEl(String id,int x,int y,int w,int h,String preset,String action,String shiftAction,String tooltip) implements Element { public String anim(){return "NONE";} }
    /**
     * state is the key read from the state map at draw time, and max is the value at which the bar
     * is full.
     */
    private record Progress(String id,int x,int y,int w,int h,String state,double max,int back,int fill,String anim) implements Element {}

    /**
     * Widget for a ButtonEl. Its drawn and clickable width animates between compactW and hoverW,
     * centered inside the fixed widget box.
     */
    private final class DynamicButton extends AbstractButton {
        /**
         * hoverAnim runs from 0 (idle) to 1 (hovered), and last is the previous frame time used to
         * step it.
         */
        private final ButtonEl def; private float hoverAnim=0f; private long last=System.currentTimeMillis();
        DynamicButton(int x,int y,ButtonEl d){super(x,y,d.w,d.h,Component.m_237113_(resolve(d.label)));def=d;}
        /**
         * Only the width currently drawn is hit-tested. With compactW 20 in a 60 px widget at
         * rest, points more than 10 px from the center miss. A click plays the button sound and
         * runs shiftAction when Screen.m_96638_() is true and shiftAction is non-blank, otherwise
         * action.
         */
        public boolean m_5953_(double mx,double my){int cw=(int)(def.compactW+(def.hoverW-def.compactW)*hoverAnim),cx=m_252754_()+(f_93618_-cw)/2; return f_93624_&&mx>=cx&&my>=m_252907_()&&mx<cx+cw&&my<m_252907_()+f_93619_;} public void m_5691_(){play("alvemex:button",1f,1f); run(Screen.m_96638_()&&!def.shiftAction.isBlank()?def.shiftAction:def.action);}
        /**
         * hoverAnim moves toward its target at 8 per second, with frame time capped at 0.08 s. A
         * full change takes about 125 ms, and at 60 fps each step is about 0.13.
         */
        protected void m_87963_(GuiGraphics g,int mx,int my,float pt){long now=System.currentTimeMillis(),dt0=now-last; float dt=Math.min(.08f,dt0/1000f); last=now; float target=m_198029_()?1f:0f; hoverAnim+=Math.signum(target-hoverAnim)*Math.min(Math.abs(target-hoverAnim),dt*8f); int cw=(int)(def.compactW+(def.hoverW-def.compactW)*hoverAnim),cx=m_252754_()+(f_93618_-cw)/2; fillRounded(g,cx,m_252907_(),cw,f_93619_,7,blend(def.color,def.hover,hoverAnim));
            // Past 0.55 the resolved label and the hover text color replace the icon and the
            // normal color.
            String label=hoverAnim>.55f?resolve(def.label):resolve(def.icon); g.m_280137_(f_96547_,label,m_252754_()+f_93618_/2,m_252907_()+(f_93619_-8)/2,hoverAnim>.55f?def.hoverText:def.textColor);}
        protected void m_168797_(NarrationElementOutput o){}
    }
    /**
     * Widget that draws a fixed icon chosen by preset name, ignoring case; its hit box is always
     * the full widget size.
     */
    private final class PresetButton extends AbstractButton {
        /**
         * A blank action makes clicks do nothing, with no sound. Otherwise it picks the action the
         * same way DynamicButton does.
         */
        private final PresetButtonEl def; private float hover=0f; private long last=System.currentTimeMillis(); PresetButton(int x,int y,PresetButtonEl d){super(x,y,d.w,d.h,Component.m_237119_());def=d;} public void m_5691_(){ if(def.action.isBlank()) return; play("alvemex:button",1f,1f); run(Screen.m_96638_()&&!def.shiftAction.isBlank()?def.shiftAction:def.action);}
        /**
         * Hover eases at 9 per second, so a full change takes about 111 ms.
         */
        protected void m_87963_(GuiGraphics g,int mx,int my,float pt){ long n=System.currentTimeMillis(); float dt=Math.min(.08f,(n-last)/1000f); last=n; hover+=Math.signum((m_198029_()?1f:0f)-hover)*Math.min(Math.abs((m_198029_()?1f:0f)-hover),dt*9f); String p=def.preset.toUpperCase(Locale.ROOT);
            // Most icons are centered at native size and swap to the hover texture above 0.2. The
            // disabled arrows are tested before the generic ARROW prefix, draw at 0.28 alpha and
            // restore 1 afterwards. Any unlisted preset, including BUY, SELL, BUY_ALL and
            // SELL_ALL, draws a pill widening from 32 to 70 px. Past 0.55 its icon moves 22 px
            // left and a Portuguese buy or sell label appears.
            if(p.equals("CLOSE")) drawTexture(g,hover>.2f?TEX_CLOSE_HOVER:TEX_CLOSE,16,16); else if(p.equals("BACK")) drawTexture(g,TEX_RETURN,22,21); else if(p.equals("HAMMER")) {hoverBack(g); drawTexture(g,TEX_HAMMER,16,16);} else if(p.equals("LOCK")) {hoverBack(g); drawTexture(g,TEX_LOCK,16,16);} else if(p.equals("UNLOCK")) {hoverBack(g); drawTexture(g,TEX_UNLOCK,16,16);} else if(p.equals("SIGN")) {hoverBack(g); drawTexture(g,TEX_SIGN,16,17);} else if(p.equals("REMOVE")) {hoverBack(g); drawTexture(g,hover>.2f?TEX_REMOVE_HOVER:TEX_REMOVE,16,16);} else if(p.equals("SAVE")) {hoverBack(g); drawTexture(g,hover>.2f?TEX_CHECKBOX_CHECKED_HOVER:TEX_CHECKBOX_CHECKED,16,13);} else if(p.equals("PLUS")) {hoverBack(g); drawTexture(g,hover>.2f?TEX_PLUS_HOVER:TEX_PLUS,16,16);} else if(p.equals("MINUS")) {hoverBack(g); drawTexture(g,hover>.2f?TEX_MINUS_HOVER:TEX_MINUS,16,16);} else if(p.equals("CHECKBOX")||p.equals("CHECKBOX_EMPTY")) drawTexture(g,hover>.2f?TEX_CHECKBOX_HOVER:TEX_CHECKBOX,10,10); else if(p.equals("CHECKBOX_CHECKED")) drawTexture(g,hover>.2f?TEX_CHECKBOX_CHECKED_HOVER:TEX_CHECKBOX_CHECKED,16,13); else if(p.equals("CHECKBOX_LOCKED")) drawTexture(g,TEX_CHECKBOX_LOCKED,10,10); else if(p.equals("CHECKBOX_CHECK_LOCKED")) drawTexture(g,TEX_CHECKBOX_CHECK_LOCKED,10,10); else if(p.equals("CHECKBOX_DISABLED")) drawTexture(g,TEX_CHECKBOX_DISABLED,10,10); else if(p.equals("COPY")) {hoverBack(g); drawTexture(g,TEX_COPY,12,12);} else if(p.equals("MAP")) {hoverBack(g); drawTexture(g,TEX_MAP,20,20);} else if(p.equals("MESSAGE")) {hoverBack(g); drawTexture(g,TEX_MESSAGE,13,13);} else if(p.equals("PING_HIGH")) drawTexture(g,TEX_PING_HIGH,8,8); else if(p.equals("PING_LOW")) drawTexture(g,TEX_PING_LOW,8,4); else if(p.equals("REFRESH")) {hoverBack(g); drawTexture(g,hover>.2f?TEX_REFRESH_HOVER:TEX_REFRESH,18,14);} else if(p.equals("ARROW_LEFT_DISABLED")||p.equals("ARROW_RIGHT_DISABLED")) {ResourceLocation t=p.startsWith("ARROW_LEFT")?TEX_LEFT:TEX_RIGHT; g.m_280246_(1f,1f,1f,.28f); drawTexture(g,t,13,19); g.m_280246_(1f,1f,1f,1f);} else if(p.startsWith("ARROW")) {hoverBack(g); ResourceLocation t=p.equals("ARROW_LEFT")?TEX_LEFT:TEX_RIGHT; drawTexture(g,t,13,19);} else if(p.equals("CONFIG")) {drawTexture(g,TEX_CONFIG,14,14); if(hover>.02f)drawTexture(g,TEX_CONFIG_HOVER,14,14);} else {int cw=(int)(32+38*hover), cx=m_252754_()+(f_93618_-cw)/2; fillRounded(g,cx,m_252907_(),cw,f_93619_,7,lerpColor(0xBFFFFFFF,0xFFA142FF,hover)); boolean all=p.equals("BUY_ALL")||p.equals("SELL_ALL"), selling=p.equals("SELL")||p.equals("SELL_ALL"); ResourceLocation t=all?(hover>.45f?TEX_ALL_HOVER:TEX_ALL):(hover>.45f?TEX_BUY_HOVER:TEX_BUY); int tw=all&&hover>.45f?8:12,th=tw; g.m_280163_(t,m_252754_()+f_93618_/2-tw/2-(hover>.55f?22:0),m_252907_()+f_93619_/2-th/2,0,0,tw,th,tw,th); if(hover>.55f) g.m_280056_(f_96547_,all?(selling?"Vender tudo":"Comprar tudo"):(selling?"Vender":"Comprar"),m_252754_()+f_93618_/2-12,m_252907_()+(f_93619_-8)/2,0xFFFFFFFF,false);} }
        /**
         * Purple backdrop drawn only above 0.02, its alpha rising with hover.
         */
        private void hoverBack(GuiGraphics g){ if(hover>.02f) fillRounded(g,m_252754_(),m_252907_(),f_93618_,f_93619_,7,lerpColor(0x00A142FF,0xFFA142FF,hover)); }
        /**
         * Centers a w by h texture, drawn 1:1, inside the widget box.
         */
        private void drawTexture(GuiGraphics g,ResourceLocation t,int w,int h){ g.m_280163_(t,m_252754_()+(f_93618_-w)/2,m_252907_()+(f_93619_-h)/2,0,0,w,h,w,h); }
        protected void m_168797_(NarrationElementOutput o){}
    }
}
