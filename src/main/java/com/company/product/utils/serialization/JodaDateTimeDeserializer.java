/*
 * Gson reader for Joda DateTime from ISO-8601 text, the counterpart of JodaDateTimeSerializer's
 * output.
 */
package com.company.product.utils.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class JodaDateTimeDeserializer implements JsonDeserializer<DateTime> {
    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // withOffsetParsed keeps the offset written in the text instead of converting to the
            // default zone.
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(json.getAsString());
        } catch (IllegalArgumentException e) {
            // Malformed text becomes the JsonParseException that Gson expects from deserializers.
            throw new JsonParseException(e);
        }
    }
}
