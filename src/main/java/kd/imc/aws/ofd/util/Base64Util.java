/*
 * Encodes bytes as standard Base64 text with line breaks stripped.
 */
package kd.imc.aws.ofd.util;

import java.util.Base64;

public class Base64Util {

    public static String base64encoder(byte[] data) {
        return Base64.getEncoder().encodeToString(data).replaceAll("\r\n", "").replaceAll("\n", "");
    }
}
