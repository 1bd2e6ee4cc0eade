/*
 * Accepts a file when its creation or last-modification time falls inside an optional date window.
 * accept builds the file path, reads both timestamps through getCreatedAndModifiedDate and
 * compares them with the bounds held in the two fields. When OsUtils reports Linux, the creation
 * time comes from running the stat command; otherwise it comes from the file attributes. Either
 * bound may be null, which leaves that side open.
 */
package com.company.product.utils;

import com.company.product.dto.ImmutablePair;
import com.company.product.dto.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CustomFilenameFilter implements FilenameFilter {
    /**
     * Exclusive lower bound, where null means no lower limit. Its zone also sets the zone used for
     * file timestamps.
     */
    private DateTime startDate;
    private DateTime endDate;

    public CustomFilenameFilter(DateTime startDate, DateTime endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Timestamps take startDate's zone, else endDate's, else the JVM default. Comparisons use
        // instants, so the zone only shapes the DateTime values built.
        TimeZone timeZone = (startDate != null) ? startDate.getZone().toTimeZone() : (endDate != null) ? endDate.getZone().toTimeZone() : TimeZone.getDefault();
        Pair<DateTime, DateTime> pairInfo = getCreatedAndModifiedDate(new File(dir, name).toString(), timeZone);
        DateTime createdDate = pairInfo.getOne();
        DateTime lastModified = pairInfo.getTwo();
        // Null dates mean the attributes could not be read. Such a file passes only when neither
        // bound is set.
        if (createdDate == null || lastModified == null) {
            return startDate == null && endDate == null;
        }

        if (startDate != null && endDate != null ) {
            // Bounds are exclusive and either timestamp is enough. With a window from 1 Jan to 31
            // Jan, a file created 15 Dec but modified 10 Jan is accepted.
            boolean matchedCreatedDate = createdDate.isAfter(startDate) && createdDate.isBefore(endDate);
            boolean matchedModifiedDate = lastModified.isAfter(startDate) && lastModified.isBefore(endDate);
            return matchedCreatedDate || matchedModifiedDate;
        } else if (startDate != null) {
            return createdDate.isAfter(startDate) || lastModified.isAfter(startDate);
        } else if (endDate != null) {
            return createdDate.isBefore(endDate) || lastModified.isBefore(endDate);
        } else {
            return true;
        }
    }

    /**
     * Returns the pair (created, modified). Both are null when reading the attributes throws.
     */
    private Pair<DateTime, DateTime> getCreatedAndModifiedDate(String path, TimeZone timeZone) {
        DateTime createDate = null;
        DateTime lastModified = null;
        try {
            Path file = Paths.get(path);

            if (OsUtils.isLinux()) {
                BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
                lastModified = new DateTime(attr.lastModifiedTime().toMillis(), DateTimeZone.forTimeZone(timeZone));
                try {
                    // Birth time via stat; falls back to the modification time when unavailable
                    Process process = new ProcessBuilder("stat", "-c", "%W", path).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = reader.readLine();
                    // The process is stopped after its first output line, which is all that is
                    // read.
                    process.destroy();
                    // stat prints birth time in epoch seconds. A "0", no output, or a non-numeric
                    // line falls back to the modification time. isNumeric rejects a minus sign, so
                    // negative values fall back too.
                    if (line != null && org.apache.commons.lang3.StringUtils.isNumeric(line) && !line.equals("0")) {
                        long epochSeconds = Long.parseLong(line);
                        createDate = new DateTime(Instant.ofEpochSecond(epochSeconds).toEpochMilli(), DateTimeZone.forTimeZone(timeZone));
                    } else {
                        createDate = lastModified;
                    }
                } catch (IOException e) {
                    // If stat cannot be started, the modification time stands in as the creation
                    // time, so the file can still be filtered.
                    System.err.println("Unable to get file creation date: " + e.getMessage());
                    createDate = lastModified;
                }
            } else {
                BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
                createDate = new DateTime(attr.creationTime().toMillis(), DateTimeZone.forTimeZone(timeZone));
                lastModified = new DateTime(attr.lastModifiedTime().toMillis(), DateTimeZone.forTimeZone(timeZone));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ImmutablePair<DateTime, DateTime>(createDate, lastModified);
    }
}
