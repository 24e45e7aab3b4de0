/*
 * Reads, verifies and converts OFD files held as byte arrays. Each public method hands the work to
 * OfdReadUtil, OfdSignUtil, OfdConvertUtil or the analysis utilities, and only reshapes the
 * result. Reading an invoice first tries structured extraction. When that fails or gives the wrong
 * shape, it falls back to OfdAnalysisUtil's coordinate-based analysis and wraps the resulting
 * OfdInvoiceDto in a map. The JSON variants pass the map results through a fastjson
 * serialize-and-parse round trip. No state is shared between calls apart from the logger.
 */
package kd.imc.aws.ofd.util.ofd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ReadException;
import kd.imc.aws.ofd.util.OfdErrorType;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.aws.ofd.util.analysis.OfdAnalysisUtil;
import kd.imc.aws.ofd.util.analysis.OfdAnalysisUtils;
import kd.imc.rim.file.model.ofd.OfdInvoiceDto;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.VatInvoice;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

/**
 * OFD解析工具类
 */
public class OfdUtil {

    /**
     * Shared logger; getAllElectricInvoiceMap logs extraction failures here at info level instead
     * of rethrowing them.
     */
    private static Log LOGGER = LogFactory.getLog(OfdUtil.class);

    /**
     * 解析OFD发票文件
     *
     * @param fileBytes
     * @return 数电发票返回含ofdInvoiceMap的Map，其他文件返回解析结果，xbrl文件返回null
     */
    public static Map<String, Object> getInvoiceMap(byte[] fileBytes) {
        Map<String, Object> invoiceMap = null;
        try {
            // Only a ReadException from extraction leads to the coordinate fallback below; any
            // other exception thrown here reaches the caller.
            invoiceMap = OfdReadUtil.extractData(fileBytes);
            // XBRL content is not treated as an invoice here; getXbrlStr and getXbrlJson run the
            // same extraction to return it.
            if (OfdConstants.FILE_TYPE_XBRL.equals(invoiceMap.get(OfdConstants.FILE_TYPE_KEY))) {
                return null;
            } else {
                // DocID picks the result shape. "01" is converted to an OfdInvoiceDto wrapped
                // under key ofdInvoiceMap. "03" returns the raw extracted map. Any other value
                // leaves the switch and returns the raw map at the end of the method.
                String docID = (String) invoiceMap.get("DocID");
                switch (docID) {
                    //数电
                    case "01":
                        OfdInvoiceDto ofdInvoiceDto = changeOfdInvoiceDto(invoiceMap);
                        // A fresh map replaces the extracted one so the caller sees only the
                        // ofdInvoiceMap entry, the same shape the coordinate fallback builds.
                        invoiceMap = new HashMap();
                        invoiceMap.put("ofdInvoiceMap", ofdInvoiceDto);
                        return invoiceMap;
                    //小账本
                    case "03":
                        return invoiceMap;
                }
            }
        } catch (ReadException e) {

            Map<String, Object> coordinateInvoiceMap = new HashMap();
            // Coordinate analysis reads the page layout instead of structured data; its DTO is
            // logged as JSON and wrapped under ofdInvoiceMap, so callers handle both paths alike.
            OfdInvoiceDto ofdInvoiceDto = OfdAnalysisUtil.analysisOfdByCoordinate(fileBytes);
            LOGGER.info("OfdAnalysisUtil analysisOfdByCoordinate result:{}", JSONObject.toJSONString(ofdInvoiceDto));
            coordinateInvoiceMap.put("ofdInvoiceMap", ofdInvoiceDto);
            return coordinateInvoiceMap;
        }
        return invoiceMap;
    }


    /**
     * 组装数电OFD发票信息
     *
     * @param invoiceMap
     * @return
     */
    private static OfdInvoiceDto changeOfdInvoiceDto(Map<String, Object> invoiceMap) {
        // Missing top-level keys become empty strings, and present values are cast to String, so a
        // value of another type throws ClassCastException.
        OfdInvoiceDto result = new OfdInvoiceDto();
        //                      "InvoiceCode": "",                  发票代码 数电未找到
        //                      "InvoiceCheckCode": "",             校验码
        //                      "InvoiceNo": "",                   发票号码
        //                      "IssueDate": "",                   开票日期
        //                      "TaxTotalAmount": "",              合计税额
        //                      "TaxExclusiveTotalAmount": "",     金额合计
        //                      "TaxInclusiveTotalAmount": "",     价税合计
        //                      "InvoiceDetailsInfos": [],         明细列表
        //                      "Seller": {},                        销售方信息
        //                      "Buyer": {},                       购买方信息

        result.setInvoiceCode(invoiceMap.get("InvoiceCode") == null ? "" : (String) invoiceMap.get("InvoiceCode"));
        result.setInvoiceNo(invoiceMap.get("InvoiceNo") == null ? "" : (String) invoiceMap.get("InvoiceNo"));
        result.setInvoiceDate(invoiceMap.get("IssueDate") == null ? "" : (String) invoiceMap.get("IssueDate"));
        result.setInvoiceAmount(invoiceMap.get("TaxExclusiveTotalAmount") == null ? "" : (String) invoiceMap.get("TaxExclusiveTotalAmount"));
        result.setTotalAmount(invoiceMap.get("TaxInclusiveTotalAmount") == null ? "" : (String) invoiceMap.get("TaxInclusiveTotalAmount"));
        // A masked tax total is stored as "0.0": TaxTotalAmount "***" gives totalTaxAmount "0.0",
        // while "13.00" passes through unchanged.
        result.setTotalTaxAmount(invoiceMap.get("TaxTotalAmount") == null ? "" : ("***".equals(invoiceMap.get("TaxTotalAmount")) ? "0.0" : (String) invoiceMap.get("TaxTotalAmount")));
        result.setCheckCode(invoiceMap.get("InvoiceCheckCode") == null ? "" : (String) invoiceMap.get("InvoiceCheckCode"));

        // Seller and Buyer are nested maps; when either is absent, its name and tax number setters
        // are skipped and those DTO fields keep their initial values.
        Map<String, Object> seller = (Map) invoiceMap.get("Seller");
        if (null != seller) {
            result.setSalerName(seller.get("SellerName") == null ? "" : (String) seller.get("SellerName"));
            result.setSalerTaxNo(seller.get("SellerTaxID") == null ? "" : (String) seller.get("SellerTaxID"));
        }
        Map<String, Object> buyer = (Map) invoiceMap.get("Buyer");
        if (null != buyer) {
            result.setBuyerName(buyer.get("BuyerName") == null ? "" : (String) buyer.get("BuyerName"));
            result.setBuyerTaxNo(buyer.get("BuyerTaxID") == null ? "" : (String) buyer.get("BuyerTaxID"));
        }

        return result;
    }

    /**
     * 解析OFD全电发票文件
     *
     * @param fileBytes
     * @return
     */
    public static Map<String, Object> getAllElectricInvoiceMap(byte[] fileBytes) {

        Map<String, Object> allElectricInvoiceData = null;
        try {
            // Every exception from extraction, not only ReadException, is logged and swallowed, so
            // the fallback below runs with a null result.
            allElectricInvoiceData = OfdReadUtil.extractAllElectricInvoiceData(fileBytes);
        } catch (Exception e) {
            LOGGER.info(OfdErrorType.EXTRACT_ERROR.toString(), e);
        }
        // The fallback runs when extraction gave null, an empty map, no type, or a type other than
        // "2"; only type "2" is accepted as structured all-electric data.
        if (null == allElectricInvoiceData || allElectricInvoiceData.size() == 0 || null == allElectricInvoiceData.get("type") || !allElectricInvoiceData.get("type").equals("2")) {
            OfdInvoiceDto ofdInvoiceDto = OfdAnalysisUtil.analysisOfdByCoordinate(fileBytes);
            // If coordinate analysis also returns null, no length check runs and the extraction
            // result, null or the non-"2" map, is returned unchanged.
            if (null != ofdInvoiceDto) {
                // The coordinate result needs a 20-character invoice number; a blank one or, for
                // example, a 12-character one throws ReadException.
                if (!StringUtils.isNotBlank(ofdInvoiceDto.getInvoiceNo()) || ofdInvoiceDto.getInvoiceNo().length() != 20) {
                    LOGGER.info("getAllElectricInvoiceMap ofd is not allElectric ");
                    throw new ReadException(OfdErrorType.EXTRACT_ALL_ELECTRIC_ERROR);
                }

                // Marks the DTO as invoice type "26"; the JSON round trip then turns the DTO into
                // a plain Map keyed by its serialized property names.
                ofdInvoiceDto.setInvoiceType("26");
                Map<String, Object> invoice = JSONObject.parseObject(JSONObject.toJSONString(ofdInvoiceDto), Map.class);
                allElectricInvoiceData = new HashMap();
                // Builds the invoice and type keys that the check above looks for, with type "2",
                // plus a localized description.
                allElectricInvoiceData.put("invoice", invoice);
                allElectricInvoiceData.put("description", ResManager.loadKDString("数电票", "OfdReadUtils_6", "imc-rim-file", new Object[0]));
                allElectricInvoiceData.put("type", "2");
            }
        } else {
            Map invoiceJson = (Map) allElectricInvoiceData.get("invoice");
            String invoiceNo = (String) invoiceJson.get("invoiceNo");
            // Unlike the fallback, a blank invoice number passes here; only a non-blank number
            // whose length is not 20 throws.
            if (StringUtils.isNotBlank(invoiceNo) && invoiceNo.length() != 20) {
                LOGGER.info("getAllElectricInvoiceMap ofd is not allElectric ");
                throw new ReadException(OfdErrorType.EXTRACT_ALL_ELECTRIC_ERROR);
            }

        }

        return allElectricInvoiceData;


    }


    public static String getXbrlStr(byte[] fileBytes) {
        String xbrlStr = null;
        // Extraction exceptions are not caught here, so a ReadException reaches the caller.
        Map<String, Object> invoiceMap = OfdReadUtil.extractData(fileBytes);
        if (OfdConstants.FILE_TYPE_XBRL.equals(invoiceMap.get(OfdConstants.FILE_TYPE_KEY))) {
            // Non-XBRL files return null, but String.valueOf turns a missing file_data into the
            // text "null" instead of a null return.
            xbrlStr = String.valueOf(invoiceMap.get("file_data"));
        }
        return xbrlStr;
    }

    public static JSONObject getXbrlJson(byte[] fileBytes) {
        JSONObject jsonObject = null;
        Map<String, Object> invoiceMap = OfdReadUtil.extractData(fileBytes);
        if (OfdConstants.FILE_TYPE_XBRL.equals(invoiceMap.get(OfdConstants.FILE_TYPE_KEY))) {
            jsonObject = new JSONObject();
            // A missing file_name becomes an empty string, while absent file_data becomes "null";
            // non-XBRL input returns null rather than an empty object.
            jsonObject.put("name", StrUtil.nullToDefault((String) invoiceMap.get("file_name"), ""));
            jsonObject.put("message", String.valueOf(invoiceMap.get("file_data")));
        }
        return jsonObject;
    }

    /**
     * 解析OFD增值发票文件
     *
     * @param fileBytes
     * @return
     */
    public static JSONObject getInvoiceJSON(byte[] fileBytes) {
        // Converts the map to a JSONObject through fastjson text, nested OfdInvoiceDto included;
        // exceptions from getInvoiceMap pass through.
        return JSONObject.parseObject(JSON.toJSONString(getInvoiceMap(fileBytes)));
    }

    /**
     * 解析OFD全电发票文件
     *
     * @param fileBytes
     * @return
     */
    public static JSONObject getAllElectricInvoiceJSON(byte[] fileBytes) {
        // The same round trip for the all-electric result, so the ReadException for a wrong-length
        // invoice number reaches the caller.
        return JSONObject.parseObject(JSON.toJSONString(getAllElectricInvoiceMap(fileBytes)));
    }

    /**
     * OFD文件验签
     *
     * @param fileBytes
     * @return
     */
    public static boolean verifySign(byte[] fileBytes) {
        // verifySign and verifySignTax differ only in the flag passed to OfdSignUtil.verifySign:
        // false here, true in verifySignTax.
        return OfdSignUtil.verifySign(fileBytes, false);
    }


    public static boolean verifySignTax(byte[] fileBytes) {
        return OfdSignUtil.verifySign(fileBytes, true);
    }

    /**
     * OFD文件验签并获取签章印章信息
     *
     * @param fileBytes
     * @return
     */
    private static Map<String, Object> verifySignAndGetCerInfo(byte[] fileBytes) {
        return OfdSignUtil.verifySignAndGetCerInfo(fileBytes, true, false);
    }

    /**
     * 转换Svg
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToSvg(byte[] fileBytes) {
        return OfdConvertUtil.convertToSvg(fileBytes);
    }

    /**
     * 转换Png
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToPng(byte[] fileBytes) {
        return OfdConvertUtil.convertToImage(fileBytes, 1f, OfdConstants.IMAGE_TYPE_PNG);
    }

    /**
     * 转换图片
     *
     * @param fileBytes
     * @param imageType 1:png 2:jpeg 3:tiff
     * @return
     */
    public static byte[] convertToImage(byte[] fileBytes, int imageType) {
        return OfdConvertUtil.convertToImage(fileBytes, 1f, imageType);
    }


    /**
     * 转换成多页Png图片字符串
     *
     * @param fileBytes 文件字节流
     * @return
     */
    public static List<Object> convertToMulPngStr(byte[] fileBytes) {
        // Renders all pages at scale 1 as PNG; the multi-image variants below differ only in
        // scale, image type or page selection.
        return OfdConvertUtil.convertToMultImage(fileBytes, 1f, true, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
    }

    /**
     * 转换成图片
     *
     * @param fileBytes 文件字节流
     * @param zoomScale 倍率
     * @param imageType 1:png 2:jpeg 3:tiff
     * @return
     */
    public static List<Object> convertToHDMulImageStr(byte[] fileBytes, float zoomScale, int imageType) {
        return OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, imageType, OfdConstants.PAGE_NO_ALL);
    }

    /**
     * 转换成图片
     *
     * @param fileBytes 文件字节流
     * @param imageType 1:png 2:jpeg 3:tiff
     * @return
     */
    public static List<Object> convertToMulImageStr(byte[] fileBytes, int imageType) {
        return OfdConvertUtil.convertToMultImage(fileBytes, 1f, true, imageType, OfdConstants.PAGE_NO_ALL);
    }


    /**
     * 根据页数转换图片
     * @param fileBytes
     * @param zoomScale
     * @param imageType
     * @param pageNo
     * @return
     */
    public static String convertToImageByPageNo(byte[] fileBytes, float zoomScale, int imageType, int pageNo) {
        List<Object> list = OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, imageType, pageNo);
        String rsStr = null;
        // Only the first list element is used, cast to String; a null or empty list yields null.
        if (list!=null && !list.isEmpty()) {
            rsStr = (String) list.get(0);
        }
        return rsStr;
    }


    /**
     * 转换高清Png
     *
     * @param fileBytes
     * @param zoomScale 倍率
     * @return
     */
    public static List<Object> convertToHDMulPngStr(byte[] fileBytes, float zoomScale) {
        return OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
    }

    /**
     * 转换ofd为pdf
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToPdf(byte[] fileBytes) {
        // convertToPdf and convertToPdfNew make the identical call with all pages selected.
        return OfdConvertUtil.convertToPdfNew(fileBytes, OfdConstants.PAGE_NO_ALL);
    }

    /**
     * 转换ofd为pdf,一个子集一个pdf
     *
     * @param fileBytes
     * @param pageNo
     * @return
     */
    public static List<byte[]> convertToPdfList(byte[] fileBytes,int pageNo) {
        return OfdConvertUtil.convertToPdfList(fileBytes,pageNo);
    }

    /**
     * 转换ofd为pdf
     *
     * @param fileBytes
     * @return
     */
    public static byte[] convertToPdfNew(byte[] fileBytes) {
        return OfdConvertUtil.convertToPdfNew(fileBytes, OfdConstants.PAGE_NO_ALL);
    }

    /**
     * 转换高清Png
     *
     * @param fileBytes
     * @param multipleNum 倍率
     * @return
     */
    public static byte[] convertToHDPng(byte[] fileBytes, float multipleNum) {
        // Same as convertToHDImage with the type fixed to PNG; convertToPng is this call at scale
        // 1.
        return OfdConvertUtil.convertToImage(fileBytes, multipleNum, OfdConstants.IMAGE_TYPE_PNG);
    }

    /**
     * 转换高清图片
     *
     * @param fileBytes
     * @param zoomScale 倍率
     * @return
     */
    public static byte[] convertToHDImage(byte[] fileBytes, float zoomScale, int imageType) {
        return OfdConvertUtil.convertToImage(fileBytes, zoomScale, imageType);
    }

    /**
     * 获取数电票图像信息
     *
     * @param fileBytes OFD数电票输入流
     * @return
     */
    public static VatInvoice getVatInvoice(byte[] fileBytes) throws DocumentException {
        // DocumentException from OfdAnalysisUtils.getData is passed to the caller unchanged.
        return OfdAnalysisUtils.getData(fileBytes);
    }


    public static int getPageNum(byte[] fileBytes){
        return OfdReadUtil.getPageNum(fileBytes);
    }

}
