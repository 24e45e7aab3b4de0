/*
 * Reads invoice fields from the XML parts of an OFD with dom4j into JSONObjects that use one
 * shared set of field names. The fields come from three sources: the CustomData entries of
 * OFD.xml; a first-page content file resolved through a custom-tag file (getTagsFileName, then
 * Dom2TagsMap, then readPage0); or an attached invoice XML that getAttachFileName locates and
 * readAttach reads. The two static maps turn source names into field names. element2Map turns any
 * XML into nested Maps.
 */
package kd.imc.rim.file.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * OFD XML解析工具类，节点按本地名（不含命名空间前缀）读取
 */
public class XmlUtil {

    /**
     * 发票XML标签（附件及自定义标签）对应的发票字段
     */
    private static final Map<String, String> INVOICE_TAG_KEYS = new HashMap<String, String>(16) {
        {
            // Keys are element local names. They serve both as tag names in the custom-tag file
            // and as leaf names in an attached invoice XML.
            put("InvoiceCode", "invoiceCode");
            put("InvoiceNo", "invoiceNo");
            put("IssueDate", "invoiceDate");
            put("TaxExclusiveTotalAmount", "invoiceAmount");
            put("TaxTotalAmount", "totalTaxAmount");
            put("TaxInclusiveTotalAmount", "totalAmount");
            put("InvoiceCheckCode", "checkCode");
            put("SellerName", "salerName");
            put("SellerTaxID", "salerTaxNo");
            put("BuyerName", "buyerName");
            put("BuyerTaxID", "buyerTaxNo");
        }
    };

    /**
     * OFD.xml自定义数据（CustomData的Name）对应的发票字段
     */
    private static final Map<String, String> CUSTOM_DATA_KEYS = new HashMap<String, String>(16) {
        {
            // Keys are the localized texts that ResManager returns when the class loads, so a
            // CustomData Name matches only when it equals that text.
            put(ResManager.loadKDString("发票号码", "XmlUtil_100", "imc-rim-file"), "invoiceNo");
            put(ResManager.loadKDString("合计税额", "XmlUtil_101", "imc-rim-file"), "totalTaxAmount");
            put(ResManager.loadKDString("合计金额", "XmlUtil_102", "imc-rim-file"), "invoiceAmount");
            put(ResManager.loadKDString("开票日期", "XmlUtil_103", "imc-rim-file"), "invoiceDate");
            put(ResManager.loadKDString("购买方纳税人识别号", "XmlUtil_104", "imc-rim-file"), "buyerTaxNo");
            put(ResManager.loadKDString("销售方纳税人识别号", "XmlUtil_105", "imc-rim-file"), "salerTaxNo");
            put(ResManager.loadKDString("校验码", "XmlUtil_106", "imc-rim-file"), "checkCode");
            put(ResManager.loadKDString("发票代码", "XmlUtil_107", "imc-rim-file"), "invoiceCode");
        }
    };

    public static Document loadXML(byte[] xmlBytes) throws DocumentException {
        return SAXReader.createDefault().read(new ByteArrayInputStream(xmlBytes));
    }

    public static Document loadXML(String xml) {
        return XmlHelperUtils.loadXML(xml);
    }

    public static byte[] toByteArray(Document doc) throws IOException {
        return XmlHelperUtils.toByteArray(doc);
    }

    /**
     * 根节点的子节点转Map：叶子节点为文本，含子节点的为Map，同名节点为List
     */
    public static Map<String, Object> Dom2Map(String xml) throws DocumentException {
        // Only the root's child elements become entries; attributes and the root's own text are
        // left out.
        return element2Map(DocumentHelper.parseText(xml).getRootElement());
    }

    /**
     * 自定义标签XML转Map，ObjectRef节点为引用的文字对象ID（多个时为List）
     */
    public static Map<String, Object> Dom2MapV2(String xml) throws DocumentException {
        // Performs the same conversion as Dom2Map, so ObjectRef children come out as their trimmed
        // text, or as a List when a parent repeats them.
        return Dom2Map(xml);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> element2Map(Element parent) {
        Map<String, Object> map = new HashMap<>();
        for (Element element : parent.elements()) {
            // A leaf becomes its trimmed text and an element with children becomes a nested Map,
            // so stored values are only Strings or Maps until a name repeats.
            Object value = element.elements().isEmpty() ? element.getTextTrim() : element2Map(element);
            // For a repeated name, the second value turns the entry into a List of both and later
            // values are appended; for example, <a><b>1</b><b>2</b><b>3</b></a> gives {b=[1, 2,
            // 3]}. Any List found here was built by this method.
            Object exist = map.get(element.getName());
            if (exist == null) {
                map.put(element.getName(), value);
            } else if (exist instanceof List) {
                ((List<Object>) exist).add(value);
            } else {
                List<Object> list = new ArrayList<>();
                list.add(exist);
                list.add(value);
                map.put(element.getName(), list);
            }
        }
        return map;
    }

    /**
     * 读取OFD.xml中DocInfo/CustomDatas的数电票数据
     */
    public static JSONObject Dom2AllElectricInvoiceMap(byte[] ofdXmlBytes) throws DocumentException {
        JSONObject invoice = new JSONObject();
        // DocBody and DocInfo must be present; only a missing CustomDatas is tolerated, and it
        // yields an empty object.
        Element customDatas = loadXML(ofdXmlBytes).getRootElement().element("DocBody").element("DocInfo").element("CustomDatas");
        if (customDatas != null) {
            for (Element customData : customDatas.elements("CustomData")) {
                // A CustomData with an unknown Name is skipped; if a Name repeats, the later value
                // overwrites the earlier one.
                String key = CUSTOM_DATA_KEYS.get(customData.attributeValue("Name"));
                if (key != null) {
                    invoice.put(key, customData.getTextTrim());
                }
            }
        }
        return invoice;
    }

    /**
     * CustomTags.xml中自定义标签文件名
     */
    public static String getTagsFileName(byte[] customTagsBytes) throws DocumentException {
        // Only the first CustomTag element is read.
        return loadXML(customTagsBytes).getRootElement().element("CustomTag").elementTextTrim("FileLoc");
    }

    /**
     * 自定义标签文件：标签名 -> 引用的文字对象ID
     */
    public static Map<String, String> Dom2TagsMap(byte[] tagsBytes) throws DocumentException {
        Map<String, String> tagsMap = new HashMap<>();
        for (Element objectRef : descendants(loadXML(tagsBytes).getRootElement(), "ObjectRef")) {
            // The tag name is the parent element of the ObjectRef. putIfAbsent keeps the first
            // ObjectRef in document order, so
            // <InvoiceNo><ObjectRef>5</ObjectRef><ObjectRef>6</ObjectRef></InvoiceNo> maps
            // InvoiceNo to 5.
            tagsMap.putIfAbsent(objectRef.getParent().getName(), objectRef.getTextTrim());
        }
        return tagsMap;
    }

    /**
     * 按自定义标签读取首页文字对象，返回发票数据
     */
    public static JSONObject readPage0(Map<String, String> tagsMap, byte[] page0Bytes) throws DocumentException {
        Map<String, String> idTextMap = new HashMap<>();
        for (Element textObject : descendants(loadXML(page0Bytes).getRootElement(), "TextObject")) {
            StringBuilder text = new StringBuilder();
            // A TextObject's text is all its TextCode children joined without trimming; a
            // TextObject with none maps to an empty string, and a repeated ID keeps the last text.
            for (Element textCode : textObject.elements("TextCode")) {
                text.append(textCode.getText());
            }
            idTextMap.put(textObject.attributeValue("ID"), text.toString());
        }
        JSONObject invoice = new JSONObject();
        for (Map.Entry<String, String> tag : tagsMap.entrySet()) {
            String key = INVOICE_TAG_KEYS.get(tag.getKey());
            // A tag is copied only when it is a known invoice tag and the ID it references was
            // found on the page.
            if (key != null && idTextMap.containsKey(tag.getValue())) {
                invoice.put(key, idTextMap.get(tag.getValue()));
            }
        }
        return invoice;
    }

    /**
     * Attachments.xml中第一个附件的文件名，无附件返回null
     */
    public static String getAttachFileName(byte[] attachmentsBytes) {
        if (attachmentsBytes == null) {
            return null;
        }
        // Malformed XML and a missing Attachment element both give null, as null input does.
        try {
            Element attachment = loadXML(attachmentsBytes).getRootElement().element("Attachment");
            return attachment == null ? null : attachment.elementTextTrim("FileLoc");
        } catch (DocumentException e) {
            return null;
        }
    }

    /**
     * 读取附件中的发票XML
     */
    public static JSONObject readAttach(byte[] invoiceBytes) throws DocumentException {
        JSONObject invoice = new JSONObject();
        for (Element element : descendants(loadXML(invoiceBytes).getRootElement(), null)) {
            String key = INVOICE_TAG_KEYS.get(element.getName());
            // Only leaf elements are taken, and a later element with a mapped name overwrites an
            // earlier one.
            if (key != null && element.elements().isEmpty()) {
                invoice.put(key, element.getTextTrim());
            }
        }
        return invoice;
    }

    /**
     * 所有后代节点，name为空时返回全部
     */
    private static List<Element> descendants(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        // The walk is depth-first pre-order: each element comes before its descendants, and the
        // starting element itself is excluded.
        for (Element element : parent.elements()) {
            if (name == null || name.equals(element.getName())) {
                result.add(element);
            }
            result.addAll(descendants(element, name));
        }
        return result;
    }
}
