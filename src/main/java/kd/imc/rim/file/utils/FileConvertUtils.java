/*
 * Turns invoice files (PDF, OFD or image bytes) into stored files and returns where they are
 * stored: the original, a JPEG of one page and, for OFD, a PDF. Every stored file goes through one
 * of two upload methods. Each writes to the attachment file service and then records a
 * bos_attachment row in its own transaction. The hash-based upload names files by their SHA-256
 * under a per-tenant, per-account, per-day directory, so identical bytes on the same day reuse one
 * path. Most failures are logged and come back as null URLs, an empty map or a false success flag.
 */
package kd.imc.rim.file.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.aws.ofd.util.ofd.OfdConstants;
import kd.imc.aws.ofd.util.ofd.OfdUtil;
import kd.imc.rim.file.model.FileConvertResult;
import kd.imc.rim.file.utils.ofd.OfdConvertUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class FileConvertUtils {

    /**
     * PDFBox treats scale 1 as 72 DPI, so 1.6 renders at about 115 DPI: an A4 page of 595x842
     * points becomes roughly 952x1347 pixels.
     */
    private static final float RENDER_IMAGE_SCALE = 1.6F;
    private static final Log logger = LogFactory.getLog(FileConvertUtils.class);
    /**
     * The arguments are tenant, account, year, two-digit month and day, with year and month joined
     * into one segment. Month 3 becomes "03", but day 7 stays "7", since the day is passed
     * unpadded.
     */
    private static final String FMT_ATT_PATH = "/%s/%s/%s%s/rim/%s/convert/";

    static {
        // LoadFontUtils.init() runs once when the class is loaded, before any conversion method
        // can run.
        LoadFontUtils.init();
    }

    /**
     * 文件转换
     * 
     * @param fileContent
     * @param type
     */
    public static FileConvertResult convert(byte[] fileContent, String type) {
        FileConvertResult result = new FileConvertResult();
        long start = System.currentTimeMillis();
        try {
            // For a PDF, the original is stored and the first page is rendered to JPEG. The same
            // JPEG URL serves as both image and snapshot. Success needs both URLs to be non-empty.
            if ("pdf".equalsIgnoreCase(type)) {
                result.setPdfUrl(upload(fileContent, "pdf"));
                logger.info("文件处理耗时1{},{}", type, System.currentTimeMillis() - start);
                String image = pdf2image(fileContent, "jpg");
                result.setImageUrl(image);
                result.setSnapshotUrl(image);
                result.setSuccess(StringUtils.isNoneEmpty(result.getPdfUrl(), image));
            } else if ("ofd".equalsIgnoreCase(type)) {
                result.setOfdUrl(upload(fileContent, "ofd"));
                logger.info("文件处理耗时1{},{}", type, System.currentTimeMillis() - start);
                result.setPdfUrl(ofd2pdf(fileContent));
                logger.info("文件处理耗时2{},{}", type, System.currentTimeMillis() - start);
                String image = ofd2image(fileContent, 0);
                logger.info("文件处理耗时3{},{}", type, System.currentTimeMillis() - start);
                result.setImageUrl(image);
                result.setSnapshotUrl(image);
                result.setSuccess(StringUtils.isNoneEmpty(result.getOfdUrl(), result.getPdfUrl(), image));
            } else {
                // Any other type, null included, is stored unchanged under a .jpg extension,
                // whatever its real format.
                result.setImageUrl(upload(fileContent, "jpg"));
                result.setSnapshotUrl(result.getImageUrl());
                result.setSuccess(StringUtils.isNotEmpty(result.getImageUrl()));
            }
        } catch (Throwable ex) {
            logger.info("文件转换报错：" + type, ex);
            result.setSuccess(false);
        }
        logger.info("文件处理耗时{},{}", type, System.currentTimeMillis() - start);
        return result;
    }

    /**
     * 转换PDF为图片
     * 
     * @param byteArray
     * @return
     */
    public static String pdf2image(byte[] byteArray, String type) {
        return pdf2image(byteArray, type, RENDER_IMAGE_SCALE);
    }

    /**
     * 转换PDF为图片
     * 
     * @param byteArray
     * @return
     */
    public static String pdf2image(byte[] byteArray, String type, float imageScale) {
        // Only page 0 is rendered. Load, render or upload exceptions are logged and give null.
        try (PDDocument doc = PDDocument.load(byteArray)) {
            PDFRenderer renderer = new PDFRenderer(doc);
            BufferedImage image = renderer.renderImage(0, imageScale);
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                ImageIO.write(image, type, os);
                return upload(os.toByteArray(), type);
            }
        } catch (Exception ex) {
            logger.error("pdf2image-error", ex);
        }
        return null;
    }

    /**
     * 转换PDF为图片
     * 
     * @param base64
     * @return
     */
    public static String pdf2image(String base64, String type, float imageScale) {
        // Invalid Base64 throws IllegalArgumentException from the decoder, before the catch in the
        // overload it calls.
        byte[] byteArray = Base64.getDecoder().decode(base64);
        return pdf2image(byteArray, type, imageScale);
    }

    /**
     * 转换PDF为图片
     * 
     * @param byteArray
     * @return
     */
    public static byte[] pdf2imageByte(byte[] byteArray, String type) {
        // Same rendering as pdf2image at the fixed 1.6 scale, but the JPEG bytes are returned
        // instead of uploaded. Any failure gives null.
        try (PDDocument doc = PDDocument.load(byteArray)) {
            PDFRenderer renderer = new PDFRenderer(doc);
            BufferedImage image = renderer.renderImage(0, RENDER_IMAGE_SCALE);
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                ImageIO.write(image, type, os);
                return os.toByteArray();
            }
        } catch (Exception ex) {
            logger.error("pdf2image-error", ex);
        }
        return null;
    }

    /**
     * ofd转pdf
     * 
     * @param byteArray
     * @return pdfUrl
     */
    public static String ofd2pdf(byte[] byteArray) {
        // The PDF is stored under its content hash with a .pdf extension. If the conversion yields
        // null, the upload fails inside its own catch and null is returned.
        byte[] pdfByte = OfdUtil.convertToPdfNew(byteArray);
        return upload(pdfByte, "pdf");
    }

    /**
     * 将OFD文件byte[]转换成image uri
     * 
     * @param byteArray 文件内容
     * @param pageNo 第几页 从0开始
     * @return imageUrl 图片链接
     */
    public static String ofd2image(byte[] byteArray, int pageNo) {
        // Renders only the requested zero-based page, at scale 1.0, then stores it by content
        // hash.
        byte[] jpgByte = OfdConvertUtil.convertToImage(byteArray, 1.0F, OfdConstants.IMAGE_TYPE_JPEG, pageNo);
        return upload(jpgByte, "jpg");
    }

    /**
     * ofd转pdf 指定存储路径
     * 
     * @param byteArray
     * @return pdfUrl
     */
    public static String ofd2pdf(byte[] byteArray, String fileName, String storePath) {
        // Stores at the caller's path. A null or empty fileName is taken from the last segment of
        // storePath.
        byte[] pdfByte = OfdUtil.convertToPdfNew(byteArray);
        return upload(pdfByte, fileName, storePath);
    }

    /**
     * ofd转图片和PDF
     * 
     * @param byteArray
     * @return pdfUrl和imageUrl
     */
    public static Map<String, String> ofd2imageAndPdf(byte[] byteArray, int pageNo, String fileName,
        String storePath) {
        Map<String, String> map = new HashMap<>(2);
        try {
            long start = System.currentTimeMillis();
            // The image is rendered from the first page of the converted PDF at 1.6 scale, not
            // taken from the OFD directly.
            byte[] pdfByte = OfdUtil.convertToPdfNew(byteArray);
            logger.info("ofd转pdf耗时{}", System.currentTimeMillis() - start);
            byte[] imageArray = pdf2imageByte(pdfByte, "jpg");
            logger.info("ofd转图片耗时{}", System.currentTimeMillis() - start);
            // storePath is a base path without an extension. For "/x/inv" this gives "/x/inv.pdf"
            // and "/x/inv.jpg", named "inv.pdf" and "inv.jpg". If rendering returned null, the
            // image upload fails and imageUrl is null.
            String pdfUrl = upload(pdfByte, null, storePath + ".pdf");
            String imageUrl = upload(imageArray, null, storePath + ".jpg");
            // Both entries are put only after both uploads, so an exception earlier leaves the map
            // empty.
            map.put("pdfUrl", pdfUrl);
            map.put("imageUrl", imageUrl);
        } catch (Exception ex) {
            logger.error("ofd转图片失败", ex);
        }
        return map;
    }

    /**
     * ofd转图片 指定存储路径
     * 
     * @param byteArray
     * @return imageUrl
     */
    public static String ofd2image(byte[] byteArray, int pageNo, String fileName, String storePath) {
        byte[] jpgByte = OfdConvertUtil.convertToImage(byteArray, 1.0F, OfdConstants.IMAGE_TYPE_JPEG, pageNo);
        return upload(jpgByte, fileName, storePath);
    }

    /**
     * 将OFD文件byte[]转换成image uri
     * 
     * @param byteArray 文件内容
     * @return imageUrl 图片链接
     */
    public static String ofd2image(byte[] byteArray) {
        byte[] jpgByte = OfdUtil.convertToImage(byteArray, OfdConstants.IMAGE_TYPE_JPEG);
        return upload(jpgByte, "jpg");
    }

    /**
     * 文件上传
     * 
     * @param byteArray 文件内容
     * @return 文件路径
     */
    public static String upload(byte[] byteArray, String fileType) {
        try (ByteArrayInputStream stream = new ByteArrayInputStream(byteArray)) {
            // Naming by hash makes the path depend only on the content and the current day.
            // Identical bytes uploaded twice on one day resolve to one file.
            String fileHash = getSHA256(byteArray);
            String fileName = fileHash + '.' + fileType;
            String storePath = getInvoiceDir() + fileName;
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            // If the file already exists, its path is returned at once, without uploading again or
            // writing another attachment row.
            if (!fileService.exists(storePath)) {
                FileItem fileItem = new FileItem(fileName, storePath, stream);
                // A file created between the two checks is deleted so the upload writes fresh
                // content.
                if (fileService.exists(storePath)) {
                    fileService.delete(storePath);
                }
                // The path returned by the service is what gets recorded and returned, and it may
                // differ from storePath.
                String path = fileService.upload(fileItem);
                saveBasAttachment(path, fileName, null, null, byteArray.length);
                return path;
            }
            return storePath;
        } catch (Exception ex) {
            logger.error("upload-error", ex);
        }
        return null;
    }

    private static void saveBasAttachment(String path, String fileName, String billtype, String interid,
        int fileSize) {
        // requiresNew gives the attachment row its own transaction, so a failure here rolls back
        // only this row, not the caller's work.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // Looks up an existing row by file id, so a re-upload to the same path updates
                // that row instead of adding a duplicate.
                QFilter billIdsFilter = new QFilter("ffileid", "=", path);
                DynamicObject idObject = QueryServiceHelper.queryOne("bos_attachment", "id",
                    billIdsFilter.toArray());
                DynamicObject dynamicObject = null;
                Date today = new Date();
                if (idObject != null) {
                    dynamicObject =
                        BusinessDataServiceHelper.loadSingle(idObject.get("id"), "bos_attachment");
                } else {
                    dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                    dynamicObject.set("fcreatetime", today);
                    // New rows get the current millisecond time as finterid unless an interid is
                    // passed below.
                    dynamicObject.set("finterid", String.valueOf(System.currentTimeMillis()));
                }

                if (StringUtils.isEmpty(billtype)) {
                    billtype = "rim_fpzs_main";
                }
                if (!StringUtils.isEmpty(interid)) {
                    dynamicObject.set("finterid", interid);
                }
                dynamicObject.set("fbilltype", "rim_fpzs_main");
                dynamicObject.set("fmodifytime", today);
                dynamicObject.set("faliasfilename", fileName);
                dynamicObject.set("fattachmentname", fileName);
                // The extension is the text after the last dot. A name without a dot is used
                // whole.
                dynamicObject.set("fextname",
                    fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "");
                // Size is stored in whole KB, truncated, with a minimum of 1: 500 bytes gives 0,
                // stored as 1; 2500 bytes gives 2.
                int size = fileSize / 1024;
                if (size > 0) {
                    dynamicObject.set("fattachmentsize", size);
                } else {
                    dynamicObject.set("fattachmentsize", 1);
                }
                // The creator is the user of the current request context.
                dynamicObject.set("fcreatemen", RequestContext.get().getUserId());
                dynamicObject.set("fattachmentpanel", "attachmentpanel");
                dynamicObject.set("ffileid", path);
                SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
            } catch (Throwable ex) {
                logger.info("保存bos_attachment1失败:{},{},{}", path, fileName, ex.getMessage());
                txHandle.markRollback();
            }
        } catch (Throwable ex) {
            logger.info("保存bos_attachment2失败:{},{}", path, fileName);
        }
    }

    /**
     * 转换PDF为图片
     * 
     * @param byteArray
     * @return
     */
    public static String pdf2imageAndUpload(byte[] byteArray, String fileName, String storePath) {
        // A failed render gives null and nothing is uploaded.
        byte[] imageArray = pdf2imageByte(byteArray, "jpg");
        if (imageArray != null) {
            return upload(imageArray, fileName, storePath);
        }
        return null;
    }

    /**
     * 文件上传
     * 
     * @param byteArray 文件内容
     * @return 文件路径
     */
    public static String upload(byte[] byteArray, String fileName, String storePath) {
        try (ByteArrayInputStream stream = new ByteArrayInputStream(byteArray)) {
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            // A missing name is taken from the path, e.g. "/a/b/c.jpg" gives "c.jpg".
            if (StringUtils.isEmpty(fileName)) {
                fileName = FilenameUtils.getName(storePath);
            }
            // Unlike hash-named files, a file already at this path is kept even if the new bytes
            // differ, and its path is returned.
            if (!fileService.exists(storePath)) {
                FileItem fileItem = new FileItem(fileName, storePath, stream);
                if (fileService.exists(storePath)) {
                    fileService.delete(storePath);
                }
                String path = fileService.upload(fileItem);
                saveBasAttachment(path, fileName, null, null, byteArray.length);
                return path;
            }
            return storePath;
        } catch (Exception ex) {
            logger.error("upload-error", ex);
        }
        return null;
    }

    /**
     * 获取存储路径
     * 
     * @return
     */
    public static String getInvoiceDir() {
        // Built from the clock and the request context at call time, so uploads on different days
        // go to different directories.
        RequestContext context = RequestContext.get();
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        int temMonth = calendar.get(Calendar.MONTH) + 1;
        String month = temMonth >= 10 ? String.valueOf(temMonth) : "0" + temMonth;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format(FMT_ATT_PATH, context.getTenantId(), context.getAccountId(), year, month, date);
    }

    /**
     * byte[]数组散列算法,SHA-256算法
     *
     * @param bytes byte数组
     * @return String 返回散列结果
     */
    public static String getSHA256(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes, 0, bytes.length);
            // Hex.encodeHex gives 64 lowercase hex characters.
            return new String(Hex.encodeHex(md.digest()));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 属于JDK安全包必需实现的算法，不可能没有。
            return randomUUID();
        }
    }

    private static synchronized String randomUUID() {
        // 32 hex characters plus a trailing "0" make 33 characters, which cannot be mistaken for a
        // 64-character hash. The name is random, so identical content no longer shares a path.
        return UUID.randomUUID().toString().replace("-", "") + "0";
    }

}
