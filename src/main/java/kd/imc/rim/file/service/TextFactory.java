/*
 * Fills invoice PDF form templates from a StencilPlate and then joins the pages into one document.
 * producePDF copies the plate and splits long item names through rebuild. It flattens the copy
 * into a field map, picks a template from the row count and invoiceType, and stamps either one
 * page or a cover plus detail-list pages. Each page goes through pdfAddEWM, which draws the QR
 * image on the cover, fills fields through setField, and flattens and closes the stamper. The
 * result maps page index to a reader over the stamped bytes, and mergePdfFiles concatenates these
 * in index order. Both maps passed in are mutated, and detail pages must be filled in ascending
 * order because running totals are carried between pages in the field map.
 */
package kd.imc.rim.file.service;

import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.constant.ErrorCodeConstant;
import kd.imc.rim.file.constant.PdfMBConfig;
import kd.imc.rim.file.model.protocol.StencilPlageMx;
import kd.imc.rim.file.model.protocol.StencilPlate;
import kd.imc.rim.file.utils.BeanToMapUtil;
import kd.imc.rim.file.utils.BigDecimalUtil;
import kd.imc.rim.file.utils.Handle;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 根据发票模板生成 PDF 发票
 */
public class TextFactory {

    private static final Log LOGGER = LogFactory.getLog(TextFactory.class);

    /**
     * Width budget for one split segment of an item name in rebuild: characters above code 256
     * count 2 and others count 1, and a segment is cut once the running width exceeds this value.
     */
    private static int xm_len = 29;

    /**
     * Returns a map from page index (0 is the cover) to a PdfReader over that page's stamped
     * bytes. fpmbMap supplies inventoryFlag, invoiceType, blockchain, the QR image and its
     * coordinates. It also receives kpxmLen, the chosen template entries and the switched fpfile.
     * Any exception is wrapped in a KDException.
     */
    public Map<Integer, Object> producePDF(StencilPlate stencilPlate, Map<String, Object> fpmbMap) {

        LOGGER.info("\n发票代码为:" + stencilPlate.getFp_dm() + "发票号码为:" + stencilPlate.getFp_hm() + "的电子发票开始创建..");
        LOGGER.info("producePDF:" + JSONObject.toJSONString(fpmbMap));
        LOGGER.info("producePDF:" + JSONObject.toJSONString(stencilPlate));
        // 用于输出文件流
        ByteArrayOutputStream baos = null;
        Map<Integer, Object> resultMap = new HashMap<>();

        // May be null or empty. The comparisons with "" and "1" below treat null as neither, so
        // null follows the same branches as any other non-"1" value except where "" is required.
        String inventoryFlag = (String) fpmbMap.get("inventoryFlag");
        try {
            // 创建发票模板及头部信息
            StencilPlate copy = stencilPlate.copy();
            // Works on the copy so the caller's plate keeps its unsplit rows. Rows are split only
            // when the count starts at or below mxMaxLen.
            StencilPlageMx[] rebuild = rebuild(copy.getStencilPlageMxs(), inventoryFlag);
            copy.setStencilPlageMxs(rebuild);
            HashMap<String, Object> map = new HashMap<>();
            // The flat map supplies the keys read below (sehj, kphjje, slbz, kplx, mapMx). mapMx
            // holds detail values keyed as name_index.
            BeanToMapUtil.convertBean(copy, map);

            // 合计税额为零时显示***
            String sehj = (String) map.get("sehj");
            // The currency sign is stripped before parsing, so "¥0.00" parses to zero and the
            // total tax shows as "***".
            if (sehj != null) {
                BigDecimal se = BigDecimalUtil.transDecimal(sehj.replace("¥", ""));
                if (se.compareTo(BigDecimal.ZERO) == 0) {
                    map.put("sehj", "***");
                }
            }

            boolean flag = false;

            // 处理模板
            int len = copy.getStencilPlageMxs().length;

            // Records the row count after rebuild, which may exceed the plate's original count
            // when names were split.
            fpmbMap.put("kpxmLen", len);
            Map<String, Object> templateMap;
            // An empty-string inventoryFlag with a row count that fits selects the template for
            // key 9 % mxMaxLen. Every other case keys on len % mxMaxLen.
            if (len <= PdfMBConfig.mxMaxLen.intValue() && "".equals(inventoryFlag)) {
                templateMap = PdfMBConfig.getQzMap(9 % PdfMBConfig.mxMaxLen.intValue());
            } else {
                templateMap = PdfMBConfig.getQzMap(len % PdfMBConfig.mxMaxLen.intValue());
            }

            // Copies one type-specific template path into fpfile. Types 3 and 5 share fpfile3, and
            // type 2 uses fpfile5. Any other type leaves fpfile as templateMap already held it.
            if ("1".equals(fpmbMap.get("invoiceType"))) {
                templateMap.put("fpfile", templateMap.get("fpfile0"));
            } else if ("4".equals(fpmbMap.get("invoiceType"))) {
                templateMap.put("fpfile", templateMap.get("fpfile4"));
            } else if ("15".equals(fpmbMap.get("invoiceType"))) {
                templateMap.put("fpfile", templateMap.get("fpfile15"));
                // For type 15, each unit price dj_i is cut at its first dot, so "12.50" becomes
                // "12". Values without a dot, including absent ones read as "null", are left
                // untouched.
                Map<String, Object> mxMap = (Map<String, Object>) map.get("mapMx");
                if (mxMap != null) {
                    for (int i = 0; i < len; i++) {
                        String dji = String.valueOf(mxMap.get("dj_" + i));
                        if (dji.indexOf('.') != -1) {
                            mxMap.put("dj_" + i, dji.substring(0, dji.indexOf('.')));
                        }
                    }
                }
                map.put("mapMx", mxMap);
            } else if ("3".equals(fpmbMap.get("invoiceType")) || "5".equals(fpmbMap.get("invoiceType"))) {
                templateMap.put("fpfile", templateMap.get("fpfile3"));
            } else if ("2".equals(fpmbMap.get("invoiceType"))) {
                templateMap.put("fpfile", templateMap.get("fpfile5"));
            }

            // Copies the template entries into the caller's map. fpfile is read from there below
            // and later replaced there for detail pages.
            fpmbMap.putAll(templateMap);
            int detailPageSize = 0;
            // 明细过长的处理
            if (len > PdfMBConfig.mxMaxLen.intValue() || "1".equals(fpmbMap.get("inventoryFlag"))) {
                // Marks the details as folded. The cover then shows one summary row, and the real
                // rows go onto list pages that setField fills only when this flag is set.
                flag = true;

                // The summary row's name is one of two fixed notes, chosen by whether kplx is
                // empty.
                if ("".equals(map.get("kplx"))) {
                    map.put("xm", "(详见销货清单)");
                } else {
                    map.put("xm", "详见对应正数发票及清单");
                }
                // Drops the first character of the total, the currency sign, so "¥100.00" becomes
                // "100.00".
                map.put("je", map.get("kphjje").toString().substring(1, map.get("kphjje").toString().length()));
                // A "***" tax total is kept as is, because cutting its first character would leave
                // "**".
                if ("***".equals(map.get("sehj").toString())) {
                    map.put("se", map.get("sehj").toString());
                } else {
                    map.put("se", map.get("sehj").toString().substring(1, map.get("sehj").toString().length()));
                }
                map.put("suil", map.get("slbz").toString());
                // Caps the rows used for page counting and QR placement at 2000. Rows beyond this
                // get no list page.
                if (len > 2000) {// 取明细2000
                    len = 2000;
                }
                // Computes totalPages as the ceiling of len over the page size. For example, with
                // a page size of 25, 60 rows give 60 / 25 + 1 = 3 pages and 50 rows give exactly
                // 2.
                if (0 == len % PdfMBConfig.detailPageSize.intValue()) {
                    map.put("totalPages", len / PdfMBConfig.detailPageSize.intValue());
                    detailPageSize = len / PdfMBConfig.detailPageSize.intValue();
                } else {
                    map.put("totalPages", len / PdfMBConfig.detailPageSize.intValue() + 1);
                    detailPageSize = len / PdfMBConfig.detailPageSize.intValue() + 1;
                }
            }
            // 把模板转换成字节数组输出流
            baos = new ByteArrayOutputStream();

            // 开票类型非空时只生成单页
            if (Handle.isNotEmpty(map.get("kplx"))) {
                // 读取pdf模板
                int pageNo = 0;
                // A non-empty kplx produces only the cover, whatever the row count. When the rows
                // were folded, the cover carries the summary row.
                PdfReader reader = new PdfReader(fpmbMap.get("fpfile").toString());
                PdfStamper stamp = new PdfStamper(reader, baos);
                AcroFields form = stamp.getAcroFields();

                pdfAddEWM(fpmbMap, copy, map, flag, len, pageNo, stamp, form);
                // The stamper was closed inside pdfAddEWM, so baos now holds the complete filled
                // page, which is re-read as the stored reader.
                reader = new PdfReader(baos.toByteArray());
                resultMap.put(pageNo,reader);
            } else if (len <= PdfMBConfig.mxMaxLen.intValue() && !"1".equals(inventoryFlag)) {
                // 读取pdf模板
                int pageNo = 0;
                // Rows fit on the cover and no inventory list was requested, so a single unfolded
                // page is produced.
                PdfReader reader = new PdfReader(fpmbMap.get("fpfile").toString());
                PdfStamper stamp = new PdfStamper(reader, baos);
                AcroFields form = stamp.getAcroFields();

                pdfAddEWM(fpmbMap, copy, map, flag, len, pageNo, stamp, form);
                reader = new PdfReader(baos.toByteArray());
                resultMap.put(pageNo,reader);
            } else {
                // 首页加清单页逐页生成
                PdfReader reader = null;
                PdfStamper stamp = null;
                AcroFields form = null;
                // The loop runs detailPageSize + 1 times: index 0 is the cover and indexes 1 to
                // detailPageSize are list pages. Each pass needs a fresh reader, stream and
                // stamper because the previous stamper was closed.
                for (int i = 0; i <= detailPageSize; i++) {
                    // 读取pdf模板
                    reader = new PdfReader(fpmbMap.get("fpfile").toString());
                    // 重新输出baos
                    baos = new ByteArrayOutputStream();
                    stamp = new PdfStamper(reader, baos);
                    form = stamp.getAcroFields();

                    pdfAddEWM(fpmbMap, copy, map, flag, len, i, stamp, form);
                    reader = new PdfReader(baos.toByteArray());
                    resultMap.put(i,reader);

                    // After the cover, fpfile is switched to the list-page template. A short list
                    // with inventoryFlag "1" uses key 9, and otherwise the template is keyed by
                    // the capped row count.
                    if (len <= PdfMBConfig.mxMaxLen.intValue() && "1".equals(inventoryFlag)) {
                        fpmbMap.put("fpfile", PdfMBConfig.getQzMap(9).get("fpfile"));
                    } else {
                        fpmbMap.put("fpfile", PdfMBConfig.getQzMap(len).get("fpfile"));
                    }
                }
            }
            baos.close();
        } catch (Exception e) {
            // Every failure, including those from rebuild, setField and the library, surfaces as
            // one error code.
            throw new KDException(e, ErrorCodeConstant.MERGEPDF_ERROR);
        }
        return resultMap;
    }

    /**
     * 按长度拆分明细的项目名称
     */
    public static StencilPlageMx[] rebuild(StencilPlageMx[] mxs, String inventoryFlag) throws UnsupportedEncodingException {
        // Returns the rows with long item names split into several rows of at most about xm_len
        // width units. The first piece keeps all of the original row's other properties, while
        // each later piece is a new row carrying only the name. When the input already exceeds
        // mxMaxLen rows, it is returned unchanged.
        List<StencilPlageMx> mxList = new ArrayList<>(8);
        int j = mxs.length;
        if (j > PdfMBConfig.mxMaxLen.intValue()) {
            return mxs;
        }
        StencilPlageMx mx = null;
        for (int k = 0; k < j; k++) {
            mx = new StencilPlageMx();
            try {
                // Copies into a new object so the input rows are not modified. If copying fails,
                // the error is logged and the partly filled row is still used.
                org.apache.commons.beanutils.BeanUtils.copyProperties(mx, mxs[k]);
            } catch (Exception e) {
                LOGGER.error("rebuild-error", e);
            }
            if (mx != null) {
                String xm = StringUtils.defaultString(mx.getXm());
                int len = 0;
                int start = 0;
                // An empty or null name adds the row once unchanged. The loop below then does
                // nothing for it.
                if (xm.isEmpty()) {
                    mxList.add(mx);
                }
                // For example, a name of 20 CJK characters counts 2 per character. After the 15th
                // character the width reaches 30 > 29, so characters 0 to 14 form the first row.
                // The last 5 characters go into a fresh row that is added at the final character.
                for (int i = 0; i < xm.length(); i++) {
                    if (xm.charAt(i) > 256) {
                        len = len + 2;
                    } else {
                        len = len + 1;
                    }
                    if (len > xm_len) {
                        mx.setXm(xm.substring(start, i + 1));
                        mxList.add(mx);
                        mx = new StencilPlageMx();
                        start = i + 1;
                        len = 0;
                    }
                    // When a cut happens exactly on the last character, len was reset to 0, so no
                    // empty trailing row is added.
                    if (i == xm.length() - 1 && len > 0) {
                        mx.setXm(xm.substring(start, i + 1));
                        mxList.add(mx);
                    }
                }
            }
        }
        StencilPlageMx[] news = new StencilPlageMx[mxList.size()];
        // If splitting pushed a cover-sized list past mxMaxLen and no inventory list was
        // requested, the unsplit originals are returned so the rows still fit on the cover.
        if (mxs.length <= PdfMBConfig.mxMaxLen.intValue() && mxList.size() > PdfMBConfig.mxMaxLen.intValue() && !"1".equals(inventoryFlag)) {
            return mxs;
        } else {
            mxList.toArray(news);
        }
        return news;
    }

    /**
     * 根据是否为区块链发票调整二维码位置
     * @param qrImage  图片
     * @param defaultX 指定横坐标
     * @param defaultY 指定纵坐标
     * @param itemCount 明细数
     * @param templateType 模板类型
     * @param pdfContent 目标载体
     * @return 是否写入成功
     */
    private boolean insertImageToPdf(Image qrImage, Float defaultX, Float defaultY, int itemCount, int templateType, PdfContentByte pdfContent) {
        // A missing image or canvas writes nothing and reports false.
        if (null == qrImage || null == pdfContent) {
            return false;
        }
        // 默认位置定义
        float positionX = 0.0f;
        float positionY = 0.0f;

        // Type 1 is the blockchain layout and type 0 is the normal layout. Any other value keeps
        // position (0, 0) unless the item-count rule or caller coordinates apply.
        int blockChainType = 1; // //(0:普票;1:区块链发票;)
        int normalType = 0; // //(0:普票;1:区块链发票;)

        // 区块链发票默认位置
        if (templateType == blockChainType) {
            // The blockchain layout discards the caller's coordinates and places the image at (30,
            // 310) without rescaling.
            defaultX = null;
            defaultY = null;
            positionX = 30;
            positionY = 310;
        } else if (templateType == normalType) {
            // The normal layout scales the image to 50 by 50 points and places it at (210, 210).
            positionX = 210;
            positionY = 210;
            qrImage.scaleAbsolute(50, 50);
        }
        if (templateType != blockChainType) {
            // 明细超过5行调整二维码位置
            if (itemCount > 5) {
                positionX = 460;
                positionY = 245;
            }
        }
        // 如果传入值也修改默认位置
        positionX = (null == defaultX) ? positionX : defaultX.floatValue();
        positionY = (null == defaultY) ? positionY : defaultY.floatValue();
        qrImage.setAbsolutePosition(positionX, positionY);
        qrImage.setAlignment(Image.RIGHT);
        // 写入值
        try {
            // A failed add is logged and reported as false. pdfAddEWM ignores this result, so the
            // page is still produced without the image.
            pdfContent.addImage(qrImage);
        } catch (DocumentException dex) {
            LOGGER.info("设置二维码图片失败 ", dex);
            return false;
        }
        return true;
    }

    /**
     * Fills one page held by the stamper and finishes it. Only the cover (pageNo 0) gets the QR
     * image. Closing the stamper writes the finished page into the stream the caller then
     * re-reads, so the caller must not read that stream before this returns.
     */
    private void pdfAddEWM(Map<String, Object> fpmbMap, StencilPlate copy, Map<String, Object> map, boolean flag, int len, int pageNo, PdfStamper stamp, AcroFields form) throws Exception {
        // 区块链标签（可能会影响处理布局）
        boolean isBlockchain = false;
        // String.valueOf turns a missing entry into "null", so only the exact string "1" selects
        // the blockchain layout.
        String blockchain = String.valueOf(fpmbMap.get("blockchain"));
        if ("1".equals(blockchain)) {
            isBlockchain = true;
        }
        // 首页处理二维码
        if (pageNo < 1) {
            // Page numbers here are 1-based, so this draws on the first page of the template.
            PdfContentByte coverPage = stamp.getOverContent(1);
            // 根据是否为区块链发票调整二维码位置
            int templateType = isBlockchain ? 1 : 0;
            // twmleft is used as the x coordinate and twmright as the y coordinate.
            Float defaultX = BigDecimalUtil.transDecimal(fpmbMap.get("twmleft")).floatValue();
            Float defaultY = BigDecimalUtil.transDecimal(fpmbMap.get("twmright")).floatValue();
            insertImageToPdf((Image) fpmbMap.get("image"), defaultX, defaultY, len, templateType, coverPage);

        }
        // 处理填值设置
        setField(form, map, pageNo, flag, isBlockchain);

        // Flattening turns the filled fields into static page content, and close then writes the
        // result into the stamper's output stream.
        stamp.setFormFlattening(true);
        stamp.close();
        LOGGER.info("发票代码为:" + copy.getFp_dm() + "发票号码为:" + copy.getFp_hm() + "的电子发票生成成功..\n ");
    }

    /**
     * PDF录入编辑
     *
     * @param fieldMap 存放了PDF字段名和对应填充值的map
     */

    public void setField(AcroFields form, Map<String, Object> fieldMap, int pageNo, boolean flag, boolean isBlockchain) {
        // Fills the form from the field map. Page 0 writes every entry, unfolding detail rows only
        // when flag is false. Later pages write only their share of the detail rows, plus page
        // numbers and subtotals. Text is shrunk step by step as item names grow longer. IO and
        // document errors are logged and rethrown as KDException.
        try {
            DecimalFormat format = new DecimalFormat("0.00");
            // 如果PDF模板中采用的是宋体字体，则修改为以下字体
            // 如改用其他种类的字体，如Kai,在写是需要字体名为STKaiti
            BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            // Lets the fields render Chinese text with the non-embedded STSong-Light font.
            form.addSubstitutionFont(bfChinese);

            if (pageNo == 0) {
                // 首页
                Set<Entry<String, Object>> it = fieldMap.entrySet();
                LOGGER.info("fieldMap:{}", fieldMap);
                Iterator<Entry<String, Object>> itr = it.iterator();
                while (itr.hasNext()) {
                    Entry<String, Object> temp = itr.next();
                    // 明细未折叠时逐行填充明细字段
                    if (!flag && "mapMx".equals(temp.getKey())) {
                        // Detail keys are split into a field name and a row index. Row 0 fills the
                        // unsuffixed field and row n fills name+n, so "xm_0" goes to "xm" and
                        // "xm_3" goes to "xm3". A key without an underscore or a numeric suffix
                        // throws an unchecked exception that escapes the catch blocks here.
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (Map<String, String>) temp.getValue();
                        if (map == null) {
                            continue;
                        }
                        Set<Entry<String, String>> set = map.entrySet();
                        for (Entry<String, String> en : set) {
                            String[] args = en.getKey().split("_");
                            String value = en.getValue();
                            int num = Integer.parseInt(args[1]);
                            if (num == 0) {
                                // A tax-rate text containing 税 is too long for the column, so it
                                // gets size 6.
                                if (args[0].equals("suil") && value.contains("税")) {
                                    form.setFieldProperty(args[0], "textsize", new Float(6f), null);
                                }
                                if (args[0].equals("xm")) {
                                    // Unescaped text has its line breaks removed, and the cleaned
                                    // value is written back into the map entry so that the later
                                    // setField call uses it.
                                    value = StringEscapeUtils.unescapeJava(value); // 格式化字符串以支持换行
                                    value = value.replaceAll("\\r", "");
                                    value = value.replaceAll("\\n", "");
                                    en.setValue(value);

                                    int goodsNamelen = 0;
                                    try {
                                        // GBK counts each Chinese character as 2 bytes. For
                                        // example, 18 Chinese characters give 36 bytes and fall in
                                        // the 35 to 40 tier, size 7.
                                        goodsNamelen = value.getBytes("GBK").length;
                                    } catch (UnsupportedEncodingException ex) {
                                        LOGGER.info("项目名称处理错误");
                                    }
                                    if (goodsNamelen > 30 && goodsNamelen <= 35) {
                                        form.setFieldProperty(args[0], "textsize", new Float(8d), null);
                                    } else if (goodsNamelen > 35 && goodsNamelen <= 40) {
                                        form.setFieldProperty(args[0], "textsize", new Float(7d), null);
                                    } else if (goodsNamelen > 40 && goodsNamelen <= 45) {
                                        form.setFieldProperty(args[0], "textsize", new Float(6d), null);
                                    } else if (goodsNamelen > 45 && goodsNamelen <= 50) {
                                        form.setFieldProperty(args[0], "textsize", new Float(5d), null);
                                    } else if (goodsNamelen > 50) {
                                        form.setFieldProperty(args[0], "textsize", new Float(4d), null);
                                    }
                                }
                                form.setField(args[0], en.getValue());
                                continue;
                            }
                            if (args[0].equals("suil") && value.contains("税")) {
                                form.setFieldProperty(args[0] + num, "textsize", new Float(6f), null);
                            }
                            // Rows after the first use the same size tiers, applied to their
                            // suffixed field names.
                            if (args[0].equals("xm")) {
                                int goodsNamelen = 0;
                                value = StringEscapeUtils.unescapeJava(value); // 格式化字符串以支持换行
                                value = value.replaceAll("\\r", "");
                                value = value.replaceAll("\\n", "");
                                en.setValue(value);
                                try {
                                    goodsNamelen = value.getBytes("GBK").length;
                                } catch (UnsupportedEncodingException ignored) {
                                }
                                if (goodsNamelen > 30 && goodsNamelen <= 35) {
                                    form.setFieldProperty(args[0] + num, "textsize", new Float(8d), null);
                                } else if (goodsNamelen > 35 && goodsNamelen <= 40) {
                                    form.setFieldProperty(args[0] + num, "textsize", new Float(7d), null);
                                } else if (goodsNamelen > 40 && goodsNamelen <= 45) {
                                    form.setFieldProperty(args[0] + num, "textsize", new Float(6d), null);
                                } else if (goodsNamelen > 45 && goodsNamelen <= 50) {
                                    form.setFieldProperty(args[0] + num, "textsize", new Float(5d), null);
                                } else if (goodsNamelen > 50) {
                                    form.setFieldProperty(args[0] + num, "textsize", new Float(4d), null);
                                }
                            }
                            form.setField(args[0] + num, en.getValue());
                        }
                        continue;
                    }
                    // 非明细类处理
                    // 区块链相关特殊处理
                    if (isBlockchain && (temp.getKey().equals("mmq") || temp.getKey().equals("mmq1") || temp.getKey().equals("mmq2"))) {
                        // The blockchain layout uses size 8 for the three mmq fields.
                        form.setFieldProperty(temp.getKey(), "textsize", new Float(8f), null);
                    }
                    if (temp.getKey().equals("bz")) {
                        // The cast assumes bz holds a String. A null remark makes unescapeJava
                        // return null, and the split below then throws.
                        String remark = (String) temp.getValue(); // 备注信息
                        remark = StringEscapeUtils.unescapeJava(remark); // 格式化字符串以支持换行
                        temp.setValue(remark);
                        // Counts display lines. It counts the CRLF-separated parts first, then
                        // adds the extra parts produced by lone LF and lone CR once the CRLFs are
                        // removed. For example, "a\r\nb\nc" gives 2 parts, then "ab\nc" adds 1,
                        // for 3 rows. Trailing empty parts are dropped by split.
                        int rows = remark.split("\\r\\n").length;
                        remark = remark.replaceAll("\\r\\n", "");
                        rows += remark.split("\\n").length - 1;
                        rows += remark.split("\\r").length - 1;
                        form.setFieldProperty(temp.getKey(), "textsize", new Float(8.5), null); // 设置字号
                        // On the cover, 6 lines get size 7.5 and 7 lines get size 6.5. More than 7
                        // lines are joined into one line at the default size 8.5.
                        if (rows == 6) {
                            form.setFieldProperty(temp.getKey(), "textsize", new Float(7.5), null);
                        }
                        if (rows == 7) {
                            form.setFieldProperty(temp.getKey(), "textsize", new Float(6.5), null);
                        }
                        if (rows > 7) {
                            remark = remark.replaceAll("\\r", "");
                            remark = remark.replaceAll("\\n", "");
                            temp.setValue(remark);
                            form.setFieldProperty(temp.getKey(), "textsize", new Float(8.5), null);
                        }
                    }

                    System.out.println("22:" + temp.getKey());
                    // 填充相关PDF的域
                    form.setField(temp.getKey(), temp.getValue().toString());
                }
            } else {
                // ym and ys are added as ordinary entries, so the loop below writes them into
                // fields of the same names.
                fieldMap.put("ym", fieldMap.get("totalPages")); // 总页数
                fieldMap.put("ys", pageNo); // 子页数

                Set<Entry<String, Object>> it = fieldMap.entrySet();
                Iterator<Entry<String, Object>> itr = it.iterator();
                // Subtotals of je and se for the rows shown on this page.
                double jexj = 0;
                double sexj = 0;

                while (itr.hasNext()) {
                    Entry<String, Object> temp = itr.next();
                    if (flag && temp.getKey().equals("mapMx")) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = (Map<String, String>) temp.getValue();
                        Set<Entry<String, String>> set = map.entrySet();
                        for (Entry<String, String> en : set) {
                            String[] args = en.getKey().split("_");
                            String value = en.getValue();
                            int num = Integer.parseInt(args[1]);
                            // 每页25行明细，只填充当前页的明细
                            if (num >= PdfMBConfig.detailPageSize.intValue() * pageNo || num < PdfMBConfig.detailPageSize.intValue() * (pageNo - 1)) {
                                continue;
                            } else {
                                // List rows start at size 9, and then the tiers below may shrink
                                // them.
                                form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(9d), null);
                                if (args[0].equals("suil") && en.getValue().contains("税")) {
                                    form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(6f), null);
                                }
                                if (args[0].equals("xm")) {
                                    value = StringEscapeUtils.unescapeJava(value); // 格式化字符串以支持换行
                                    value = value.replaceAll("\\r", "");
                                    value = value.replaceAll("\\n", "");
                                    en.setValue(value);

                                    int goodsNamelen = 0;
                                    try {
                                        goodsNamelen = value.getBytes("GBK").length;
                                    } catch (UnsupportedEncodingException ex) {
                                        LOGGER.info("项目名称处理错误");
                                    }
                                    // The list-page tiers are wider than the cover's: 36 to 40
                                    // bytes get size 8, and anything over 64 bytes gets size 4.
                                    if (goodsNamelen > 35 && goodsNamelen <= 40) {
                                        form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(8d), null);
                                    } else if (goodsNamelen > 40 && goodsNamelen <= 44) {
                                        form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(7d), null);
                                    } else if (goodsNamelen > 44 && goodsNamelen <= 52) {
                                        form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(6d), null);
                                    } else if (goodsNamelen > 52 && goodsNamelen <= 64) {
                                        form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(5d), null);
                                    } else if (goodsNamelen > 64) {
                                        form.setFieldProperty(args[0] + num % PdfMBConfig.detailPageSize.intValue(), "textsize", new Float(4d), null);
                                    }
                                }
                                form.setField(args[0] + num % PdfMBConfig.detailPageSize.intValue(), en.getValue());
                                if ("je".equals(args[0])) {
                                    String val = en.getValue();
                                    if (StringUtils.isNotEmpty(val)) {
                                        // Amounts must be plain numbers without a currency sign,
                                        // or parseDouble throws.
                                        jexj += Double.parseDouble(val);
                                    }
                                }
                                if ("se".equals(args[0])) {
                                    String val = en.getValue();
                                    // A "***" tax value counts as zero in the subtotal.
                                    if (StringUtils.isNotEmpty(val) && !"***".equals(val)) {
                                        sexj += Double.parseDouble(val);
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    if (temp.getKey().equals("bz")) {
                        String remark = (String) temp.getValue(); // 备注信息
                        remark = StringEscapeUtils.unescapeJava(remark); // 格式化字符串以支持换行
                        temp.setValue(remark); // 填充PDF备注信息
                        int rows = remark.split("\\r\\n").length;
                        remark = remark.replaceAll("\\r\\n", "");
                        rows += remark.split("\\n").length - 1;
                        rows += remark.split("\\r").length - 1;
                        form.setFieldProperty(temp.getKey(), "textsize", new Float(8.5), null); // 设置字号
                        // List-page remarks fit fewer lines: exactly 3 lines get size 6, and more
                        // than 3 are joined into one line at size 8.5.
                        if (rows == 3) {
                            form.setFieldProperty(temp.getKey(), "textsize", new Float(6d), null);
                        }
                        if (rows > 3) {
                            remark = remark.replaceAll("\\r", "");
                            remark = remark.replaceAll("\\n", "");
                            temp.setValue(remark);
                            form.setFieldProperty(temp.getKey(), "textsize", new Float(8.5), null);
                        }
                    }
                    System.out.println(temp.getKey());
                    form.setField(temp.getKey(), temp.getValue().toString());
                }
                String jexjFormat = format.format(jexj);
                String sexjFormat = null;
                // 税额小计为零时显示***
                if (BigDecimal.valueOf(sexj).compareTo(BigDecimal.ZERO) != 0) {
                    sexjFormat = "¥" + format.format(sexj);
                } else {
                    sexjFormat = "***";
                }
                // Page 1 starts the running totals in the field map. Later pages add their
                // subtotal to the stored value after dropping its first character. For example,
                // page 1 with 100 stores "¥100.00", and page 2 with 50 stores "¥150.00". Once the
                // stored tax is "***", it is simply replaced by this page's value.
                if (pageNo == 1) {
                    fieldMap.put("je_zj", "¥" + jexjFormat);
                    fieldMap.put("se_zj", sexjFormat);
                } else {
                    fieldMap.put("je_zj", "¥" + format.format(jexj + Double.parseDouble(fieldMap.get("je_zj").toString().substring(1))));
                    if (!"***".equals(fieldMap.get("se_zj"))) {
                        fieldMap.put("se_zj", "¥" + format.format(sexj + Double.parseDouble(fieldMap.get("se_zj").toString().substring(1))));
                    } else {
                        fieldMap.put("se_zj", sexjFormat);
                    }
                }
                // Subtotal fields show this page's sums. The total fields are set from the invoice
                // totals kphjje and sehj.
                form.setField("je_xj", "¥" + jexjFormat);
                form.setField("se_xj", sexjFormat);
                form.setField("je_zj", fieldMap.get("kphjje").toString());
                form.setField("se_zj", fieldMap.get("sehj").toString());
            }
        } catch (IOException e) {
            // Both library error types are logged and rethrown under the same error code used by
            // producePDF.
            LOGGER.error("PDF录入值出错" + e.getMessage());
            throw new KDException(e, ErrorCodeConstant.MERGEPDF_ERROR);
        } catch (DocumentException e) {
            LOGGER.error("PDF录入值出错" + e.getMessage());
            throw new KDException(e, ErrorCodeConstant.MERGEPDF_ERROR);
        }
    }

    /**
     * 合并PDF文件
     *
     * @param files 要合并的PDF文档，按页序号存放
     * @return 返回合并后PDF文件的字节
     */
    public static byte[] mergePdfFiles(Map<Integer, Object> files) {
        // Copies every page of each reader into one new PDF and returns its bytes. Readers are
        // read in key order 0 to size − 1, so keys must be exactly those consecutive integers. A
        // missing key yields a null reader and a wrapped exception. Each reader is closed after
        // its pages are copied.
        Document document = null;
        try {
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                document = new Document();
                // 用于复制PDF
                PdfCopy copy = new PdfCopy(document, os);
                document.open();
                for (int i = 0; i < files.size(); i++) {
                    LOGGER.info("当前正在开始合并第" + (i + 1) + "个文件：" + files.get(i));
                    // 读取文件
                    PdfReader reader = (PdfReader) files.get(i);
                    int n = reader.getNumberOfPages();
                    // 从第一页开始读取
                    for (int j = 1; j <= n; j++) {
                        // Each imported page is added separately, so a multi-page reader keeps all
                        // its pages in order.
                        document.newPage();
                        // 复制PDF每页的内容
                        PdfImportedPage page = copy.getImportedPage(reader, j);
                        copy.addPage(page);
                    }
                    reader.close();
                }
                // Closing the document finishes writing the copied PDF, so the stream holds
                // complete bytes only after this call. The finally block's second close covers the
                // failure path.
                document.close();
                return os.toByteArray();
            }
        }catch(Exception e){
            throw new KDException(e, ErrorCodeConstant.MERGEPDF_ERROR);
        }finally {
            if (document != null) {
                document.close();
            }
        }
    }

    /**
     * 为PDF中的所有表单域名追加序号后缀
     *
     * @param src PDF文件
     * @param i 序号
     * @return 返回重命名后PDF文件的字节
     */
    public static byte[] renameFields(String src , int i) throws IOException, DocumentException {
        // Appends "_i" to every form field name, so field "xm" with i = 2 becomes "xm_2". The
        // names are copied into a separate set first because renaming changes the form's field map
        // while it is iterated. Closing the stamper before reading the stream is what writes the
        // renamed PDF into it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, baos);
        AcroFields form = stamper.getAcroFields();
        Set<String> keys = new HashSet<String>(form.getFields().keySet());
        for (String key : keys) {
            form.renameField(key, String.format("%s_%d", key, i));
        }

        stamper.close();
        reader.close();
        return baos.toByteArray();
    }
}
