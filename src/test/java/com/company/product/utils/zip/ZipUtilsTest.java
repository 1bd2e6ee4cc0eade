/*
 * Exercises the zip helpers against a small folder tree rebuilt in a fresh temporary directory
 * before each test: a.txt, skip.log, sub/b.txt and sub/deeper/x.txt, each holding one letter.
 * Archives are written with the create and add helpers, then read back through entries, which
 * renders each entry as name=content and sorts the list so the write order does not matter. The
 * tests cover recursion, renaming, extension filters, flattening, stop handling, unsupported
 * input, placeholder entries, extraction, and an entry path that leaves the target folder.
 */
package com.company.product.utils.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.product.services.core.exceptions.FeatureNotSupportedException;
import com.company.product.services.core.progress.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
    @TempDir
    Path tmp;
    /**
     * Set before each test from tmp, so every test gets an untouched copy of the tree.
     */
    File folder;

    @BeforeEach
    void makeFolder() throws IOException {
        folder = tmp.resolve("folder").toFile();
        write("a.txt", "A");
        write("skip.log", "L");
        write("sub/b.txt", "B");
        write("sub/deeper/x.txt", "X");
    }

    private void write(String name, String text) throws IOException {
        Path path = folder.toPath().resolve(name);
        // Parent folders are created first so nested names such as sub/deeper/x.txt can be
        // written.
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    private List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        // Each entry's stream is read fully inside the callback; sort(null) uses natural string
        // order.
        ZipUtils.processAllEntries(zip, (in, entry) -> names.add(entry.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        names.sort(null);
        return names;
    }

    @Test
    void writesEveryKindOfEntryAndReadsThemBack() throws Exception {
        File zip = tmp.resolve("all.zip").toFile();
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            // The whole folder goes in recursively under root, and the ".LOG" filter drops
            // skip.log despite the case difference.
            ZipUtils.addFileToZip(zos, folder, "root", null, null, false, new String[]{".LOG"});
            ZipUtils.addFileToZip(zos, new File(folder, "a.txt"), "docs", "renamed.txt", null, false);
            // String content lands in notes/n.txt, and a stream with a null folder lands at the
            // archive root as s.bin.
            ZipUtils.addFileToZip(zos, "text", "notes", "n.txt", null);
            ZipUtils.addFileToZip(zos, new ByteArrayInputStream(new byte[]{'s'}), null, "s.bin", null);
        }

        assertEquals(List.of("docs/renamed.txt=A", "notes/n.txt=text", "root/a.txt=A", "root/sub/b.txt=B",
                "root/sub/deeper/x.txt=X", "s.bin=s"), entries(zip));
        assertTrue(ZipUtils.isZip(zip));
        // A plain text file is not recognised as an archive.
        assertFalse(ZipUtils.isZip(new File(folder, "a.txt")));
    }

    @Test
    void addFilesToZipCanPutAllFilesInTheRootFolder() throws Exception {
        String zip = tmp.resolve("flat.zip").toString();
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            // With the last flag true, nested files lose their folders (sub/deeper/x.txt becomes
            // x.txt), and the result shows no "ignored" prefix.
            ZipUtils.addFilesToZip(zos, List.of(new File(folder, "a.txt"), new File(folder, "sub")), "ignored", null, false, true);
        }
        assertEquals(List.of("a.txt=A", "b.txt=B", "x.txt=X"), entries(new File(zip)));
    }

    @Test
    void refusalsWhileWriting() throws Exception {
        // The listener is stopped before any work, so each call that receives it must refuse.
        ProgressListener stopped = ProgressListener.create(null);
        stopped.stop();
        File zip = tmp.resolve("refused.zip").toFile();
        File missing = new File(folder, "missing.txt");
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            IOException e = assertThrows(IOException.class, () -> ZipUtils.addFilesToZip(zos, List.of(folder), null, stopped, false, false));
            assertEquals("stopped", e.getMessage());
            assertThrows(IOException.class, () -> ZipUtils.addFileToZip(zos, "text", "dir", "t.txt", stopped));
            // A stream given with a null entry name is rejected with FeatureNotSupportedException.
            assertThrows(FeatureNotSupportedException.class, () -> ZipUtils.addFileToZip(zos, new ByteArrayInputStream(new byte[0]), null, null, null));
            // With the last flag true, a missing file becomes an entry whose text names the
            // absolute path, instead of a failure.
            ZipUtils.addFileToZip(zos, missing, "stub", null, null, true);
        }
        assertEquals("Cannot read file " + missing.getAbsolutePath(), ZipUtils.extractZipEntryContentAsString(zip, "stub/missing.txt"));
    }

    @Test
    void extractsDirectoriesFilesAndEntryContents() throws Exception {
        File zip = tmp.resolve("read.zip").toFile();
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            ZipUtils.addFileToZip(zos, folder, "root", null, null, false);
            // Directory entries are added by hand; dir/ gives extractFile a directory entry to
            // reject.
            zos.putNextEntry(new ZipEntry("root/sub/deeper/"));
            zos.putNextEntry(new ZipEntry("dir/"));
            zos.closeEntry();
        }
        File dest = tmp.resolve("dest").toFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipUtils.extractDirectory(zipFile, "root/sub", dest);
            ZipUtils.extractFile(zipFile, zipFile.getEntry("root/a.txt"), new File(dest, "copy.txt"));
            IOException e = assertThrows(IOException.class, () -> ZipUtils.extractFile(zipFile, zipFile.getEntry("dir/"), new File(dest, "d")));
            assertEquals("dir/ is a directory", e.getMessage());
            // The target is the file just extracted, so extractDirectory must refuse it.
            e = assertThrows(IOException.class, () -> ZipUtils.extractDirectory(zipFile, "root", new File(dest, "copy.txt")));
            assertEquals("copy.txt is a file", e.getMessage());
        }
        assertEquals("B", Files.readString(dest.toPath().resolve("b.txt")));
        assertEquals("X", Files.readString(dest.toPath().resolve("deeper/x.txt")));
        assertEquals("A", Files.readString(dest.toPath().resolve("copy.txt")));

        // With an array, the first existing full name wins and unknown names are skipped; the bare
        // "x.txt" matches nothing and gives null.
        assertEquals("X", ZipUtils.extractZipEntryContentAsString(zip, new String[]{"none", "root/sub/deeper/x.txt"}));
        assertEquals(null, ZipUtils.extractZipEntryContentAsString(zip, new String[]{"x.txt"}));
        String joined = ZipUtils.extractZipEntryContentAsString(zip, "sub/"); // every entry whose name contains it
        // The order of the joined contents is not fixed, so both orders pass.
        assertTrue(joined.equals("BX") || joined.equals("XB"), joined);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // True once the entry is copied into the stream, false when no entry has that name.
        assertTrue(ZipUtils.extractZipEntryContentToStream(zip, "root/a.txt", out));
        assertEquals("A", out.toString(StandardCharsets.UTF_8));
        assertFalse(ZipUtils.extractZipEntryContentToStream(zip, "nothing", out));
    }

    @Test
    void extractDirectoryRefusesAnEntryOutsideTheDestination() throws Exception {
        File zip = tmp.resolve("evil.zip").toFile();
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            // The folder name climbs out of root, so the entry name is root/../../evil.txt.
            ZipUtils.addFileToZip(zos, "evil", "root/../../", "evil.txt", null);
        }
        File dest = tmp.resolve("out/dest").toFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Relative to root the entry is ../../evil.txt, which lands in tmp rather than in
            // out/dest, so extraction must fail with this message.
            IOException e = assertThrows(IOException.class, () -> ZipUtils.extractDirectory(zipFile, "root", dest));
            assertTrue(e.getMessage().startsWith("Zip entry is outside of the target directory"));
        }
        // Nothing may have been written at the escaped location.
        assertFalse(tmp.resolve("evil.txt").toFile().exists());
    }
}
