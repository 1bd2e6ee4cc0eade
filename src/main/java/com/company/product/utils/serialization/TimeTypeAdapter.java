/*
 * Gson adapter for java.sql.Time that writes and reads the same text, so values round-trip, though
 * fractions of a second are lost.
 */
package com.company.product.utils.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Time;

/**
 * Writes and reads java.sql.Time as HH:mm:ss.
 */
public class TimeTypeAdapter implements JsonSerializer<Time>, JsonDeserializer<Time> {
    @Override
    public JsonElement serialize(Time src, Type typeOfSrc, JsonSerializationContext context) {
        // Time.toString prints hh:mm:ss in the default time zone.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Time.valueOf requires exactly hh:mm:ss, such as "13:05:00"; other forms throw
            // IllegalArgumentException, rethrown below as JsonParseException.
            return Time.valueOf(json.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
