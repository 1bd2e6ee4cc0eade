/*
 * Gson serializer that writes a Joda LocalDateTime as a JSON string in ISO form with milliseconds,
 * for example 2024-03-05T17:08:09.010, with no zone offset since the value has none.
 */
package com.company.product.utils.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class JodaLocalDateTimeSerializer implements JsonSerializer<LocalDateTime> {
    @Override
    public JsonElement serialize(LocalDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateHourMinuteSecondMillis().print(src));
    }
}
