/*
 * Gson writer for Joda DateTime as a full ISO-8601 string with milliseconds and offset, readable
 * by JodaDateTimeDeserializer.
 */
package com.company.product.utils.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class JodaDateTimeSerializer implements JsonSerializer<DateTime> {
    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // The printer uses the DateTime's own zone, so its offset is kept in the text.
        return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
    }
}
