/*
 * Shows a modal panel that lists a mining pickaxe's enchantments as a two-column grid of cards.
 * The cards come from a fixed list of eight definitions merged with integer and long values read
 * from the held item's PublicBukkitValues compound. refresh rebuilds the cards on init and on
 * every tick from the main-hand stack, and the screen closes itself once the player no longer
 * holds a matching pickaxe. Rendering draws the cards, a back button and a price strip for the
 * hovered card. Clicks play a sound and then either show an overlay message or send a command
 * through the player's connection, so level changes reach the panel only through a later tick's
 * re-read of the item.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MinePickaxeEnchantmentsScreen extends Screen {
    private static final ResourceLocation BG = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/fundo.png");
    private static final ResourceLocation CLOSE = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/fechar.png");
    private static final ResourceLocation CLOSE_HOVER = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/fechar-hover.png");
    private static final ResourceLocation BACK = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/voltar.png");
    private static final ResourceLocation BACK_HOVER = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/voltar-hover.png");
    private static final ResourceLocation LOCK = new ResourceLocation("alvemex","textures/gui/pickaxe_panel/habilidade-bloqueada.png");
    /**
     * W and H are the panel size, CW and CH the card size, and GAP the horizontal space between
     * the two card columns. FILL and EMPTY colour the five progress segments.
     */
    private static final int W=276,H=219,CW=108,CH=32,GAP=8,FG=0xFF2F2944,FILL=0xFFA7E03A,EMPTY=0xFFDEE5CC;
    /**
     * Used only for costs below 10,000, which are shown with pt-BR digit grouping.
     */
    private static final NumberFormat NUMBERS=NumberFormat.getIntegerInstance(Locale.forLanguageTag("pt-BR"));
    /**
     * hovered holds "close", "back", "card" plus an index, or empty. soundReady mutes the hover
     * cue on the first frame after init. opened keeps the open sound to once per screen instance,
     * even though init runs again on every resize.
     */
    private final Screen parent; private ItemStack pickaxe; private int x,y; private String hovered=""; private boolean soundReady,opened;
    /**
     * unlock is the pickaxe level a card needs, and max is the highest enchantment level shown as
     * full.
     */
    private record Definition(String key,String title,int unlock,int max,ResourceLocation icon){}
    private static ResourceLocation enchantmentIcon(String id){return new ResourceLocation("alvemex","textures/gui/pickaxe_panel/enchantments/"+id+".png");}
    /**
     * List order sets card order, but refresh may hide entries or override their unlock and max
     * from item data.
     */
    private static final List<Definition> ENCHANTMENTS=List.of(
        new Definition("fairy_blessing","Benção da Fada",100,100,enchantmentIcon("fairy_blessing")),
        new Definition("cursed_heart","Coração Amaldiçoado",60,10,enchantmentIcon("cursed_heart")),
        new Definition("blood_pact","Pacto de Sangue",13,30,enchantmentIcon("blood_pact")),
        new Definition("tropical_storm","Tempestade Tropical",28,10,enchantmentIcon("tropical_storm")),
        new Definition("witch_blessing","Benção da Bruxa",70,20,enchantmentIcon("witch_blessing")),
        new Definition("magic_mirror","Espelho Mágico",260,30,enchantmentIcon("magic_mirror")),
        new Definition("shadow_whispers","Sussurros das Sombras",23,10,enchantmentIcon("shadow_whispers")),
        new Definition("fairy_touch","Toque da Fada",35,30,enchantmentIcon("fairy_touch")));
    /**
     * A per-refresh snapshot of one card. x and y are absolute screen coordinates, so cards must
     * be rebuilt whenever the panel moves.
     */
    private record Card(int x,int y,Definition def,int level,int steps,long cost,int pickaxeLevel,boolean unlocked){
        boolean inside(double mx,double my){return mx>=x&&mx<x+CW&&my>=y&&my<y+CH;}
        /**
         * Locked when the pickaxe level is below the requirement or the enchantment has not been
         * unlocked, so a high-level pickaxe still needs the unlock flag or an existing level.
         */
        boolean locked(){return pickaxeLevel<def.unlock||!unlocked;}
    }
    private final List<Card> cards=new ArrayList<>();
    public MinePickaxeEnchantmentsScreen(Screen parent,ItemStack stack){super(Component.m_237113_("Encantamentos"));this.parent=parent;pickaxe=stack.m_41777_();}
    /**
     * Centers the panel and rebuilds the cards because their positions depend on x and y.
     * Resetting soundReady stops a cursor already resting on a control from triggering the hover
     * sound.
     */
    @Override protected void m_7856_(){x=(f_96543_-W)/2;y=(f_96544_-H)/2;if(!opened){opened=true;MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN);}refresh();soundReady=false;}
    @Override public boolean m_7043_(){return false;}
    /**
     * Closes the panel when there is no player or the main-hand item is no longer a mine pickaxe.
     * Otherwise it re-reads the held stack and rebuilds the cards each tick so server-side changes
     * appear.
     */
    @Override public void m_86600_(){Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_==null||!MineSkinCatalog.minePickaxe(mc.f_91074_.m_21205_())){mc.m_91152_(null);return;}pickaxe=mc.f_91074_.m_21205_().m_41777_();refresh();}
    /**
     * A missing level key reads as 0 and is raised to 1 by the max, so pickaxeLevel is at least 1.
     * start is the left margin of the first column.
     */
    private void refresh(){cards.clear();CompoundTag tag=values();int pickaxeLevel=Math.max(1,tag==null?1:tag.m_128451_("starfirafarms:panel_pickaxe_level"));int start=26;
        // Tag type 99 matches any numeric tag. An explicit enabled value of 0 hides the card, and
        // because index is cards.size() the later cards move up to fill the gap. Example: index 3
        // gives col 1 and row 1, placing the card at x+26+116 and y+36+37. A card counts as
        // unlocked when its unlock byte is 1 or its stored level is above 0.
        for(int i=0;i<ENCHANTMENTS.size();i++){Definition base=ENCHANTMENTS.get(i);String panel="starfirafarms:panel_enchant_"+base.key+"_";if(tag!=null&&tag.m_128425_(panel+"enabled",99)&&tag.m_128451_(panel+"enabled")==0)continue;Definition current=new Definition(base.key,base.title,tag!=null&&tag.m_128425_(panel+"required",99)?tag.m_128451_(panel+"required"):base.unlock,tag!=null&&tag.m_128425_(panel+"max",99)?tag.m_128451_(panel+"max"):base.max,base.icon);int index=cards.size();int col=index%2,row=index/2;cards.add(new Card(x+start+col*(CW+GAP),y+36+row*(CH+5),current,tag==null?0:tag.m_128451_("starfirafarms:enchant_"+current.key),tag==null?0:tag.m_128451_("starfirafarms:enchant_steps_"+current.key),tag==null?0L:tag.m_128454_("starfirafarms:enchant_cost_"+current.key),pickaxeLevel,tag!=null&&(tag.m_128445_("starfirafarms:panel_enchant_unlocked_"+current.key)==1||tag.m_128451_("starfirafarms:enchant_"+current.key)>0)));}}
    /**
     * Returns the PublicBukkitValues compound (tag type 10) or null. Every reader treats null as
     * level 0, no steps and locked.
     */
    private CompoundTag values(){CompoundTag tag=pickaxe.m_41783_();return tag!=null&&tag.m_128425_("PublicBukkitValues",10)?tag.m_128469_("PublicBukkitValues"):null;}
    /**
     * The close hit box is a 13 by 13 pixel square. The back hit box below is 18 by 18.
     */
    private boolean closeAt(double mx, double my) {return mx >= x+243 && mx < x+256 && my >= y+9 && my < y+22;}
    private boolean backAt(double mx, double my) {return mx >= x+24 && mx < x+42 && my >= y+184 && my < y+202;}
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        // Draws the backdrop, a translucent black dim over the whole screen, then the panel
        // texture. The close texture is drawn at full panel size, so its artwork is positioned
        // inside the overlay image.
        m_280273_(g);g.m_280509_(0,0,f_96543_,f_96544_,0xB4000000);texture(g,BG,x,y,W,H);
        texture(g, closeAt(mx,my)?CLOSE_HOVER:CLOSE, x, y, W, H);g.m_280137_(f_96547_,"ENCANTAMENTOS",x+W/2,y+11,0xFFF5F5FF);
        for (Card card : cards) drawCard(g,card,mx,my);
        // Moves to the back button's corner, then to its center at (9,9), scales by 18/16 (times
        // 1.07 on hover) and moves back by 8. At scale 1.125 the 16-pixel texture spans 9±9,
        // filling the 18-pixel hit box exactly.
        g.m_280168_().m_85836_();g.m_280168_().m_252880_(x+24, y+184, 0); float backScale=backAt(mx,my)?1.07F:1.0F; g.m_280168_().m_252880_(9F,9F,0);g.m_280168_().m_85841_(backScale*18F/16F,backScale*18F/16F,1F);g.m_280168_().m_252880_(-8F,-8F,0);RenderSystem.enableBlend();g.m_280163_((backAt(mx,my)?BACK_HOVER:BACK),0,0, 0, 0, 16, 16, 16, 16);RenderSystem.disableBlend();g.m_280168_().m_85849_();
        // Close and back take priority over cards. The hover cue plays only when the target
        // changes to a non-empty one after the first frame. For example, moving from card0 to
        // card1 plays it, and leaving all controls stays silent.
        String previous=hovered; hovered=closeAt(mx,my)?"close":backAt(mx,my)?"back":"";if(hovered.isEmpty())for(int i=0;i<cards.size();i++)if(cards.get(i).inside(mx,my)){hovered="card"+i;break;}if(soundReady&&!hovered.equals(previous)&&!hovered.isEmpty())MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);soundReady=true;renderHoverPrice(g,mx,my);super.m_88315_(g,mx,my,pt);
    }
    /**
     * Scales the card by 1.03 around its own center while hovered, so it grows in place instead of
     * drifting toward the corner.
     */
    private void drawCard(GuiGraphics g,Card card,int mx,int my){boolean hover=card.inside(mx,my),locked=card.locked();float scale=hover?1.03F:1F,cx=card.x+CW/2F,cy=card.y+CH/2F;g.m_280168_().m_85836_();g.m_280168_().m_252880_(cx,cy,0);g.m_280168_().m_85841_(scale,scale,1F);g.m_280168_().m_252880_(-cx,-cy,0);g.m_280509_(card.x,card.y,card.x+CW,card.y+CH,hover?0xFFDADAFF:0xFFF5F5FF);int line=0xFFC7C5EA;g.m_280509_(card.x,card.y,card.x+CW,card.y+1,line);g.m_280509_(card.x,card.y+CH-1,card.x+CW,card.y+CH,line);RenderSystem.enableBlend();g.m_280163_(card.def.icon,card.x+5,card.y+5,0,0,16,16,16,16);RenderSystem.disableBlend();
        // Text is drawn under a 0.68 to 0.69 scale, so the clip width of 117 is in unscaled font
        // units, about 80 screen pixels. A locked card names its blocker, and an open card shows
        // level/max.
        g.m_280168_().m_85836_();g.m_280168_().m_252880_(card.x+25,card.y+4,0);g.m_280168_().m_85841_(0.68F,0.68F,1);g.m_280056_(f_96547_,f_96547_.m_92834_(card.def.title,117),0,0,FG,false);g.m_280168_().m_85849_();g.m_280168_().m_85836_();g.m_280168_().m_252880_(card.x+25,card.y+14,0);g.m_280168_().m_85841_(0.69F,0.69F,1);String meta=locked?(card.pickaxeLevel<card.def.unlock?"Picareta Lv. "+card.def.unlock:"Livro necessário"):card.level+"/"+card.def.max;g.m_280056_(f_96547_,meta,0,0,0xFF6F6B86,false);g.m_280168_().m_85849_();
        // Five 13-pixel segments spaced 15 apart. With steps 2 the first two fill, and at max
        // level all five fill whatever steps holds.
        for(int i=0;i<5;i++){int bx=card.x+25+i*15;g.m_280509_(bx,card.y+23,bx+13,card.y+26,!locked&&(card.level>=card.def.max||i<card.steps)?FILL:EMPTY);}
        if(locked){g.m_280509_(card.x+1,card.y+1,card.x+CW-1,card.y+CH-1,0x7BC8C8E3);RenderSystem.enableBlend();g.m_280163_(LOCK,card.x+CW-14,card.y+8,0,0,7,7,7,7);RenderSystem.disableBlend();}
        if(hover){String msg=locked?"Livro / nivel requerido":card.level>=card.def.max?"Nivel maximo":"Shift + direito: maximo";g.m_280168_().m_85836_();g.m_280168_().m_252880_(card.x+5,card.y+28,0);g.m_280168_().m_85841_(0.52F,0.52F,1);g.m_280056_(f_96547_,f_96547_.m_92834_(msg,188),0,0,0xFF587053,false);g.m_280168_().m_85849_();}
        g.m_280168_().m_85849_();}
    /**
     * Draws the price strip only for the first card under the cursor and returns right after. It
     * sits on the same row as the back button, to the right of it.
     */
    private void renderHoverPrice(GuiGraphics g, int mx, int my) {
        for (Card card : cards) {
            if (!card.inside(mx,my)) continue;
            int px=x+49,py=y+184;
            g.m_280509_(px,py,px+202,py+23,0xFFF4F2FF);g.m_280509_(px,py,px+202,py+1,0xFFB5AFE3);
            if(card.locked()){String text=card.pickaxeLevel<card.def.unlock?"Picareta Lv. "+card.def.unlock:"Livro necessario para desbloquear";priceLabel(g,text,px+6,py+9,187,0xFF766AB0);return;}
            if(card.level>=card.def.max){priceLabel(g,"Nivel maximo",px+6,py+9,187,0xFF587053);return;}
            // Each currency is read under its own key, and a missing key yields -1, which
            // formatCost shows as a dash.
            CompoundTag tag=values();long safira=costValue(tag,"enchant_cost_safira_"+card.def.key),fragments=costValue(tag,"enchant_cost_fragments_"+card.def.key),points=costValue(tag,"enchant_cost_"+card.def.key);
            priceLabel(g,"SafiraCoins",px+6,py+3,64,0xFFB49136);priceLabel(g,"Fragmentos",px+72,py+3,64,0xFF8B55CC);priceLabel(g,"Pontos",px+138,py+3,57,0xFF3689A1);
            priceLabel(g,formatCost(safira),px+6,py+13,64,0xFF2F2944);priceLabel(g,formatCost(fragments),px+72,py+13,64,0xFF2F2944);priceLabel(g,formatCost(points),px+138,py+13,57,0xFF2F2944);return;}
    }
    /**
     * The existence check accepts any tag type, and -1 marks a missing cost so it is not confused
     * with a real cost of zero.
     */
    private static long costValue(CompoundTag tag,String key){String full="starfirafarms:"+key;return tag!=null&&tag.m_128441_(full)?tag.m_128454_(full):-1L;}
    /**
     * Examples: 1,234,567 gives "1.23M", 15,000 gives "15.0k", and 9,999 goes through NUMBERS with
     * pt-BR grouping.
     */
    private static String formatCost(long value){if(value<0)return"—";if(value>=1_000_000L)return String.format(Locale.US,"%.2fM",value/1_000_000D);if(value>=10_000L)return String.format(Locale.US,"%.1fk",value/1_000D);return NUMBERS.format(value);}
    /**
     * max is given in screen pixels and divided by the 0.72 scale to get the unscaled font clip
     * width, so 64 becomes 88.
     */
    private void priceLabel(GuiGraphics g,String text,int sx,int sy,int max,int color){g.m_280168_().m_85836_();g.m_280168_().m_252880_(sx,sy,0);g.m_280168_().m_85841_(0.72F,0.72F,1);g.m_280056_(f_96547_,f_96547_.m_92834_(text,(int)(max/0.72F)),0,0,color,false);g.m_280168_().m_85849_();}
    /**
     * Draws the whole texture stretched to w by h, treating that size as the texture's full
     * dimensions.
     */
    private void texture(GuiGraphics g, ResourceLocation id, int x, int y, int w, int h) {RenderSystem.enableBlend();g.m_280163_(id, x, y, 0, 0, w, h, w, h);RenderSystem.disableBlend();}
    /**
     * A left click on close or back returns to the parent screen. A card reacts to a left click or
     * a shift+right click, and only the shift+right form appends " max" to the command. A locked
     * or maxed card gives feedback instead, and any card hit is consumed even when nothing is
     * sent.
     */
    @Override public boolean m_6375_(double mx,double my,int button){if(button == 0 && (closeAt(mx,my)||backAt(mx,my))){MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);m_7379_();return true;}for(Card card:cards)if(card.inside(mx,my)&&(button == 0 || button == 1 && m_96638_())){MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);if(card.locked())feedback(card.pickaxeLevel<card.def.unlock?"Requer Picareta da Mina nível "+card.def.unlock+".":"Encantamento bloqueado: funda o livro de "+card.def.title+".");else if(card.level>=card.def.max)feedback("Encantamento no nível máximo.");else{Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null&&mc.f_91074_.f_108617_!=null)mc.f_91074_.f_108617_.m_246623_("starfarm encantamento "+card.def.key+(button==1&&m_96638_()?" max":""));}return true;}return super.m_6375_(mx,my,button);}
    /**
     * Shown as a light-purple overlay message instead of a normal chat line.
     */
    private void feedback(String message){Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null)mc.f_91074_.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.LIGHT_PURPLE),true);}
    /**
     * Close and back both reopen the parent screen, not closing to the game.
     */
    @Override public void m_7379_(){Minecraft.m_91087_().m_91152_(parent);}
}
