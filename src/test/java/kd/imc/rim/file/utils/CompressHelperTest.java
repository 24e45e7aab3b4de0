/*
 * Tests the two decompression helpers. One unpacks zip bytes into a map from entry name to entry
 * bytes. The other base64-decodes a string, gunzips it and returns the text. Inputs are built with
 * the JDK's own zip and gzip writers, so the helpers are checked against real archives.
 */
package kd.imc.rim.file.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class CompressHelperTest {

    @Test
    void decompressReadsEveryZipEntry() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The archive is closed before toByteArray because closing writes the zip central
        // directory, without which the bytes are not a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("OFD.xml"));
            out.write("<ofd:OFD/>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("Doc_0/Pages/Page_0/Content.xml"));
            // A 3000-byte entry of zeros checks that an entry's content is read in full.
            out.write(new byte[3000]);
        }
        Map<String, byte[]> entries = CompressHelper.decompress(zip.toByteArray());
        assertEquals(2, entries.size());
        assertArrayEquals("<ofd:OFD/>".getBytes(StandardCharsets.UTF_8), entries.get("OFD.xml"));
        assertEquals(3000, entries.get("Doc_0/Pages/Page_0/Content.xml").length);
        // Empty input yields null, not an empty map.
        assertNull(CompressHelper.decompress(new byte[0]));
    }

    @Test
    void decodeBase64AndGZipGivesTheText() throws IOException {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before the bytes are base64-encoded.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("发票号码 12345".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("发票号码 12345", CompressHelper.decodeBase64AndGZip(Base64.getEncoder().encodeToString(gzip.toByteArray())));
        // Null input yields the empty string rather than null or an exception.
        assertEquals("", CompressHelper.decodeBase64AndGZip(null));
    }
}
