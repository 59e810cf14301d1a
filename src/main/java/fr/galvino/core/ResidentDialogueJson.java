/*
 * Builds and localizes Gson dialogue trees for a resident. build chains up to twelve lines into
 * entries, ends the last line with one option per action, and adds a closing end entry; each
 * option runs a command carrying the session token. localize rewrites every entry and option text
 * in place through VillageText.render for one locale.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public final class ResidentDialogueJson {
    /**
     * Edits source in place and returns quietly when it has no entries array; entries or options
     * without a text field are left unchanged.
     */
    public static void localize(JsonObject source, String locale){
        if(!source.has("entries"))return;
        for(JsonElement element:source.getAsJsonArray("entries")){
            JsonObject e=element.getAsJsonObject();
            if(e.has("text"))e.addProperty("text",VillageText.render(e.get("text").getAsString(),locale));
            if(e.has("options"))for(JsonElement option:e.getAsJsonArray("options")){
                JsonObject o=option.getAsJsonObject();
                if(o.has("text"))o.addProperty("text",VillageText.render(o.get("text").getAsString(),locale));
            }
        }
    }
    /**
     * The id joins the role and the session token, so each session yields a distinct dialogue id.
     * At most twelve lines are used: with 15 lines, entries line_0 to line_11 are built and only
     * line_11 carries options. With an empty list, the array holds only the end entry while start
     * stays line_0.
     */
    public static JsonObject build(String role, String name, List<String> lines, ResidentSessions.Session session,Map<String,String> actions){
        JsonObject root=new JsonObject();
        root.addProperty("id","little_village_life_"+role+"_"+session.token());
        root.addProperty("title",name);
        root.addProperty("start","line_0");
        root.addProperty("allowClose",true);
        JsonArray entries=new JsonArray();
        for(int i=0;i<Math.min(lines.size(),12);i++){
            JsonObject entry=new JsonObject();
            entry.addProperty("id","line_"+i);entry.addProperty("speaker",name);entry.addProperty("text",lines.get(i));
            JsonArray portraits=new JsonArray();JsonObject portrait=new JsonObject();
            portrait.addProperty("path","little_village_life/"+role+".png");portrait.addProperty("position","INLINE");portrait.addProperty("brightness",1);
            portraits.add(portrait);entry.add("portraits",portraits);
            // Every line but the last links to the next one. The last offers one option per
            // action, in the map's iteration order, each targeting end and running
            // "little_village_life_dialog <token> <key>".
            if(i+1<Math.min(lines.size(),12))entry.addProperty("next","line_"+(i+1));
            else{
                JsonArray options=new JsonArray();
                for(Map.Entry<String,String>action:actions.entrySet()){
                    JsonObject option=new JsonObject();option.addProperty("text",action.getValue());option.addProperty("target","end");
                    JsonArray command=new JsonArray();command.add("little_village_life_dialog "+session.token()+" "+action.getKey());
                    option.add("command",command);options.add(option);
                }
                entry.add("options",options);
            }
            entries.add(entry);
        }
        JsonObject ending=new JsonObject();
        ending.addProperty("id","end");ending.addProperty("speaker",name);ending.addProperty("text","");ending.addProperty("endDialog",true);
        entries.add(ending);root.add("entries",entries);return root;
    }
}
