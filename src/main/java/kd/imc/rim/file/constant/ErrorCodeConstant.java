/*
 * Defines the error codes for the invoice file module. Each code pairs a four-digit string with a
 * message loaded through ResManager.loadKDString. Each static getMsg method passes a Chinese
 * default text, a key of the form ErrorCodeConstant_n and the resource group imc-rim-file. The
 * constant fields call these methods in their initializers, so each message is read once, when the
 * interface is first initialized, and stays fixed in its ErrorCode after that.
 */
package kd.imc.rim.file.constant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * Every field here is implicitly public, static and final, so no code can reassign a constant, and
 * implementing classes can use the constants without qualification.
 */
public interface ErrorCodeConstant {

     /**
      * Each getter looks the text up again on every call, while the matching field holds the text
      * captured at initialization; a caller that wants a fresh lookup should call the getter
      * rather than read the field's message.
      */
     static String getMsgSUCCESS(){
        return ResManager.loadKDString("成功",
            "ErrorCodeConstant_0", "imc-rim-file");
    }
    static String getMsgFAIL(){
        return ResManager.loadKDString("失败",
            "ErrorCodeConstant_1", "imc-rim-file");
    }
    static String getMsgLOAD_ERROR(){
        return ResManager.loadKDString("文件格式不正确，加载失败",
            "ErrorCodeConstant_2", "imc-rim-file");
    }
    static String getMsgEXTRACT_ERROR(){
        return ResManager.loadKDString("文件内容格式不正确，获取数据失败",
            "ErrorCodeConstant_3", "imc-rim-file");
    }
    static String getMsgHASH_IDENTIFIES_ERROR(){
        return ResManager.loadKDString("摘要算法标识不正确，验证失败",
            "ErrorCodeConstant_4", "imc-rim-file");
    }
    static String getMsgHASH_ERROR(){
        return ResManager.loadKDString("摘要加密出现错误",
            "ErrorCodeConstant_5", "imc-rim-file");
    }
    static String getMsgHASH_NOT_CORRECT(){
        return ResManager.loadKDString("文件内容已被修改",
            "ErrorCodeConstant_6", "imc-rim-file");
    }
    static String getMsgPUBLIC_KEY_ERROR(){
        return ResManager.loadKDString("获取签名公钥出现错误",
            "ErrorCodeConstant_7", "imc-rim-file");
    }
    static String getMsgCHECK_SIGN_ERROR(){
        return ResManager.loadKDString("签章验证出现错误",
            "ErrorCodeConstant_8", "imc-rim-file");
    }
    static String getMsgSIGN_NOT_CORRECT(){
        return ResManager.loadKDString("签章值不匹配",
            "ErrorCodeConstant_9", "imc-rim-file");
    }
    static String getMsgSIGN_CERT_NOT_CORRECT(){
        return ResManager.loadKDString("签章不合法",
            "ErrorCodeConstant_10", "imc-rim-file");
    }
    static String getMsgSIGN_READ_CERT_ERROR(){
        return ResManager.loadKDString("读取签章证书出现错误",
            "ErrorCodeConstant_11", "imc-rim-file");
    }
    static String getMsgCREATE_QR_CODE_ERROR(){
        return ResManager.loadKDString("生成二维码图片出现错误",
            "ErrorCodeConstant_12", "imc-rim-file");
    }
    static String getMsgREAD_SIGN_PIC_ERROR(){
        return ResManager.loadKDString("获取签章图片出现错误",
            "ErrorCodeConstant_13", "imc-rim-file");
    }
    static String getMsgCONVERT_PNG_ERROR(){
        return ResManager.loadKDString("转换图片出现错误",
            "ErrorCodeConstant_14", "imc-rim-file");
    }
    static String getMsgCONVERT_PDF_ERROR(){
        return ResManager.loadKDString("转换PDF出现错误",
            "ErrorCodeConstant_15", "imc-rim-file");
    }
    static String getMsgCONVERT_PNG_TOO_LARGE(){
        return ResManager.loadKDString("转换图片倍数过大",
            "ErrorCodeConstant_16", "imc-rim-file");
    }
    static String getMsgQR_CODE_FAIL(){
        return ResManager.loadKDString("生成二维码失败",
            "ErrorCodeConstant_17", "imc-rim-file");
    }
    static String getMsgPDF_PARAM_ERROR(){
        return ResManager.loadKDString("生成PDF类型参数错误",
            "ErrorCodeConstant_18", "imc-rim-file");
    }
    static String getMsgINVOICE_DATA_NULL(){
        return ResManager.loadKDString("发票数据不能为空",
            "ErrorCodeConstant_19", "imc-rim-file");
    }
    static String getMsgINVOICE_CODE_NULL(){
        return ResManager.loadKDString("发票代码或发票号码不能为空",
            "ErrorCodeConstant_20", "imc-rim-file");
    }
    static String getMsgINVOICE_CODE_LENGTH_ERROR(){
        return ResManager.loadKDString("发票号码长度错误，目前只支持增值税发票8位发票号码",
            "ErrorCodeConstant_21", "imc-rim-file");
    }
    static String getMsgINVOICE_TYPE_ERROR(){
        return ResManager.loadKDString("不支持的发票类型",
            "ErrorCodeConstant_22", "imc-rim-file");
    }
    /**
     * Resource keys run from ErrorCodeConstant_0 to ErrorCodeConstant_23 in declaration order, so
     * a new message needs a key not yet used, or it would share another message's text.
     */
    static String getMsgMERGEPDF_ERROR(){
        return ResManager.loadKDString("合并pdf失败",
            "ErrorCodeConstant_23", "imc-rim-file");
    }

    /**
     * Codes are grouped by range: 0000 for success, 9999 for a general failure, 1xxx for loading
     * and reading the file, 2xxx for digest and signature checks, and 3xxx for image, PDF, QR code
     * and invoice data errors.
     */
    ErrorCode SUCCESS = new ErrorCode("0000",getMsgSUCCESS());

    ErrorCode FAIL = new ErrorCode("9999",getMsgFAIL());

    /**
     * 1001 is for a file whose format cannot be loaded; 1002 is for a file that loads but whose
     * content cannot be read as data.
     */
    ErrorCode LOAD_ERROR = new ErrorCode("1001", getMsgLOAD_ERROR());

    ErrorCode EXTRACT_ERROR = new ErrorCode("1002", getMsgEXTRACT_ERROR());

    /**
     * 2001 to 2003 cover the digest: an unrecognised algorithm identifier, a failure while
     * computing it, and a mismatch, reported as the content having been changed.
     */
    ErrorCode HASH_IDENTIFIES_ERROR = new ErrorCode("2001", getMsgHASH_IDENTIFIES_ERROR());

    ErrorCode HASH_ERROR = new ErrorCode("2002", getMsgHASH_ERROR());

    ErrorCode HASH_NOT_CORRECT = new ErrorCode("2003", getMsgHASH_NOT_CORRECT());

    /**
     * 2004 to 2008 cover the signature: reading the public key, running the check, a value
     * mismatch, an invalid seal and a failure reading the certificate.
     */
    ErrorCode PUBLIC_KEY_ERROR = new ErrorCode("2004", getMsgPUBLIC_KEY_ERROR());

    ErrorCode CHECK_SIGN_ERROR = new ErrorCode("2005", getMsgCHECK_SIGN_ERROR());

    ErrorCode SIGN_NOT_CORRECT = new ErrorCode("2006", getMsgSIGN_NOT_CORRECT());

    ErrorCode SIGN_CERT_NOT_CORRECT = new ErrorCode("2007", getMsgSIGN_CERT_NOT_CORRECT());

    ErrorCode SIGN_READ_CERT_ERROR = new ErrorCode("2008", getMsgSIGN_READ_CERT_ERROR());

    ErrorCode CREATE_QR_CODE_ERROR = new ErrorCode("3001", getMsgCREATE_QR_CODE_ERROR());

    ErrorCode READ_SIGN_PIC_ERROR = new ErrorCode("3002", getMsgREAD_SIGN_PIC_ERROR());

    ErrorCode CONVERT_PNG_ERROR = new ErrorCode("3003", getMsgCONVERT_PNG_ERROR());

    ErrorCode CONVERT_PDF_ERROR = new ErrorCode("3004", getMsgCONVERT_PDF_ERROR());

    ErrorCode CONVERT_PNG_TOO_LARGE = new ErrorCode("3005", getMsgCONVERT_PNG_TOO_LARGE());

    /**
     * The 31xx series starts at 3100 for QR, PDF and invoice input errors rather than continuing
     * on from 3005.
     */
    ErrorCode QR_CODE_FAIL = new ErrorCode("3100", getMsgQR_CODE_FAIL());

    ErrorCode PDF_PARAM_ERROR = new ErrorCode("3101", getMsgPDF_PARAM_ERROR());

    ErrorCode INVOICE_DATA_NULL = new ErrorCode("3102", getMsgINVOICE_DATA_NULL());
    // 发票代码或发票号码不能为空
    ErrorCode INVOICE_CODE_NULL = new ErrorCode("3103", getMsgINVOICE_CODE_NULL());
    // 发票号码长度错误，目前只支持增值税发票8位发票号码
    ErrorCode INVOICE_CODE_LENGTH_ERROR = new ErrorCode("3104", getMsgINVOICE_CODE_LENGTH_ERROR());

    ErrorCode INVOICE_TYPE_ERROR = new ErrorCode("3105", getMsgINVOICE_TYPE_ERROR());

    /**
     * 3106 is the highest code defined; a new constant should take an unused code so that each
     * code still names exactly one error.
     */
    ErrorCode MERGEPDF_ERROR = new ErrorCode("3106", getMsgMERGEPDF_ERROR());


}
