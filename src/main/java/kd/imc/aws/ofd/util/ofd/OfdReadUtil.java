/*
 * Reads invoice data out of OFD packages passed in as byte arrays. Public entry points decompress
 * the package into a map from entry path to bytes. They then walk from the root entry to the
 * document root, the attachments list and the attachment file, reading each next path with
 * getTextByPath. From there they either return the attachment's XML text (XBRL case) or convert it
 * to a map through XmlUtil. Path helpers strip leading slashes and build directory prefixes with
 * getLastDirPath so that built paths match the map keys, and parsing failures end as ReadException
 * carrying an OfdErrorType.
 */
package kd.imc.aws.ofd.util.ofd;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.rim.file.utils.XmlUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class OfdReadUtil {
    private static Log LOGGER = LogFactory.getLog(OfdReadUtil.class);

    /**
     * Each lookup depends on the one before: the root entry names the document file, the document
     * names the attachments list, and that list names the invoice file. For example, a document
     * root of "Doc_0/Document.xml" gives the prefix "Doc_0/", to which the attachments path is
     * appended. Unlike extractDataFromAttachment, the non-XBRL result is returned without a file
     * type entry.
     */
    public static Map<String, Object> extractData(byte[] fileBytes) {
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(fileBytes);
        byte[] ofdMainByte = decompressFileMap.get(OfdConstants.NOTE_ROOT);
        String docRootPath = getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
        StringBuilder dirPath = getLastDirPath(docRootPath);
        byte[] documentByte = decompressFileMap.get(docRootPath);
        String attachmentsPath = getTextByPath(documentByte, OfdConstants.NOTE_ATTACHMENTS);
        String path = dirPath.append(attachmentsPath).toString().trim();
        byte[] attachmentsByte = decompressFileMap.get(path);
        String attachmentPath = getTextByPath(attachmentsByte, OfdConstants.NOTE_ATTACHMENT);
        // getTextByPath returns null when a step of the first path is missing, so the second
        // attachment path is tried before giving up.
        if (attachmentPath == null) {
            attachmentPath = getTextByPath(attachmentsByte, OfdConstants.NOTE_ATTACHMENT_INVOICE);
        }
        // The directory of the attachments list, not of the document, is the base for the
        // attachment path, e.g. "Doc_0/Attachs/Attachments.xml" gives "Doc_0/Attachs/" plus the
        // attachment path.
        dirPath = getLastDirPath(path).append(attachmentPath);
        byte[] invoiceByte = decompressFileMap.get(dirPath.toString());
        Document document = getDocumentByBytes(invoiceByte);
        //判断是否为XBRL类型发票，根节点解析
        String rootName = document.getRootElement().getQName().getName();
        //return开头的判断，为XBRL类型发票，接下来逻辑为普通类型发票
        //判断是否为XBRL类型发票，文件名后缀判断，防止根节点解析不到
        if (OfdConstants.FILE_TYPE_XBRL.equalsIgnoreCase(rootName) || (!StringUtils.isEmpty(attachmentPath) && attachmentPath.toLowerCase(Locale.ROOT).endsWith(OfdConstants.FILE_TYPE_XBRL))) {
            // The file name is the last slash-separated segment, e.g. "Attachs/inv.xml" gives
            // "inv.xml"; a path without a slash is kept whole.
            String fileName = attachmentPath;
            String[] attachmentArr = attachmentPath.split("/");
            if (attachmentArr.length > 0) {
                fileName = attachmentArr[attachmentArr.length - 1];
            }
            //参数Map
            Map<String, Object> dataMap = new HashMap<>();
            //文件类型
            dataMap.put(OfdConstants.FILE_TYPE_KEY, OfdConstants.FILE_TYPE_XBRL);
            //XBRL类型发票，返回XML文本
            dataMap.put("file_data", document.asXML());
            //文件名
            dataMap.put("file_name", fileName);
            return dataMap;
        }
        return getInvoiceMap(invoiceByte);
    }

    /**
     * Applies the same XBRL test as extractData to attachment bytes the caller has already
     * located. attachmentPath serves only the suffix test and the returned file name. Non-XBRL
     * results are tagged with the XML file type.
     */
    public static Map<String, Object> extractDataFromAttachment(byte[] invoiceByte, String attachmentPath) {
        Document document = getDocumentByBytes(invoiceByte);
        //判断是否为XBRL类型发票，根节点解析
        String rootName = document.getRootElement().getQName().getName();
        //return开头的判断，为XBRL类型发票，接下来逻辑为普通类型发票
        //判断是否为XBRL类型发票，文件名后缀判断，防止根节点解析不到
        if (OfdConstants.FILE_TYPE_XBRL.equalsIgnoreCase(rootName) || (!StringUtils.isEmpty(attachmentPath) && attachmentPath.toLowerCase(Locale.ROOT).endsWith(OfdConstants.FILE_TYPE_XBRL))) {
            String fileName = attachmentPath;
            String[] attachmentArr = attachmentPath.split("/");
            if (attachmentArr.length > 0) {
                fileName = attachmentArr[attachmentArr.length - 1];
            }
            //参数Map
            Map<String, Object> dataMap = new HashMap<>();
            //文件类型
            dataMap.put(OfdConstants.FILE_TYPE_KEY, OfdConstants.FILE_TYPE_XBRL);
            dataMap.put("file_data", document.asXML());
            //文件名
            dataMap.put("file_name", fileName);
            return dataMap;
        }
        //普通XML类型发票
        Map<String, Object> invoiceMap = getInvoiceMap(invoiceByte);
        //增加文件类型
        invoiceMap.put(OfdConstants.FILE_TYPE_KEY, OfdConstants.FILE_TYPE_XML);
        return invoiceMap;
    }


    /**
     * 根据二进制数据提取全电发票返回数据
     *
     * @param fileBytes
     * @return
     */
    public static Map<String, Object> extractAllElectricInvoiceData(byte[] fileBytes) {
        // Unlike extractData, the root entry itself is handed to the all-electric invoice parser,
        // without following document or attachment paths.
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(fileBytes);
        byte[] ofdMainByte = decompressFileMap.get(OfdConstants.NOTE_ROOT);
        return getAllElectricInvoiceMap(ofdMainByte);
    }

    /**
     * 组织全电发票map返回数据
     *
     * @param invoiceByte
     * @return
     */
    private static Map<String, Object> getAllElectricInvoiceMap(byte[] invoiceByte) {
        Map<String, Object> resultMap = new HashMap<>(4);
        try {
            Map<String, Object> map = XmlUtil.Dom2AllElectricInvoiceMap(invoiceByte);
            // 补充字段
            // 1、totalAmount（价税合计=invoiceAmount+totalTaxAmount）
            // 2、invoiceAmount、totalTaxAmount（添加¥符号）
            // 3、invoiceType（固定为"26"）
            // 4、invoiceCode、buyerName（固定为""）
            BigDecimal invoiceAmount = new BigDecimal((String) map.get("invoiceAmount"));
            BigDecimal totalTaxAmount = new BigDecimal((String) map.get("totalTaxAmount"));
            map.put("totalAmount", OfdConstants.AMOUNT_FLAG_CN + invoiceAmount.add(totalTaxAmount));
            map.put("invoiceAmount", OfdConstants.AMOUNT_FLAG_CN + invoiceAmount);
            map.put("totalTaxAmount", OfdConstants.AMOUNT_FLAG_CN + totalTaxAmount);
            map.put("invoiceType", "26");
            map.put("invoiceCode", "");
            map.put("buyerName", "");
            resultMap.put("invoice", map);
            resultMap.put("description", ResManager.loadKDString("数电票", "OfdReadUtils_6", "imc-rim-file"));
            resultMap.put("type", "2");
            return resultMap;
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * Depth-first pre-order search of the descendants of node (node itself is never tested). It
     * returns the first element whose attribute named type equals val, or null if none does. val
     * must be non-null once a matching attribute exists, since equals is called on it.
     */
    public static Element parse(Element node, String type, String val) {
        Iterator iter = node.elementIterator(); //获取子节点
        while (iter.hasNext()) {
            Element element = (Element) iter.next();
            Attribute name = element.attribute(type); //获取节点属性名
            if (name != null) {
                String value = name.getValue(); //获取节点属性名对应的值
                if (value != null) { //匹配属性名对应的值
                    if (val.equals(value)) {
                        return element; //返回满足条件的节点元素
                    }
                }
            }
            // Searching a child's subtree before moving to the next sibling means a deep match
            // under an earlier child wins over a direct match on a later sibling.
            Element found = parse(element, type, val); //以本次遍历到的节点为父节点进行递归遍历
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /**
     * 获取发票内容
     *
     * @param invoiceByte
     */
    public static Map<String, Object> getInvoiceMap(byte[] invoiceByte) {
        // The bytes are parsed and then serialised back to text because Dom2Map takes an XML
        // string; any failure in either step becomes EXTRACT_ERROR.
        try {
            Document document = getDocumentByBytes(invoiceByte);
            String xml = document.asXML();
            return XmlUtil.Dom2Map(xml);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * 获取ofd文件自定义标签数据
     *
     * @param dataByte
     * @return
     */
    public static Map<String, Object> getOfdContentTagMap(byte[] dataByte) {
        // Same flow as getInvoiceMap, but converted with Dom2MapV2 for custom tag content.
        try {
            Document document = getDocumentByBytes(dataByte);
            String xml = document.asXML();
            return XmlUtil.Dom2MapV2(xml);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * 二进制转Document
     *
     * @param invoiceByte
     * @return
     */
    private static Document getDocumentByBytes(byte[] invoiceByte) {
        // Every byte-to-Document parse in this class except getElementByByte goes through here, so
        // parse errors are logged once and reported as EXTRACT_ERROR.
        try {
            return XmlUtil.loadXML(invoiceByte);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * 根据文件路径和地址获取节点字节数据
     *
     * @param ofdFileMap 所有数据
     * @param dirPath    根路径
     */
    public static Element getElementByPath(Map<String, byte[]> ofdFileMap, Element element, String dirPath) {
        // The location attribute is resolved against dirPath unless it already contains it, and a
        // leading slash is removed to match map keys. For example, dirPath "Doc_0/" and
        // "Pages/Page_0/Content.xml" give "Doc_0/Pages/Page_0/Content.xml".
        String docPath = element.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
        if (docPath != null) {
            if (!docPath.contains(dirPath)) {
                docPath = dirPath + docPath;
            }
            if (docPath.startsWith("/")) {
                docPath = docPath.substring(1);
            }
        }
        return getElementByByte(ofdFileMap.get(docPath));
    }

    /**
     * 根据文件路径和地址获取节点字节数据
     *
     * @param ofdFileMap 所有数据
     */
    public static Element getElementByPath(Map<String, byte[]> ofdFileMap, String filePath) {
        return getElementByByte(getByteByPath(ofdFileMap, filePath));
    }

    /**
     * 根据文件路径和地址获取字节数据
     *
     * @param ofdFileMap 所有数据
     */
    public static byte[] getByteByPath(Map<String, byte[]> ofdFileMap, String filePath) {
        // Map keys carry no leading slash, so "/Doc_0/Document.xml" is looked up as
        // "Doc_0/Document.xml".
        if (filePath != null && filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        return ofdFileMap.get(filePath);
    }

    /**
     * 根据文件节点数据返回节点内容
     *
     * @param fileByte
     * @return
     */
    public static Element getElementByByte(byte[] fileByte) {
        try {
            // Null or empty input yields null instead of an exception, which lets callers such as
            // getPageNum treat a missing entry as absent. Parse failures are reported as
            // LOAD_ERROR rather than EXTRACT_ERROR.
            if (fileByte == null || fileByte.length == 0) {
                return null;
            }
            Document document = XmlUtil.loadXML(fileByte);
            return document.getRootElement();
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.LOAD_ERROR);
        }
    }

    /**
     * 获取最后一个目录
     *
     * @param path
     * @return
     */
    public static StringBuilder getLastDirPath(String path) {
        // Segments containing a dot are taken as file names and dropped, as are empty ones, so
        // "/Doc_0/Attachs/Attachments.xml" gives "Doc_0/Attachs/". A directory whose name contains
        // a dot is dropped as well. A fresh builder is returned, so callers may append to it.
        StringBuilder buffer = new StringBuilder();
        String[] pathArr = path.split("/");
        for (String pathStr : pathArr) {
            if (pathStr == null || pathStr.trim().equals("")) {
                continue;
            }
            if (pathStr.contains(".")) {
                continue;
            }
            buffer.append(pathStr).append("/");
        }
        return buffer;
    }


    /**
     * 递归查找所有元素
     *
     * @param parentElement
     * @param elementName
     */
    public static void getAllElementByElementName(Element parentElement, String elementName, String moreElementName, List<Element> targetList) {
        // Direct children named elementName are added first, then children named moreElementName
        // are searched recursively. Matches at the current level therefore precede nested ones in
        // targetList.
        try {
            //获取发票
            List<Element> elementList = parentElement.elements(elementName);
            if (elementList != null && !elementList.isEmpty()) {
                targetList.addAll(elementList);
            }
            //获取其他文件
            List<Element> moreElementList = parentElement.elements(moreElementName);
            if (moreElementList != null && !moreElementList.isEmpty()) {
                for (Element moreElement : moreElementList) {
                    getAllElementByElementName(moreElement, elementName, moreElementName, targetList);
                }
            }
        } catch (Exception e) {
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * 获取绝对地址
     *
     * @param path     附件路径
     * @param lastPath 附件父级路径
     * @return
     */
    public static String getDirPath(String path, String lastPath) {
        // For example, path "/Attachs/a.xml" with lastPath "Doc_0/Document.xml" gives
        // "Doc_0/Attachs/a.xml". The startsWith check keeps an already prefixed path from getting
        // the prefix twice. An empty path is returned unchanged.
        if (!StrUtil.isEmpty(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (!StrUtil.isEmpty(lastPath)) {
                lastPath = getLastDirPath(lastPath).toString();
                if (!path.startsWith(lastPath)) {
                    path = lastPath + path;
                }
            }
        }
        return path;
    }

    /**
     * 根据文件路径和字节数据获取文本数据
     *
     * @param fileByte
     * @param path
     * @return
     */
    public static String getTextByPath(byte[] fileByte, String path) {
        try {
            Element elementNow = getElementByByte(fileByte);
            // Each slash-separated segment selects a child element. A segment of the form
            // "Tag|||Value" picks the first child named Tag whose Name attribute equals Value. If
            // no child matches, the whole segment, "|||" included, is tried as a child name, which
            // returns null unless such a child exists.
            String[] dirArr = path.split("/");
            for (String dir : dirArr) {
                boolean moreFlag = false;
                if (dir.contains("|||")) {
                    String[] arr = dir.split("\\|\\|\\|");
                    if (arr != null && arr.length == 2) {
                        List<Element> elementList = elementNow.elements(arr[0]);
                        for (Element e : elementList) {
                            if (arr[1].equals(e.attributeValue("Name"))) {
                                elementNow = e;
                                moreFlag = true;
                                break;
                            }
                        }
                    }
                }
                if (!moreFlag) {
                    // A missing step yields null rather than an exception, which extractData
                    // relies on for its fallback path.
                    if (elementNow.element(dir) == null) {
                        return null;
                    }
                    elementNow = elementNow.element(dir);
                }
            }
            return removeStartSymbol(elementNow.getText(), "/");
        } catch (Exception e) {
            // Null bytes make getElementByByte return null, and the resulting failure on the first
            // step lands here as EXTRACT_ERROR.
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

    /**
     * Removes every leading repetition, e.g. "//Doc_0/Document.xml" gives "Doc_0/Document.xml".
     * substring(1) assumes a one-character symbol.
     */
    private static String removeStartSymbol(String str, String symbol) {
        while (!StrUtil.isEmpty(str) && (str.startsWith(symbol))) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * 获取OFD文件页数
     *
     * @return
     */
    public static int getPageNum(byte[] fileBytes) {
        // Counts the page elements under the document's pages element, and returns 1 when the
        // document entry is absent or empty. A document without a pages element fails and is
        // reported as EXTRACT_ERROR.
        try {
            Map<String, byte[]> ofdFileMap = CompressHelper.decompress(fileBytes);
            byte[] ofdMainByte = ofdFileMap.get(OfdConstants.NOTE_ROOT);
            String docRootPath = getTextByPath(ofdMainByte, OfdConstants.NOTE_DOC_ROOT);
            byte[] documentByte = ofdFileMap.get(docRootPath);
            Element documentEle = getElementByByte(documentByte);
            if (documentEle == null) {
                return 1;
            }
            Element pagesEle = documentEle.element(OfdConstants.NOTE_PAGES);
            List<Element> pageEleList = pagesEle.elements(OfdConstants.NOTE_PAGE);
            return pageEleList.size();
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(), e);
            throw new ReadException(OfdErrorType.EXTRACT_ERROR);
        }
    }

}
