/*
 * Shows the current page of player stores sent by the server as a grid of player heads, with a
 * detail line, a settings menu and a tooltip, and turns clicks, wheel and keys into "starloja
 * lojas ui ..." commands through cmd. All drawing and hit-testing use a fixed 244x176 design
 * space. The overridden m_7856_ sets x0, y0 and scale, and ix/iy map mouse positions back into
 * that space, so it must run before any render or click. update swaps in a new Snapshot while
 * keeping the selection and scroll position where it can. The settings flag makes the menu take
 * all clicks and blocks scrolling and the tooltip.
 */
package com.alvemex.client;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlayerStoresScreen extends Screen {
    /**
     * Six columns by three visible rows give 18 heads at once, spaced 32 design pixels across and
     * 31 down, each head 28 square.
     */
    private static final int W=244, H=176, PER_ROW=6, ROWS=3, HEAD_SIZE=28, ROW_STEP=31, COL_STEP=32;

    public record Store(UUID owner, String name, long visits, long sold, long bought, int checkouts, boolean closed, List<String> popular) {}
    /**
     * page is zero-based and shown as page+1; ownClosed decides which of the close and open
     * actions is greyed out.
     */
    public record Snapshot(UUID viewer, int page, int pages, boolean hasOwn, boolean ownClosed, List<Store> stores) {}

    private static final ResourceLocation BG = tex("fundo"),
            AREA = tex("area-lojas"),
            BTN_SETTINGS = tex("botao-ajustes"), BTN_SETTINGS_HOVER = tex("botao-ajustes-houver"),
            BTN_VISIT = tex("botao-teleportar"), BTN_VISIT_HOVER = tex("botao-teleportar-houver"),
            BTN_CLOSE = tex("botao-fechar"), BTN_CLOSE_HOVER = tex("botao-fechar-houver");

    private static ResourceLocation tex(String name) { return new ResourceLocation("alvemex", "textures/gui/lojas/lojas-jogadores-"+name+".png"); }

    /**
     * selected holds an owner UUID, not a list index, so it survives a reorder or refresh of the
     * list.
     */
    private Snapshot data; private UUID selected; private boolean settings=false; private float scale=1f; private int x0,y0;
    /**
     * hovered is an index into data.stores() and is recomputed every frame; visibleScroll counts
     * grid rows, not pixels.
     */
    private int hovered=-1; private int visibleScroll=0; private boolean draggingScrollbar=false;

    /**
     * The row count rounds up, for example 20 stores give (20+5)/6 = 4 rows and a maximum of 1,
     * while 18 or fewer stores give 0.
     */
    private int maxVisibleScroll(){ int rows=(data.stores().size()+PER_ROW-1)/PER_ROW; return Math.max(0, rows-ROWS); }
    private void clampVisibleScroll(){ visibleScroll=Math.max(0,Math.min(maxVisibleScroll(),visibleScroll)); }
    private boolean inStoreArea(int mx,int my){ return hit(mx,my,19,34,203,100); }
    /**
     * The track is 2 wide and 92 tall at (222,36), and the thumb height is proportional to the
     * visible share with a minimum of 17. With 6 rows the thumb is 92*3/6 = 46 tall, and at
     * visibleScroll 1 of max 3 it sits round(46/3) = 15 below the top.
     */
    private void renderScrollbar(GuiGraphics g){ int x=222,y=36,h=92; g.m_280509_(x,y,x+2,y+h,0x249A95BD); int max=maxVisibleScroll(); int rows=Math.max(ROWS,(data.stores().size()+PER_ROW-1)/PER_ROW); int thumbH=Math.max(17,h*ROWS/rows); int thumbY=y+(max==0?0:Math.round((h-thumbH)*(visibleScroll/(float)max))); g.m_280509_(x,thumbY,x+2,thumbY+thumbH,0x778780AE); }
    /**
     * Clamps mouseY to the track span 36..128 and maps it linearly onto 0..max. For example, max 2
     * and mouseY 82 give round(46/92*2) = 1.
     */
    private void scrollTo(int mouseY){ int max=maxVisibleScroll(); visibleScroll=max==0?0:Math.round((Math.max(36,Math.min(128,mouseY))-36)/92f*max); clampVisibleScroll(); }

    /**
     * ACTIONS labels and CODES commands are parallel by index, and the checks elsewhere rely on
     * index 2 being close and index 3 being open.
     */
    private static final String[] ACTIONS={"Definir Entrada","Apagar Entrada","Fechar Loja","Abrir Loja","Anunciar Loja"};
    private static final String[] CODES={"DEFINE","DELETE","CLOSE","OPEN","ANNOUNCE"};

    /**
     * Preselects the first store's owner, or null when the page is empty.
     */
    public PlayerStoresScreen(Snapshot data) { super(Component.m_237113_("Lojas dos Jogadores")); this.data=data; this.selected=data.stores().isEmpty()?null:data.stores().get(0).owner(); }
    void update(Snapshot next){
        // Scroll resets only when the page changes, so a refresh of the same page keeps the
        // visible rows.
        if(data.page()!=next.page()) visibleScroll=0;
        // The clamp must follow the swap because the new list may be shorter than the old one.
        data=next;clampVisibleScroll();
        // A selection that is gone from the new page falls back to the first store, or null.
        if(selected!=null && next.stores().stream().noneMatch(s->s.owner().equals(selected))) selected=next.stores().isEmpty()?null:next.stores().get(0).owner();
        settings=false;
    }
    /**
     * Prefixes the action and sends it through the connection, and does nothing while m_91403_
     * returns null.
     */
    private void cmd(String action){ Minecraft mc=Minecraft.m_91087_(); if(mc.m_91403_()!=null) mc.m_91403_().m_246623_("starloja lojas ui "+action); }

    @Override protected void m_7856_(){
        super.m_7856_();
        // Fits the panel into the two screen dimensions less an 18-pixel margin, clamped to
        // 0.72..1.55. For example, 427x240 gives min(409/244, 222/176) = 1.26.
        scale=Math.max(.72f,Math.min(1.55f,Math.min((f_96543_-18)/(float)W,(f_96544_-18)/(float)H)));
        // Centres the scaled panel, truncating to whole pixels.
        x0=(int)((f_96543_-W*scale)/2f); y0=(int)((f_96544_-H*scale)/2f);
    }
    /**
     * floor, unlike a plain int cast, keeps points left of or above the panel negative instead of
     * rounding them to 0.
     */
    private int ix(double mx){return (int)Math.floor((mx-x0)/scale);} private int iy(double my){return (int)Math.floor((my-y0)/scale);}
    /**
     * Rectangles are half-open, so a point at x+w or y+h is outside.
     */
    private static boolean hit(int mx,int my,int x,int y,int w,int h){return mx>=x&&mx<x+w&&my>=y&&my<y+h;}
    private void full(GuiGraphics g,ResourceLocation tex){g.m_280163_(tex,0,0,0,0,W,H,W,H);}
    private void text(GuiGraphics g,String s,int x,int y,float textScale,int color){g.m_280168_().m_85836_();g.m_280168_().m_252880_(x,y,0);g.m_280168_().m_85841_(textScale,textScale,1);g.m_280056_(f_96547_,s,0,0,color,false);g.m_280168_().m_85849_();}
    /**
     * Null becomes an empty string. Otherwise characters are cut one at a time until the text plus
     * "..." fits width at the given text scale, and at least one character is kept.
     */
    private String trim(String s,int width,float scale){ if(s==null)return ""; if(f_96547_.m_92895_(s)*scale<=width)return s; while(s.length()>1&&f_96547_.m_92895_(s+"...")*scale>width)s=s.substring(0,s.length()-1); return s+"..."; }
    /**
     * Produces one decimal and drops a ".0", so 1500 gives "1.5k", 2000 gives "2k" and 1_000_000
     * gives "1M".
     */
    private static String compact(long n){ if(n>=1_000_000)return String.format(Locale.US,"%.1fM",n/1_000_000D).replace(".0",""); if(n>=1_000)return String.format(Locale.US,"%.1fk",n/1_000D).replace(".0",""); return String.valueOf(n); }
    /**
     * Linear search by owner; returns null when nothing is selected.
     */
    private Store selection(){ if(selected==null)return null; for(Store s:data.stores()) if(s.owner().equals(selected)) return s; return null; }

    /**
     * Falls back to DefaultPlayerSkin for the UUID when there is no connection or the owner lookup
     * returns null.
     */
    private ResourceLocation skin(UUID owner){ Minecraft mc=Minecraft.m_91087_(); if(mc.m_91403_()!=null){ PlayerInfo info=mc.m_91403_().m_104949_(owner); if(info!=null) return info.m_105337_(); } return DefaultPlayerSkin.m_118627_(owner); }
    /**
     * Draws the 8x8 regions at (8,8) and (40,8) of a 64x64 skin texture, scaled to size, the
     * second over the first.
     */
    private void head(GuiGraphics g,Store s,int x,int y,int size){ ResourceLocation id=skin(s.owner()); g.m_280411_(id,x,y,size,size,8,8,8,8,64,64); g.m_280411_(id,x,y,size,size,40,8,8,8,64,64); }
    /**
     * An unknown id yields a stack of Items.f_42127_, and an id that throws yields
     * ItemStack.f_41583_, which tooltip skips through its m_41619_ check.
     */
    private ItemStack stack(String id){ try{ Item item=ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)); return new ItemStack(item==null?Items.f_42127_:item); }catch(Exception ignored){return ItemStack.f_41583_;} }

    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partial){
        m_280273_(g); int mx=ix(mouseX),my=iy(mouseY); hovered=-1;
        // Everything up to the matching pop at the end is drawn in design coordinates.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x0,y0,0); g.m_280168_().m_85841_(scale,scale,1);
        full(g,BG); full(g,AREA);

        for(int row=0; row<ROWS; row++) for(int col=0; col<PER_ROW; col++){
            // The grid starts visibleScroll rows into the list, so with visibleScroll 1 the third
            // head of the top row is store 8. Slots past the end stay empty.
            int n=(visibleScroll+row)*PER_ROW+col; if(n>=data.stores().size()) continue; Store s=data.stores().get(n);
            int x=21+col*COL_STEP,y=37+row*ROW_STEP,size=HEAD_SIZE;
            if(hit(mx,my,x,y,size,size)){hovered=n;g.m_280509_(x-1,y-1,x+size+1,y+size+1,0x55897EF8);}
            if(Objects.equals(s.owner(),selected)) g.m_280509_(x-2,y-2,x+size+2,y+size+2,0x65987EF8);
            // Closed stores get a tinted cover and a multiplication sign over the head.
            head(g,s,x,y,size); if(s.closed()){g.m_280509_(x,y,x+size,y+size,0x99704C78);text(g,"\u00d7",x+10,y+9,.95f,0xFFFFFFFF);}
        }
        renderScrollbar(g);

        Store sel=selection(); if(sel!=null){text(g,trim(sel.name(),128,.64f),19,149,.64f,0xFF676285);if(sel.closed())text(g,"Fechada",20,158,.56f,0xFFB34D65);}else text(g,"Selecione uma loja",19,149,.62f,0xFF66617E);

        // Each button swaps to its hover texture over the same rectangle that m_6375_ tests for
        // clicks.
        full(g,hit(mx,my,224,5,12,11)?BTN_CLOSE_HOVER:BTN_CLOSE); full(g,hit(mx,my,151,147,16,15)?BTN_SETTINGS_HOVER:BTN_SETTINGS); full(g,hit(mx,my,171,147,57,15)?BTN_VISIT_HOVER:BTN_VISIT);
        if(data.pages()>1) text(g,(data.page()+1)+"/"+Math.max(1,data.pages()),119,151,.54f,0xFF736D91);
        if(settings) renderSettings(g,mx,my);
        // The tooltip is skipped while the settings menu covers the grid.
        if(hovered>=0&&!settings) tooltip(g,data.stores().get(hovered),mx,my);
        g.m_280168_().m_85849_();
    }

    /**
     * Rows start at y 69 and are 15 apart, matching the click math in m_6375_. Close is greyed
     * while the own store is closed, and open is greyed while it is open.
     */
    private void renderSettings(GuiGraphics g,int mx,int my){ int x=100,y=65,w=128,h=82; g.m_280509_(x,y,x+w,y+h,0xEEE9EAF9); g.m_280509_(x+1,y+1,x+w-1,y+h-1,0xE3D6D9F4); for(int i=0;i<ACTIONS.length;i++){int yy=y+4+i*15; if(hit(mx,my,x+2,yy,w-4,14))g.m_280509_(x+2,yy,x+w-2,yy+14,0x55987EF8); boolean disabled=(i==2&&data.ownClosed())||(i==3&&!data.ownClosed()); text(g,ACTIONS[i],x+6,yy+3,.68f,disabled?0xFF615B84:0xFF9089AD);} }

    /**
     * The box is clamped inside the panel, x to 5..119 and y to 23..92, and at most three popular
     * items are drawn at 0.82 scale.
     */
    private void tooltip(GuiGraphics g,Store s,int mx,int my){ int w=121,h=78,x=Math.max(5,Math.min(W-w-4,mx+8)),y=Math.max(23,Math.min(H-h-6,my+8)); g.m_280509_(x,y,x+w,y+h,0xECDFE3F7); g.m_280509_(x,y,x+w,y+1,0xFF9986DF); head(g,s,x+5,y+6,14); text(g,trim(s.name(),95,.60f),x+24,y+9,.60f,0xFF555078); text(g,"Visitas: "+compact(s.visits()),x+6,y+25,.60f,0xFF625B80); text(g,"Vendas: "+compact(s.sold()),x+6,y+35,.60f,0xFF625B80); text(g,"Compras: "+compact(s.bought()),x+6,y+45,.60f,0xFF625B80); text(g,"Checkouts: "+s.checkouts(),x+6,y+55,.60f,0xFF625B80); for(int i=0;i<s.popular().size()&&i<3;i++){ ItemStack item=stack(s.popular().get(i)); if(!item.m_41619_()){ g.m_280168_().m_85836_();g.m_280168_().m_252880_(x+68+i*17,y+58,0);g.m_280168_().m_85841_(.82f,.82f,1);g.m_280480_(item,0,0);g.m_280168_().m_85849_(); } } }

    @Override public boolean m_6375_(double mouseX,double mouseY,int button){
        // Buttons other than the first are consumed without any action.
        if(button!=0)return true; int mx=ix(mouseX),my=iy(mouseY);
        if(hit(mx,my,224,5,12,11)){m_7379_();return true;}
        // A menu click picks row (my-69)/15, and truncation toward zero makes y 65..83 row 0. The
        // bottom strip gives 5 and is ignored. A greyed row only closes the menu. DEFINE also
        // closes the screen, and every action except ANNOUNCE requests the current page again so
        // the new state arrives. A click outside the menu just closes it.
        if(settings){ if(hit(mx,my,100,65,128,82)){ int i=(my-69)/15; if(i>=0&&i<ACTIONS.length){ if((i==2&&data.ownClosed())||(i==3&&!data.ownClosed())){settings=false;return true;} cmd(CODES[i]); settings=false; if(i==0) m_7379_(); else if(i!=4) cmd("PAGE "+data.page()); } } else settings=false; return true; }
        if(hit(mx,my,151,147,16,15)){settings=!settings;return true;}
        // A closed store closes the screen without sending VISIT.
        if(hit(mx,my,171,147,57,15)){ Store s=selection(); if(s!=null){ if(!s.closed()) cmd("VISIT "+s.owner()); m_7379_(); } return true; }
        // The hit strip covers x 220..225, wider than the 2-pixel track drawn at 222.
        if(hit(mx,my,220,35,6,94)){draggingScrollbar=true;scrollTo(my);return true;}

        // Clicks select by owner; empty slots past the list end are skipped.
        for(int row=0; row<ROWS; row++) for(int col=0; col<PER_ROW; col++){ int i=(visibleScroll+row)*PER_ROW+col; if(i>=data.stores().size())continue; int x=21+col*COL_STEP,y=37+row*ROW_STEP; if(hit(mx,my,x,y,HEAD_SIZE,HEAD_SIZE)){selected=data.stores().get(i).owner();return true;} }
        return true;
    }
    /**
     * Scrolling down (a negative amount) moves one row forward, and the page changes only when the
     * rows are already at their limit. A new page resets visibleScroll through update when its
     * snapshot arrives.
     */
    @Override public boolean m_6050_(double mx,double my,double amount){ if(settings)return true; if(amount==0)return true; int dir=amount<0?1:-1; int before=visibleScroll; visibleScroll=Math.max(0,Math.min(maxVisibleScroll(),visibleScroll+dir)); if(before!=visibleScroll)return true; if(data.pages()>1){int page=data.page()+dir; if(page>=0&&page<data.pages())cmd("PAGE "+page);} return true; }
    /**
     * Dragging only follows the mouse after a click that started on the scrollbar.
     */
    @Override public boolean m_7979_(double mouseX,double mouseY,int button,double dx,double dy){ if(button==0&&draggingScrollbar){scrollTo(iy(mouseY));return true;} return super.m_7979_(mouseX,mouseY,button,dx,dy); }
    @Override public boolean m_6348_(double mouseX,double mouseY,int button){draggingScrollbar=false;return super.m_6348_(mouseX,mouseY,button);}
    /**
     * With the menu open, key 256 first closes the menu, and a second press closes the screen.
     */
    @Override public boolean m_7933_(int key,int scanCode,int modifiers){ if(key==256){ if(settings){settings=false;return true;} m_7379_(); return true; } return super.m_7933_(key,scanCode,modifiers); }
    @Override public boolean m_7043_() { return false; }
}
