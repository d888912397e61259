/*
 * Creates a one-entry zip archive from a file, extracts an archive into a directory, and checks
 * whether extracting would overwrite existing files. Extraction passes each entry through newFile,
 * which resolves the entry against the destination and rejects any path that falls outside it. All
 * I/O errors are reported as ZipServiceException with a location in the message.
 */
package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.ZipServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipService {

    private static final String DEFAULT_ZIP_FILE_NAME_EXTENSION = ".zip";

    public void zipFile(String inputFileName, String outputFilePath) throws ZipServiceException {

        final File fileToZip = new File(inputFileName);

        if (!fileToZip.exists()) {
            throw new ZipServiceException("Can't zip " + inputFileName + " file, file doesn't exist.");
        }

        // The archive name is the file name with ".zip" appended. For example, "cert.p12" becomes
        // "cert.p12.zip", holding one entry also named "cert.p12".
        final String zipFileName = fileToZip.getName()
                .concat(DEFAULT_ZIP_FILE_NAME_EXTENSION);

        // An empty output path leaves the name relative, so the archive lands in the working
        // directory. Otherwise a separator is added, so "/tmp" yields "/tmp/cert.p12.zip".
        if (!outputFilePath.isEmpty()) {
            outputFilePath = outputFilePath + "/";
        }

        try (
                FileOutputStream fileOutputStream = new FileOutputStream(outputFilePath + zipFileName);
                ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);) {

            final ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
            zipOutputStream.putNextEntry(zipEntry);
            // The whole input file is read into memory at once and written as the single entry.
            final byte[] fileContentInBytes = Files.readAllBytes(Paths.get(inputFileName));
            zipOutputStream.write(fileContentInBytes);
            zipOutputStream.closeEntry();

        } catch (IOException ex) {
            throw new ZipServiceException("Can't make zip archive on location: " + outputFilePath, ex);
        }
    }

    public void unzipFile(String inputZipFileName, String outputFilePath) throws ZipServiceException {
        // An empty outputFilePath is the working directory, as in zipFile and fileAlreadyExists.
        final File destinationDirectory = new File(outputFilePath).getAbsoluteFile();
        // The destination is created if needed. The result is not checked, so a failure shows up
        // only when the first entry is opened.
        destinationDirectory.mkdirs();

        final byte[] buffer = new byte[1024];

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(inputZipFileName));) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {
                // Every entry passes the path check before anything is written. One bad entry
                // aborts the rest of the extraction with an exception.
                final File newFile = newFile(destinationDirectory, zipEntry);

                try (FileOutputStream fos = new FileOutputStream(newFile);) {
                    int len;
                    // The read returns data only for the current entry, ending at its boundary, so
                    // each output file receives exactly one entry's bytes.
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
                zipEntry = zipInputStream.getNextEntry();
            }

            zipInputStream.closeEntry();

        } catch (IOException ex) {
            throw new ZipServiceException("Unzipping is not possible on location: " + outputFilePath, ex);
        }
    }

    // Rejects entries that would resolve outside the destination directory
    private File newFile(File destinationDir, ZipEntry zipEntry) throws ZipServiceException {
        try {
            final File destinationFile = new File(destinationDir, zipEntry.getName());

            final String destinationDirPath = destinationDir.getCanonicalPath();
            final String destinationFilePath = destinationFile.getCanonicalPath();

            // The added separator stops a sibling such as "/out2/x" from matching "/out". It also
            // rejects an entry that resolves to the destination itself. An entry like "../x"
            // resolves above the destination and is rejected.
            if (!destinationFilePath.startsWith(destinationDirPath + File.separator)) {
                throw new ZipServiceException("Can't unzip file in desired directory.");
            }

            return destinationFile;
        } catch (IOException ex) {
            throw new ZipServiceException("Can't unzip file in desired directory.", ex);
        }
    }

    /**
     * Check if any file inside zip file already exists on filesystem.
     */
    public boolean fileAlreadyExists(String inputZipFileName, String outputFilePath) throws ZipServiceException {
        // Every entry is checked; the scan does not stop at the first match. The result is true if
        // at least one target path already exists, whether as a file or a directory.
        boolean fileExists = false;
        final File destDir = new File(outputFilePath);

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(inputZipFileName));) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {

                final File newFile;
                // A null or empty path resolves entries against the working directory, matching
                // where unzipFile and zipFile place them.
                if (outputFilePath == null || outputFilePath.isEmpty()) {
                    newFile = new File(zipEntry.getName());
                } else {
                    newFile = new File(destDir, zipEntry.getName());
                }

                if (newFile.exists()) {
                    fileExists = true;
                }
                zipEntry = zipInputStream.getNextEntry();
            }

        } catch (IOException ex) {
            throw new ZipServiceException("Error reading zip file, can't read file", ex);
        }
        return fileExists;
    }
}
