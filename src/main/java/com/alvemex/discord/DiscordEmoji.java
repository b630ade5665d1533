/*
 * Builds two lookup tables between word names and Unicode emoji strings from one block of
 * name/emoji pairs. The forward map gives each name its emoji. The reverse map gives each emoji
 * the first name listed for it.
 */
package com.alvemex.discord;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DiscordEmoji {
    public static final Map<String, String> GAME_TO_UNICODE;
    public static final Map<String, String> UNICODE_TO_GAME;
    static {
        // Tokens alternate name, emoji after splitting on whitespace runs. Text-block escapes
        // become real characters, and joined sequences such as heartonfire's contain no
        // whitespace, so each stays one token.
        String[] list = """
           feliz 😀 grinningface 😀 grin 😁 laughing 😆 facewithtearsofjoy 😂 joy 😂 rofl 🤣
sorriso 🙂 slightingsmile 🙂 slightlysmilingface 🙂 nervoso 😬 envergonhado 😳 decepcionadooriginal 😞
bravo 😡 confuso 😕 morto 💀 coracao \u2764\ufe0f demonio 😈 sorrisomalicioso 😏 santa 🎅 taco 🌮
angryfacewithhorns 👿 angryfacewithsymbols 🤬 astonishedface 😲 clownface 🤡 coldface 🥶
confusedface 😕 coolsmiley 😎 cowboyhatface 🤠 cryingface 😢 loudlycryingface 😭 droolingface 🤤
explodinghead 🤯 faceblowingakiss 😘 faceholdingbacktears 🥹 facesavoringfood 😋
facewithhandsovermouth 🤭 facewithhandsovereyes 🫣 facewithheadbandage 🤕 facewithmedicalmask 😷
facewithmonocle 🧐 facewithraisedeyebrow 🤨 facewithrollingeyes 🙄 facewithsunglasses 😎
facewiththermometer 🤒 fearfulface 😨 flushedface 😳 goldstar \u2b50 heart \u2764\ufe0f heartonfire \u2764\ufe0f\u200d\ud83d\udd25
grinningfacewithbigeyes 😃 grinningfacewithsmilingeyes 😄 grinningfacewithsweat 😅
grinningsquintingface 😆 huggingface 🤗 loudlycrying 😭 lyingface 🤥 meltingface 🫠
money-mouthface 🤑 moneymouthface 🤑 nauseatedface 🤢 nerdface 🤓 neutralface 😐
partyingface 🥳 pensiveface 😔 pleadingface 🥺 pout 😡 relievedface 😌 salutingface 🫡
shushingface 🤫 sleepingface 😴 sleepyface 😪 slightlyfrowningface 🙁 smilingdevil 😈
smilingfacewithhalo 😇 smilingfacewithhearteyes 😍 smilingfacewithhearts 🥰
smilingfacewithsmilingeyes 😊 smirkingface 😏 sneezingface 🤧 squintingfacewithtongue 😝
starstruck 🤩 thinkingface 🤔 thumbsdown 👎 thumbsup 👍 tiredface 😫 unamusedface 😒
upsidedownface 🙃 vomitingface 🤮 winkingface 😉 winkingfacewithtongue 😜 worriedface 😟
yawningface 🥱 zipper-mouthface 🤐 zippermouthface 🤐 zanyface 🤪
pray 🙏 foldedhands 🙏 fire 🔥 eyes 👀 wave 👋 clap 👏 okhand 👌 skull 💀
            """.strip().split("\\s+");
        var g2u = new LinkedHashMap<String,String>();
        var u2g = new LinkedHashMap<String,String>();
        // Requiring i+1 drops a trailing token that has no partner.
        for (int i=0;i+1<list.length;i+=2){
            String name=list[i], uni=list[i+1];
            // A repeated name keeps its later emoji.
            g2u.put(name, uni);
            // putIfAbsent keeps the first name, so 😀 maps back to feliz, not grinningface.
            u2g.putIfAbsent(uni, name);
        }
        // Map.copyOf is immutable, but its iteration order is unspecified.
        GAME_TO_UNICODE = Map.copyOf(g2u);
        // The unmodifiable view keeps the LinkedHashMap's insertion order.
        UNICODE_TO_GAME = Collections.unmodifiableMap(u2g);
    }
    private DiscordEmoji(){}
}
