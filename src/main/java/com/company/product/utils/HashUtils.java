/*
 * Computes hex-encoded digests of a file's contents or of a string's UTF-8 bytes. The enum maps
 * each choice to the algorithm name that MessageDigest.getInstance expects, and Utils.bytesToHex
 * does the encoding.
 */
package com.company.product.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class HashUtils {

    private static final int	READ_BUFFER_SIZE = 16384;

    @AllArgsConstructor
    @Getter
    public enum TYPE {
        MD5("MD5"),
        SHA1("SHA1"),
        SHA256("SHA-256"),
        SHA512("SHA-512");

        private final String name;
    }

    public static String calculate(File file, TYPE type) throws Exception {
        try (InputStream inputStream = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance(type.getName());

            // The file is read in 16384-byte blocks, so a large file is never loaded into memory
            // at once.
            byte[] block = new byte[READ_BUFFER_SIZE];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStream.read(block)) > 0) {
                digest.update(block, 0, length);
            }

            return Utils.bytesToHex(digest.digest());
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or an I/O error, is rethrown wrapped in a
            // plain Exception.
            throw new Exception(e);
        }
    }

    public static String calculate(String text, TYPE type) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(type.getName());
        // Encoding as UTF-8 gives the same digest for the same text whatever the platform's
        // default charset is.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        digest.update(bytes, 0, bytes.length);

        return Utils.bytesToHex(digest.digest());
    }
}
