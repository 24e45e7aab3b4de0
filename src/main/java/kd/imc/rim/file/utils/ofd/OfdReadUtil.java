/*
 * Reads invoice data out of OFD packages: CompressHelper unzips the archive into a map from entry
 * path to bytes. The methods then walk from the root entry to the document, its attachment list
 * and the attached invoice XML, or try several fallback readers in turn. Path helpers strip
 * leading slashes and derive directory prefixes so that lookups match the archive's entry keys.
 * XML is loaded through XmlUtil, and load failures are logged and rethrown as KDException, except
 * in getTextByPath, which returns null.
 */
package kd.imc.rim.file.utils.ofd;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.rim.file.model.ofd.OfdInvoiceDto;
import kd.imc.rim.file.utils.BigDecimalUtil;
import kd.imc.rim.file.utils.CompressHelper;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.rim.file.utils.XmlUtil;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class OfdReadUtil {

    /**
     * Shared by every helper to log parse failures before they are rethrown or swallowed.
     */
    private static Log LOGGER = LogFactory.getLog( OfdReadUtil.class);

    /**
     * 从ofd文件的附件中读取电子发票
     */
    public static Map<String, Object> extractData(byte[] fileBytes) {
        // Keys are entry paths inside the archive, and every later lookup depends on matching them
        // exactly, with no leading slash.
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(fileBytes);
        //Document
        byte[] ofdMainByte = decompressFileMap.get(OfdConstants.NOTE_ROOT);
        // The root entry names the document file, whose directory becomes the base for the
        // relative attachments path; e.g. 'Doc_0/Document.xml' yields the prefix 'Doc_0/'.
        String docRootPath = getTextByPath(ofdMainByte,OfdConstants.NOTE_DOC_ROOT);
        StringBuilder dirPath = getLastDirPath(docRootPath);
        byte[] documentByte = decompressFileMap.get(docRootPath);
        String attachmentsPath = getTextByPath(documentByte,OfdConstants.NOTE_ATTACHMENTS);
        // Trimming matters because stray whitespace in the XML text would miss the map key.
        String path = dirPath.append(attachmentsPath).toString().trim();
        byte[] attachmentsByte = decompressFileMap.get(path);
        String attachmentPath = getTextByPath(attachmentsByte,OfdConstants.NOTE_ATTACHMENT);
        // Falls back to the alternative invoice-attachment node when the first lookup finds no
        // node or fails.
        if (attachmentPath==null) {
            attachmentPath = getTextByPath(attachmentsByte,OfdConstants.NOTE_ATTACHMENT_INVOICE);
        }
        // The attachment name is resolved against the directory of the attachments list, not
        // against the document directory.
        dirPath = getLastDirPath(path).append(attachmentPath);


        byte[] invoiceByte = decompressFileMap.get(dirPath.toString());

        Document document = getDocumentByBytes(invoiceByte);
        // Takes the local root name without its namespace prefix, which is then compared
        // case-insensitively.
        String rootName = document.getRootElement().getQName().getName();
        //xbrl格式不做解析
        if(OfdConstants.FILE_TYPE_XBRL.equalsIgnoreCase(rootName)
                || (!StringUtils.isEmpty(attachmentPath) && attachmentPath.toLowerCase(Locale.ROOT).endsWith(OfdConstants.FILE_TYPE_XBRL))) {
            String fileName = attachmentPath;
            // Keeps only the last path segment, e.g. 'Attachs/a.xbrl' gives 'a.xbrl'; a path made
            // only of slashes splits to an empty array, so the whole path is kept.
            String[] attachmentArr = attachmentPath.split("/");
            if(attachmentArr.length>0){
                fileName = attachmentArr[attachmentArr.length-1];
            }
            // XBRL content is not parsed: the map carries a type marker, the serialised XML and
            // the file name for the caller to handle.
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put(OfdConstants.FILE_TYPE_KEY,OfdConstants.FILE_TYPE_XBRL);
            dataMap.put("file_data",document.asXML());
            dataMap.put("file_name",fileName);
            return dataMap;
        }
        // Non-XBRL attachments are flattened by XmlUtil.Dom2Map, and unlike
        // extractDataFromAttachment no file-type key is added here.
        return getInvoiceMap(invoiceByte);
    }

    /**
     * Runs the same XBRL check as extractData, for callers that already hold the attachment bytes
     * and path; the XML branch tags its result with FILE_TYPE_XML.
     */
    public static Map<String, Object> extractDataFromAttachment(byte[] invoiceByte, String attachmentPath) {
        Document document = getDocumentByBytes(invoiceByte);
        String rootName = document.getRootElement().getQName().getName();
        //xbrl格式不做解析
        if(OfdConstants.FILE_TYPE_XBRL.equalsIgnoreCase(rootName)
                || (!StringUtils.isEmpty(attachmentPath) && attachmentPath.toLowerCase(Locale.ROOT).endsWith(OfdConstants.FILE_TYPE_XBRL))) {
            String fileName = attachmentPath;
            String[] attachmentArr = attachmentPath.split("/");
            if(attachmentArr.length>0){
                fileName = attachmentArr[attachmentArr.length-1];
            }
            Map<String,Object> dataMap = new HashMap<>();
            dataMap.put(OfdConstants.FILE_TYPE_KEY,OfdConstants.FILE_TYPE_XBRL);
            dataMap.put("file_data",document.asXML());
            dataMap.put("file_name",fileName);
            return dataMap;
        }
        // getInvoiceMap parses the bytes a second time, and the map it returns must accept the put
        // below.
        Map<String, Object> invoiceMap = getInvoiceMap(invoiceByte);
        invoiceMap.put(OfdConstants.FILE_TYPE_KEY,OfdConstants.FILE_TYPE_XML);
        return invoiceMap;
    }

    /**
     * Tries four readers in order, each only when the previous result is null or empty: tagged
     * page 0, the attachment, the all-electric reader on the root entry, then coordinate analysis.
     * The first non-empty result is enriched by setInvoiceType; if all of them fail, null or an
     * empty object is returned.
     */
    public static JSONObject read(byte[] fileBytes) {
        Map<String, byte[]> decompressFileMap = CompressHelper.decompress(fileBytes);
        JSONObject invoiceMap = readInvoiceFormPage0(decompressFileMap);
        if(null == invoiceMap || invoiceMap.isEmpty()){
            invoiceMap = readInvoiceFormAttach(decompressFileMap);
        }
        //解析失败:方法一
        if(null == invoiceMap || invoiceMap.isEmpty()){
            try {
                // Exceptions here are logged at info level and swallowed so that the
                // coordinate-based reader still runs.
                invoiceMap = XmlUtil.Dom2AllElectricInvoiceMap(decompressFileMap.get(OfdConstants.NOTE_ROOT));
            } catch (Exception e) {
                LOGGER.info("ofd解析失败"+e);
            }
        }
        //解析失败:方法二
        if(null == invoiceMap || invoiceMap.isEmpty()){
            OfdInvoiceDto dto = OfdAnalysisUtil.analysisOfdByCoordinate(decompressFileMap);
            if(null != dto){
                // Converts the DTO through a JSON string round trip so that its bean properties
                // become JSONObject keys.
                String json = JSONObject.toJSONString(dto);
                invoiceMap = JSONObject.parseObject(json);
            }
        }
        if(null != invoiceMap && !invoiceMap.isEmpty()){
            setInvoiceType(decompressFileMap, invoiceMap);
        }
        return invoiceMap;
    }

    private static JSONObject readInvoiceFormAttach(Map<String, byte[]> decompressFileMap) {
        // The fixed paths assume the first document sits under Doc_0; when no attachment name is
        // found, null sends read on to the next reader.
        String fileName = XmlUtil.getAttachFileName(decompressFileMap.get("Doc_0/Attachs/Attachments.xml"));
        if(null == fileName){
            return null;
        }
        JSONObject result = null;
        try {
            // Any parse failure is swallowed, leaving null so that read falls through.
            result = XmlUtil.readAttach(decompressFileMap.get("Doc_0/Attachs/" + fileName));
        }catch (Exception ignored){}
        return result;
    }

    private static JSONObject readInvoiceFormPage0(Map<String, byte[]> decompressFileMap) {
        JSONObject invoiceMap = null;
        try {
            // The custom-tags file names the tag file, whose mappings guide readPage0 in reading
            // the first page's content; any failure in this chain is logged and yields null.
            String fileName = XmlUtil.getTagsFileName(decompressFileMap.get("Doc_0/Tags/CustomTags.xml"));
            Map<String, String> tagsMap = XmlUtil.Dom2TagsMap(decompressFileMap.get("Doc_0/Tags/" + fileName));
            invoiceMap = XmlUtil.readPage0(tagsMap, decompressFileMap.get("Doc_0/Pages/Page_0/Content.xml"));
        } catch (Exception e) {
            LOGGER.info("ofd解析明细失败" + e);
        }
        return invoiceMap;
    }

    private static void setInvoiceType(Map<String, byte[]> decompressFileMap, JSONObject invoiceMap) {
        // Invoice numbers of 19 or more characters are treated as fully electronic, while shorter
        // or missing numbers are marked type 1 and otherwise left untouched.
        String invoiceNo = invoiceMap.getString("invoiceNo");
        //非电子发票
        if(null == invoiceNo || invoiceNo.length() < 19){
            invoiceMap.put("description",ResManager.loadKDString("非电票","OfdReadUtil_1","imc-rim-file",new Object[0]));
            invoiceMap.put("type","1");
        }else{
            BigDecimal invoiceAmount = BigDecimal.ZERO;
            if(StringUtils.isNotEmpty(invoiceMap.getString("invoiceAmount"))){
                // The yuan sign is stripped before conversion, e.g. '¥100.00' and a tax of
                // '¥13.00' give a totalAmount of 113.
                invoiceAmount = BigDecimalUtil.transDecimal(invoiceMap.getString("invoiceAmount").replaceAll("¥", ""));
            }
            BigDecimal totalTaxAmount = BigDecimal.ZERO;
            if(StringUtils.isNotEmpty(invoiceMap.getString("totalTaxAmount"))){
                totalTaxAmount = BigDecimalUtil.transDecimal(invoiceMap.getString("totalTaxAmount").replaceAll("¥", ""));
            }
            invoiceMap.put("totalAmount", invoiceAmount.add(totalTaxAmount));
            // The amounts are written back as BigDecimal, replacing the original strings.
            invoiceMap.put("invoiceAmount", invoiceAmount);
            invoiceMap.put("totalTaxAmount",totalTaxAmount);
            // Prefers the template content and falls back to page 0 when no template entry exists.
            byte[] contentByte = decompressFileMap.get("Doc_0/Tpls/Tpl_0/Content.xml");
            if(null == contentByte){
                contentByte = decompressFileMap.get("Doc_0/Pages/Page_0/Content.xml");
            }
            invoiceMap.put("invoiceType",getInvoiceType(contentByte));
            // For type 2 results the invoice code is set to an empty string.
            invoiceMap.put("invoiceCode","");
            invoiceMap.put("description",ResManager.loadKDString("全电票","OfdReadUtil_0","imc-rim-file",new Object[0]));
            invoiceMap.put("type","2");
        }
    }

    /**
     * Returns '27' only when the phrase for a special invoice appears after the first character of
     * the UTF-8 text. No match (index -1), a match at index 0, or any exception, such as null
     * bytes, gives '26'.
     */
    private static String getInvoiceType(byte[] contentByte){
        try{
            String text = new String(contentByte, StandardCharsets.UTF_8);
            if(text.indexOf("专用发票") <= 0){
                return "26";
            }
            return "27";
        }catch (Exception e){
            return "26";
        }
    }

    /**
     * Parses the bytes and flattens them with XmlUtil.Dom2Map; any failure is logged and rethrown
     * as an EXTRACT_ERROR KDException.
     */
    private static Map<String, Object> getInvoiceMap(byte[] invoiceByte) {
        try {
            Document document = getDocumentByBytes(invoiceByte);
            String xml = document.asXML();
            return XmlUtil.Dom2Map(xml);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(),e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.errcode, OfdErrorType.EXTRACT_ERROR.getDescription()), new Object[0]);
        }
    }

    /**
     * 从OFD源文件中获取XML节点所有内容
     */
    public static Map<String, Object> getOfdContentTagMap(byte[] dataByte) {
        try {
            Document document = getDocumentByBytes(dataByte);
            String xml = document.asXML();
            // Differs from getInvoiceMap only in using Dom2MapV2 for the flattening.
            return XmlUtil.Dom2MapV2(xml);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(),e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.errcode, OfdErrorType.EXTRACT_ERROR.getDescription()), new Object[0]);
        }
    }

    /**
     * Central loader for the extract methods: because failures become an EXTRACT_ERROR
     * KDException, callers never see a null document.
     */
    private static Document getDocumentByBytes(byte[] invoiceByte) {
        Document document;
        try {
            document = XmlUtil.loadXML(invoiceByte);
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(),e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.errcode, OfdErrorType.EXTRACT_ERROR.getDescription()), new Object[0]);
        }
        return document;
    }

    public static Element getElementByPath(Map<String, byte[]> ofdFileMap,Element element,String dirPath) {
        // The element's BaseLoc is appended to dirPath, so dirPath must end with '/', as
        // getLastDirPath builds it; a missing entry gives null through getElementByByte.
        String pagePath = dirPath+element.attributeValue(OfdConstants.NOTE_ATTRIBUTE_BASE_LOC);
        return getElementByByte(ofdFileMap.get(pagePath));
    }

    public static Element getElementByPath(Map<String, byte[]> ofdFileMap,String filePath) {
        return getElementByByte(getByteByPath(ofdFileMap, filePath));
    }

    public static byte[] getByteByPath(Map<String, byte[]> ofdFileMap,String filePath) {
        if( filePath != null && filePath.startsWith("/")){//去掉多余的 '/',否则无法找到文件
            filePath = filePath.substring(1);
        }
        return ofdFileMap.get(filePath);
    }

    public static Element getElementByByte(byte[] fileByte) {
        Element root;
        try {
            // Null or empty input returns null instead of throwing, so only real parse failures
            // become a LOAD_ERROR KDException.
            if(null == fileByte || fileByte.length == 0){
                return null;
            }
            Document document = XmlUtil.loadXML(fileByte);
            root =  document.getRootElement();
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.LOAD_ERROR.getDescription(),e);
            throw new KDException(new ErrorCode(OfdErrorType.LOAD_ERROR.errcode, OfdErrorType.LOAD_ERROR.getDescription()), new Object[0]);
        }
        return root;
    }

    /**
     * Keeps every non-blank segment that contains no dot, each followed by '/'; e.g.
     * '/Doc_0/Attachs/Attachments.xml' gives 'Doc_0/Attachs/'. Any segment with a dot is skipped
     * as a file name, and the leading slash disappears.
     */
    public static StringBuilder getLastDirPath(String path) {
        StringBuilder buffer = new StringBuilder();
        String[] pathArr = path.split("/");
        for (String pathStr:pathArr){
            if(pathStr!=null&&!pathStr.trim().equals("")&&!pathStr.contains(".")) {
                buffer.append(pathStr).append('/');
            }
        }
        return buffer;
    }

    /**
     * Depth-first search: at each node the direct children named elementName are added first, then
     * every child named moreElementName is searched recursively. The caller supplies targetList,
     * which must be mutable.
     */
    public static void getAllElementByElementName(Element parentElement, String elementName, String moreElementName, List<Element> targetList) {
        try {
            List<Element> elementList = parentElement.elements(elementName);
            if(elementList!=null&&!elementList.isEmpty()){
                targetList.addAll(elementList);
            }
            List<Element> moreElementList = parentElement.elements(moreElementName);
            if(moreElementList!=null&&!moreElementList.isEmpty()){
                for(Element moreElement:moreElementList) {
                    getAllElementByElementName(moreElement, elementName, moreElementName, targetList);
                }
            }
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(),e);
            throw new KDException(new ErrorCode(OfdErrorType.EXTRACT_ERROR.errcode, OfdErrorType.EXTRACT_ERROR.getDescription()), new Object[0]);
        }
    }

    /**
     * 去掉path开头的'/',并在需要时补上lastPath所在的目录
     */
    public static String getDirPath(String path,String lastPath) {
        // A null or empty path is returned unchanged. E.g. '/Pages/Page_0/Content.xml' with
        // lastPath 'Doc_0/Document.xml' gives 'Doc_0/Pages/Page_0/Content.xml', while a path
        // already starting with 'Doc_0/' keeps only its slash removal.
        if(!StrUtil.isEmpty(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if(!StrUtil.isEmpty(lastPath)){
                lastPath = getLastDirPath(lastPath).toString();
                if(!path.startsWith(lastPath)){
                    path = lastPath+path;
                }
            }
        }
        return path;
    }

    /**
     * Segments are child element names walked from the root; a segment 'Tag|||X' picks the first
     * Tag child whose Name attribute equals X, otherwise it is looked up as a plain child name. A
     * missing segment returns null, and null bytes throw inside the walk, are logged and also
     * return null.
     */
    public static String getTextByPath(byte[] fileByte,String path) {
        try {
            Element elementNow = getElementByByte(fileByte);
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
                    // The first lookup only checks presence, so a missing node ends the walk with
                    // null instead of an exception.
                    if (elementNow.element(dir) == null) {
                        return null;
                    }
                    elementNow = elementNow.element(dir);
                }
            }
            // 去掉开头的 '/'
            return removeStartSymbol(elementNow.getText(),"/");
        } catch (Exception e) {
            LOGGER.error(OfdErrorType.EXTRACT_ERROR.getDescription(),e);
            return null;
        }
    }

    /**
     * Drops one character per pass while the string starts with the symbol, so it suits
     * one-character symbols such as '/'; e.g. '//Doc_0/a.xml' gives 'Doc_0/a.xml'.
     */
    private static String removeStartSymbol(String str,String symbol){
        while(!StrUtil.isEmpty(str) && str.startsWith(symbol)){
            str = str.substring(1);
        }
        return str;
    }
}
