/*
 * Builds the zip inside a try-with-resources block so the stream is closed, and the archive
 * complete on disk, before it is read back entry by entry, hashed and measured; start is taken
 * first so the printed time spans all of these steps.
 */
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.utils.HashUtils;
import com.company.product.utils.RenderingUtils;
import com.company.product.utils.zip.ZipUtils;

import java.io.File;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Zips the folder given as argument into a zip beside it, lists the zip's entries, and prints its size,
 * its SHA-256 and the time taken.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        // getAbsoluteFile makes getParentFile non-null even for a bare relative name such as
        // "docs"; a missing argument ends the run with ArrayIndexOutOfBoundsException.
        File folder = new File(args[0]).getAbsoluteFile();
        File zip = new File(folder.getParentFile(), folder.getName() + ZipUtils.FILE_EXTENSION_ZIP);

        ProgressListener listener = ProgressListener.create(null);
        try (ZipOutputStream zos = ZipUtils.create(zip)) {
            ZipUtils.addFilesToZip(zos, List.of(folder), folder.getName(), listener, false, false);
        }

        ZipUtils.processAllEntries(zip, (in, entry) -> System.out.println("entry: " + entry.getName()));
        System.out.println("zip: " + zip);
        System.out.println("size: " + RenderingUtils.prettyBytes(zip.length()));
        System.out.println("sha256: " + HashUtils.calculate(zip, HashUtils.TYPE.SHA256));
        System.out.println("time: " + RenderingUtils.prettyMilliseconds(System.currentTimeMillis() - start));
    }
}
