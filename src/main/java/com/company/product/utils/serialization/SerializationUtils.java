/*
 * Serialization helpers: two toString adapters that render a map as key="value" text and a network
 * interface as its name, display name and addresses, plus factories for a preconfigured
 * GsonBuilder and for a streaming JsonWriter over a zip stream. Two Gson instances, pretty and
 * compact, are built once from the same builder settings and shared by all callers, and
 * toPrettyFormat reuses the pretty one.
 */
package com.company.product.utils.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SerializationUtils {

  public static class PrettyPrintingMap<K, V> {
    private Map<K, V> map;

    public PrettyPrintingMap(Map<K, V> map) {
      this.map = map;
    }

    public String toStringNoNewline() {
      return toStringConfigured(false);
    }

    @Override
    public String toString() {
      return toStringConfigured(true);
    }

    /**
     * Writes key="value" per entry, ", " between entries and, when requested, CRLF after every
     * entry including the last, so {a=1, b=2} gives a="1", then CRLF, then b="2" and a final CRLF;
     * a null map gives an empty string.
     */
    private String toStringConfigured(boolean addNewline) {
      if (map == null) {
        return "";
      }
      StringBuilder sb = new StringBuilder();
      Iterator<Map.Entry<K, V>> iter = map.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<K, V> entry = iter.next();
        sb.append(entry.getKey()).append('=').append('"').append(entry.getValue()).append('"');
        if (iter.hasNext()) {
          sb.append(',').append(' ');
        }
        if (addNewline) {
          sb.append('\r').append('\n');
        }
      }
      return sb.toString();
    }
  }

  public static class NetworkInterfaceDecorator {
    private NetworkInterface networkInterface;

    private NetworkInterfaceDecorator(NetworkInterface networkInterface) {
      this.networkInterface = networkInterface;
    }

    public static NetworkInterfaceDecorator decorate(NetworkInterface networkInterface) {
      return new NetworkInterfaceDecorator(networkInterface);
    }

    @Override
    public String toString() {
      // A null name prints as "null" while a null display name is left out; addresses are joined
      // with ", " using each InetAddress's own toString.
      String result = "name:";
      result += networkInterface.getName() == null ? "null" : networkInterface.getName();
      if (networkInterface.getDisplayName() != null) {
        result += " (" + networkInterface.getDisplayName() + ")";
      }
      List<InetAddress> addresses = new ArrayList<>(5);
      Enumeration<InetAddress> inetAddrs = networkInterface.getInetAddresses();
      while (inetAddrs.hasMoreElements()) {
        addresses.add(inetAddrs.nextElement());
      }
      result += ", addresses: " + StringUtils.join(addresses, ", ");
      return result;
    }
  }

  /**
   * This provides a base GsonBuilder with type adapters for Joda time values and java.sql.Time.
   */
  public static GsonBuilder createGsonSerializer() {
    // Returns the builder rather than a Gson so callers can add options before create();
    // serializeNulls writes null fields instead of dropping them, and the date pattern applies to
    // java.util.Date values, not to the Joda or Time types handled by the adapters.
    return new GsonBuilder().registerTypeAdapter(LocalDate.class, new JodaLocalDateSerializer())
        .registerTypeAdapter(LocalDate.class, new JodaLocalDateDeserializer())
        .registerTypeAdapter(DateTime.class, new JodaDateTimeSerializer())
        .registerTypeAdapter(DateTime.class, new JodaDateTimeDeserializer())
        .registerTypeAdapter(LocalDateTime.class, new JodaLocalDateTimeSerializer())
        .registerTypeAdapter(LocalDateTime.class, new JodaLocalDateTimeDeserializer())
        .registerTypeAdapter(Time.class, new TimeTypeAdapter())
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().disableHtmlEscaping();
  }

  public static JsonWriter createJsonWriter(ZipOutputStream zos) throws UnsupportedEncodingException {
    // Closing this writer also closes the zip stream, and output is buffered in the
    // OutputStreamWriter, so it has to be flushed before the current zip entry is closed.
    JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(zos, StandardCharsets.UTF_8));
    jsonWriter.setIndent("  ");
    jsonWriter.setHtmlSafe(false);
    // Lenient mode lets the writer emit values strict JSON forbids, such as NaN or several
    // top-level values.
    jsonWriter.setLenient(true);
    return jsonWriter;
  }


  /**
   * Gson instances are thread-safe, so these two are built once and shared by every caller.
   */
  private static Gson gsonPrettyPrinting =
      SerializationUtils.createGsonSerializer().setPrettyPrinting().create();

  private static Gson gson = SerializationUtils.createGsonSerializer().create();

  /**
   * Provides access to a shared gson instance with configuration including null-value serialization
   * and type adapters to ensure defined types (e.g. dateTime) are defined.
   */
  public static Gson getSharedGsonInstance() {
    return gsonPrettyPrinting;
  }

  /**
   * Provides access to a shared gson instance with configuration including null-value serialization
   * and type adapters to ensure defined types (e.g. dateTime) are defined.
   */
  public static Gson getSharedGsonNonPrettyInstance() {
    return gson;
  }

  public static String toPrettyFormat(String jsonString) {
    JsonParser parser = new JsonParser();
    // Malformed input makes the parser throw; because the shared instance serializes nulls, null
    // members of the input survive in the output.
    JsonElement json = parser.parse(jsonString);

    return gsonPrettyPrinting.toJson(json);
  }

}
