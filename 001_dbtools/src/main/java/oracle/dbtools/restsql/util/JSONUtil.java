/*
 * Static helpers that read values out of parsed JSONObject and JSONArray trees and turn such trees
 * back into output, either through a JSONWriter or as a plain JSON string. The generic readers
 * cast without a runtime check, so a wrong type surfaces as a ClassCastException where the caller
 * uses the value. printJSON and JSONToString both recurse by testing for JSONArray first, then
 * JSONObject, then anything else.
 */
package oracle.dbtools.restsql.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;

public class JSONUtil {
    
    /**
     * Always returns a list: an array property gives one element per array item, and any other
     * value, null included, gives a one-element list holding that value.
     */
    public static <U> List<U> getList(JSONObject jsonObject, String propertyName){
        List<U> list = new ArrayList<U>();
        Object propertyValue = jsonObject.get(propertyName);
        if (  propertyValue instanceof JSONArray  ){
            for (Object jsonObjectItem :  ((JSONArray)(propertyValue)).values() ){
               list.add((U)(jsonObjectItem));
            }
        } else {
            list.add((U)(propertyValue));
        }
        return list;
    }
    
    public static <U> U getValue(JSONObject jsonObject, String propertyName){
        return (U)(jsonObject.get(propertyName));
    }
    
    public static Number getNumber(JSONObject jsonObject, String propertyName){
        // Throws ClassCastException here if the property holds something other than a Number.
        return (Number) getValue(jsonObject, propertyName);
    }
    
    /**
     * Arrays and objects are written as such; any other value goes to the item writer.
     */
    public static void printJSON(JSONWriter jsonWriter, JSONItemWriter jsonItemWriter, Object json) throws SQLException{
        if (  json instanceof JSONArray  ){
            jsonWriter.startArray();
            for (Object jsonChildren :  ((JSONArray)(json)).values() ){
                printJSON(jsonWriter, jsonItemWriter, jsonChildren);
            }
            jsonWriter.endArray();
        } else if (json instanceof JSONObject){
            jsonWriter.startObject();
            // Property values go straight to the item writer, without the recursion used for array
            // items.
            for (String propertyName : ((JSONObject)json).propertyNames() ){
                jsonWriter.propertyName(propertyName);
                jsonItemWriter.writeValue(((JSONObject)json).get(propertyName));
            }
            jsonWriter.endObject();
        } else {
            jsonItemWriter.writeValue(json);
        }
    }
    
    /**
     * Builds JSON text by hand; strings and names are quoted and escaped as JSON strings.
     */
    public static String JSONToString(Object json){
        StringBuffer sb = new StringBuffer();
        if (  json instanceof JSONArray  ) {
            // The flag puts commas only between items, so an empty array yields "[]" and a
            // one-item array has no trailing comma.
            boolean firstItem = true;
            sb.append("[");
            for (Object jsonChildren :  ((JSONArray)(json)).values() ){
                if ( !firstItem ){
                    sb.append(",");
                }
                firstItem = false;
                sb.append(JSONToString(jsonChildren));
            }
            sb.append("]");
        } else if (json instanceof JSONObject){
            boolean firstItem = true;
            sb.append("{");
            for (String propertyName : ((JSONObject)json).propertyNames() ){
                if ( !firstItem ){
                    sb.append(",");
                }
                firstItem = false;
                Object value = ((JSONObject)json).get(propertyName);
                // The name is passed back through JSONToString, so it takes the String branch and
                // comes out quoted and escaped.
                sb.append(JSONToString(propertyName)+":");
                sb.append(JSONToString(value));
            }
            sb.append("}");
        } else if (json instanceof String){
            sb.append("\"");
            for (char c : ((String)json).toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int)c) : String.valueOf(c));
            }
            sb.append("\"");
        } else {
            // Numbers, booleans and null fall through to StringBuffer.append, which gives their
            // toString form or the text null.
            sb.append(json);
        }
        return sb.toString();
    }
    
    public static Map toMap(JSONObject properties){
        if (properties == null)
            return null;
        // A HashMap does not keep the object's property order.
        Map<String, Object> map = new HashMap<String, Object>();
        for(String propertyName: properties.propertyNames()){
            Object propertyValue = properties.get(propertyName);
            map.put(propertyName, propertyValue);
        }
        return map;
    }
    
    public static String getJSONSCN(String scn){
        // The SCN is placed inside quotes exactly as given: "123" yields {"$asof":{"$scn":"123"}}.
        return  "{\"$asof\":{\"$scn\":\""+scn+"\"}}";
    }
}
