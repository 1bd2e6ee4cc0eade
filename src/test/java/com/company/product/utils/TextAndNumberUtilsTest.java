/*
 * Checks a group of static helpers against fixed inputs: digests of text and of a file, a boolean
 * flag looked up in JSON text, null-tolerant number conversions and arithmetic, and string
 * matching, parsing and trimming. Each test calls the helpers directly with literals and compares
 * the results, and only the digest test touches the filesystem, through a JUnit temporary folder.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextAndNumberUtilsTest {
    @Test
    void hashesOfTextAndFileAreTheKnownDigests(@TempDir Path dir) throws Exception {
        // One expected hex digest per algorithm, and both overloads of calculate must return it,
        // so the string and a file with the same three characters hash alike.
        Map<HashUtils.TYPE, String> digests = Map.of(
                HashUtils.TYPE.MD5, "900150983cd24fb0d6963f7d28e17f72",
                HashUtils.TYPE.SHA1, "a9993e364706816aba3e25717850c26c9cd0d89d",
                HashUtils.TYPE.SHA256, "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashUtils.TYPE.SHA512, "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                        + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
        // Files.writeString encodes as UTF-8 by default, so the file holds exactly the three bytes
        // of the string.
        File file = Files.writeString(dir.resolve("abc.txt"), "abc").toFile();
        for (Map.Entry<HashUtils.TYPE, String> digest : digests.entrySet()) {
            assertEquals(digest.getValue(), HashUtils.calculate("abc", digest.getKey()));
            assertEquals(digest.getValue(), HashUtils.calculate(file, digest.getKey()));
        }
    }

    @Test
    void jsonFlags() {
        // Taken together, these show that isDisabled is true only for a JSON boolean true. A key
        // given as Export still finds export nested under features, and a top-level key is found
        // next to an empty features object. A string value, an absent key or a null argument gives
        // false.
        assertTrue(JsonUtils.isDisabled("export", "{\"export\": true}"));
        assertFalse(JsonUtils.isDisabled("export", "{\"EXPORT\": false}"));
        assertFalse(JsonUtils.isDisabled("export", "{\"import\": true}"));
        assertFalse(JsonUtils.isDisabled("export", "{\"export\": \"yes\"}"));
        assertTrue(JsonUtils.isDisabled("Export", "{\"features\": {\"export\": true}}"));
        assertTrue(JsonUtils.isDisabled("export", "{\"features\": {}, \"export\": true}"));
        assertFalse(JsonUtils.isDisabled(null, "{\"export\": true}"));
        assertFalse(JsonUtils.isDisabled("export", null));
    }

    @Test
    void numbers() {
        assertEquals(5, NumberUtils.toInt(null, 5));
        // The fraction is dropped, not rounded: 3.9 gives 3.
        assertEquals(3, NumberUtils.toInt(3.9, 0));
        assertEquals(7L, NumberUtils.toLong(null, 7L));
        // The ratio is cut down to a whole percent, so 1 of 3 gives 33. A zero total or a null
        // part returns 0 instead of dividing.
        assertEquals(33, NumberUtils.percent(1L, 3L));
        assertEquals(0, NumberUtils.percent(5L, 0L));
        assertEquals(0, NumberUtils.percent(null, 3L));
        // A null operand counts as zero and the sum is a double, so the int 1 plus 2.5 gives 3.5.
        assertEquals(0.0, NumberUtils.add(null, null));
        assertEquals(2.0, NumberUtils.add(null, 2));
        assertEquals(1.5, NumberUtils.add(1.5, null));
        assertEquals(3.5, NumberUtils.add(1, 2.5));
    }

    @Test
    void strings() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // Only null or zero length counts as empty, so a single space is content.
        assertFalse(StringUtils.isEmpty(" "));
        // True when any one of the fragments occurs, here "bc" although "x" does not.
        assertTrue(StringUtils.contains("abc", "x", "bc"));
        assertFalse(StringUtils.contains("abc", "x"));
        assertEquals(12, StringUtils.stringToInt("12", 0));
        // Text that does not parse fully, such as "1x", or null returns the fallback.
        assertEquals(-1, StringUtils.stringToInt("1x", -1));
        assertEquals(-1, StringUtils.stringToInt(null, -1));
        // Each escape is decoded once: %2f becomes /, %5c becomes \, and %252f becomes %2f, not /.
        assertEquals("a/b\\c%2f", StringUtils.unescapeVmwareUrlChars("a%2fb%5cc%252f"));
        assertEquals("", StringUtils.toEmpty(null));
        // removeLastDots strips all trailing dots, while removeDuplicatedEndingDots keeps one, so
        // "..." shrinks to ".".
        assertEquals("a.b", StringUtils.removeLastDots("a.b..."));
        assertNull(StringUtils.removeLastDots(null));
        assertEquals("a.", StringUtils.removeDuplicatedEndingDots("a..."));
        assertEquals("a", StringUtils.removeDuplicatedEndingDots("a"));
        assertEquals(".", StringUtils.removeDuplicatedEndingDots("..."));
        // The leading space, the line breaks and the indentation all go, and null gives the empty
        // string.
        assertEquals("ab", StringUtils.toStringInline(" a\n  b\r\n"));
        assertEquals("", StringUtils.toStringInline(null));
    }
}
