/*
 * Unpacks compressed data held in memory: ZIP archives become a map from entry name to that
 * entry's bytes, and Base64 text wrapping GZIP data becomes a UTF-8 string. The stream form of
 * decompress reads all input into a byte array and hands it to the array form, which walks entries
 * in order and has getByte drain each one. Failures are logged, not thrown, so callers get null
 * for a failed archive and the original text for a failed GZIP decode.
 */
package kd.imc.rim.file.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;

import org.apache.commons.io.IOUtils;

public class CompressHelper {

    private static final Log logger = LogFactory.getLog(CompressHelper.class);

    /**
     * Returns null for null or empty input and for any failure while reading, so a partly read
     * archive is never returned. Entries sharing a name keep the last one's bytes, since put
     * overwrites.
     */
    public static Map<String, byte[]> decompress(byte[] zipData) {
        if (zipData != null && zipData.length != 0) {
            Map<String, byte[]> sources = new HashMap<>();
            ByteArrayInputStream bis = null;
            ZipInputStream zip = null;

            try {
                bis = new ByteArrayInputStream(zipData);
                zip = new ZipInputStream(bis);

                ZipEntry entry;
                // getNextEntry moves the stream to the next entry's data, so the read in getByte
                // only sees that entry.
                while((entry = zip.getNextEntry()) != null) {
                    sources.put(entry.getName(), getByte(sources, zip, entry));
                }
            } catch (Exception e) {
                logger.error("decompress-error", e);
                return null;
            } finally {
                // Closing the ZipInputStream also closes bis, so the second close has nothing left
                // to do.
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Exception ignored) {
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignored) {
                    }
                }

            }

            return sources;
        } else {
            return null;
        }
    }

    public static Map<String, byte[]> decompress(InputStream inputStream) {
        try {
            // Loads the whole stream into memory before unzipping, and an IOException here is
            // logged and yields null.
            return decompress(IOUtils.toByteArray(inputStream));
        } catch (IOException e) {
            logger.error("decompress-error", e);
            return null;
        }
    }

    private static byte[] getByte(Map<String, byte[]> sources, ZipInputStream zip, ZipEntry entry) throws IOException {
        byte[] buf = new byte[1024];
        int num = -1;

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // read returns -1 at the end of the current entry, not the archive, so a 3000-byte
            // entry takes reads of 1024, 1024 and 952.
            while((num = zip.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, num);
            }
            bos.close();
            return bos.toByteArray();
        }
    }

    /**
     * Null or empty input gives an empty string.
     */
    public static String decodeBase64AndGZip(String inputStr) {
        if (StringUtils.isEmpty(inputStr)) {
            return "";
        } else {
            // Starting from the input means an IOException, such as data that is not GZIP, returns
            // the input text unchanged.
            String out = inputStr;
            try (ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(inputStr))) {
                try (GZIPInputStream ungzip = new GZIPInputStream(bais)) {
                    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[1024];
                        int offset;
                        while ((offset = ungzip.read(buffer, 0, buffer.length)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, offset);
                        }
                        // Decoding only after the whole stream is read keeps multi-byte UTF-8
                        // characters intact when they are split across buffer reads.
                        out = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                        byteArrayOutputStream.flush();
                    }
                }
            } catch (IOException e) {
                logger.error("decodeBase64AndGZip-error", e);
            }
            return out;
        }
    }



}
