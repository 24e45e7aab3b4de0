/*
 * Builds the PDF of a fully digitalised e-invoice from a position template. createPdf reads the
 * template tree and picks the title, JJZ and content nodes by invoice type, seller tax number and
 * special type. It then turns invoice fields into PDFTemplatePosition entries, each holding text,
 * font, colour and location. getContentPosition splits item lines into pages and collects per-page
 * detail, subtotal and footer positions, and setSpecialDataList does the same for cargo or
 * passenger transport rows. createPdfByPosition draws each page onto its own blank single-page PDF
 * through setEveryPageDataToPdf, setCommonData and setData, then merges the pages with PdfCopy,
 * returning null when any step fails.
 */
package kd.imc.rim.file.service.einvoicepdf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.constant.FullDigitalEInvoiceConstant;
import kd.imc.rim.file.service.einvoicepdf.dto.CargoTransportItem;
import kd.imc.rim.file.service.einvoicepdf.dto.FDEIPositionContent;
import kd.imc.rim.file.service.einvoicepdf.dto.FullDigitalEInvoice;
import kd.imc.rim.file.service.einvoicepdf.dto.PDFTemplatePosition;
import kd.imc.rim.file.service.einvoicepdf.dto.PassengerTransportItem;
import kd.imc.rim.file.service.einvoicepdf.enums.DifferenceTaxTypeEnum;
import kd.imc.rim.file.service.einvoicepdf.enums.InvoiceTypeEnum;
import kd.imc.rim.file.service.einvoicepdf.enums.SpecialTypeEnum;
import kd.imc.rim.file.service.einvoicepdf.enums.ZeroTaxRateFlagEnum;
import kd.imc.rim.file.utils.BigDecimalUtil;
import kd.imc.rim.file.utils.EInvoicePdfUtils;
import kd.imc.rim.file.utils.JsonUtils;
import kd.imc.rim.file.utils.MoneyUtil;
import kd.imc.rim.file.utils.PDFXmlUtils;
import kd.imc.rim.file.utils.StrUtil;
import kd.imc.rim.file.utils.common.DateUtils;
import kd.imc.rim.file.utils.common.QRCodeUtil;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 全面数字化电子发票pdf生成服务
 * </p>
 */
public class FullDigitalEInvoicePdfService {
    /**
     * Shared logger: rendering and font failures are logged here, and the public methods then
     * return null instead of throwing.
     */
    private static final Log log = LogFactory.getLog(FullDigitalEInvoicePdfService.class);

    /**
     * 生成pdf
     * @param fullDigitalEInvoice 发票信息
     * @return pdf，二进制输出流
     */
    public byte[] createPdf(FullDigitalEInvoice fullDigitalEInvoice) {
        // An invoice type that InvoiceTypeEnum does not recognise ends the call with null before
        // any template is read.
        InvoiceTypeEnum invoiceType = InvoiceTypeEnum.getInvoiceTypeByValue(fullDigitalEInvoice.getInvoiceType());
        if (invoiceType == null) {
            return null;
        }
        // The special type may be null; getContentJsonBySpecialType then falls back to the common
        // content node, and setSpecialDataList adds no transport rows.
        SpecialTypeEnum specialType = SpecialTypeEnum.getSpecialTypeByValue(fullDigitalEInvoice.getSpecialType());
        // 读取pdf模板
        JSONObject templateJson = PDFXmlUtils.getPDFTemplateInfoFromXMLFile(FullDigitalEInvoiceConstant.PDF_TEMPLATE_XML_PATH);
        // Unwraps a root TEMPLATE element when the parsed XML still holds it, so the lookups below
        // work on either shape of the result.
        if (templateJson.containsKey("TEMPLATE")) {
            templateJson = templateJson.getJSONObject("TEMPLATE");
        }
        JSONObject jjzJson = templateJson.getJSONObject("JJZ");
        // JJZ positions are the COMMON entries followed by those keyed by the area code derived
        // from the seller's tax number.
        List<PDFTemplatePosition> jjzPositionList = getJJZPositionList(jjzJson, fullDigitalEInvoice.getSalerTaxNo());
        JSONObject titleJson = templateJson.getJSONObject("TITLE");
        // The title node is chosen by the enum constant name of the invoice type, not by its
        // stored value.
        List<PDFTemplatePosition> titlePositionList = getTitlePositionList(titleJson, invoiceType.name());
        PDFTemplatePosition drawerPosition = JSONObject.toJavaObject(templateJson.getJSONObject("drawer"), PDFTemplatePosition.class);
        PDFTemplatePosition dwfPosition = JSONObject.toJavaObject(templateJson.getJSONObject("DWF"), PDFTemplatePosition.class);
        // The page-number entry is a template whose msg placeholders are filled in per page by
        // getPageNoList.
        PDFTemplatePosition pageNoPosition = JSONObject.parseObject(JSON.toJSONString(templateJson.getJSONObject("pageNo")), PDFTemplatePosition.class);
        JSONObject contentJson = getContentJsonBySpecialType(templateJson, specialType);


        // Filled in step by setSpecialDataList: one position list per transport page and that
        // page's line count at the same index. Both stay empty for every type other than cargo or
        // passenger transport.
        List<List<PDFTemplatePosition>> specialDataList = new ArrayList<>();
        List<Integer> specialLineNumList = new ArrayList<>();
        setSpecialDataList(specialDataList, specialLineNumList, fullDigitalEInvoice, contentJson, specialType);

        // 计算pdf定位
        FDEIPositionContent contentPosition = getContentPosition(fullDigitalEInvoice, contentJson, specialType, specialLineNumList);
        // 设置其他页面参数
        contentPosition.setJjzPositionList(jjzPositionList);
        contentPosition.setTitlePositionList(titlePositionList);
        // The drawer template from the root node is appended after the drawer built in
        // getContentPosition, so setCommonData draws both on every page.
        contentPosition.getDrawerPositionList().add(drawerPosition);
        // DWF joins the last-page footer list, which is drawn only on the page where lastFlag is
        // set.
        contentPosition.getLastPositionList().add(dwfPosition);
        contentPosition.setPageNoPosition(pageNoPosition);
        contentPosition.setSpecialType(specialType);
        contentPosition.setSpecialPositionList(specialDataList);


        // 生成pdf，返回输出流
        return createPdfByPosition(contentPosition, specialLineNumList);
    }

    /**
     * Builds the content position map for one invoice. It starts from a shallow clone of CONTENT,
     * so the putAll calls change the clone's map and not the parsed template node. It then merges
     * in, at top level, the construction, real-estate or common sub-node, followed by the
     * cargoTransport or passengerTransport sub-node. Because later puts win, a key in the
     * transport sub-node overrides the same key from the earlier node. SALE_OF_REAL_ESTATE reuses
     * the REAL_ESTATE_OPERATING_LEASE sub-node.
     */
    private JSONObject getContentJsonBySpecialType(JSONObject templateJson, SpecialTypeEnum specialType) {
        JSONObject contentJson = (JSONObject) templateJson.getJSONObject("CONTENT").clone();
        // 建筑服务、不动产经营租赁或销售不动产使用各自的模板节点，其他使用common节点
        if (SpecialTypeEnum.CONSTRUCTION_SERVICE == specialType) {
            contentJson.putAll(contentJson.getJSONObject(SpecialTypeEnum.CONSTRUCTION_SERVICE.getIdentification()));
        } else if (SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE == specialType || SpecialTypeEnum.SALE_OF_REAL_ESTATE == specialType) {
            contentJson.putAll(contentJson.getJSONObject(SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE.getIdentification()));
        } else {
            contentJson.putAll(contentJson.getJSONObject(FullDigitalEInvoiceConstant.COMMON));
        }

        // 货运服务，旅客运输服务,各类票据的各项位置
        if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType) {
            contentJson.putAll(contentJson.getJSONObject("cargoTransport"));
        } else if (SpecialTypeEnum.PASSENGER_TRANSPORT == specialType) {
            contentJson.putAll(contentJson.getJSONObject("passengerTransport"));
        }
        return contentJson;
    }

    /**
     * 生成pdf
     * @param contentPosition 位置信息
     * @param specialLineNumList 特殊票种行数列表，每页行数
     * @return pdf，二进制输出流
     */
    public byte[] createPdfByPosition(FDEIPositionContent contentPosition, List<Integer> specialLineNumList) {
        BaseFont[] fonts;
        try {
            BaseFont courierFont = BaseFont.createFont(FullDigitalEInvoiceConstant.FONT_RES_COUR, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            BaseFont kaiFont = BaseFont.createFont(FullDigitalEInvoiceConstant.FONT_RES_KAI, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            BaseFont songFont = BaseFont.createFont(FullDigitalEInvoiceConstant.FONT_RES_SONG, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
            // The array order is song, courier, kai; it is handed to EInvoicePdfUtils.getFont
            // together with each position's font name.
            fonts = new BaseFont[]{songFont, courierFont, kaiFont};
        } catch (Exception e) {
            // A failure to load any of the three fonts aborts the whole PDF.
            log.error("字体文件不存在", e);
            return null;
        }
        // 设置商品定位行
        List<List<PDFTemplatePosition>> detailPositionList = contentPosition.getDetailPositionList();
        List<Integer> currentPageSizeList = contentPosition.getCurrentPageSizeList();
        List<byte[]> bytesList = new ArrayList<>();
        // pageNum counts only item pages; transport pages after the first are added separately
        // below.
        int pageNum = contentPosition.getPageNumber();
        boolean lastFlag = false;
        // The first transport page shares the first item page, so only the rest add pages: three
        // transport pages give two extra pages, while zero or one give none.
        int specialLineNum = specialLineNumList.size() == 0 ? specialLineNumList.size() : specialLineNumList.size() - 1;
        int totalPageNum = pageNum + specialLineNum;
        boolean multiPage = totalPageNum > 1;
        int pageNo = 0;
        // 创建空白pdf画布，把本页的内容设置进去，跳转到下一页
        for (int i = 0; i < pageNum; i ++) {
            // specialHeight用来标记特殊票种头部区域的高度
            float specialHeight = 0;
            // diffY用来标记内容列表的起始高度
            float diffY = 0;
            float diffYMM = 0;
            float tableContentHeight = 0;
            List<PDFTemplatePosition> detailDataList = detailPositionList.get(i);
            int currentPageSize = currentPageSizeList.get(i);
            // An item page takes the footer only if it is the last item page and all transport
            // rows fit on the first page; otherwise the last transport page carries it.
            if (i == pageNum - 1 && specialLineNumList.size() < 2) {
                lastFlag = true;
            }
            if (i == 0 && !specialLineNumList.isEmpty()) {
                // The first page reserves the transport block's line count times LINE_SPACING.
                // setSpecialDataList pads that count to at least DEFAULT_LINE_NUM_INT.
                specialHeight = specialLineNumList.get(0) * FullDigitalEInvoiceConstant.LINE_SPACING;
            }

            // 设置行数隔开一定高度
            if (currentPageSize > FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT) {
                // A page with more than DEFAULT_LINE_NUM_INT lines grows by LINE_SPACING per extra
                // line; for example, three extra lines add 3 * LINE_SPACING to the page height and
                // the table.
                tableContentHeight = (currentPageSize - FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT) * FullDigitalEInvoiceConstant.LINE_SPACING;
                diffYMM += tableContentHeight;
            }
            // In a multi-page document the last page gains 5 more and every other page loses 23;
            // setEveryPageDataToPdf applies the same +5 / -23 to the first transport block.
            if (multiPage) {
                if (lastFlag) {
                    diffYMM += 5;
                } else {
                    diffYMM -= 23;
                }
            }
            if (specialHeight > 0) {
                // The transport block height plus a further 5 is added on top, so the first page
                // is tall enough for both tables.
                diffYMM = diffYMM + specialHeight + 5;
            }
            // pageNo runs across item pages and then transport pages, so page numbers stay
            // continuous.
            setEveryPageDataToPdf(bytesList, contentPosition, detailDataList, fonts, multiPage, lastFlag,
                    totalPageNum, pageNo, diffYMM, tableContentHeight, specialHeight);
            pageNo ++;
        }
        // Index 0 was already drawn on the first item page, so the loop starts at 1; the last
        // transport page is the one that gets the footer.
        for (int i = 1; i < specialLineNumList.size(); i++) {
            if (i == specialLineNumList.size() - 1) {
                lastFlag = true;
            }
            int currentPageSize = specialLineNumList.get(i);
            // 交通服务标记此页的行数
            float tableContentHeight = currentPageSize * FullDigitalEInvoiceConstant.LINE_SPACING;
            // 这里的diffYMM，内容行数少于8行的时候会影响最后一页附加区的顶部位置
            float diffYMM = (currentPageSize - FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT) * FullDigitalEInvoiceConstant.LINE_SPACING;
            // 内容如果为多页，从第二页开始，需要进行向上的偏移量
            if (multiPage && !lastFlag) {
                // Non-last transport pages of a multi-page document are shortened by 28.
                diffYMM -= 28;}
            List<PDFTemplatePosition> detailDataList = contentPosition.getSpecialPositionList().get(i);
            // Passing -1f marks a transport page: setEveryPageDataToPdf then moves the data by
            // TRANSPORT_INVOICE_OFFSET and draws no subtotals.
            setEveryPageDataToPdf(bytesList, contentPosition, detailDataList, fonts, multiPage, lastFlag,
                    totalPageNum, pageNo, diffYMM, tableContentHeight, -1f);
            pageNo ++;
        }
        // 有页面生成失败时不返回缺页的pdf
        if (bytesList.size() != totalPageNum) {
            return null;
        }

        PdfCopy pdfCopy = null;
        Document doc = null;
        try (
                ByteArrayOutputStream bos = new ByteArrayOutputStream()
        ) {
            doc = new Document();
            // Every rendered page is its own one-page PDF; page 1 of each is imported in bytesList
            // order.
            pdfCopy = new PdfCopy(doc, bos);
            pdfCopy.setFullCompression();
            doc.open();
            for (byte[] bytes : bytesList) {
                PdfImportedPage impPage = pdfCopy.getImportedPage(new PdfReader(bytes), 1);
                pdfCopy.addPage(impPage);
            }
            // Closing the copy completes the writes into bos, which must happen before toByteArray
            // reads it.
            pdfCopy.close();
            return bos.toByteArray();
        } catch (IOException | DocumentException e) {
            log.error("生成PDF出错，处理结果文件时无法正常读取/关闭文件流", e);
            return null;
        } finally {
            if (pdfCopy != null) {pdfCopy.close();}
            if (doc != null) {doc.close();}
        }
    }

    /**
     * Renders one page as a standalone PDF and appends its bytes to bytesList. On IOException or
     * DocumentException it only logs and appends nothing, and createPdfByPosition catches this
     * through the page count. The blank page is DEFAULT_HEIGHT + diffYMM high. The header and
     * footer, the table, the item or transport data, the subtotals and the last-page footer are
     * drawn in that order on the over-content of page 1. A specialHeight of exactly -1 marks a
     * transport continuation page; any other value is the first page's transport block height or
     * 0.
     */
    private void setEveryPageDataToPdf(List<byte[]> bytesList, FDEIPositionContent contentPosition,
                                       List<PDFTemplatePosition> detailDataList, BaseFont[] fonts,
                                       boolean multiPage,  boolean lastFlag, int pageTotalNum,
                                       int pageIndex, float diffYMM,
                                       float tableContentHeight, float specialHeight) {
        boolean specialFlag = Math.abs(specialHeight - -1f) < 0.000001;
        FullDigitalEInvoicePdfWriteDataService writeDataService = new FullDigitalEInvoicePdfWriteDataService();

        List<PDFTemplatePosition> lastPositionList = contentPosition.getLastPositionList();
        List<List<PDFTemplatePosition>> subMoneyPositionList = contentPosition.getSubMoneyPositionList();
        SpecialTypeEnum specialType = contentPosition.getSpecialType();
        List<List<PDFTemplatePosition>> specialPositionList = contentPosition.getSpecialPositionList();


        float diffY = 0;
        // When diffYMM is effectively zero, diffY stays 0 and getPxByMm is not called.
        if (Math.abs(diffYMM) > 0.000001) {
            // 处理起点高度
            diffY = EInvoicePdfUtils.getPxByMm(diffYMM);
        }

        PdfReader reader = null;
        PdfStamper stamp = null;
        try (
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ){
            // The blank page's height follows diffYMM, so a page with more rows is taller rather
            // than shrunk.
            byte[] blankBytes = EInvoicePdfUtils.generateBlankPdf(FullDigitalEInvoiceConstant.DEFAULT_WIDTH, FullDigitalEInvoiceConstant.DEFAULT_HEIGHT + diffYMM);
            reader = new PdfReader(blankBytes);
            stamp = new PdfStamper(reader, bao);
            // PdfContentByte under位于文字图章上方
            PdfContentByte under = stamp.getOverContent(1);
            // 设置固定内容
            setCommonData(contentPosition, under, fonts, pageTotalNum, pageIndex + 1, diffY, diffYMM);
            // 绘制表格
            writeDataService.drawTable(under, specialType, diffYMM, tableContentHeight, specialHeight, lastFlag, multiPage);

            if (specialFlag) {
                // Transport rows already carry their own line offsets from setSpecialDataList;
                // only the page shift and the fixed transport offset are added here.
                setData(under, fonts, detailDataList, 0, diffY + FullDigitalEInvoiceConstant.TRANSPORT_INVOICE_OFFSET);
            } else {
                // 设置变量内容
                setData(under, fonts, detailDataList, 0, diffY);
                // 设置需要填充的数据
                if (pageIndex == 0 && !specialPositionList.isEmpty()) {
                    // Repeats the -23 / +5 adjustment that createPdfByPosition applied to diffYMM,
                    // so the first transport block moves together with the page height.
                    if (multiPage) {
                        specialHeight -= 23;
                    } else {
                        specialHeight += 5;
                    }
                    setData(under, fonts, specialPositionList.get(0), 0, EInvoicePdfUtils.getPxByMm(specialHeight));
                }
            }
            float lastDiffY = 0;
            // 小计信息为变量类型数据
            if (multiPage) {
                if (!specialFlag) {
                    // Subtotal lists are stored in item-page order, and item pages are rendered
                    // first, so pageIndex matches the item page index here.
                    List<PDFTemplatePosition> subMoney = subMoneyPositionList.get(pageIndex);
                    setData(under, fonts, subMoney, 0, diffY);
                } else {
                    // Transport pages draw no subtotals; instead the last-page footer is shifted
                    // by 9.
                    lastDiffY = 9;
                }
            }
            if (lastFlag) {
                // The footer is drawn without the page's diffY offset, only with lastDiffY.
                setData(under, fonts, lastPositionList, 0, lastDiffY);
            }
            // Flattening must come before close. Close writes the page into bao, and only after
            // that are its bytes taken.
            stamp.setFormFlattening(true);
            stamp.close();
            bytesList.add(bao.toByteArray());
        } catch (IOException | DocumentException e) {
            log.error("生成PDF出错，处理结果文件时无法正常读取/关闭文件流", e);
        }
        finally {
            if (stamp != null) {try {stamp.close();} catch (DocumentException | IOException e) {}}
            if (reader != null) {reader.close();}
        }
    }

    /**
     * 设置表头和页脚的内容数据
     */
    private void setCommonData(FDEIPositionContent contentPosition, PdfContentByte under,
                               BaseFont[] fonts, int pageNum, int currentPageNo, float diffY, float diffYMM) throws DocumentException {
        List<PDFTemplatePosition> drawerPosition = contentPosition.getDrawerPositionList();
        String ewmLocation = contentPosition.getEwmLocation();
        List<PDFTemplatePosition> jjzList = contentPosition.getJjzPositionList();
        List<PDFTemplatePosition> titleList = contentPosition.getTitlePositionList();

        PDFTemplatePosition pageNoPosition = contentPosition.getPageNoPosition();
        // 每一页都有的基础信息
        List<PDFTemplatePosition> basicPositionList = contentPosition.getBasicPositionList();
        // 填充
        setData(under, fonts, basicPositionList, 0, diffY);
        // JJZ is moved right by getPxByMm(90) and placed from the page height: DEFAULT_HEIGHT +
        // diffYMM - 28.5 before conversion. It therefore follows the top edge when the page grows.
        setData(under, fonts, jjzList, EInvoicePdfUtils.getPxByMm(90), EInvoicePdfUtils.getPxByMm(FullDigitalEInvoiceConstant.DEFAULT_HEIGHT + diffYMM - 8.5f - 20));
        setData(under, fonts, titleList, 0, diffY);
        // 如果页面总数大于1，需要在标题位置设置页面区分
        if (pageNum > 1) {
            // The page-number label is drawn only when there is more than one page.
            List<PDFTemplatePosition> pageNoList = getPageNoList(pageNoPosition, pageNum, currentPageNo);
            setData(under, fonts, pageNoList, 0, diffY);
        }
        // Drawer positions ignore diffY and keep their template coordinates on every page.
        setData(under, fonts, drawerPosition, 0, 0);


        // 设置二维码
        Image ewmImage = contentPosition.getEwmImage();
        // ewmLocation is a comma-separated string: the first value is x and the last value is y,
        // and y is then moved by diffY like the other header items.
        String[] ewmLocationArr = ewmLocation.split(",");
        String xText = ewmLocationArr[0];
        String yText = ewmLocationArr[ewmLocationArr.length - 1];
        ewmImage.setAbsolutePosition(Float.parseFloat(xText), Float.parseFloat(yText) + diffY);
        // The QR image is scaled to 37 percent before being placed at that point.
        ewmImage.scalePercent(37);
        under.addImage(ewmImage);
    }

    /**
     * 设置数据
     * @param under pdf模板页面
     * @param fonts 字体
     * @param dataList 数据列表
     */
    private void setData(PdfContentByte under, BaseFont[] fonts, List<PDFTemplatePosition> dataList, float diffX, float diffY) {
        FullDigitalEInvoicePdfWriteDataService writeDataService = new FullDigitalEInvoicePdfWriteDataService();
        FullDigitalEInvoicePdfWritePathService writePathService = new FullDigitalEInvoicePdfWritePathService();
        // Null entries come from template keys missing in the content map, and they are skipped.
        for (PDFTemplatePosition position : dataList) {
            if (position == null) {
                continue;
            }
            // Entries with a textLocation are written as text; all others are passed to
            // setPathValue as drawn paths.
            if (StringUtils.isNotEmpty(position.getTextLocation())) {
                String ctmStr = position.getCtm();
                String[] ctmArr = null;
                if (!StrUtil.isEmpty(ctmStr)) {
                    ctmArr = ctmStr.split(",");
                }
                String msg = position.getMsg();
                float fontSize = position.getFontSize();
                String textLocation = position.getTextLocation();
                String color = position.getColor();
                // Every text entry needs a colour, which is a comma-separated list of numbers
                // turned into an Integer array.
                Integer[] colorArr = (Integer[]) ConvertUtils.convert(color.split(","), Integer.class);
                float space = position.getSpace();

                BaseFont font = EInvoicePdfUtils.getFont(position.getFontName(), fonts);
                // A non-zero space selects the spaced writer, which takes neither the ctm values
                // nor the font alignment.
                if (space != 0) {
                    writeDataService.writePdfDataWithSpace(msg, under, font, fontSize, textLocation, colorArr, diffX, diffY, space);
                } else {
                    writeDataService.writePdfData(msg, under, font, fontSize, textLocation, colorArr, ctmArr, diffX, diffY, position.getFontAlign());
                }
            } else {
                writePathService.setPathValue(position, under, diffX, diffY);
            }
        }
    }

    /**
     * 获取按销方税号所属地区区分的JJZ定位数据
     */
    private static List<PDFTemplatePosition> getJJZPositionList(JSONObject jjzJson, String nsrsbh) {
        // COMMON entries come first and the area's entries follow them, so area items are drawn
        // after the common ones.
        String areaCodeStr = EInvoicePdfUtils.getAreaCodeByNsrsbh(nsrsbh);
        JSONArray commonArray = jjzJson.getJSONArray("COMMON");
        JSONArray areaArray = jjzJson.getJSONArray(areaCodeStr);
        JSONArray dataArray = new JSONArray();
        dataArray.addAll(commonArray);
        dataArray.addAll(areaArray);
        return JsonUtils.toList(dataArray, PDFTemplatePosition.class);
    }

    /**
     * 获取标题定位数据
     */
    private static List<PDFTemplatePosition> getTitlePositionList(JSONObject titleJson, String type) {
        // 抬头xy点
        JSONArray commonArray = titleJson.getJSONArray("COMMON");
        // The type node is a single object, appended after the COMMON array entries.
        JSONObject typeJson = titleJson.getJSONObject(type);
        JSONArray dataArray = new JSONArray();
        dataArray.addAll(commonArray);
        dataArray.add(typeJson);
        return JsonUtils.toList(dataArray, PDFTemplatePosition.class);
    }
    /**
     * 获取指定key的定位数据
     */
    private static List<PDFTemplatePosition> getJsonPositionList(JSONObject json, String key) {
        PDFTemplatePosition position = JSONObject.parseObject(JSON.toJSONString(json.getJSONObject(key)), PDFTemplatePosition.class);
        List<PDFTemplatePosition> list = new ArrayList<>(1);
        list.add(position);
        return list;
    }

    /**
     * Turns the invoice into page-split positions. Fields present in both the invoice JSON and the
     * content map become basic positions that repeat on every page. Each item adds its single-line
     * fields, plus goodsName, specModel and unit wrapped to the longest field's line count. Every
     * wrapped line advances currentPageSize, and a page closes at the last line or on reaching its
     * capacity. Closing stores the page's detail list with the invoice totals, its subtotals and
     * line count, then resets the running sums. The page count, QR image and location, drawer and
     * footer go into one FDEIPositionContent.
     */
    private FDEIPositionContent getContentPosition(FullDigitalEInvoice fullDigitalEInvoice, JSONObject contentJson, SpecialTypeEnum specialType, List<Integer> specialLineNumList) {
        // The item and issueTime edits below are made on dataJson, and the same object is later
        // passed to QRCodeUtil.
        JSONObject dataJson = JsonUtils.parseObj(fullDigitalEInvoice);
        if (log.isInfoEnabled()) {
            log.info(String.format("生成pdf的发票数据是 : %s", dataJson.toJSONString()));
        }
        // 获取发票中存在的数据为动态数据的部分
        List<PDFTemplatePosition> basicPositionList = getBasicContentPositionList(dataJson, contentJson, specialType);

        if (fullDigitalEInvoice.isInput()) {
            // A null string keeps the msg that the template defines for inputDataFlag.
            PDFTemplatePosition currentPosition = getContentPositionByXmlAndStr(null, "inputDataFlag", contentJson, 0);
            basicPositionList.add(currentPosition);
        }

        // 商品明细，每页数据列表
        List<List<PDFTemplatePosition>> detailPositionLists = new ArrayList<>(8);
        // 小计，每页数据列表
        List<List<PDFTemplatePosition>> subMoneyPositionLists = new ArrayList<>(8);
        // 每页行数列表
        List<Integer> currentPageSizeList = new ArrayList<>(8);

        // Holds the positions of the page being filled; it is set to null when a page closes and
        // created again on first use.
        List<PDFTemplatePosition> detailPositionList = new ArrayList<>(8);

        List<PDFTemplatePosition> subMoneyPositionList = new ArrayList<>(8);
        List<PDFTemplatePosition> lastPositionList = new ArrayList<>(8);

        // 是否为货运或旅客运输服务，第一页的行数上限不同
        boolean transferFlag = SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType || SpecialTypeEnum.PASSENGER_TRANSPORT == specialType;
        // 每页内容行数
        int currentPageSize = 0;
        // 当前页码
        int currentPageIndex = 0;
        BigDecimal subMoney = BigDecimal.ZERO;
        BigDecimal subTax = BigDecimal.ZERO;

        boolean lastFlag = false;

        boolean lastDataFlag = false;

        JSONArray detailList = dataJson.getJSONArray("itemList");
        boolean differenceTaxFlag = false;
        String differenceTaxType = fullDigitalEInvoice.getDifferenceTaxType();
        // Only partial difference taxation changes how tax rates are shown, through setTaxRate.
        if (DifferenceTaxTypeEnum.PART_DIFF == DifferenceTaxTypeEnum.getDifferenceTaxTypeByValue(differenceTaxType)) {
            differenceTaxFlag = true;
        }
        for (int i= 0; i < detailList.size(); i++) {
            JSONObject detailJson = detailList.getJSONObject(i);

            // A row with zero unit price and zero quantity but a non-zero amount shows blanks for
            // both, so only its amount is printed.
            boolean flag = BigDecimal.ZERO.compareTo(BigDecimalUtil.getJsonBigDecimalVal(detailJson.getString("unitPrice"))) == 0
                    && BigDecimal.ZERO.compareTo(BigDecimalUtil.getJsonBigDecimalVal(detailJson.getString("num"))) == 0;
            if (BigDecimal.ZERO.compareTo(detailJson.getBigDecimal("detailAmount")) != 0 && flag) {
                detailJson.put("num", "");
                detailJson.put("unitPrice", "");
            }
            for (String key : detailJson.keySet()) {
                // goodsName, specModel and unit are left for the wrapping step below. Every other
                // key the template knows is placed on the line where the item starts.
                if (contentJson.containsKey(key) && !("goodsName".equals(key) || "specModel".equals(key) || "unit".equals(key))) {
                    // setTaxRate rewrites the rate into display text before it is positioned. It
                    // can also overwrite taxAmount, which then feeds subTax below.
                    if ("taxRate".equals(key)) {
                        setTaxRate(detailJson, key, differenceTaxFlag);
                    }
                    // 不是文件定位数据跳过
                    PDFTemplatePosition contentPosition = getContentPositionByXml(detailJson, key, contentJson, currentPageSize);
                    if (contentPosition != null) {
                        if (detailPositionList == null) {
                            detailPositionList = new ArrayList<>(8);
                        }
                        detailPositionList.add(contentPosition);
                    }
                }
            }
            // 累计本页小计金额和税额
            subMoney = subMoney.add(BigDecimalUtil.getJsonBigDecimalVal(detailJson.getString("detailAmount")));
            subTax = subTax.add(BigDecimalUtil.getJsonBigDecimalVal(detailJson.getString("taxAmount")));
            // 特别处理商品明细的行，因为商品名称等属性需要支持多行

            String goodsName = EInvoicePdfUtils.replaceBreakLine(detailJson.getString("goodsName"));
            // Wrap widths come from the template's MAX_LENGTH and default to 11 for goodsName, 7
            // for specModel and 4 for unit.
            Integer goodsNameMaxLength = contentJson.getJSONObject("goodsName").getInteger(FullDigitalEInvoiceConstant.MAX_LENGTH);
            if (goodsNameMaxLength == null) {
                goodsNameMaxLength = 11;
            }
            List<String> goodsNameList =  EInvoicePdfUtils.subStringByChineseLength(goodsName, goodsNameMaxLength, true);

            String specModel = EInvoicePdfUtils.replaceBreakLine(detailJson.getString("specModel"));
            JSONObject specModelJson = contentJson.getJSONObject("specModel");
            List<String> specModelList = new ArrayList<>(8);
            // specModel is wrapped only if the template has a node for it; otherwise its list
            // stays empty and adds no lines.
            if (specModelJson != null) {
                Integer specModelMaxLength = contentJson.getJSONObject("specModel").getInteger(FullDigitalEInvoiceConstant.MAX_LENGTH);
                if (specModelMaxLength == null) {
                    specModelMaxLength = 7;
                }
                specModelList =  EInvoicePdfUtils.subStringByChineseLength(specModel, specModelMaxLength, true);
            }


            String unit = EInvoicePdfUtils.replaceBreakLine(detailJson.getString("unit"));
            Integer unitMaxLength = contentJson.getJSONObject("unit").getInteger(FullDigitalEInvoiceConstant.MAX_LENGTH);
            if (unitMaxLength == null) {
                unitMaxLength = 4;
            }
            List<String> unitList =  EInvoicePdfUtils.subStringByChineseLength(unit, unitMaxLength, true);
            // The item takes as many lines as its longest wrapped field. For example, a name
            // wrapped into 3 lines with a one-line unit uses 3 lines, and the unit appears only on
            // the first.
            int maxNum = Math.max(Math.max(goodsNameList.size(), specModelList.size()), unitList.size());
            for (int j = 0; j < maxNum; j ++) {
                if (detailPositionList == null) {
                    detailPositionList = new ArrayList<>(8);
                }
                if (subMoneyPositionList == null) {
                    subMoneyPositionList = new ArrayList<>(8);
                }
                // 商品名称
                if (j < goodsNameList.size() && !StringUtils.isEmpty(goodsNameList.get(j))) {
                    String currentgoodsName = goodsNameList.get(j);
                    PDFTemplatePosition contentPosition = getContentPositionByXmlAndStr(currentgoodsName, "goodsName", contentJson, currentPageSize);
                    detailPositionList.add(contentPosition);
                }
                // 规格型号
                if (j < specModelList.size() && !StringUtils.isEmpty(specModelList.get(j))) {
                    String currentspecModel = specModelList.get(j);
                    PDFTemplatePosition contentPosition = getContentPositionByXmlAndStr(currentspecModel, "specModel", contentJson, currentPageSize);
                    detailPositionList.add(contentPosition);
                }

                // 单位
                if (j < unitList.size() && !StringUtils.isEmpty(unitList.get(j))){
                    String currentUnit = unitList.get(j);
                    PDFTemplatePosition contentPosition = getContentPositionByXmlAndStr(currentUnit, "unit", contentJson, currentPageSize);
                    detailPositionList.add(contentPosition);
                }
                // Each wrapped line counts as one table line on the current page.
                currentPageSize ++;
                if (i == detailList.size() - 1 && j == maxNum - 1) {
                    lastDataFlag = true;
                }
                // Reaching the final line marks the footer page only when the transport rows do
                // not need pages of their own.
                if (lastDataFlag && specialLineNumList.size() < 2) {
                    lastFlag = true;
                }
                // Transport invoices allow ITEMS_FIRST_PAGE_SIZE lines on the first page, leaving
                // room for the transport table; every other page allows PAGE_SIZE.
                int specialMaxNum = FullDigitalEInvoiceConstant.PAGE_SIZE;
                if (currentPageIndex == 0 && transferFlag) {
                    specialMaxNum = FullDigitalEInvoiceConstant.ITEMS_FIRST_PAGE_SIZE;
                }

                if (lastDataFlag || currentPageSize >= specialMaxNum) {
                    // Page length relative to the default: with DEFAULT_LINE_NUM_INT + 2 lines the
                    // totals move down 2 * LINE_SPACING. Shorter pages give a negative value,
                    // which getTextLocation ignores.
                    int diffPageY = currentPageSize - FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT;
                    // 处理最后一页和别的页的高度差异
                    float totalAmountY = 0f;
                    if (lastFlag && currentPageIndex == 0) {
                        // A single page that also carries the footer raises its totals by
                        // getPxByMm(5).
                        totalAmountY = EInvoicePdfUtils.getPxByMm(5f);
                    }
                    // 设置合计金额和税额
                    setTotalMoneyList(detailPositionLists, detailPositionList, fullDigitalEInvoice, contentJson, totalAmountY, diffPageY);
                    setSubMoneyList(subMoneyPositionLists, subMoneyPositionList, contentJson, subMoney, subTax, diffPageY);
                    currentPageSizeList.add(currentPageSize);
                    currentPageIndex ++;
                    currentPageSize = 0;
                    subMoney = BigDecimal.ZERO;
                    subTax = BigDecimal.ZERO;
                    // Both lists are set to null so the next line starts fresh lists; the closed
                    // ones are already stored in the per-page lists.
                    detailPositionList = null;
                    subMoneyPositionList = null;
                }
            }
        }

        // 开票人
        PDFTemplatePosition drawer = getContentPositionByXmlAndStr(fullDigitalEInvoice.getDrawer(), "drawer", contentJson, 0);
        List<PDFTemplatePosition> drawerList = new ArrayList<>();
        drawerList.add(drawer);
        setLastDataList(lastPositionList, contentJson, fullDigitalEInvoice);


        // 生成发票的ewm
        Image image = QRCodeUtil.encoderQRCodeByte(dataJson);

        String ewmLocation = getTextLocationByXml(contentJson.getJSONObject("qrCode"), 0);

        FDEIPositionContent content = new FDEIPositionContent();

        content.setBasicPositionList(basicPositionList);
        content.setCurrentPageSizeList(currentPageSizeList);
        content.setDetailPositionList(detailPositionLists);
        content.setSubMoneyPositionList(subMoneyPositionLists);
        content.setLastPositionList(lastPositionList);
        content.setEwmImage(image);
        // The page count is the number of closed item pages, so an empty item list gives zero item
        // pages.
        content.setPageNumber(currentPageIndex);
        content.setEwmLocation(ewmLocation);
        content.setDrawerPositionList(drawerList);

        return content;
    }

    /**
     * Closes one page's detail list by copying it and appending invoiceAmount and totalTaxAmount.
     * These are the whole invoice's totals, so every item page shows the same figures. They move
     * down for lines beyond the default through diffPageY and are raised by totalAmountY on a
     * single page that also holds the footer.
     */
    private void setTotalMoneyList(List<List<PDFTemplatePosition>> detailPositionLists,
                                   List<PDFTemplatePosition> detailPositionList,
                                   FullDigitalEInvoice fullDigitalEInvoice,
                                   JSONObject contentJson, float totalAmountY, int diffPageY) {
        List<PDFTemplatePosition> pagePositionList = new ArrayList<>(16);
        pagePositionList.addAll(detailPositionList);
        BigDecimal invoiceAmount = fullDigitalEInvoice.getInvoiceAmount();
        BigDecimal totalTaxAmount = fullDigitalEInvoice.getTotalTaxAmount();

        pagePositionList.add(getContentPositionByXmlAndStrWithDiff(
                EInvoicePdfUtils.getPriceWithSymbol(invoiceAmount), "invoiceAmount", contentJson, diffPageY, totalAmountY));
        pagePositionList.add(getContentPositionByXmlAndStrWithDiff(
                EInvoicePdfUtils.getPriceWithSymbol(totalTaxAmount), "totalTaxAmount", contentJson, diffPageY, totalAmountY));
        detailPositionLists.add(pagePositionList);
    }

    /**
     * Replaces the item's taxRate with display text. A recognised zeroTaxRateFlag sets taxAmount
     * from the flag and shows the flag's message, except under partial difference taxation, where
     * *** is shown. Otherwise a rate below 1 is read as a fraction: 0.13 becomes 13%, while 6
     * stays 6%, and a missing rate prints 0%. Under partial difference taxation without a flag the
     * rate also prints ***.
     */
    private void setTaxRate(JSONObject detailJson, String key, boolean differenceTaxFlag) {
        String taxRateStr = "***";
        String zeroTaxRateFlagStr = detailJson.getString("zeroTaxRateFlag");
        boolean zeroTaxFlag = false;
        // 按零税率标志设置税率显示和税额
        if (!StringUtils.isEmpty(zeroTaxRateFlagStr)) {
            ZeroTaxRateFlagEnum zeroTaxRateFlag = ZeroTaxRateFlagEnum.getZeroTaxRateFlagByValue(zeroTaxRateFlagStr);
            if (zeroTaxRateFlag != null) {
                // 差额征税时不显示零税率标志
                if (!differenceTaxFlag) {
                    taxRateStr = zeroTaxRateFlag.getMsg();
                }
                detailJson.put("taxAmount", zeroTaxRateFlag.getTaxAmount());
                zeroTaxFlag = true;
            }
        }
        if (!differenceTaxFlag && !zeroTaxFlag) {
            BigDecimal taxRate = detailJson.getBigDecimal(key);
            if (taxRate == null) {
                taxRate = BigDecimal.ZERO;
            }
            // 小数形式的税率转百分比
            if (taxRate.compareTo(new BigDecimal("1")) < 0) {
                taxRateStr = taxRate.multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%";
            } else {
                // 已是百分数形式
                taxRateStr = taxRate.stripTrailingZeros().toPlainString() + "%";
            }
        }
        detailJson.put(key, taxRateStr);
    }

    /**
     * Lays out cargo or passenger transport rows into pages; other types, an empty row list or an
     * empty data map add nothing. getSpecialDataMap supplies one value list per template key plus
     * a MAX_NUM entry holding the row count. Row i puts the i-th value of each key at its line on
     * the current page. A page closes after SPECIAL_FIRST_PAGE_SIZE rows on the first page and
     * PAGE_SIZE rows afterwards, or at the last row. Its recorded count is at least
     * DEFAULT_LINE_NUM_INT, so a 3-row block still reserves the default height.
     */
    private void setSpecialDataList(List<List<PDFTemplatePosition>> specialDataList, List<Integer> specialLineNumList,
                                    FullDigitalEInvoice fullDigitalEInvoice, JSONObject contentJson, SpecialTypeEnum specialType) {
        JSONArray specialArray;
        if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE == specialType) {
            List<CargoTransportItem> cargoTransportList = fullDigitalEInvoice.getCargoTransportList();
            specialArray = new JSONArray(cargoTransportList.size());
            specialArray.addAll(cargoTransportList);
        } else if (SpecialTypeEnum.PASSENGER_TRANSPORT == specialType) {
            List<PassengerTransportItem> passengerTransportList = fullDigitalEInvoice.getTravelerList();
            specialArray = new JSONArray(passengerTransportList.size());
            specialArray.addAll(passengerTransportList);
        } else {
            return;
        }
        if (!specialArray.isEmpty()) {
            Map<String, List<String>> specialDataMap = EInvoicePdfUtils.getSpecialDataMap(fullDigitalEInvoice, contentJson, specialType);
            if (specialDataMap.isEmpty()) {
                return;
            }
            // 获取各项中数量最大的值
            int maxNum = Integer.parseInt(specialDataMap.get(FullDigitalEInvoiceConstant.MAX_NUM).get(0));
            // 除去表示key，不是真正的填充部分
            if (specialDataMap.get(FullDigitalEInvoiceConstant.MAX_NUM) != null) {
                specialDataMap.remove(FullDigitalEInvoiceConstant.MAX_NUM);
            }
            List<PDFTemplatePosition> specialPositionList = null;
            int pageNo = 0;
            int lineNum = 0;
            for (int i = 0; i < maxNum; i++) {
                if (specialPositionList == null){
                    specialPositionList = new ArrayList<>(8);
                }
                for (Map.Entry<String, List<String>> entry : specialDataMap.entrySet()) {
                    String key = entry.getKey();
                    List<String> valueList = entry.getValue();
                    if (i < valueList.size()) {
                        String value = valueList.get(i);
                        PDFTemplatePosition contentPosition = getContentPositionByXmlAndStr(value, key, contentJson, lineNum);
                        specialPositionList.add(contentPosition);
                    }
                }
                lineNum++;
                int maxLineNum = pageNo == 0 ? FullDigitalEInvoiceConstant.SPECIAL_FIRST_PAGE_SIZE : FullDigitalEInvoiceConstant.PAGE_SIZE;
                if (lineNum == maxLineNum || i == maxNum - 1) {
                    specialDataList.add(specialPositionList);
                    if (lineNum < FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT) {
                        lineNum = FullDigitalEInvoiceConstant.DEFAULT_LINE_NUM_INT;
                    }
                    specialLineNumList.add(lineNum);
                    specialPositionList = null;
                    lineNum = 0;
                    pageNo++;
                }
            }
        }
    }

    /**
     * 设置最后一页的额外页脚信息
     */
    private void setLastDataList(List<PDFTemplatePosition> lastPositionList, JSONObject contentJson, FullDigitalEInvoice fullDigitalEInvoice) {
        List<PDFTemplatePosition> footerPositionList = new ArrayList<>(16);
        footerPositionList.addAll(lastPositionList);

        BigDecimal totalAmount = fullDigitalEInvoice.getTotalAmount();
        footerPositionList.add(getContentPositionByXmlAndStr(EInvoicePdfUtils.getPriceWithSymbol(totalAmount),
                "totalAmount", contentJson, 0));
        footerPositionList.add(getContentPositionByXmlAndStr(MoneyUtil.moneyCapital(EInvoicePdfUtils.getPriceWithScale(totalAmount)),
                "totalAmountDX", contentJson, 0));

        footerPositionList.addAll(getRemarkList(contentJson, fullDigitalEInvoice.getRemark()));

        lastPositionList.addAll(footerPositionList);
    }


    private void setDetailList(List<List<PDFTemplatePosition>> detailPositionLists,
                               List<PDFTemplatePosition> detailPositionList,
                               FullDigitalEInvoice fullDigitalEInvoice,
                               JSONObject contentJson, float totalAmountY, float drawerY, int diffPageY) {
        BigDecimal invoiceAmount = fullDigitalEInvoice.getInvoiceAmount();
        BigDecimal totalTaxAmount = fullDigitalEInvoice.getTotalTaxAmount();
        PDFTemplatePosition drawerPosition = getContentPositionByXmlAndStrWithDiff(fullDigitalEInvoice.getDrawer(),
                "drawer", contentJson, diffPageY, drawerY);
        detailPositionList.add(drawerPosition);

        detailPositionList.add(getContentPositionByXmlAndStrWithDiff(
                EInvoicePdfUtils.getPriceWithSymbol(invoiceAmount), "invoiceAmount", contentJson, diffPageY, totalAmountY));
        detailPositionList.add(getContentPositionByXmlAndStrWithDiff(
                EInvoicePdfUtils.getPriceWithSymbol(totalTaxAmount), "totalTaxAmount", contentJson, diffPageY, totalAmountY));
        detailPositionLists.add(detailPositionList);
    }


    /**
     * Appends the page's subtotal amount and tax, placed diffPageY lines lower when the page has
     * more than the default number of lines, and stores the list as that page's subtotals.
     */
    private void setSubMoneyList(List<List<PDFTemplatePosition>> subMoneyPositionLists,
                                 List<PDFTemplatePosition> subMoneyPositionList,
                                 JSONObject contentJson, BigDecimal subMoney, BigDecimal subTax,
                                 int diffPageY) {
        subMoneyPositionList.add(getContentPositionByXmlAndStr(EInvoicePdfUtils.getPriceWithSymbol(subMoney), "subAmWithoutTax", contentJson, diffPageY));
        subMoneyPositionList.add(getContentPositionByXmlAndStr(EInvoicePdfUtils.getPriceWithSymbol(subTax), "subTaxAm", contentJson, diffPageY));
        subMoneyPositionLists.add(subMoneyPositionList);
    }

    private List<PDFTemplatePosition> getBasicContentPositionList(JSONObject dataJson, JSONObject contentJson, SpecialTypeEnum specialType) {
        List<PDFTemplatePosition> list = new ArrayList<>();
        for (String key : contentJson.keySet()) {
            if ("differenceTaxType".equals(key)) {
                DifferenceTaxTypeEnum differenceTaxType = DifferenceTaxTypeEnum.getDifferenceTaxTypeByValue(dataJson.getString(key));
                if (differenceTaxType != null) {
                    PDFTemplatePosition currentPosition = getContentPositionByXmlAndStr(differenceTaxType.getMsg(), key, contentJson, 0);
                    list.add(currentPosition);
                }
            } else if ("specialMark".equals(key) && specialType != null) {
                PDFTemplatePosition currentPosition = getContentPositionByXmlAndStr(specialType.getMsg(), key, contentJson, 0);
                list.add(currentPosition);
            // 跳过明细、开票人、合计、备注、二维码等单独处理的字段
            } else if (dataJson.containsKey(key) && !("itemList".equals(key) || "drawer".equals(key) || "invoiceAmount".equals(key)
                    || "totalTaxAmount".equals(key) || "totalAmount".equals(key) || "remark".equals(key) || "qrCode".equals(key))) {
                if ("issueTime".equals(key)) {
                    // 转换成打印的中文类型样式
                    String issueTimeCn = DateUtils.format(dataJson.getDate(key), "yyyy年MM月dd日");
                    dataJson.put(key, issueTimeCn);
                }
                PDFTemplatePosition currentPosition = getContentPositionByXml(dataJson, key, contentJson, 0);
                if (currentPosition != null) {
                    list.add(currentPosition);
                }
            }
        }
        return list;
    }

    private void setDifferenceTaxType(JSONObject contentJson, JSONObject dataJson, List<PDFTemplatePosition> list) {
        BigDecimal totalAmount = dataJson.getBigDecimal("totalAmount");
        // 价税合计为负数时，显示负数标识
        if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
            PDFTemplatePosition currentPosition = getContentPositionByXmlAndStr(null, "negativeMark", contentJson, 0);
            list.add(currentPosition);
        }
    }


    /**
     * A missing value gives a null string, which leaves the template's own msg in place.
     */
    private PDFTemplatePosition getContentPositionByXml(JSONObject dataJson, String key, JSONObject positionJson, int currentPageSize) {
        return getContentPositionByXmlAndStr(dataJson.getString(key), key, positionJson, currentPageSize);
    }

    /**
     * Same as the diff variant with no extra y shift.
     */
    private PDFTemplatePosition getContentPositionByXmlAndStr(String str, String key, JSONObject positionJson, int currentPageSize) {
        return getContentPositionByXmlAndStrWithDiff(str, key, positionJson, currentPageSize, 0);
    }

    /**
     * Creates a new position from the template entry for key through a JSON round trip, so each
     * caller gets its own object and later setters do not touch the content map. A key absent from
     * the template serialises as null and gives null. A non-null str replaces the template msg,
     * and the location is shifted by getTextLocation.
     */
    private PDFTemplatePosition getContentPositionByXmlAndStrWithDiff(String str, String key, JSONObject positionJson, int currentPageSize,
                                                                float diffY) {
        PDFTemplatePosition position = JSONObject.parseObject(JSON.toJSONString(positionJson.get(key)), PDFTemplatePosition.class);
        if (position == null) {
            return null;
        }

        if (str != null) {
            position.setMsg(str);
        }
        String textLocation = getTextLocation(position.getTextLocation(), currentPageSize, diffY) ;
        position.setTextLocation(textLocation);
        return position;
    }

    private String getTextLocation(String textLocation, int currentPageSize, float diffY) {
        if (currentPageSize > 0 || diffY != 0) {
            StringBuilder textLocationBd = new StringBuilder();
            String[] textLocationArr = textLocation.split(",");
            diffY = Float.parseFloat(textLocationArr[1]) + diffY;
            if (currentPageSize > 0){
                diffY -= EInvoicePdfUtils.getPxByMm(FullDigitalEInvoiceConstant.LINE_SPACING * currentPageSize);
            }
            // 其他点x，y点
            textLocationBd.append(textLocationArr[0]).append(",").append(diffY);
            if (textLocationArr.length > 2) {
                for (int i = 2; i < textLocationArr.length; i++) {
                    textLocationBd.append(",").append(textLocationArr[i]);
                }
            }
            textLocation = textLocationBd.toString();
        }
        return textLocation;
    }

    /**
     * Reads textLocation from a template node and applies the same line shift as getTextLocation,
     * without an extra offset; with 0 lines the string is returned as it is.
     */
    private String getTextLocationByXml(JSONObject contentJson, int currentPageSize) {
        String textLocation = contentJson.getString("textLocation");
        StringBuilder sb = new StringBuilder(textLocation);
        if (currentPageSize > 0) {
            String[] textLocationArr = textLocation.split(",");
            float diffY = Float.parseFloat(textLocationArr[1]) - EInvoicePdfUtils.getPxByMm(FullDigitalEInvoiceConstant.LINE_SPACING * currentPageSize);

            textLocation = textLocationArr[0] + "," + diffY;
            // 根据页面定位
            sb = new StringBuilder(textLocation);
            if (textLocationArr.length > 2) {
                for (int i = 2; i < textLocationArr.length; i++) {
                    sb.append(",").append(textLocationArr[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Works on a JsonUtils.clone of the template. Every A in msg becomes the total page count and
     * every B the current page number. With 10 or more pages x moves left by 4.1, and by another
     * 4.2 once the current page is 10 or higher; in that case only x and y are kept in the
     * location string.
     */
    private List<PDFTemplatePosition> getPageNoList(PDFTemplatePosition pageNoPosition, int pageNum, int currentPageNo) {
        PDFTemplatePosition currentPosition = (PDFTemplatePosition) JsonUtils.clone(pageNoPosition);
        String msg = currentPosition.getMsg();
        msg = msg.replace("A", String.valueOf(pageNum));
        msg = msg.replace("B", String.valueOf(currentPageNo));


        String textLocation = currentPosition.getTextLocation();
        // 页码十位数的X坐标需要向左偏移
        String[] textLocationArr = textLocation.split(",");
        if (pageNum >= 10) {
            float ymX = Float.parseFloat(textLocationArr[0]) - 4.1f;
            if (currentPageNo >= 10) {
               ymX -= 4.2f;
            }
            textLocation = ymX + "," + textLocationArr[1];
        }

        currentPosition.setMsg(msg);
        currentPosition.setTextLocation(textLocation);

        List<PDFTemplatePosition> pageNoList = new ArrayList<>();
        pageNoList.add(currentPosition);
        return pageNoList;
    }


    /**
     * Each wrapped remark line uses the remark template position, placed getPxByMm(3) below the
     * previous one: the first at the template y, the third 2 * getPxByMm(3) below it. An empty
     * split gives no remark positions.
     */
    private List<PDFTemplatePosition> getRemarkList(JSONObject contentJson, String remark) {
        List<PDFTemplatePosition> remarkList = new ArrayList<>(8);
        // 每行61个中文
        List<String> remarkDetailList = EInvoicePdfUtils.subStringByChineseLength(remark, 61, true);

        float diffY = 0f;
        for (String remarkStr : remarkDetailList) {
            PDFTemplatePosition remarkPosition = getContentPositionByXmlAndStrWithDiff(remarkStr, "remark", contentJson, 0, diffY);
            remarkList.add(remarkPosition);
            // 下一行向下偏移3毫米
            diffY -= EInvoicePdfUtils.getPxByMm(3);
        }
        return remarkList;
    }

}
