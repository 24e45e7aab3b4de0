/*
 * Lists the file-processing operations (upload, recognition, analysis, signature check, snapshot,
 * snapshot pixel generation), each coded by its own constant name, and resolves a code string back
 * to a constant.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 文件操作者
 */
public enum FileOperatorEnum {

    /**
     * 上传
     */
    UPLOAD("UPLOAD", "上传"),
    /**
     * 识别
     */
    RECOGNITION("RECOGNITION", "识别"),
    /**
     * 解析
     */
    ANALYSIS("ANALYSIS", "解析"),
    /**
     * 验签
     */
    SIGNATURE("SIGNATURE", "验签"),
    /**
     * 快照
     */
    SNAPSHOT("SNAPSHOT", "快照"),
    /**
     * 快照像素生成
     */
    SNAPSHOTPIXEL("SNAPSHOTPIXEL", "快照像素生成");


    FileOperatorEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    private String code;

    private String message;


    public String getCode() {
        return code;
    }

    /**
     * Blank codes, null included, return null before the loop, so code.equals is never reached
     * with null; matching is case-sensitive, so "upload" finds nothing.
     */
    public static FileOperatorEnum getOperatorEnumByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        FileOperatorEnum[] values = FileOperatorEnum.values();
        for (FileOperatorEnum operatorEnum : values) {
            if (code.equals(operatorEnum.getCode())) {
                return operatorEnum;
            }
        }
        return null;
    }


    public String getMessage() {
        return message;
    }
}
