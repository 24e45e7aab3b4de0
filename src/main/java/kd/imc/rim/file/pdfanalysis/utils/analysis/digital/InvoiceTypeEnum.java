/*
 * Pairs each supported invoice kind with a numeric string code and its printed title, so that a
 * title read from a document can be resolved back to its kind by substring matching.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

public enum InvoiceTypeEnum {

	VAT_ELE_INVOICE_ORDINARY("1", "增值税电子普通发票"),
	VAT_ELE_INVOICE_SPECIAL("2", "增值税电子专用发票"),
	TOLL("15", "增值税发票（通行费）"),
	DIGITAL_ELE_INVOICE_ORDINARY("26", "电子发票（普通发票）"),
	DIGITAL_ELE_INVOICE_SPECIAL("27", "电子发票（增值税专用发票）"),
	DIGITAL_ELE_AIR_TRANSPORT_TICKET_ITINERARY("28", "电子发票（航空运输电子客票行程单）"),
	DIGITAL_ELE_TRAIN_INVOICE("29", "电子发票（铁路电子客票）");

    private final String code;

    private final String desc;

    public String getCode() {
        return code;
    }

    InvoiceTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static InvoiceTypeEnum getByDesc(String desc) {
		// Trims the text and turns ASCII parentheses into the full-width ones every desc uses, so
		// "(通行费)" still matches TOLL; a null desc throws NullPointerException.
		desc = desc.trim().replace("(", "（").replace(")", "）");
        for (InvoiceTypeEnum invoiceTypeEnum : InvoiceTypeEnum.values()) {
            // Checks containment rather than equality, so surrounding text is tolerated; the first
            // constant in declaration order whose desc appears wins, and no match returns null.
            if (desc.contains(invoiceTypeEnum.desc)) {
                return invoiceTypeEnum;
            }
        }
        return null;
    }

    
}
