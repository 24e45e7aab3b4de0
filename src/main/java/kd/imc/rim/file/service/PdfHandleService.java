/*
 * Turns an invoice JSON into a PDF byte array. createPdfRequest first maps the caller's fields
 * into an intermediate JSON and normalises trimmed text, tax rates and dates. generateInvoicePdf
 * then validates the code, the number and the type, and generatePDFHandleCommon builds the data
 * for the PDF in two parts: a REQUEST_COMMON_FPKJ holding the header and item lines, and one
 * parameter map that collects the key invoice fields, then the QR code image, then extra fields.
 * Both go to TaxCodeService and PdfService, and the resulting files are merged into one PDF. The
 * shared parameter map is filled in place, so the order of those builder calls matters.
 */
package kd.imc.rim.file.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.Image;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.constant.ErrorCodeConstant;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_FPT;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_XMXX;
import kd.imc.rim.file.model.protocol.PdfProduceBean;
import kd.imc.rim.file.model.protocol.PdfReturnBean;
import kd.imc.rim.file.model.protocol.REQUEST_COMMON_FPKJ;
import kd.imc.rim.file.utils.Handle;
import kd.imc.rim.file.utils.InvoiceConvertUtilv2;
import kd.imc.rim.file.utils.LoadFontUtils;
import kd.imc.rim.file.utils.QrcodeUtil;
import kd.imc.rim.file.utils.UUID;
import kd.imc.rim.file.utils.common.CRCUtil;

import org.apache.commons.lang3.StringUtils;

public class PdfHandleService {

    /**
     * Logs timing, progress and QR failures. The QR failure is logged instead of thrown.
     */
    private static final Log logger = LogFactory.getLog(PdfHandleService.class);
    /**
     * Both services are created per instance in the constructor and used only by
     * convertInvoiceDataToPDF.
     */
    private TaxCodeService iTaxCodeService;
    private PdfService iPdfService;

    static {
        //初始化字体
        LoadFontUtils.init();
    }

    /**
     * Each instance gets its own TaxCodeService and PdfService; the fonts are already loaded by
     * the static block.
     */
    public PdfHandleService() {
        iTaxCodeService = new TaxCodeService();
        iPdfService = new PdfService();
    }


    /**
     * 生成pdf，返回pdf流;
     *
     * @param pdfParam
     * @return
     */
    public byte[] generate(JSONObject pdfParam) {
        // 发票格式转换
        JSONObject invoice = createPdfRequest(pdfParam);
        // The converted object, not the caller's JSON, is what gets validated and rendered.
        return generateInvoicePdf(invoice);
    }

    /**
     * 发票格式转换，转换成原来的格式
     *
     * @param selfJson
     * @return
     */
    public static JSONObject createPdfRequest(JSONObject selfJson) {
        // Builds a new object rather than editing the input, so the caller's JSON keeps its own
        // keys such as invoiceAmount and totalTaxAmount. Fields read with a bare trim() must be
        // present, or trim() on null throws NullPointerException; fields passed through
        // StringUtils.trim may be null.
        JSONObject succData = new JSONObject();
        // 发票代码
        succData.put("invoiceCode", selfJson.getString("invoiceCode"));
        // 发票号码
        succData.put("invoiceNo", selfJson.getString("invoiceNo"));
        // 机器编号
        succData.put("machineNo", selfJson.getString("machineNo"));
        // 发票类型
        succData.put("invoiceType", selfJson.getString("invoiceType"));
        // 开票日期 yyyy-MM-dd
        succData.put("invoiceDate", selfJson.getString("invoiceDate"));
        // Left blank here, so assembleExtraParamMap later stores an empty FWMW for requests
        // converted by this method.
        succData.put("secret", "");
        // 校验码
        succData.put("checkCode", selfJson.getString("checkCode"));
        // 收票方名称
        succData.put("buyerName", selfJson.getString("buyerName").trim());
        // 收票方税号
        succData.put("buyerTaxNo", StringUtils.trim(selfJson.getString("buyerTaxNo")));
        // 收票方地址、电话
        succData.put("buyerAddressPhone", StringUtils.trim(selfJson.getString("buyerAddressPhone")));
        // 收票方银行帐号
        succData.put("buyerAccount", StringUtils.trim(selfJson.getString("buyerAccount")));
        // 开票方名称
        succData.put("salerName", selfJson.getString("salerName").trim());
        // 开票方税号
        succData.put("salerTaxNo", selfJson.getString("salerTaxNo").trim());
        // 开票方地址、电话
        succData.put("salerAddressPhone", StringUtils.trim(selfJson.getString("salerAddressPhone")));
        // 开票方银行帐号
        succData.put("salerAccount", StringUtils.trim(selfJson.getString("salerAccount")));
        // 合计金额和税额
        succData.put("totalPriceTax", selfJson.getString("totalAmount").trim());
        // 5-显示价税合计
        if ("5".equals(selfJson.getString("invoiceType"))) {
            // For type "5" the amount column uses the tax-inclusive totalAmount. For every other
            // type it uses the tax-exclusive invoiceAmount, while totalPriceTax always holds
            // totalAmount.
            succData.put("totalAmount", selfJson.getString("totalAmount").trim());
        } else {
            succData.put("totalAmount", selfJson.getString("invoiceAmount").trim());
        }
        // 合计税额
        succData.put("totalTax", selfJson.getString("totalTaxAmount").trim());
        // 备注
        succData.put("remark", selfJson.getString("remark"));
        // 收款人
        succData.put("payee", StringUtils.trim(selfJson.getString("payee")));
        // 复核
        succData.put("reviewer", StringUtils.trim(selfJson.getString("reviewer")));
        // 开票人
        succData.put("drawer", StringUtils.trim(selfJson.getString("drawer")));
        // 开票方式
        succData.put("invoiceType", "0");
        // 开票类型
        succData.put("type", selfJson.getString("type"));
        // 原发票代码
        succData.put("originalInvoiceCode", selfJson.getString("originalInvoiceCode"));
        // 原发票号码
        succData.put("originalInvoiceNo", selfJson.getString("originalInvoiceNo"));
        // 发票明称、金额
        JSONArray serviceArr = selfJson.getJSONArray("items");
        // New item objects are built here with renamed keys, for example discountType becomes
        // isDiscount and vehPlate becomes licensePlateNumber.
        JSONArray itemsArr = new JSONArray();
        // Formats a decimal fraction as a percentage with up to two decimals, for example 0.13
        // becomes "13%" and 0.015 becomes "1.5%".
        DecimalFormat decimalFormat = new DecimalFormat("#0.##%");

        // A missing items array becomes an empty string rather than an empty array. An empty array
        // still yields an empty JSON array.
        if (serviceArr != null) {
            if (serviceArr.size() > 0) {
                for (int i = 0; i < serviceArr.size(); i++) {
                    JSONObject itemsucc = serviceArr.getJSONObject(i);
                    JSONObject itemData = new JSONObject();
                    // 货物或应税劳务名称
                    itemData.put("goodsName", itemsucc.getString("goodsName"));
                    // 数量
                    itemData.put("num", StringUtils.trim(itemsucc.getString("num")));
                    // 单位
                    itemData.put("unit", StringUtils.trim(itemsucc.getString("unit")));
                    // 金额
                    itemData.put("detailAmount", itemsucc.getString("detailAmount").trim());
                    // 规格型号
                    itemData.put("specModel", itemsucc.getString("specModel"));
                    // 税额
                    itemData.put("taxAmount", itemsucc.getString("taxAmount").trim());
                    // 货物代码
                    itemData.put("goodsCode", itemsucc.getString("goodsCode"));
                    // 单价
                    itemData.put("unitPrice", StringUtils.trim(itemsucc.getString("unitPrice")));
                    // 折扣类型
                    itemData.put("isDiscount", itemsucc.getString("discountType"));
                    // 通行费起始日期
                    String startDate = itemsucc.getString("startDate");
                    // Toll dates lose their dashes, so yyyy-MM-dd becomes yyyyMMdd. Empty dates
                    // are left out of the item entirely.
                    if (!StringUtils.isEmpty(startDate)) {
                        itemData.put("startDate", startDate.replace("-", ""));
                    }
                    // 通行费截止日期
                    String endDate = itemsucc.getString("endDate");
                    if (!StringUtils.isEmpty(endDate)) {
                        itemData.put("endDate", endDate.replace("-", ""));
                    }
                    // 车牌号
                    String vehPlate = itemsucc.getString("vehPlate");
                    // Stored under licensePlateNumber, which assembleInputInvoiceDetailList reads
                    // as the specification for type "15" invoices.
                    if (!StringUtils.isEmpty(vehPlate)) {
                        itemData.put("licensePlateNumber", vehPlate);
                    }
                    // 发票明细中税率转换
                    String taxRate = StringUtils.trim(itemsucc.getString("taxRate"));
                    // Three rate forms are handled. "13%" is stored as "13". "0.13" contains a
                    // dot, so it is formatted to "13%" and keeps the percent sign. "13" is stored
                    // unchanged. A missing rate leaves taxRate absent.
                    if (null != taxRate) {
                        if (taxRate.contains("%")) {
                            taxRate = taxRate.replace("%", "");
                            itemData.put("taxRate", taxRate);
                        } else if (taxRate.contains(".")) {
                            // new BigDecimal throws NumberFormatException if the dotted text is
                            // not numeric.
                            taxRate = decimalFormat.format(new BigDecimal(taxRate));
                            itemData.put("taxRate", taxRate);
                        } else {
                            itemData.put("taxRate", taxRate);
                        }
                    }
                    itemsArr.add(itemData);
                }
            }
            // Stored even when empty, so downstream code sees an array with no entries.
            succData.put("items", itemsArr);
        } else
            succData.put("items", "");

        // Note that the invoiceType copied earlier was replaced with "0" further down, so the
        // converted object always carries "0" as its invoiceType.
        return succData;
    }

    /**
     * 发票PDF处理
     */
    public byte[] generateInvoicePdf(JSONObject invoice) {
        //电子发票数据为空校验
        checkInvoiceEmptyData(invoice);
        //检验pdf发票生成信息错误
        String createType = invoice.getString("invoiceType");
        // Only emptiness is tested here. The actual value is not compared.
        if (StringUtils.isEmpty(createType)) {
            throw new KDException(ErrorCodeConstant.PDF_PARAM_ERROR, new Object[0]);
        }
        // Runs after the empty check, which guarantees that code and number are non-empty before
        // the type is derived from them.
        checkInputInvoiceType(invoice.getString("invoiceCode"), invoice.getString("invoiceNo"), invoice.getJSONArray("items"));
        //生成底账PDF文件
        return generatePDFHandleCommon(invoice);
    }


    /**
     * 功能描述: 电子发票生成pdf数据拼装
     *
     * @param invoice {@link JSONObject} 工具拼装使用的电子发票数据
     * @return {@link byte[] } pdf二进制数据
     */
    private byte[] generatePDFHandleCommon(JSONObject invoice) {
        //记录底账生成开始时间
        long start = System.currentTimeMillis();
        //生成业务编码
        String serialNo = UUID.randomUUID();
        //转换发票对象
        REQUEST_COMMON_FPKJ requestInvoiceData = resolveInvoiceData(invoice);
        //封装发票五要素Map,生成二维码
        Map<String, Object> qrCodeMap = generateQrCode(assembleInvoiceMap(invoice));
        //封装pdf生成入参信息
        Map<String, Object> extraParamMap = assembleExtraParamMap(invoice, qrCodeMap);
        // These three flags are copied straight from the input, with null if absent, and are
        // passed on for TaxCodeService to read.
        extraParamMap.put("tenantNo", invoice.get("tenantNo"));
        extraParamMap.put("previewFlag", invoice.get("previewFlag"));
        extraParamMap.put("inventoryFlag", invoice.get("inventoryFlag"));
        //执行pdf底账文件生成流程，输出pdf文件流
        byte[] result = convertInvoiceDataToPDF(requestInvoiceData, extraParamMap, serialNo);
        // The UUID serial number appears only in this log line and in the call above, which ties
        // the timing entry to one generation run.
        logger.info("生成底账文件{}耗时{}", serialNo, System.currentTimeMillis() - start);
        return result;
    }

    /**
     * <p>
     * 1.将传入的发票报文转为统一格式对象COMMON_FPKJ_FPT以及固定样式
     * </p>
     *
     * @param invoice
     * @return kd.imc.rim.file.model.protocol.REQUEST_COMMON_FPKJ
     * @see REQUEST_COMMON_FPKJ
     */
    private REQUEST_COMMON_FPKJ resolveInvoiceData(JSONObject invoice) {
        // The header must be assembled first, because the detail step writes the first item name
        // and the totals into that same header object.
        REQUEST_COMMON_FPKJ requestCommonFpkj = new REQUEST_COMMON_FPKJ();
        //组装固定对象发票商品基本信息
        COMMON_FPKJ_FPT invoiceCommonData = assembleInvoiceCommonData(invoice);
        //组装明细数据，返回List<COMMON_FPKJ_XMXX>商品项目集合
        Map<String, Object> dataMap = assembleInputInvoiceDetailList(invoiceCommonData, invoice);
        // Reads back the two entries that assembleInputInvoiceDetailList stores under "bill" and
        // "items". These casts depend on those exact keys and types.
        requestCommonFpkj.setCOMMON_FPKJ_FPT((COMMON_FPKJ_FPT) dataMap.get("bill"));
        requestCommonFpkj.setCOMMON_FPKJ_XMXXS((List<COMMON_FPKJ_XMXX>) dataMap.get("items"));
        return requestCommonFpkj;
    }


    /**
     * <p>
     *  组装发票商品基本信息
     * </p>
     *
     * @param invoice
     * @return kd.imc.rim.file.model.protocol.COMMON_FPKJ_FPT
     * @see COMMON_FPKJ_FPT
     */
    private COMMON_FPKJ_FPT assembleInvoiceCommonData(JSONObject invoice) {
        // Reads the header values straight from the JSON without trimming or defaults, so missing
        // keys become null setters.
        logger.info("组装发票基础数据开始...");
        //开票类型
        String type = invoice.getString("type");
        //原发票代码
        String originalInvoiceCode = invoice.getString("originalInvoiceCode");
        //原发票号码
        String originalInvoiceNo = invoice.getString("originalInvoiceNo");
        //开票日期
        String invoiceDate = invoice.getString("invoiceDate");
        //收票方名称
        String buyerName = null;
        //收票方税号
        String buyerTaxNo = null;
        //收票方地址信息电话
        String buyerAddressPhone = null;
        //收票方银行信息
        String buyerAccount = null;
        //销售方名称
        String salesName = null;
        //销售方税号
        String salerTaxNo = null;
        //销售方地址信息电话
        String salesAddress = null;
        //销售方银行信息
        String salerAccount = null;
        // When this flag is "1", buyer and seller details are swapped. Any other value, including
        // null, keeps them as given.
        String isPurchaseSign = invoice.getString("isPurchaseSign");
        //进项发票标记
        if (!"1".equals(isPurchaseSign)) {
            //收票方名称
            buyerName = invoice.getString("buyerName");
            //收票方税号
            buyerTaxNo = invoice.getString("buyerTaxNo");
            //收票方地址信息电话
            buyerAddressPhone = invoice.getString("buyerAddressPhone");
            //收票方银行信息
            buyerAccount = invoice.getString("buyerAccount");
            //销售方名称
            salesName = invoice.getString("salerName");
            //销售方税号
            salerTaxNo = invoice.getString("salerTaxNo");
            //销售方地址信息电话
            salesAddress = invoice.getString("salerAddressPhone");
            //销售方银行信息
            salerAccount = invoice.getString("salerAccount");
        } else {
            //进项发票购销方的信息互换
            //收票方名称
            buyerName = invoice.getString("salerName");
            //收票方税号
            buyerTaxNo = invoice.getString("salerTaxNo");
            //收票方地址信息电话
            buyerAddressPhone = invoice.getString("salerAddressPhone");
            //收票方银行信息
            buyerAccount = invoice.getString("salerAccount");
            //销售方名称
            salesName = invoice.getString("buyerName");
            //销售方税号
            salerTaxNo = invoice.getString("buyerTaxNo");
            //销售方地址信息电话
            salesAddress = invoice.getString("buyerAddressPhone");
            //销售方银行信息
            salerAccount = invoice.getString("buyerAccount");
        }

        // 发票备注
        String remark = invoice.getString("remark");
        //收款人
        String payee = invoice.getString("payee");
        //审核人
        String reviewer = invoice.getString("reviewer");
        //开票人
        String drawer = invoice.getString("drawer");
        // The taxpayer fields NSRSBH and NSRMC take the seller values after any swap, so for a
        // purchase-signed invoice they hold the original buyer.
        COMMON_FPKJ_FPT commonFpkjFpt = new COMMON_FPKJ_FPT();
        commonFpkjFpt.setNSRSBH(salerTaxNo);
        commonFpkjFpt.setNSRMC(salesName);
        //销售方
        commonFpkjFpt.setXHF_NSRSBH(salerTaxNo);
        commonFpkjFpt.setXHF_MC(salesName);
        commonFpkjFpt.setXHF_MC(salesName);
        commonFpkjFpt.setXHF_DZ(salesAddress);
        // The seller account is stored in SKF_YHZH, and the buyer account below goes to FKF_YHZH.
        commonFpkjFpt.setSKF_YHZH(salerAccount);
        //购买方
        commonFpkjFpt.setGHF_MC(buyerName);
        commonFpkjFpt.setGHF_NSRSBH(buyerTaxNo);
        commonFpkjFpt.setGHF_DZ(buyerAddressPhone);
        commonFpkjFpt.setFKF_YHZH(buyerAccount);
        commonFpkjFpt.setKPY(drawer);
        //收款人
        commonFpkjFpt.setSKY(payee);
        // 复核人员
        commonFpkjFpt.setFHR(reviewer);
        //开票类型
        commonFpkjFpt.setKPLX(type);
        //开票日期
        commonFpkjFpt.setKPRQ(invoiceDate);
        //发票备注
        commonFpkjFpt.setBZ(remark);
        //原发票代码，原发票号码
        commonFpkjFpt.setYFP_DM(originalInvoiceCode);
        // Both original-invoice fields may be null for an invoice that is not a correction.
        commonFpkjFpt.setYFP_HM(originalInvoiceNo);
        return commonFpkjFpt;
    }


    /**
     * <p>
     * 组装进项发票明细数据
     * </p>
     *
     * @param common
     * @param invoice
     * @return java.util.Map
     */
    private Map<String, Object> assembleInputInvoiceDetailList(COMMON_FPKJ_FPT common, JSONObject invoice) {
        // Builds one COMMON_FPKJ_XMXX per item and fills the header totals. The header is returned
        // under "bill" and the list under "items".
        logger.info("组装进项发票明细数据开始...");
        Map<String, Object> dataMap = new HashMap<>(8);
        List<COMMON_FPKJ_XMXX> list = new ArrayList<>(8);
        // Two-decimal format for the totals, for example 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("######0.00");

        // If items is not a JSON array, for example the empty string set by createPdfRequest, this
        // call's behaviour depends on fastjson.
        JSONArray items = invoice.getJSONArray("items");
        //判断发票类型
        String invoiceType = InvoiceConvertUtilv2.checkInvoiceType(
                invoice.getString("invoiceCode"), invoice.getString("invoiceNo"));
        // The null check in the loop condition makes a missing items array produce an empty list.
        for (int i = 0; items != null && i < items.size(); i++) {
            COMMON_FPKJ_XMXX commonFpkjXmxx = new COMMON_FPKJ_XMXX();
            JSONObject itemJson = items.getJSONObject(i);
            //项目名称
            if (Handle.isNotEmpty(itemJson.getString("goodsName")))
                commonFpkjXmxx.setXMMC(itemJson.getString("goodsName"));

            // For type "15" the columns are reused: the plate number goes into the specification,
            // specModel into the unit, and the start and end dates into the quantity and price.
            String specification = "";
            if ("15".equals(invoiceType)) {
                specification = itemJson.getString("licensePlateNumber");
            } else {
                specification = itemJson.getString("specModel");
            }
            if (Handle.isNotEmpty(specification)) {
                commonFpkjXmxx.setGGXH(specification);
            }

            String unit = "";
            if ("15".equals(invoiceType)) {
                unit = itemJson.getString("specModel");
            } else {
                unit = itemJson.getString("unit");
            }
            if (Handle.isNotEmpty(unit)) {
                commonFpkjXmxx.setXMDW(unit);
            }
            // Normalises the invoice date to yyyyMMdd by removing dashes and keeping the first 8
            // characters, so a timestamp suffix is dropped. It is recomputed for every item but is
            // the same each time.
            String invoiceDate = invoice.getString("invoiceDate");
            if (invoiceDate != null) {
                invoiceDate = invoiceDate.replace("-", "");
                if (invoiceDate.length() >= 8) {
                    invoiceDate = invoiceDate.substring(0, 8);
                }
            }
            String quantity = "";
            if ("15".equals(invoiceType)) {
                // A missing toll start date falls back to the normalised invoice date.
                quantity = itemJson.getString("startDate");
                if (Handle.isEmpty(quantity)) {
                    quantity = invoiceDate;
                }
            } else {
                quantity = itemJson.getString("num");
            }
            if (Handle.isNotEmpty(quantity)) {
                commonFpkjXmxx.setXMSL(quantity);
            }

            String price = "";
            if ("15".equals(invoiceType)) {
                // A missing toll end date likewise falls back to the invoice date.
                price = itemJson.getString("endDate");
                if (Handle.isEmpty(price)) {
                    price = invoiceDate;
                }
            } else {
                price = itemJson.getString("unitPrice");
            }
            if (Handle.isNotEmpty(price)) {
                commonFpkjXmxx.setXMDJ(price);
            }

            //金额
            String amount = itemJson.getString("detailAmount");
            if (Handle.isNotEmpty(amount))
                commonFpkjXmxx.setXMJE(amount);
            //折扣行
            String isDiscount = itemJson.getString("isDiscount");
            // A missing discount flag defaults to "1". Any given value is copied as it is.
            if (Handle.isEmpty(isDiscount)) {
                commonFpkjXmxx.setFPHXZ("1");
            } else {
                commonFpkjXmxx.setFPHXZ(isDiscount);
            }
            //税率
            String taxRateOne = itemJson.getString("taxRate");
            // An empty rate becomes an empty string. A rate whose percent sign is not the first
            // character is kept, so "13%" stays "13%". Otherwise "%" is appended, so "13" becomes
            // "13%". Note that a rate already formatted as "13%" by createPdfRequest also stays as
            // it is.
            if (StringUtils.isEmpty(taxRateOne)) {
                commonFpkjXmxx.setSL("");
            } else {
                if (taxRateOne.indexOf('%') > 0) {

                    commonFpkjXmxx.setSL(taxRateOne);

                } else {

                    commonFpkjXmxx.setSL(taxRateOne + "%");
                }
            }

            String tax = itemJson.getString("taxAmount");
            // Only the exact text "0" forces the tax to "0". A rate such as "0%" keeps whatever
            // taxAmount the item carried.
            if ("0".equals(taxRateOne)) {
                tax = "0";
                commonFpkjXmxx.setSE(tax);
            } else if (
                    Handle.isNotEmpty(tax)) {
                commonFpkjXmxx.setSE(tax);
            }
            list.add(commonFpkjXmxx);
        }

        // The header's item name is taken from the first line's XMMC, which may be null if that
        // line had no goodsName.
        if (Handle.isNotEmpty(list) && list.size() > 0) {
            // 开票项目
            common.setKPXM(list.get(0).getXMMC());
        }
        // 合计金额、合计税额、价税合计
        String totalAmount = invoice.getString("totalAmount");
        // These keys are the ones written by createPdfRequest: totalAmount holds the amount column
        // value, totalPriceTax the tax-inclusive sum, and totalTax the tax.
        String totalpricetax = invoice.getString("totalPriceTax");
        String totaltax = invoice.getString("totalTax");
        // String.valueOf(null) yields "null", so a missing total makes this BigDecimal parse throw
        // NumberFormatException.
        BigDecimal totalAmount2 = new BigDecimal(String.valueOf(totalAmount));
        BigDecimal totalpricetax2 = new BigDecimal(String.valueOf(totalpricetax));
        BigDecimal totaltax2 = new BigDecimal(String.valueOf(totaltax));
        // 开票合计金额
        common.setKPHJJE(df.format(totalpricetax2));
        // 合计不含税金额
        common.setHJBHSJE(df.format(totalAmount2));
        // 开票合计税额
        common.setKPHJSE(df.format(totaltax2));

        // Keys must match the casts in resolveInvoiceData.
        dataMap.put("bill", common);
        dataMap.put("items", list);

        return dataMap;
    }

    /**
     * <p>
     * 生成二维码并放入参数，用于生成pdf
     * </p>
     *
     * @param paramMap
     * @return java.util.Map
     */
    private Map<String, Object> generateQrCode(Map<String, Object> paramMap) {
        // Adds an "image" entry to the given map and returns that same map. KPRQ must be
        // yyyy-MM-dd, because the year, month and day are cut at fixed positions 0-4, 5-7 and
        // 8-10.
        logger.info("开始生成二维码开始...");
        // Any failure, such as a short date or a null total, is logged and swallowed. The map is
        // then returned without "image".
        try {
            String billDate = (String) paramMap.get("KPRQ");
            String billYear = billDate.substring(0, 4);
            String billMonth = billDate.substring(5, 7);
            String billDay = billDate.substring(8, 10);
            String kprqQrCode = billYear + billMonth + billDay;
            //生成二维码
            System.currentTimeMillis();
            int qrWidth = 82;
            int qrHeight = 82;
            byte[] qrCodeByte = null;

            // With no blockchain flag, a checksummed QR payload is built. Otherwise a
            // scan-verification URL is encoded.
            if (Handle.isEmpty(paramMap.get("blockchain"))) {
                StringBuilder sb = new StringBuilder();
                // The checksum input joins code, number, amount, the date digits and check code
                // with no separators. The same values are then sent comma-separated in the QR
                // text.
                sb.append("0110").append(paramMap.get("FP_DM")).append(paramMap.get("FP_HM")).append(paramMap.get("HJBHSJE")).append(billYear)
                        .append(billMonth).append(billDay).append(paramMap.get("JYM"));

                byte[] crc16 = sb.toString().getBytes("UTF-8");

                // Casting to char keeps the low 16 bits, so the hex string has one to four digits.
                char ch = (char) CRCUtil.checkSum(crc16);
                String str = Integer.toHexString(ch);

                // Pads the hex to four digits, for example "a3" becomes "00a3".
                str = addZeroForString(str);
                StringBuilder msg = new StringBuilder();
                msg.append("01,10,").append(paramMap.get("FP_DM")).append(',').append(paramMap.get("FP_HM")).append(',').append(paramMap.get("HJBHSJE")).
                        append(',').append(kprqQrCode).append(',').append(paramMap.get("JYM")).append(',').append(str).append(',');
                qrCodeByte = QrcodeUtil.encode(msg.toString(), qrWidth, qrHeight);
            } else {
                //区块链发票扫码验真二维码

                BigDecimal totalAmount = new BigDecimal(paramMap.get("totalPriceTax").toString());
                // The total is sent in hundredths as a whole number: 123.45 scaled by 10^2 gives
                // 12345. Missing txHash, FP_HM or totalPriceTax entries make toString throw, which
                // the catch block absorbs.
                String qrContent = String.format("https://bcfp.shenzhen.chinatax.gov.cn/verify/scan?hash=%s&bill_num=%s"
                        + "&total_amount=%d", paramMap.get("txHash").toString(), paramMap.get("FP_HM").toString(), totalAmount.scaleByPowerOfTen(2).longValue());
                qrCodeByte = QrcodeUtil.generateQrBlockc(qrContent, qrWidth, qrHeight);
            }

            // Wraps the PNG or other image bytes in an iText Image so the PDF layer can place it
            // directly.
            Image image = Image.getInstance(qrCodeByte);
            paramMap.put("image", image);

        } catch (Exception e) {
            logger.error("生成二维码error", e);
        }
        return paramMap;
    }

    /**
     * <p>
     * 补充封装参数，用于生成pdf
     * </p>
     *
     * @param invoice
     * @param paramMap
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private Map<String, Object> assembleExtraParamMap(JSONObject invoice, Map<String, Object> paramMap) {
        // Adds fields to the map from generateQrCode in place, so the map already holds FP_DM and
        // FP_HM from assembleInvoiceMap.
        DecimalFormat df = new DecimalFormat("######0.00");
        //机器编码
        paramMap.put("jqbh", invoice.getString("machineNo"));
        //防伪码
        if (Handle.isNotEmpty(invoice.getString("secret"))) {
            // Empty or missing secrets become an empty FWMW rather than null.
            paramMap.put("FWMW", invoice.getString("secret"));
        } else {
            paramMap.put("FWMW", "");
        }
        //所属月份
        paramMap.put("SSYF", invoice.getString("invoiceDate").substring(5, 7));
        //合计税额
        paramMap.put("HJSE", df.format(invoice.getBigDecimal("totalTax")));
        //区块链字段封装
        paramMap.put("blockchain", invoice.getString("blockchain"));

        // The type code is derived again from code and number for use by the PDF step. This call
        // needs FP_DM and FP_HM to be present.
        paramMap.put("invoiceType", InvoiceConvertUtilv2.checkInvoiceTypeNew(paramMap.get("FP_DM").toString(), paramMap.get("FP_HM").toString()));
        return paramMap;
    }

    /**
     * <p>
     * 封装发票五元素等基础信息数据
     * </p>
     *
     * @param invoice
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    private Map<String, Object> assembleInvoiceMap(JSONObject invoice) {
        // Builds the map that later carries the QR image and the extra parameters too. It starts
        // here as a fresh HashMap.
        DecimalFormat df = new DecimalFormat("######0.00");
        Map<String, Object> paramMap = new HashMap<>();
        // 校验码
        if (Handle.isNotEmpty(invoice.getString("checkCode")))
            paramMap.put("JYM", invoice.getString("checkCode"));
        else
            paramMap.put("JYM", "");
        // 开票日期
        paramMap.put("KPRQ", invoice.getString("invoiceDate"));
        // 发票代码
        paramMap.put("FP_DM", invoice.getString("invoiceCode"));
        // 发票号码
        paramMap.put("FP_HM", invoice.getString("invoiceNo"));
        // 合计金额
        paramMap.put("HJBHSJE", df.format(invoice.getBigDecimal("totalAmount")));
        // 区块链扫码验真
        if (Handle.isNotEmpty(invoice.getString("blockchain"))) {
            // sellerTaxCode
            paramMap.put("sellerTaxCode", invoice.getString("salerTaxNo"));
            // txHash
            paramMap.put("txHash", invoice.getString("secret"));
            // 是否区块链发票
            paramMap.put("blockchain", invoice.getString("blockchain"));
            // 价税合计
            paramMap.put("totalPriceTax", invoice.getString("totalPriceTax"));
        }
        // Logs the whole map, including buyer-independent keys and any txHash.
        logger.info("当前发票五要素：" + paramMap);
        return paramMap;
    }

    /**
     * 功能描述: 生成pdf文件并合并
     *
     * @param requestInvoiceData invoiceData 以及其封装好的对象
     * @param extraParamMap 封装生成额外的参数(二维码的数据等)
     * @return 返回字节流
     */
    private byte[] convertInvoiceDataToPDF(REQUEST_COMMON_FPKJ requestInvoiceData, Map<String, Object> extraParamMap, String serinalNo) {
        // TaxCodeService turns the request and the parameter map into a PdfProduceBean; PdfService
        // renders it.
        PdfProduceBean pdfProduceBean = iTaxCodeService.taxCode(requestInvoiceData, extraParamMap);
        logger.info("=========组装生成PDF文件参数完成==============" + pdfProduceBean);
        PdfReturnBean pdfReturnBean = iPdfService.pdfProduceService(pdfProduceBean);
        // The result map's files are merged by TextFactory.mergePdfFiles, and its bytes are the
        // final output.
        return TextFactory.mergePdfFiles(pdfReturnBean.getResultMap());
    }


    /**
     * <p>
     * 校验电子发票数据是否为空
     * </p>
     *
     * @param invoice
     */
    private void checkInvoiceEmptyData(JSONObject invoice) {
        //校验发票数据是否为空
        if (Handle.isEmpty(invoice)) {
            // A null or empty JSON is rejected before any field is read.
            throw new KDException(ErrorCodeConstant.INVOICE_DATA_NULL, new Object[0]);
        }
        // Both code and number are required, because the type derivation and the QR payload use
        // them.
        if (Handle.isEmpty(invoice.getString("invoiceCode")) || Handle.isEmpty(invoice.getString("invoiceNo"))) {
            throw new KDException(ErrorCodeConstant.INVOICE_CODE_NULL, new Object[0]);
        }
    }

    /**
     * <p>
     * 检验进项发票类型
     * </p>
     *
     * @param invoiceCode
     * @param invoiceNo
     * @param items
     */
    private void checkInputInvoiceType(String invoiceCode, String invoiceNo, JSONArray items) {
        //校验发票号码是否为8位
        if (Handle.isNotEmpty(invoiceNo) && invoiceNo.length() != 8) {
            throw new KDException(ErrorCodeConstant.INVOICE_CODE_LENGTH_ERROR, new Object[0]);
        }
        //发票类型判断
        String invoiceType = InvoiceConvertUtilv2.checkInvoiceTypeNew(invoiceCode, invoiceNo);
        // An empty derived type passes. A non-empty type passes only if it is "1", "2", "3", "4"
        // or "15".
        if (Handle.isNotEmpty(invoiceType)
                && !"1".equals(invoiceType)
                && !"3".equals(invoiceType)
                && !"4".equals(invoiceType)
                && !"15".equals(invoiceType)
                && !"2".equals(invoiceType)
        ) {
            throw new KDException(ErrorCodeConstant.INVOICE_TYPE_ERROR, new Object[0]);
        }

    }

    /**
     * Left-pads a hex string to four characters; empty or null input is returned unchanged and
     * strings of four or more are untouched.
     */
    private String addZeroForString(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        if (str.length() == 1) {
            return "000" + str;
        } else if (str.length() == 2) {
            return "00" + str;
        } else if (str.length() == 3) {
            return "0" + str;
        } else {
            return str;
        }
    }


}
