/*
 * Holds the fixed set of special mine-pickaxe skins, each with a name, a mark, a description and
 * its list of powers, and works out which skin an item shows. skin matches an item against every
 * constant by id, applied name, display name or model number. values pulls the item's server
 * compound, which timing reads to override cooldowns and available reads to drop powers switched
 * off on that item. Titles are styled through the text effect chosen per skin.
 */
package com.alvemex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The special skins of the mine pickaxe and the powers each one gives, read by the panel screens, tooltips and effects. */
public final class MineSkinPowers {
    private MineSkinPowers() {}

    /** One power of a skin; an empty key marks a passive power. */
    public record Entry(String name, String details, String first, String second, Item icon, String key, int cooldown) {
        /** The power's recharge time, taken from the pickaxe's server values when present. */
        public String timing(CompoundTag values) {
            // A passive power gets an empty string.
            if (key.isEmpty()) return "";
            // For key soul_horde the entry looked up is
            // starfirafarms:panel_skin_soul_horde_cooldown.
            String path = "starfirafarms:panel_skin_" + key + "_cooldown";
            // A null compound, or one failing the m_128425_ check for the entry, falls back to the
            // built-in cooldown, for example 90 for soul_horde.
            int seconds = values != null && values.m_128425_(path, 99) ? values.m_128451_(path) : cooldown;
            // Zero or negative seconds hide the text, while 90 gives (recarga de 90s).
            return seconds > 0 ? "(recarga de " + seconds + "s)" : "";
        }
    }

    public enum Skin {
        /**
         * Each skin lists its passive power first, with an empty key and cooldown 0, then its
         * keyed powers; SPECTRAL has two keyed powers and the others one each. Arguments follow
         * the constructor order: id, name, mark, description, entries.
         */
        SOUL("soul_pickaxe", "Soul Pickaxe", "✧",
                "Forjada no Deep Dark, guarda as almas dos Wardens: a mina responde com sculk e ecos a cada bloco quebrado.",
                List.of(new Entry("Eco de Sculk", "Ao minerar, almas de sculk saem do bloco quebrado e, de vez em quando, um eco ressoa pela mina.",
                                "Almas de sculk saem dos blocos", "e ecos ressoam pela mina.", Items.f_220224_, "", 0),
                        new Entry("Horda de Almas", "Chama até oito Wardens espectrais que avançam pela mina e quebram os blocos que atacam.",
                                "Wardens espectrais invadem a mina", "e quebram os blocos que atacam.", Items.f_42586_, "soul_horde", 90))),
        OCEAN("ocean_pickaxe", "Ocean Pickaxe", "≈",
                "Tirada do fundo do mar, envolve quem a segura em correntes marinhas e transforma a mina em oceano.",
                List.of(new Entry("Correnteza", "Bolhas giram ao seu redor enquanto a segura e estouram em espuma nos blocos minerados.",
                                "Bolhas giram ao seu redor", "e estouram nos blocos minerados.", Items.f_42715_, "", 0),
                        new Entry("Maré Alta", "Inunda a área da mina por alguns segundos com uma água que sobe e cobre os blocos.",
                                "Inunda a área da mina", "com uma água que sobe e cobre tudo.", Items.f_42716_, "ocean_tide", 60))),
        FUTURE("future_pickaxe", "Future Pickaxe", "◆",
                "Vinda de um futuro cristalino, parte os blocos em estilhaços de ametista e puxa o que minera até você.",
                List.of(new Entry("Estilhaços de Cristal", "Os blocos minerados se partem em cristais de ametista com um leve tilintar.",
                                "Blocos se partem em cristais", "de ametista ao serem minerados.", Items.f_151049_, "", 0),
                        new Entry("Atração Temporal", "Os blocos quebrados ao redor voam até você antes de sumir.",
                                "Os blocos quebrados ao redor", "voam até você.", Items.f_42584_, "future_pull", 45))),
        ORIGINS("origins_pickaxe", "Origins Pickaxe", "☀",
                "A picareta das origens coroa quem a empunha e guarda o calor do sol nascente.",
                List.of(new Entry("Coroa das Origens", "Uma coroa dourada surge sobre sua cabeça e brasas saltam dos blocos minerados.",
                                "Uma coroa dourada na cabeça", "e brasas nos blocos minerados.", Items.f_42417_, "", 0),
                        new Entry("Orbe Solar", "Carrega a picareta com a energia do sol; carregada, o botão direito lança orbes de fogo que explodem nos blocos.",
                                "Carrega a picareta com o sol", "e lança orbes de fogo nos blocos.", Items.f_42593_, "origins_solar", 30))),
        SPECTRAL("spectral_ghost_pickaxe", "Spectral Ghost Pickaxe", "☾",
                "Presa ao mundo dos espíritos, acorrenta quem a segura e chama cópias espectrais para minerar junto.",
                List.of(new Entry("Correntes Espectrais", "Correntes fantasmagóricas prendem seus braços e pernas enquanto a segura.",
                                "Correntes fantasmagóricas", "prendem seus braços e pernas.", Items.f_42416_, "", 0),
                        new Entry("Cópias Espectrais", "Até três cópias espectrais suas aparecem e mineram junto com você.",
                                "Até três cópias espectrais", "mineram junto com você.", Items.f_42545_, "spectral_copies", 75),
                        new Entry("Cúpula Espectral", "Ergue por alguns segundos uma cúpula espectral sobre a área da mina.",
                                "Ergue uma cúpula espectral", "sobre a área da mina.", Items.f_42686_, "spectral_dome", 60)));

        /**
         * Compared with the catalog id and the applied name in skin(), and passed to
         * MineSkinCatalog.modelData for the model-number match.
         */
        final String id;
        public final String name;
        public final String description;
        /**
         * Symbol that decoratedTitle puts on both sides of a mine pickaxe's title.
         */
        final String mark;
        final List<Entry> entries;

        Skin(String id, String name, String mark, String description, List<Entry> entries) {
            this.id = id; this.name = name; this.mark = mark; this.description = description; this.entries = entries;
        }

        public Component title() { return text(name); }

        /** The item name animated in the skin's colours; a mine pickaxe also gets the skin's mark on both sides. */
        public Component decoratedTitle(String title, boolean minePickaxe) { return text(minePickaxe ? mark + " " + title + " " + mark : title); }

        public FormattedText animatedText(String text) { return text(text); }

        private Component text(String text) {
            // A switch expression over the enum must cover every constant, so a new skin does not
            // compile until it gets an effect here. SPECTRAL's wave is built from the current
            // clock, so its result depends on the moment of the call.
            return switch (this) {
                case SOUL -> SculkTextEffect.apply(text);
                case OCEAN -> SculkTextEffect.ocean(text);
                case FUTURE -> SculkTextEffect.crystal(text);
                case ORIGINS -> SculkTextEffect.origins(text);
                case SPECTRAL -> SkinFx.wave(text, System.currentTimeMillis());
            };
        }
    }

    /** The special skin shown by a pickaxe (or skin item), or null for the default look. */
    public static Skin skin(ItemStack pickaxe, String skinName) {
        String id = MineSkinCatalog.skinId(pickaxe);
        // The applied name is lower-cased with Locale.ROOT and loses an alvemex: prefix, so
        // ALVEMEX:Soul_Pickaxe compares as soul_pickaxe.
        String applied = MineSkinCatalog.appliedSkinName(pickaxe, skinName).toLowerCase(Locale.ROOT);
        if (applied.startsWith("alvemex:")) applied = applied.substring("alvemex:".length());
        // The model number is read only for a mine pickaxe whose tag passes the m_128425_ check;
        // otherwise it stays 0.
        int model = MineSkinCatalog.minePickaxe(pickaxe) && pickaxe.m_41783_().m_128425_("CustomModelData", 3)
                ? pickaxe.m_41783_().m_128451_("CustomModelData") : 0;
        // Constants are tried in declaration order. The first one that matches by catalog id,
        // applied id, lower-cased display name (such as soul pickaxe) or model number is returned.
        for (Skin skin : Skin.values()) {
            if (skin.id.equals(id) || skin.id.equals(applied) || skin.name.toLowerCase(Locale.ROOT).equals(applied)
                    || model == MineSkinCatalog.modelData(skin.id)) return skin;
        }
        return null;
    }

    /** The pickaxe's server values (PublicBukkitValues); empty when it has none. */
    public static CompoundTag values(ItemStack stack) {
        // A null stack, or a stack without the compound, yields a new empty CompoundTag, so
        // callers never receive null.
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag != null && tag.m_128425_("PublicBukkitValues", 10) ? tag.m_128469_("PublicBukkitValues") : new CompoundTag();
    }

    /**
     * A null skin, the default look, has no powers.
     */
    public static List<Entry> entries(Skin skin) { return skin == null ? List.of() : skin.entries; }

    /** The skin's powers less those the server switched off on this pickaxe (panel_skin_KEY_enabled = 0). */
    public static List<Entry> available(Skin skin, ItemStack pickaxe) {
        CompoundTag values = values(pickaxe);
        List<Entry> out = new ArrayList<>();
        for (Entry entry : entries(skin)) {
            String path = "starfirafarms:panel_skin_" + entry.key() + "_enabled";
            // Passive powers are always kept. A keyed power is dropped only when its enabled entry
            // exists and reads 0, so an absent entry or a 1 keeps it. Order follows the skin's own
            // list.
            if (entry.key().isEmpty() || !values.m_128425_(path, 99) || values.m_128451_(path) != 0) out.add(entry);
        }
        return out;
    }
}
