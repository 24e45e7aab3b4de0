/*
 * Error catalogue shared by the OFD code: each constant pairs a four-digit code string with a
 * bridge object that gives its description text. The codes fall into groups: 0000 for success,
 * 9999 for a general failure, 1xxx for loading and extracting file content, 2xxx for digest,
 * public-key and seal-signature checks, and 3xxx for producing images, QR codes and PDFs.
 * ConvertException keeps the whole constant, while VerifyException copies only its code and
 * description when it is built. Each bridge is created with a default text and two identifier
 * strings.
 */
package kd.imc.aws.ofd.util;

import kd.imc.rim.file.model.MultiLangEnumBridge;

public enum OfdErrorType {
    SUCCESS("0000", new MultiLangEnumBridge("成功", "OfdErrorType_0", "imc-rim-file")),
    FAIL("9999", new MultiLangEnumBridge("失败", "OfdErrorType_1", "imc-rim-file")),

    LOAD_ERROR("1001", new MultiLangEnumBridge("文件格式不正确，加载失败", "OfdErrorType_2", "imc-rim-file")),
    EXTRACT_ERROR("1002", new MultiLangEnumBridge("文件内容格式不正确，获取数据失败", "OfdErrorType_3", "imc-rim-file")),
    LOAD_MEDIA_ERROR("1003", new MultiLangEnumBridge("获取图片文件失败", "OfdErrorType_4", "imc-rim-file")),
    LOAD_ATTACHMENT_ERROR("1004", new MultiLangEnumBridge("获取附件失败", "OfdErrorType_5", "imc-rim-file")),
    EXTRACT_ALL_ELECTRIC_ERROR("1005", new MultiLangEnumBridge("文件内容非全电票", "OfdErrorType_6", "imc-rim-file")),

    HASH_IDENTIFIES_ERROR("2001", new MultiLangEnumBridge("摘要算法标识不正确，验证失败", "OfdErrorType_7", "imc-rim-file")),
    HASH_ERROR("2002", new MultiLangEnumBridge("摘要加密出现错误", "OfdErrorType_8", "imc-rim-file")),
    HASH_NOT_CORRECT("2003", new MultiLangEnumBridge("文件内容已被修改", "OfdErrorType_9", "imc-rim-file")),
    PUBLIC_KEY_ERROR("2004", new MultiLangEnumBridge("获取签名公钥出现错误", "OfdErrorType_10", "imc-rim-file")),
    CHECK_SIGN_ERROR("2005", new MultiLangEnumBridge("签章验证出现错误", "OfdErrorType_11", "imc-rim-file")),
    SIGN_NOT_CORRECT("2006", new MultiLangEnumBridge("签章值不匹配", "OfdErrorType_12", "imc-rim-file")),
    SIGN_CERT_NOT_CORRECT("2007", new MultiLangEnumBridge("签章不合法", "OfdErrorType_13", "imc-rim-file")),
    SIGN_READ_CERT_ERROR("2008", new MultiLangEnumBridge("读取签章证书出现错误", "OfdErrorType_14", "imc-rim-file")),

    CREATE_QR_CODE_ERROR("3001", new MultiLangEnumBridge("生成二维码图片出现错误", "OfdErrorType_15", "imc-rim-file")),
    READ_SIGN_PIC_ERROR("3002", new MultiLangEnumBridge("获取签章图片出现错误", "OfdErrorType_16", "imc-rim-file")),
    CONVERT_PNG_ERROR("3003", new MultiLangEnumBridge("转换图片出现错误", "OfdErrorType_17", "imc-rim-file")),
    CONVERT_PDF_ERROR("3004", new MultiLangEnumBridge("转换PDF出现错误", "OfdErrorType_18", "imc-rim-file")),
    CONVERT_PNG_TOO_LARGE("3005", new MultiLangEnumBridge("转换图片倍数过大", "OfdErrorType_19", "imc-rim-file"));


    /**
     * Public and changeable through setErrcode; each constant is a single shared instance, so any
     * change is seen everywhere that constant is used.
     */
    public String errcode;
    private MultiLangEnumBridge bridge;

    OfdErrorType(String errcode, MultiLangEnumBridge bridge) {
        this.errcode = errcode;
        this.bridge = bridge;
    }


    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /**
     * Asks the bridge for the text on each call and keeps no copy, so each caller gets whatever
     * loadKDString returns at that moment.
     */
    public String getDescription() {
        return bridge.loadKDString();
    }


}
