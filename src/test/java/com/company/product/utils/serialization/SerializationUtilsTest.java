/*
 * Checks the shared Gson instances and the print helpers. Joda and SQL time fields go out as ISO
 * strings and come back equal, compact JSON is re-indented, maps are rendered as key="value" text,
 * a network interface is described by name and addresses, and a JsonWriter streams into a zip
 * entry. Each test builds its input inline and compares against literal expected text.
 */
package com.company.product.utils.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.product.utils.zip.ZipUtils;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.sql.Time;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SerializationUtilsTest {
    /**
     * Holds one field of each time type plus a String left null, so the output shows how each type
     * and null are written.
     */
    static class Event {
        DateTime at;
        LocalDate day;
        LocalDateTime local;
        Time time;
        String note;
    }

    @Test
    void sharedInstancesWriteAndReadBackJodaAndSqlTimes() {
        Event event = new Event();
        // The +02:00 offset and 10 ms must survive, and Feb 29 is valid in 2024.
        event.at = new DateTime(2024, 3, 5, 7, 8, 9, 10, DateTimeZone.forOffsetHours(2));
        event.day = new LocalDate(2024, 2, 29);
        event.local = new LocalDateTime(2024, 12, 31, 23, 59, 58, 123);
        event.time = Time.valueOf("13:45:07");

        // The compact instance writes null fields as null, and the fields follow declaration
        // order.
        String json = SerializationUtils.getSharedGsonNonPrettyInstance().toJson(event);
        assertEquals("{\"at\":\"2024-03-05T07:08:09.010+02:00\",\"day\":\"2024-02-29\",\"local\":\"2024-12-31T23:59:58.123\","
                + "\"time\":\"13:45:07\",\"note\":null}", json);

        // Reading with the pretty instance requires it to carry the same time adapters. Joda
        // DateTime equality also compares the zone, so the offset must round-trip.
        Event back = SerializationUtils.getSharedGsonInstance().fromJson(json, Event.class);
        assertEquals(event.at, back.at);
        assertEquals(event.day, back.day);
        assertEquals(event.local, back.local);
        assertEquals(event.time, back.time);
        assertNull(back.note);
    }

    @Test
    void prettyFormatsAndMaps() {
        // Two-space indentation, with each object member and array element on its own line.
        assertEquals("{\n  \"a\": 1,\n  \"b\": [\n    true\n  ]\n}", SerializationUtils.toPrettyFormat("{\"a\":1,\"b\":[true]}"));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("k", "v");
        map.put("n", 2);
        // toString puts ", " and CRLF between entries and a CRLF after the last one, and the
        // number is quoted like the string. The no-newline form joins with ", " alone, and a null
        // map prints as empty text.
        assertEquals("k=\"v\", \r\nn=\"2\"\r\n", new SerializationUtils.PrettyPrintingMap<>(map).toString());
        assertEquals("k=\"v\", n=\"2\"", new SerializationUtils.PrettyPrintingMap<>(map).toStringNoNewline());
        assertEquals("", new SerializationUtils.PrettyPrintingMap<>(null).toString());
    }

    @Test
    void networkInterfaceDecoratorNamesTheInterfaceAndItsAddresses() throws Exception {
        // Looks up the loopback interface by its address.
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));

        String text = SerializationUtils.NetworkInterfaceDecorator.decorate(loopback).toString();

        // Expected form: name:<name> (<display name>), addresses: followed by the addresses with
        // the leading slash that InetAddress.toString gives.
        assertTrue(text.startsWith("name:" + loopback.getName() + " (" + loopback.getDisplayName() + "), addresses: "), text);
        assertTrue(text.contains("/127.0.0.1"), text);
    }

    @Test
    void jsonWriterWritesIntoAZipEntry(@TempDir Path tmp) throws Exception {
        File zip = tmp.resolve("data.zip").toFile();
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            zos.putNextEntry(new ZipEntry("data.json"));
            // The writer is flushed but not closed, and the flush comes before closeEntry so its
            // buffered text lands in this entry.
            JsonWriter writer = SerializationUtils.createJsonWriter(zos);
            writer.beginObject().name("html").value("<b>").endObject();
            writer.flush();
            zos.closeEntry();
        }
        // The writer indents by two spaces and leaves < and > unescaped.
        assertEquals("{\n  \"html\": \"<b>\"\n}", ZipUtils.extractZipEntryContentAsString(zip, "data.json"));
    }
}
