// Stand-in for the host platform's kd.bos.dataentity.resource.ResManager: no translations, the text itself.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String appId, Object... args) {
        return text;
    }
}
