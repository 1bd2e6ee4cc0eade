/*
 * Per-entry callback taking the stream and the entry; it may throw any Exception.
 */
package com.company.product.utils.zip;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public interface ZipEntryProcessingClosure {
    void process(ZipInputStream in, ZipEntry entry) throws Exception;
}
