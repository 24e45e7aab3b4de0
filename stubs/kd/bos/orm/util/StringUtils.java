// Stand-in for the host platform's kd.bos.orm.util.StringUtils.
package kd.bos.orm.util;

import java.util.ArrayDeque;
import java.util.Deque;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Turns \ into /, drops "." parts and lets ".." remove the part before it. */
    public static String cleanPath(String path) {
        if (path == null) {
            return null;
        }
        String normalized = path.replace('\\', '/');
        boolean absolute = normalized.startsWith("/");
        Deque<String> parts = new ArrayDeque<>();
        for (String part : normalized.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part) && !parts.isEmpty() && !"..".equals(parts.peekLast())) {
                parts.removeLast();
            } else {
                parts.addLast(part);
            }
        }
        String cleaned = (absolute ? "/" : "") + String.join("/", parts);
        return normalized.endsWith("/") && !cleaned.endsWith("/") ? cleaned + "/" : cleaned;
    }
}
