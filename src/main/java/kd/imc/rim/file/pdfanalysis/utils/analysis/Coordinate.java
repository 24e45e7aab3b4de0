/*
 * Fixed table of page positions for named invoice fields: each enum constant holds a source-file
 * coordinate pair and a converted pair, read through the public fields or the getters. In every
 * constant the two Y values are equal and the source X is the larger X, so the pairs differ only
 * horizontally, as in label with 147.32889 against 84.32991. Setters write into the shared enum
 * constant, so a change is seen by every later reader in the same run.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

/**
 * 数据存储坐标信息枚举
 * */
public enum Coordinate {

    /**
	 * 票据key
	 */
    label(147.32889F,  352.7271F ,84.32991F ,352.7271F),
    /**
	 * 发票类别
	 */
    invoiceType(393.78354F, 356.9175F, 192.9257F, 356.9175F),
    /**
	 * 开票人
	 */
    drawer(121.04027F, -424.13095F, 91.04055F, -424.13095F),
    /**
	 * 备注
	 */
    remark(67.487F, 92.7929F, 31.487587F, 92.7929F),
    /**
	 * 不含税合计金额
	 */
    totalAmount(485.9268F, 109.99976F, 440.82678F, 109.99976F),
    /**
	 * 合计税额
	 */
    totalTaxAmount(579.522F, 226.81279F, 552.5225F, 226.81279F),
    /**
	 * 合计金额
	 */
    invoiceAmount(463.45697F, 226.81279F, 431.95758F, 226.81279F),
    /**
	 * 税额
	 */
    taxAmount(577.93317F, 128.6092F, 544.3336F, 128.6092F),
    /**
	 * 税率
	 */
    taxRate(524.0441F, 227.5628F, 515.0443F, 227.5628F),
    /**
	 * 金额
	 */
    detailAmount(460.13828F, 128.6092F, 435.53857F, 128.6092F),
    /**
	 * 单位
	 */
    unit(255.36203F, 227.5628F, 246.36217F, 227.5628F),
    /**
	 * 项目名称
	 */
    goodsName(69.589424F, 227.863F,15.5903F, 227.863F),
    /**
	 * 开票日期
	 */
    invoiceDate(544.881F, 340.03918F, 481.882F, 340.03918F),
    /**
	 * 发票号码
	 */
    invoiceNo(571.8802F, 357.33023F, 481.882F, 357.33023F),
     /**
	 * 购买方名称
	 */
    BUYERNAME(164.69023F, 281.39838F, 56.692F, 281.39838F),
      /**
	 * 销售方名称
	 */
    SALERNAME(439.15048F, 281.39838F, 340.152F, 281.39838F),
   /**
	 * 购买方纳税人识别号
	 */
    GMFSH(282.66522F, 262.95648F, 153.0684F, 262.95648F),
   /**
	 * 发票号码
	 */
    invoiceNo1(579.03F, 795.89F, 489.03F, 795.89F),
   /**
	 * 销售方纳税人识别号
	 */
    SSFSH(567.5425F, 262.95648F, 437.9457F, 262.95648F);
    /**
	 * 源文件坐标
	 */
    public float posLastX;
    /**
     * Same value as posY in each constant shown.
     */
    public float posLastY;
    /**
	 * 转换后坐标
	 */
    public float posX ;
    public float posY ;

    /**
     * Arguments come as source X, source Y, converted X, converted Y; swapping two of them in a
     * new constant would silently exchange coordinates, since all four are plain floats.
     */
    Coordinate(float posLastX, float posLastY, float posX, float posY){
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
