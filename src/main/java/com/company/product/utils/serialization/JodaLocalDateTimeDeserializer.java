/*
 * Gson reader for Joda LocalDateTime that accepts either a date alone or a date with a time.
 */
package com.company.product.utils.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class JodaLocalDateTimeDeserializer implements JsonDeserializer<LocalDateTime> {
    @Override
    public LocalDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A missing time part yields midnight; text with a zone offset is rejected by this
            // parser and rethrown as JsonParseException.
            return ISODateTimeFormat.localDateOptionalTimeParser().parseLocalDateTime(json.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
