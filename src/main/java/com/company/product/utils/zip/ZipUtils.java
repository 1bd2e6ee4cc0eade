/*
 * Writes and reads ZIP archives through java.util.zip. On the write side, a caller opens a
 * ZipOutputStream with create and passes it to the addFileToZip or addFilesToZip overloads. These
 * all go through two addFileToZipInternal variants, which normalise the directory prefix, make
 * sure a copy buffer exists, and hand off to writeDirectory (a recursive walk) or writeFile (entry
 * naming plus byte copy through copyStreams). The caller owns the ZipOutputStream and must close
 * it; these methods only open and close entries on it. On the read side, archives are scanned
 * entry by entry with ZipInputStream or ZipFile to process, extract or return entry content.
 */
package com.company.product.utils.zip;

import com.company.product.services.core.annotations.N;
import com.company.product.services.core.exceptions.FeatureNotSupportedException;
import com.company.product.services.core.progress.StopListener;
import com.company.product.services.i18n.LangCoreComponents;
import com.company.product.utils.FileUtils;
import com.company.product.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ZipUtils
{
	/**
	 * One MiB copy buffer. It is allocated once per top-level call and passed down through the
	 * recursion, so a whole directory walk reuses a single array.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024;

	/**
	 * Unix separator for file paths in the ZIP file.
	 */
	public static final String ZIP_SEPARATOR = "/";

	public static final String FILE_EXTENSION_ZIP = ".zip";

	public static boolean isZip(File file)
	{
		// Decides by the name suffix alone, and the check is case-sensitive: "a.ZIP" gives false.
		// The content is never inspected, and null gives false.
		return file != null && file.getName().endsWith(FILE_EXTENSION_ZIP);
	}

	public static ZipOutputStream create(File file) throws IOException
	{
		// Files.newOutputStream with no options creates the file or truncates an existing one. The
		// caller must close the returned stream so ZipOutputStream writes the archive's central
		// directory.
		return new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath())));
	}

	public static ZipOutputStream create(String file) throws IOException
	{
		return new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream((new File(file)).toPath())));
	}

	/**
	 * Passes every entry of the zip file to the given closure.
	 *
	 * @param file the zip file to read
	 * @param closure called for each entry with the stream positioned at that entry
	 * @throws Exception
	 */
	public static void processAllEntries(File file, ZipEntryProcessingClosure closure) throws Exception
	{
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(file.toPath()))))
		{
			ZipEntry ze;
			// Entries are visited in the order they are stored in the archive.
			while ((ze = in.getNextEntry()) != null)
			{
				try
				{
					closure.process(in, ze);
				}
				finally
				{
					// Skips any bytes the closure left unread so the next getNextEntry starts at
					// the following entry; this also runs when the closure throws, before the
					// exception leaves the method.
					in.closeEntry();
				}
			}
		}
	}

	/**
	 * Each file keeps its own name (zipEntryName is null) under the optional prefix. The stop
	 * check runs before each file, so entries already written stay in zos when "stopped" is
	 * thrown.
	 */
	public static void addFilesToZip(ZipOutputStream zos, Collection<File> files, @N String zippedDirectoryName, @N StopListener stopListener, boolean addStubIfCannotRead, boolean putAllFilesInRootFolder) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];

		for (File file : files)
		{
			if (stopListener != null && stopListener.isStopped())
			{
				throw new IOException("stopped");
			}
			addFileToZipInternal(zos, buffer, file, zippedDirectoryName, null, stopListener, addStubIfCannotRead, null, putAllFilesInRootFolder);
		}
	}

	public static void addFileToZip(ZipOutputStream zos, String file) throws IOException
	{
		// With no prefix and no entry name, writeFile uses the path string itself as the entry
		// name, with backslashes turned into slashes.
		addFileToZipInternal(zos, null, new File(file), null, null, null, false, null, false);
	}

	/**
	 * ignoredExtensions is only consulted when file is a directory, where it filters the files
	 * found during the walk.
	 */
	public static void addFileToZip(ZipOutputStream zos, File file, @N String zippedDirectoryName, @N String zipEntryName, @N StopListener stopHandler, boolean addStubIfCannotRead, @N String[] ignoredExtensions) throws IOException
	{
		addFileToZipInternal(zos, null, file, zippedDirectoryName, zipEntryName, stopHandler, addStubIfCannotRead, ignoredExtensions, false);
	}

	public static void addFileToZip(ZipOutputStream zos, File file, @N String zippedDirectoryName, @N String zipEntryName, @N StopListener stopHandler, boolean addStubIfCannotRead) throws IOException
	{
		addFileToZipInternal(zos, null, file, zippedDirectoryName, zipEntryName, stopHandler, addStubIfCannotRead, null, false);
	}

	public static void addFileToZip(ZipOutputStream zos, String fileContents, String zippedDirectoryName, String zipEntryName, @N StopListener stopHandler) throws IOException
	{
		// The text is stored as UTF-8 bytes. zipEntryName must not be null, because the stream
		// variant of writeFile throws without it.
		try (ByteArrayInputStream bis = new ByteArrayInputStream(fileContents.getBytes(StandardCharsets.UTF_8)))
		{
			addFileToZipInternal(zos, null, bis, zippedDirectoryName, zipEntryName, stopHandler);
		}
	}

	/**
	 * The stream is read to its end but not closed here; the caller keeps ownership.
	 */
	public static void addFileToZip(ZipOutputStream zos, InputStream file, @N String zippedDirectoryName, @N String zipEntryName, @N StopListener stopHandler) throws IOException
	{
		addFileToZipInternal(zos, null, file, zippedDirectoryName, zipEntryName, stopHandler);
	}

	public static void addFileToZip(ZipOutputStream zos, File file, @N StopListener stopHandler, boolean addStubIfCannotRead) throws IOException
	{
		addFileToZipInternal(zos, null, file, null, null, stopHandler, addStubIfCannotRead, null, false);
	}

	/**
	 * Adds file or directory to ZIP
	 *
	 * @param zos ZipOutputStream
	 * @param file File which is added to ZIP
	 * @param zippedDirectoryName (Directory in the zip file where file is located)
	 * @param zipEntryName (File name in the zip file)
	 * @throws IOException
	 */
	private static void addFileToZipInternal(ZipOutputStream zos, @N byte[] buffer, File file, @N String zippedDirectoryName, @N String zipEntryName,
											 @N StopListener stopHandler, boolean addStubIfCannotRead, String[] ignoredExtensions,
											 boolean putAllFilesInRootFolder) throws IOException
	{
		// Example: "docs\\img" becomes "docs/img/", while null and "" pass through unchanged.
		zippedDirectoryName = getSanitizedPath(zippedDirectoryName);

		if (buffer == null)
		{
			buffer = new byte[BUFFER_SIZE];
		}

		if (file.isDirectory())
		{
			// The directory itself gets no entry, and zipEntryName is ignored. An empty string
			// stands in for a missing prefix so the recursion can append folder names to it.
			writeDirectory(zos, buffer, zippedDirectoryName == null ? "" : zippedDirectoryName, file, stopHandler,
					addStubIfCannotRead, ignoredExtensions, putAllFilesInRootFolder);
		}
		else
		{
			writeFile(zos, buffer, zippedDirectoryName, zipEntryName, file, stopHandler, addStubIfCannotRead, putAllFilesInRootFolder);
		}
	}

	private static void addFileToZipInternal(ZipOutputStream zos, @N byte[] buffer, InputStream file, @N String zippedDirectoryName, @N String zipEntryName,
											 @N StopListener stopHandler) throws IOException
	{
		// The normalised prefix is joined to zipEntryName with no extra separator, so "out" plus
		// "a.txt" becomes "out/a.txt".
		zippedDirectoryName = getSanitizedPath(zippedDirectoryName);

		if (buffer == null)
		{
			buffer = new byte[BUFFER_SIZE];
		}
		writeFile(zos, buffer, zippedDirectoryName, zipEntryName, file, stopHandler);
	}


	/**
	 * Walks one directory level and recurses into subdirectories, so empty directories produce no
	 * entries. Entries are written in DirectoryStream order, which Files does not specify.
	 */
	private static void writeDirectory(ZipOutputStream zos, byte[] buffer, String zippedDirectoryName, File file, StopListener stopHandler,
									   boolean addStubIfCannotRead, String[] ignoredExtensions, boolean putAllFilesInRootFolder) throws IOException
	{
		String name;
		String directoryZipName;
		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(file.toPath()))
		{
			for (Path path : directoryStream)
			{
				File fileInDir = path.toFile();
				if (fileInDir.isDirectory())
				{
					name = fileInDir.getName();
					// The prefix already ends with "/", so plain concatenation is enough. Example:
					// prefix "" and folder "img" give "img/", and its subfolder "icons" then gives
					// "img/icons/".
					directoryZipName = zippedDirectoryName.isEmpty() ? name + ZIP_SEPARATOR : zippedDirectoryName + name + ZIP_SEPARATOR;
					writeDirectory(zos, buffer, directoryZipName, fileInDir, stopHandler, addStubIfCannotRead, ignoredExtensions, putAllFilesInRootFolder);
				}
				else
				{
					if (ignoredExtensions != null)
					{
						boolean ignoreFile = false;
						String fileName = fileInDir.getName();
						for (String fileExtension : ignoredExtensions)
						{
							// Case-insensitive suffix test: ".LOG" excludes "app.log". A value
							// without a dot, such as "log", also excludes "catalog".
							if (fileName.toLowerCase().endsWith(fileExtension.toLowerCase()))
							{
								ignoreFile = true;
								break;
							}
						}
						if (ignoreFile)
						{
							continue;
						}
					}
					// With putAllFilesInRootFolder, files from different subfolders share the
					// root, so two files named "a.txt" give one name twice, and ZipOutputStream
					// rejects the second with a ZipException.
					writeFile(zos, buffer, zippedDirectoryName, null, fileInDir, stopHandler, addStubIfCannotRead, putAllFilesInRootFolder);
				}
			}
		}
	}

	private static void writeFile(ZipOutputStream zos, byte[] buffer, @N String zippedDirectoryName,
								  @N String zipEntryName, File file, @N StopListener stopHandler,
								  boolean addStubIfCannotRead, boolean putAllFilesInRootFolder) throws IOException
	{
		String fileFullPath = null;
		// Picks the entry name from four cases. With file "a/b.txt": both null gives "a/b.txt";
		// prefix "out/" and no name gives "out/b.txt"; no prefix and name "x.txt" gives "a/x.txt";
		// both set gives prefix plus name. With the root-folder flag, directory parts are dropped.
		if (zippedDirectoryName == null && zipEntryName == null)
		{
			fileFullPath = putAllFilesInRootFolder ? file.getName() : file.getPath();
		}
		else if (zippedDirectoryName != null && zipEntryName != null)
		{
			fileFullPath = putAllFilesInRootFolder ? zipEntryName : zippedDirectoryName + zipEntryName;
		}
		else if (zippedDirectoryName == null)
		{
			fileFullPath = putAllFilesInRootFolder || file.getParentFile() == null ? zipEntryName : file.getParentFile().getPath() + ZIP_SEPARATOR + zipEntryName;
		}
		else if (zipEntryName == null)
		{
			fileFullPath = putAllFilesInRootFolder ? file.getName() : zippedDirectoryName + file.getName();
		}

		fileFullPath = fileFullPath.replace("\\", ZIP_SEPARATOR);
		ZipEntry zen = new ZipEntry(fileFullPath);
		// The entry is opened before the read check, so an unreadable file still gets an entry,
		// holding either nothing or the stub text.
		zos.putNextEntry(zen);

		boolean canRead = file.canRead();
		if (canRead)
		{
			// This can also return false, when the file stays locked through both read attempts.
			canRead = writeFileToZipStream(file, zos, buffer, stopHandler);
		}

		if (!canRead && addStubIfCannotRead)
		{
			// The stub is a localised error message that contains the file's absolute path, stored
			// in place of the file's bytes.
			addStubForFile(zos, file.getAbsolutePath());
		}

		zos.closeEntry();
	}

	private static void addStubForFile(ZipOutputStream zos, String fullPath) throws IOException
	{
		// fullPath is passed as the argument to the "common.error.cannot.read.file" text.
		String stringToAdd = LangCoreComponents.get("common.error.cannot.read.file", fullPath);
		zos.write(stringToAdd.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the file through a FileChannel first. If that fails with an IOException that FileUtils
	 * classes as a lock error, it retries with Files.newInputStream. A second lock error returns
	 * false. Any other IOException propagates, including the "stopped" one thrown by copyStreams.
	 */
	private static boolean writeFileToZipStream(File file, ZipOutputStream zos, byte[] buffer, StopListener stopHandler) throws IOException
	{
		boolean wasWritten;
		try
		{
			try (FileChannel fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.READ))
			{
				try (InputStream is = Channels.newInputStream(fileChannel))
				{
					copyStreams(zos, buffer, is, stopHandler);
				}
			}
			wasWritten = true;
		}
		catch (IOException e)
		{
			if (!FileUtils.isFileLockedException(e))
			{
				throw e;
			}
			else
			{
				e.printStackTrace();
			}

			// Locked for channel access: retry with a plain input stream
			try (InputStream is = new BufferedInputStream(Files.newInputStream(file.toPath())))
			{
				// The retry reads the file again from its first byte.
				copyStreams(zos, buffer, is, stopHandler);
				wasWritten = true;
			}
			catch (IOException ie)
			{
				if (!FileUtils.isFileLockedException(ie))
				{
					throw ie;
				}
				else
				{
					ie.printStackTrace();
				}

				wasWritten = false;
			}
		}
		return wasWritten;
	}

	private static void writeFile(ZipOutputStream zos, byte[] buffer, @N String zippedDirectoryName, @N String zipEntryName, InputStream file, @N StopListener stopHandler) throws IOException
	{
		// Unlike the File variant, this one requires an entry name, leaves backslashes in it as
		// given, and does not close the source stream.
		String fileFullPath = null;
		if (zippedDirectoryName == null && zipEntryName == null)
		{
			throw new FeatureNotSupportedException("path and name cannot be null");
		}
		else if (zippedDirectoryName != null && zipEntryName != null)
		{
			fileFullPath = zippedDirectoryName + zipEntryName;
		}
		else if (zippedDirectoryName == null)
		{
			fileFullPath = zipEntryName;
		}
		else if (zipEntryName == null)
		{
			throw new FeatureNotSupportedException("name cannot be null");
		}

		ZipEntry zen = new ZipEntry(fileFullPath);
		zos.putNextEntry(zen);
		copyStreams(zos, buffer, file, stopHandler);
		zos.closeEntry();
	}

	/**
	 * Copies one buffer-full at a time. The stop check runs before each read, so cancellation
	 * takes effect within at most one buffer (1 MiB) of data.
	 */
	private static void copyStreams(ZipOutputStream zos, byte[] buffer, InputStream is, @N StopListener stopHandler) throws IOException
	{
		int len;
		while (true)
		{
			if (stopHandler != null && stopHandler.isStopped())
			{
				throw new IOException("stopped");
			}
			// A read of 0 bytes also ends the copy, not only end of stream (-1).
			if ((len = is.read(buffer)) <= 0)
			{
				return;
			}
			zos.write(buffer, 0, len);
		}
	}

	/**
	 * Extracts files from specific directory (defined by directoryName) into destination directory.
	 *
	 * @throws IOException
	 */
	public static void extractDirectory(ZipFile srcFile, String directoryName, File destDirectory) throws IOException
	{
		// A missing destination is allowed: commons-io creates it and any parent folders while
		// writing.
		if (destDirectory.exists() && !destDirectory.isDirectory())
		{
			throw new IOException(LangCoreComponents.get("common.error.file.is.file", destDirectory.getName()));
		}

		// "lib" becomes "lib/", so the prefix test below keeps to folder boundaries and a sibling
		// "library/x" does not match.
		directoryName = getSanitizedPath(directoryName);
		Enumeration<? extends ZipEntry> zipEntries = srcFile.entries();
		ZipEntry zipEntry;
		while (zipEntries.hasMoreElements())
		{
			zipEntry = zipEntries.nextElement();
			String zeName = zipEntry.getName();
			// The name must start with the prefix and be longer than it, so the "lib/" entry
			// itself is skipped. "lib/a/b.txt" is written to destDirectory/a/b.txt.
			if (zeName.indexOf(directoryName) == 0 && zeName.length() != directoryName.length())
			{
				try (InputStream zipEntryIS = srcFile.getInputStream(zipEntry))
				{
					String destFileName = zeName.substring(directoryName.length());
					File destFile = new File(destDirectory, destFileName);
					// Reject entries that would be written outside the destination directory
					if (!destFile.getCanonicalPath().startsWith(destDirectory.getCanonicalPath() + File.separator))
					{
						throw new IOException("Zip entry is outside of the target directory: " + zeName);
					}
					if (zipEntry.isDirectory())
					{
						org.apache.commons.io.FileUtils.forceMkdir(destFile);
					}
					else
					{
						org.apache.commons.io.FileUtils.copyInputStreamToFile(zipEntryIS, destFile);
					}
				}
			}
		}
	}

	public static void extractFile(ZipFile srcFile, ZipEntry zipEntry, File destFile) throws IOException
	{
		// Only file entries can be extracted; a destination that is an existing directory is
		// rejected as well.
		if (zipEntry.isDirectory())
		{
			throw new IOException(LangCoreComponents.get("common.error.file.is.directory", zipEntry.getName()));
		}
		if (destFile.exists() && destFile.isDirectory())
		{
			throw new IOException(LangCoreComponents.get("common.error.file.is.directory", destFile.getName()));
		}

		try (InputStream zipEntryIS = srcFile.getInputStream(zipEntry))
		{
			// commons-io creates missing parent folders and overwrites an existing destFile.
			org.apache.commons.io.FileUtils.copyInputStreamToFile(zipEntryIS, destFile);
		}
	}

	/**
	 * The method reads zip file and searches if it contains an entry with one of zipEntryNames. If found, the
	 * contents of this entry are returned as result. Reading file stops as soon as such an entry is found.
	 *
	 * @param src the zip file to read
	 * @param zipEntryNames the zip entry names to look
	 * @return the content of first ZIP entry that matches, or null if none matches
	 * @throws IOException
	 */
	public static String extractZipEntryContentAsString(File src, String... zipEntryNames) throws IOException
	{
		// The set only gives fast lookup. The entry that comes first in the archive wins, not the
		// first name in the argument list; null is returned when none matches.
		Set<String> entryNames = new LinkedHashSet<>(Arrays.asList(zipEntryNames));
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(Files.newInputStream(src.toPath()))))
		{
			ZipEntry ze;
			String result = null;
			while ((ze = zis.getNextEntry()) != null)
			{
				if (entryNames.contains(ze.getName()))
				{
					// Reads only the rest of the current entry and decodes it as UTF-8.
					result = new String(IOUtils.toByteArray(zis), StandardCharsets.UTF_8);
					zis.closeEntry();
					break;
				}
				else
				{
					zis.closeEntry();
				}
			}
			return result;
		}
	}

	/**
	 * A call with exactly one name resolves to this overload rather than the varargs one. It
	 * matches by substring, joins every matching entry in archive order, and returns "" rather
	 * than null when nothing matches.
	 */
	public static String extractZipEntryContentAsString(File src, String zipEntryName) throws IOException
	{
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(Files.newInputStream(src.toPath()))))
		{
			ZipEntry ze;
			StringBuilder result = new StringBuilder();
			while ((ze = zis.getNextEntry()) != null)
			{
				if (ze.getName().contains(zipEntryName))
				{
					result.append(new String(IOUtils.toByteArray(zis), StandardCharsets.UTF_8));
				}
				zis.closeEntry();
			}
			return result.toString();
		}
	}

	/**
	 * Matches the entry name exactly and copies only the first match. The return value tells
	 * whether anything was copied.
	 */
	public static boolean extractZipEntryContentToStream(File zipFile, String zipEntryName, OutputStream outputStream) throws IOException
	{
		boolean entryCopied = false;

		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zipFile.toPath()))))
		{
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null)
			{
				if (ze.getName().equals(zipEntryName))
				{
					StreamUtils.copyStream(new BufferedInputStream(zis), outputStream, null);
					zis.closeEntry();
					entryCopied = true;
					break;
				}
				else
				{
					zis.closeEntry();
				}
			}
		}

		return entryCopied;
	}

	private static String getSanitizedPath(String path)
	{
		// null and "" are returned as they are. Otherwise "a\\b" becomes "a/b/", and "a/" stays
		// unchanged.
		if (StringUtils.isNotEmpty(path))
		{
			path = path.replace("\\", ZIP_SEPARATOR);
			if (!path.endsWith(ZIP_SEPARATOR))
			{
				path = path + ZIP_SEPARATOR;
			}
		}
		return path;
	}
}
