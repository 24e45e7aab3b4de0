/*
 * Second table of field positions with the same four-float layout and accessors as Coordinate,
 * holding its own values and fewer fields: it lacks label, invoiceNo1 and the line-item entries
 * such as taxRate and unit. Here too each constant's two Y values match and the source X exceeds
 * the converted X, e.g. invoiceNo spans 598.0 to 508.0 at 378.0. As enum constants are single
 * shared instances, the setters change the value for every caller.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

/**
 * 数据存储坐标信息枚举
 * */
public enum CoordinateC {
/**
	 * 发票类别
	 */
    invoiceType(447.7753F, 375.051F, 187.578F, 375.051F),
    /**
	 * 开票人
	 */
    drawer(139.0F, 43 , 112.0F,43),
    
    /**
	 * 备注
	 */
    remark(94.32F, 516.71F, 31.32F, 516.71F),
    /**
	 * 不含税合计金额
	 */
    totalAmount(493.0F, 128.5F, 457.0F, 128.5F),
    /**
	 * 合计税额
	 */
    totalTaxAmount(580.41F, 555.04F, 534.51F, 555.04F),
    /**
	 * 合计金额
	 */
    invoiceAmount(470.F, 146.0F, 434.0F, 146.0F),
    
    /**
	 * 开票日期
	 */
    invoiceDate(571.0F, 355.0F,508.0F, 355.0F),
    
    /**
	 * 发票号码
	 */
    invoiceNo(598.0F, 378.0F, 508.0F, 378.0F),
    
    /**
	 * 购买方名称
	 */
    BUYERNAME(230.66F, 716.09F, 59.66F, 716.09F),
    
      /**
	 * 销售方名称
	 */
    SALERNAME(427.63F, 716.09F, 346.63F, 716.09F),
    
   /**
	 * 购买方纳税人识别号
	 */
    GMFSH(313.23987F, 287.0F, 202.0F, 287.0F),
    
   /**
	 * 销售方纳税人识别号
	 */
    SSFSH(599.23987F, 287.0F, 488.0F, 287.0F);
    /**
	 * 源文件坐标
	 */
    public float posLastX;
    public float posLastY;
    /**
	 * 转换后坐标
	 */
    public float posX ;
    public float posY ;

    /**
     * The drawer constant passes int 43 for both Y values; Java widens it to 43.0F for these float
     * parameters.
     */
    CoordinateC(float posLastX, float posLastY, float posX, float posY){
        this.posLastY = posLastY;
        this.posLastX = posLastX;
        this.posX = posX;
        this.posY = posY;
    }

    public float getPosLastX() {
        return posLastX;
    }

    public void setPosLastX(float posLastX) {
        this.posLastX = posLastX;
    }
    public float getPosLastY() {
        return posLastY;
    }
    public void setPosLastY(float posLastY) {
        this.posLastY = posLastY;
    }
    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }
}
