/*
 * Holds the text fragments and tolerances used to find invoice labels in PDF text, either by
 * string or by x coordinate. Static helpers compare two x positions, and each instance keeps its
 * own pair of measured tax x values through getters and setters.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

/**
 * 常量类
 * */

public class ContanstPDF {
	
	public static final String BUYERNAME = "名称：";//购买方名称之后的第一个
	public static final String R ="日";//日期最后一个字符
	public static final String Q ="期";//日期第一个字符
	public static final String invoiceType = "电子发票";//报文头发票类型文本
	public static final String sign = "发票";//匹配发票
	public static final String FPHM = "发票号码";//匹配发票号码
	public static final String F = "发";//匹配发票
	public static final String P = "票";//匹配发票
	public static final String H1 = "号";//匹配发票号
	public static final String M = "码";//匹配发票号
	public static final String JSHJ = "价税合计";//匹配价税合计
	public static final String TAXNO = "统一社会信用代码/纳税人识别号";//税号
	public static final String KPDATE= "开票日期";//日期
	public static final String KPR= "开票人";//开票人
	public static final String H = "合";
	public static final String J = "计";
	/**
	 * Joins the two characters into the two-character label they spell.
	 */
	public static final String HJ = H+J;
	public static final int  CE1 = 0;
	public static final float CE2 = 2.0F;//误差值
	public static final float CE3 = 2.0F;//误差值
	
	//-------------------动态修改的全局变量--------------
	public float taxXA;//实测值
	
	public float taxXB;//实测值
	
	//-------------------------------------------
	
	/**
	 * 方法名： coordinateCE1
	 * 功能描述：系统误差判断
	 */
	public static boolean coordinateCE1(float pos1X,float pos2X){
		// True only when pos1X - pos2X lies strictly between -2 and 2; for example, 10.5 and 9.0
		// give 1.5, which is true, while 12 and 10 give exactly 2, which is false.
		return CE2 > (pos1X-pos2X) && (pos1X-pos2X) > -2.0F;
	}
	/**
	 * 功能描述：第一个x坐标是否在第二个的右侧
	 */
	public static boolean coordinateCE2(float pos1X,float pos2X){
		// Strict test, so equal coordinates return false.
		return 0 < pos1X - pos2X;
	}
	/**
	 * 功能描述：第一个x坐标是否在第二个的右侧
	 */
	public static boolean coordinateCE3(float pos1X,float pos2X){
		return 0 < pos1X - pos2X ;
	}
	/**
	 * 功能描述：2个文本x坐标之间的x是否误差范围内
	 */
	public static boolean coordinateCE4(float pos1X,float pos2X){
		// The window is uneven: pos1X may be up to 3.5 right of pos2X but only 3 left of it.
		return 3.5 > (pos1X - pos2X) && (pos1X - pos2X) > -3.0;
	}
	
	/**
	 * 功能描述：2个文本x坐标之间距离是否在误差范围内
	 */
	public static boolean coordinateCE5(float pos1X,float pos2X){
		// Symmetric test; for example, 100 and 78 differ by 22, which passes.
		return 23.0F > Math.abs(pos1X - pos2X);
	}

    public float getTaxXA() {
        return taxXA;
    }

    public float getTaxXB() {
        return taxXB;
    }

    public void setTaxXA(float taxXA) {
        this.taxXA = taxXA;
    }

    public void setTaxXB(float taxXB) {
        this.taxXB = taxXB;
    }

}
