/*
 * Names the two edge directions between parent and child nodes in a layout, pairing each edge
 * value with the node field it relates to.
 */
package kd.imc.rim.file.service.einvoicepdf.enums;

/**
 * @Description: 版式中父子节点的关系
 */
public enum EdgeDirectionEnum {
    /**
     * 入边
     */
    IN("in", "入边", "parentNode"),
    /**
     * 出边
     */
    OUT("out", "出边", "childNode");
    /**
     * 标识:入边出边在【边】中的值
     */
    private String value;
    /**
     * 描述
     */
    private String description;
    /**
     * 该区类型相关的字段（父节点+边 或 边+子节点）
     */
    private String field;

    EdgeDirectionEnum(String value, String description, String field) {
        this.value = value;
        this.description = description;
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns "parentNode" for IN and "childNode" for OUT; this enum has no lookup from value back
     * to constant.
     */
    public String getField() {
        return field;
    }
}
