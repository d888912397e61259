package com.ralvivia.frejaeid.relyingpartysslcerttool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivia.frejaeid.relyingpartysslcerttool.exceptions.ZipServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ZipService zipService = new ZipService();

    /** As UnzipFileWindow runs it: the replace check, then the unzip. */
    @Test
    public void unzipsResponseAndThenReportsExistingFiles() throws Exception {
        String zip = zip("response.zip", "client.cer", "chain.pem");
        File out = new File(folder.getRoot(), "new/out");

        assertFalse(zipService.fileAlreadyExists(zip, out.getPath()));
        zipService.unzipFile(zip, out.getPath());
        assertEquals("content of chain.pem", Files.readString(new File(out, "chain.pem").toPath()));
        assertEquals("content of client.cer", Files.readString(new File(out, "client.cer").toPath()));
        assertTrue(zipService.fileAlreadyExists(zip, out.getPath()));

        // An empty path is the working directory, as for the replace check
        String entry = "unzip-test-" + System.nanoTime() + ".txt";
        try {
            zipService.unzipFile(zip("here.zip", entry), "");
            assertEquals("content of " + entry, Files.readString(new File(entry).toPath()));
        } finally {
            new File(entry).delete();
        }
    }

    @Test
    public void rejectsEntriesLeavingTheFolder() throws Exception {
        File out = folder.newFolder("out");
        for (String entry : new String[] { "../evil.txt", "../outside/evil.txt", "../outx/evil.txt" }) {
            try {
                zipService.unzipFile(zip("bad.zip", entry), out.getPath());
                fail(entry);
            } catch (ZipServiceException ex) {
                assertEquals("Can't unzip file in desired directory.", ex.getMessage());
            }
        }
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        assertFalse(new File(folder.getRoot(), "outside/evil.txt").exists());
        assertFalse(new File(folder.getRoot(), "outx/evil.txt").exists());
    }

    @Test
    public void zippingNeedsAnExistingFile() throws Exception {
        try {
            zipService.zipFile(new File(folder.getRoot(), "missing.csr").getPath(), folder.getRoot().getPath());
            fail();
        } catch (ZipServiceException ex) {
            assertTrue(ex.getMessage().endsWith("file doesn't exist."));
        }
        assertFalse(new File(folder.getRoot(), "missing.csr.zip").exists());
    }

    private String zip(String name, String... entries) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("content of " + entry).getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.getPath();
    }
}
