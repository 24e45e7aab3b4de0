/*
 * Offers static entry points for OFD files that only delegate to other classes: parsing goes to
 * OfdReadUtil, signature checks to OfdSignUtil, and rendering to an OfdConvertUtil. Every image
 * method renders all pages except convertToImageByPageNo. No state is kept between calls.
 */
package kd.imc.rim.file.utils.ofd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.ofd.OfdConstants;

public class OfdUtil {

  private static Log logger = LogFactory.getLog(OfdUtil.class);


  /**
   * 解析ofd文件。
   */
  public static JSONObject analysis(byte[] fileBytes) {
    long start = System.currentTimeMillis();
    JSONObject reuslt =  OfdReadUtil.read(fileBytes);
    // The elapsed milliseconds of the read are logged at error level on every call.
    logger.error("ofd解析耗时{}", System.currentTimeMillis() - start);
    return reuslt;
  }

  /**
   * 解析发票，以Map形式返回。
   */
  public static Map<String, Object> getInvoiceMap(byte[] fileBytes) {
    return OfdReadUtil.extractData(fileBytes);
  }

  /**
   * 解析发票，以JSON形式返回。
   */
  public static JSONObject getInvoiceJSON(byte[] fileBytes) {
    // Writing the map to a JSON string and parsing it back turns nested maps into fastjson
    // objects.
    return JSONObject.parseObject(JSON.toJSONString(getInvoiceMap(fileBytes)));
  }

  /**
   * Returns true or throws. This plain check skips the issuer fingerprint comparison against
   * OfdConstants.TAX_CERT_ID that verifySignTax enforces.
   */
  public static boolean verifySign(byte[] fileBytes) {
    return OfdSignUtil.verifySign(fileBytes, false);
  }

  public static boolean verifySignTax(byte[] fileBytes) {
    return OfdSignUtil.verifySign(fileBytes, true);
  }

  /**
   * 直接返回svg文件字节数组
   */
  public static byte[] convertToSvg(byte[] fileBytes) {
    return OfdConvertUtil.convertToSvg(fileBytes);
  }

  /**
   * 直接返回png字节数组
   */
  public static byte[] convertToPng(byte[] fileBytes) {
    // Renders all pages as PNG at a zoom scale of 1.
    return OfdConvertUtil.convertToImage(fileBytes, 1f, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 直接返回指定图片格式字节数组
   */
  public static byte[] convertToImage(byte[] fileBytes, int imageType) {
    return OfdConvertUtil.convertToImage(fileBytes, 1f, imageType, OfdConstants.PAGE_NO_ALL);
  }


  /**
   * 返回png base64 字符串集合
   */
  public static List<Object> convertToMulPngStr(byte[] fileBytes) {
    return OfdConvertUtil.convertToMultImage(fileBytes, 1f, true, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 返回指定缩放比例和图片格式的 base64 字符串集合
   */
  public static List<Object> convertToHDMulImageStr(byte[] fileBytes, float zoomScale, int imageType) {
    return OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, imageType, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 返回指定图片格式的 base64 字符串集合
   */
  public static List<Object> convertToMulImageStr(byte[] fileBytes, int imageType) {
    return OfdConvertUtil.convertToMultImage(fileBytes, 1f, true, imageType, OfdConstants.PAGE_NO_ALL);
  }

  public static String convertToImageByPageNo(byte[] fileBytes, float zoomScale, int imageType, int pageNo) {
    // Renders only pageNo and returns the first string of the result. Returns null when the
    // conversion gives null or an empty list.
    List<Object> list = OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, imageType, pageNo);
    String rsStr = null;
    if(list != null && !list.isEmpty()){
      rsStr = (String) list.get(0);
    }
    return rsStr;
  }

  /**
   * 返回指定 转换成png base64 字符串集合
   */
  public static List<Object> convertToHDMulPngStr(byte[] fileBytes, float zoomScale) {
    return OfdConvertUtil.convertToMultImage(fileBytes, zoomScale, true, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 返回 转换成pdf 字节数组
   */
  public static byte[] convertToPdf(byte[] fileBytes) {
    return OfdConvertUtil.convertToPdf(fileBytes);
  }

  /**
   * 返回 转换成pdf 字节数组
   */
  public static byte[] convertToPdfNew(byte[] fileBytes) {
    // Calls the OfdConvertUtil in kd.imc.aws.ofd.util.ofd rather than the same-package class used
    // by the other methods here.
    return kd.imc.aws.ofd.util.ofd.OfdConvertUtil.convertToPdfNew(fileBytes, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 高清 png
   */
  public static byte[] convertToHDPng(byte[] fileBytes, float multipleNum) {
    // multipleNum is passed on as the zoom scale.
    return OfdConvertUtil.convertToImage(fileBytes, multipleNum, OfdConstants.IMAGE_TYPE_PNG, OfdConstants.PAGE_NO_ALL);
  }

  /**
   * 高清图片，指定图片格式
   */
  public static byte[] convertToHDImage(byte[] fileBytes, float zoomScale, int imageType) {
    return OfdConvertUtil.convertToImage(fileBytes, zoomScale, imageType, OfdConstants.PAGE_NO_ALL);
  }

}
