/*
 * Turns text that carries catalog keys, each wrapped between two private-use marker characters,
 * into chat components or plain strings in English or French. Keys are wrapped by source and by
 * the orientation, license and configuration helpers. component keeps each key so the client can
 * translate it, with an English fallback, while render and its wrappers replace keys from catalogs
 * loaded once from bundled JSON language files. presentation combines both for JSON payloads, and
 * stockName builds an item display name through its own chain of fallbacks.
 */
package fr.galvino.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Traductions réutilisables : les clés du catalogue sont encadrées de marqueurs dans le texte. */
public final class VillageText {
    /**
     * Private-use characters, so ordinary text will not contain them by accident. As a result a
     * key cannot contain CLOSE, and tokens cannot nest.
     */
    private static final char OPEN='\uE000', CLOSE='\uE001';
    /**
     * Group 1 is the key. Example: source("a.b") gives OPEN+"a.b"+CLOSE, which matches once with
     * key a.b.
     */
    private static final Pattern TOKEN=Pattern.compile(OPEN+"([^"+CLOSE+"]*)"+CLOSE);
    /**
     * Both catalogs load during class initialization. A read or parse failure throws from catalog,
     * so the class fails to initialize instead of running with partial text.
     */
    private static final Map<String,String> ENGLISH=catalog("");
    private static final Map<String,String> FRENCH=catalog("");
    private VillageText(){}

    /** Encadre une clé du catalogue par les marqueurs de jeton. */
    public static String source(String key){return OPEN+key+CLOSE;}

    /**
     * Only the six listed ids become tokens; for example, forge_carrieres becomes the token for
     * text.little_village_life.specialization.forge_carrieres. Any other id is returned as plain
     * text.
     */
    public static String orientation(String id){return switch(id){case "terres_fertiles","forge_carrieres","sentiers_decouvertes","jardins_arcaniques","ruchers_vergers","artisans_negoce"->source("text.little_village_life.specialization."+id);default->id;};}
    /**
     * The composite id is split into two labels joined by " / ", and the recursion stops after one
     * level because neither part equals the composite id. Other ids use the label of the first
     * matching license, or the id itself.
     */
    public static String licenseLabel(String id){
        if("gaia_ii_or_manufactures".equals(id))return licenseLabel("gaia_ii")+" / "+licenseLabel("manufactures");
        return RegistryState.LICENSES.stream().filter(license->license.id().equals(id)).map(RegistryState.License::label).findFirst().orElse(id);
    }
    /**
     * Text outside tokens becomes literal parts. Each token becomes a part built from its key,
     * with the English text or the key itself as fallback, so the client can still translate it.
     * Example: "A"+source(k)+"B" yields three parts.
     */
    public static MutableComponent component(String text){
        MutableComponent out=Component.m_237119_();
        Matcher m=TOKEN.matcher(text);int last=0;
        while(m.find()){
            if(m.start()>last)out.m_7220_(Component.m_237113_(text.substring(last,m.start())));
            String key=m.group(1);out.m_7220_(Component.m_264568_(key,ENGLISH.getOrDefault(key,key)));last=m.end();
        }
        if(last<text.length())out.m_7220_(Component.m_237113_(text.substring(last)));
        return out;
    }
    /** Version anglaise du texte, jetons résolus. */
    public static String english(String text){return render(text,"");}
    public static String forPlayer(ServerPlayer player,String text){return render(text,player.getLanguage());}
    /**
     * Chooses FRENCH only for a non-null language whose lower-cased form passes the prefix test,
     * otherwise ENGLISH. Each key falls back from the chosen catalog to ENGLISH and then to the
     * key. quoteReplacement stops a $ or backslash in a translation from being read as a group
     * reference.
     */
    public static String render(String text,String language){
        Map<String,String> locale=language!=null&&language.toLowerCase(java.util.Locale.ROOT).startsWith("")?FRENCH:ENGLISH;
        Matcher m=TOKEN.matcher(text);StringBuilder out=new StringBuilder();
        while(m.find()){
            String key=m.group(1);String value=locale.getOrDefault(key,ENGLISH.getOrDefault(key,key));
            m.appendReplacement(out,java.util.regex.Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
    /** Ajoute la version composant de chaque champ texte et remplace le texte par sa version anglaise. */
    public static void presentation(JsonObject object,String... fields){
        for(String field:fields)if(object.has(field)&&object.get(field).isJsonPrimitive()&&object.get(field).getAsJsonPrimitive().isString()){
            String source=object.get(field).getAsString();
            if(!object.has(field+"Component"))object.add(field+"Component",Component.Serializer.m_130716_(component(source)));
            object.addProperty(field,english(source));
        }
    }

    /** Nom affiché d'une entrée de stock, lu d'abord depuis son NBT. */
    public static MutableComponent stockName(RegistryState.Stock stock){
        // A stack parsed from the stored NBT wins when it is not empty. Any parse exception,
        // including one from a null or malformed nbt, falls through to the item id.
        try{
            ItemStack stack=ItemStack.m_41712_(TagParser.m_129359_(stock.nbt));
            if(!stack.m_41619_())return stack.m_41786_().m_6881_();
        }catch(Exception ignored){}
        // An id that cannot be parsed gives null, and an unknown id is rejected by the null and
        // Items checks, so both cases reach the label.
        ResourceLocation id=ResourceLocation.m_135820_(stock.item);
        if(id!=null){
            Item item=ForgeRegistries.ITEMS.getValue(id);
            if(item!=null&&item!=Items.f_41852_)return Component.m_237115_(item.m_5524_());
        }
        // Last resort: the stored label, or the raw item id when no label is set.
        return Component.m_237113_(stock.label==null?stock.item:stock.label);
    }

    /** Lit un champ de configuration, en préférant sa clé de traduction, puis la valeur brute, puis le repli. */
    public static String configured(JsonObject config,String field,String fallback){
        // A field+"Key" entry wins and is returned as a token to be resolved later; for example,
        // field title with titleKey x gives source("x"). Otherwise the raw field text is returned,
        // or fallback when the field is absent.
        String key=field+"Key";
        if(config.has(key)&&config.get(key).isJsonPrimitive())return source(config.get(key).getAsString());
        return config.has(field)?config.get(field).getAsString():fallback;
    }

    /**
     * A missing resource yields an empty map rather than an error. Non-string values are skipped,
     * and the result is an immutable copy.
     */
    private static Map<String,String> catalog(String suffix){
        Map<String,String> values=new HashMap<>();
        String path="/assets/little_village_life/lang/"+suffix+".json";
        try(InputStream input=VillageText.class.getResourceAsStream(path)){
            if(input==null)return Map.of();
            try(InputStreamReader reader=new InputStreamReader(input,StandardCharsets.UTF_8)){
                for(Map.Entry<String,JsonElement> entry:JsonParser.parseReader(reader).getAsJsonObject().entrySet()){
                    JsonElement value=entry.getValue();
                    if(value.isJsonPrimitive()&&value.getAsJsonPrimitive().isString())values.put(entry.getKey(),value.getAsString());
                }
            }
            return Map.copyOf(values);
        }catch(Exception exception){
            throw new IllegalStateException("Unable to load Little Village Life language catalog "+suffix, exception);
        }
    }
}
