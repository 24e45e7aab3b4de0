package kd.imc.rim.file.utils;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 加载字体
 */
public class LoadFontUtils {

    private static Log LOGGER = LogFactory.getLog(LoadFontUtils.class);

    private static String flag = null;

    private static String getFontDir() {
        String osName = System.getProperty("os.name");
        String deaultDir = StringUtils
            .cleanPath(System.getProperty("user.home") + File.separator + ".fonts" + File.separator);
        if (osName.startsWith("Windows")) {
            return deaultDir;
        } else if (osName.startsWith("Mac")) {
            return StringUtils
                .cleanPath(System.getProperty("user.home") + File.separator + "Library" + File.separator);
        }
        return deaultDir;
    }
    
    public static synchronized void init() {
        if (flag == null) {
            flag = "loaded";
            loadFont(getFontDir(), "fonts/");
        }
    }

    private static Set<String> getFontListConfig() {
        Set<String> list = new LinkedHashSet<>(32);
        try (InputStream inStream = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream("config/font_list.xml");) {
            SAXReader sax = new SAXReader();
            sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = sax.read(inStream);
            Element root = document.getRootElement();
            List<Element> listMeta = root.elements("font");
            for (Element elem : listMeta) {
                list.add(elem.getText());
            }
            LOGGER.info("加载字体配置成功{}", list.size());
        } catch (Exception ex) {
            LOGGER.error("加载字体配置失败", ex);
        }
        return list;
    }

    private static Set<String> getFontList() {
        Set<String> list = getFontListConfig();
        list.add(".uuid");
        list.add("arialuni.ttf");
        list.add("cour.ttf");
        list.add("dejavu/.uuid");
        list.add("dejavu/DejaVuSans-Bold.ttf");
        list.add("dejavu/DejaVuSans-BoldOblique.ttf");
        list.add("dejavu/DejaVuSans-ExtraLight.ttf");
        list.add("dejavu/DejaVuSans-Oblique.ttf");
        list.add("dejavu/DejaVuSans.ttf");
        list.add("dejavu/DejaVuSansCondensed-Bold.ttf");
        list.add("dejavu/DejaVuSansCondensed-BoldOblique.ttf");
        list.add("dejavu/DejaVuSansCondensed-Oblique.ttf");
        list.add("dejavu/DejaVuSansCondensed.ttf");
        list.add("fonts.dir");
        list.add("fonts.scale");
        list.add("lyx/cmex10.ttf");
        list.add("lyx/cmmi10.ttf");
        list.add("lyx/cmr10.ttf");
        list.add("lyx/cmsy10.ttf");
        list.add("lyx/esint10.ttf");
        list.add("lyx/eufm10.ttf");
        list.add("lyx/msam10.ttf");
        list.add("lyx/msbm10.ttf");
        list.add("lyx/rsfs10.ttf");
        list.add("lyx/stmary10.ttf");
        list.add("lyx/wasy10.ttf");
        list.add("normal/arial.ttf");
        list.add("normal/arialbd.ttf");
        list.add("normal/arialbi.ttf");
        list.add("normal/ariali.ttf");
        list.add("normal/ARIALN.TTF");
        list.add("normal/ARIALNB.TTF");
        list.add("normal/ARIALNBI.TTF");
        list.add("normal/ARIALNI.TTF");
        list.add("normal/ARIALUNI.TTF");
        list.add("normal/fonts.dir");
        list.add("normal/fonts.scale");
        list.add("simkai.ttf");
        list.add("simsun.ttc");
        list.add("stix/STIX-Bold.otf");
        list.add("stix/STIX-BoldItalic.otf");
        list.add("stix/STIX-Italic.otf");
        list.add("stix/STIX-Regular.otf");
        return list;
    }

    public static void loadFont(String basePath, String template) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : getFontList()) {
            File file = new File(basePath + name);
            if (file.exists()) {
                continue;
            }
            try (InputStream inStream = loader.getResourceAsStream(template + name)) {
                if (inStream != null) {
                    FileUtils.copyInputStreamToFile(inStream, file);
                    LOGGER.info("加载字体成功{}", file.getPath());
                }
            } catch (Exception ex) {
                LOGGER.error("加载字体失败{}", name, ex);
            }
        }
    }

}
