/*
 * Maps the label text of a zero-tax-rate marking to its flag code, where a full label and its
 * one-character short form share code "1" or "2".
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

public enum ZeroTaxRateFlagEnum {

	DUTY_FREE("1","免税"),
	DUTY_FREE_ONE("1", "免"),
	NO_TAX_ONE("2","不"),
	NO_TAX("2","不征税"),
	ZERO_RATE("3", "普通零税率");

	private final String value;
	private final String msg;

	ZeroTaxRateFlagEnum(String value, String msg) {
		this.value = value;
		this.msg = msg;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive match on the label; returns null when nothing matches, including a
	 * null msg.
	 */
	public static ZeroTaxRateFlagEnum getZeroTaxRateFlagByMsg(String msg) {
		for (ZeroTaxRateFlagEnum zeroTaxRateFlagEnum : ZeroTaxRateFlagEnum.values()) {
			if (zeroTaxRateFlagEnum.msg.equals(msg)) {
				return zeroTaxRateFlagEnum;
			}
		}
		return null;
	}
}
