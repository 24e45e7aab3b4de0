// Stand-in for the host platform's kd.bos.login.utils.StringUtils.
package kd.bos.login.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
