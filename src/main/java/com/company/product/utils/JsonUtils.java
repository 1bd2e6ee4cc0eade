/*
 * Parses a JSON object with Gson and reports whether a Boolean flag with a key matching the action
 * name, ignoring case, is true in it, searching nested objects depth-first.
 */
package com.company.product.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtils {

    private static final Gson gson = new Gson();

    static Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
    public static boolean isDisabled(String action, String json) {
        // Null input gives false. Malformed JSON throws from fromJson here, because only the
        // recursive search catches exceptions.
        if (action == null || json == null) {
            return false;
        }

        Map<String,Object> map = gson.fromJson(json, mapType);
        return isDisabled(action, map);
    }

    private static boolean isDisabled(String actionKey, Map<String,Object> map){
        try {
            if (map == null) {
                return false;
            }
            for (String key : map.keySet()) {
                Object value = map.get(key);

                // A nested object ends the search only when it yields true. A matching key at this
                // level returns its Boolean at once, so false also stops the search. Non-Boolean
                // matches and arrays are passed over. For example, {"a":{"Save":true}} with "save"
                // gives true.
                if (value instanceof Map<?,?>) {
                    if (isDisabled(actionKey, (Map)value)) {
                        return true;
                    }
                } else {
                    if(key.equalsIgnoreCase(actionKey)) {
                        if(value instanceof Boolean)
                            return (Boolean) value;
                    }
                }
            }

            return false;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

}
