/*
 * Mutable working state for locating invoice fields on a page: single float positions for key
 * fields, lists of candidate positions and matched text, and a JSONObject result. Every field is
 * reachable through a getter and setter pair; list getters return the stored list itself, so
 * callers can fill it in place, while list setters replace it. Nothing here validates or computes;
 * all values come from outside.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.imc.rim.file.pdfanalysis.model.ReceiptPosition;

/**
 * 发票信息存储类
 * */
public class InvoiceInfo{
		//报文列表
		JSONObject json = new JSONObject();
		//首要参数
		float invoiceNo = 0.0F;//发票号码
		/**
		 * Each position starts at 0.0F, so a reader cannot tell a field that was never set from
		 * one found at coordinate 0.
		 */
		float totalAmount = 0.0F;//不含税合计金额
		float taxNo = 0.0F;//税号购买方 
		float taxNoX = 0.0F;//税号销售方X
		//次要参数
		float invoiceType = 0.0F;//发票类别:电子发票/全电发票(不一定）
		float drawer = 0.0F;//开票人
		float invoiceAmount = 0.0F;//合计金额
		float invoiceDate = 0.0F;//发票日期点（中间）
		float hj = 0.0F;//价税合计
		float buyerName = 0.0F;//购买方名称
		
		/**
		 * Unlike the float fields this has no initializer and stays null until setInvoiceNoText is
		 * called.
		 */
		String invoiceNoText;//发票号码文本
		
		/**
		 * Every list starts empty rather than null, so callers may add to it at once; a setter
		 * passing null would undo this.
		 */
		List<Float> taxX = new ArrayList<>();//销售方名称X
		
		//所有的购买方税号 
		List<Float> taxList = new ArrayList<>();//所有的购买方税号 
		
		//所有的购买方税号所在的list词条
		List<String> taxTextList = new ArrayList<>();//所有的税号所在的文本所在的list词条 
		
		//所有的购买方名称
		List<ReceiptPosition> buyerNameList = new ArrayList<>();//所有的购买方名所购买方所在的list词条 
		//所有的购买方日期的坐标
		List<Float> dateZBList = new ArrayList<>();//所有的购买日期的坐标
		//所有购买方的日期文本
		List<ReceiptPosition> dateTextList = new ArrayList<>();//所有的购买日期的文本
		
		//合
		List<Float> Hlist = new ArrayList<>();//所有的购买方名合的坐标点
		//计
		List<Float> Jlist = new ArrayList<>();//所有的购买方名计的坐标点
		//js合计（总合计）为了找最后amount
		List<Float> testList = new ArrayList<>();
		//js中找发票号码最近的一列
		List<Float> FPHMList = new ArrayList<>();
		
		/**
		 * Returns the stored JSONObject, so entries put into it by a caller become part of this
		 * object.
		 */
		public JSONObject getJson() {
	        return json;
	    }

	    public void setJson(JSONObject json) {
	        this.json = json;
	    }

	    public float getInvoiceNo() {
	        return invoiceNo;
	    }

	    public void setInvoiceNo(float invoiceNo) {
	        this.invoiceNo = invoiceNo;
	    }

	    public float getTotalAmount() {
	        return totalAmount;
	    }

	    public void setTotalAmount(float totalAmount) {
	        this.totalAmount = totalAmount;
	    }

	    public float getTaxNo() {
	        return taxNo;
	    }

	    public void setTaxNo(float taxNo) {
	        this.taxNo = taxNo;
	    }

	    public float getTaxNoX() {
	        return taxNoX;
	    }

	    public void setTaxNoX(float taxNoX) {
	        this.taxNoX = taxNoX;
	    }
	    public float getInvoiceType() {
	        return invoiceType;
	    }

	    public String getInvoiceNoText() {
			return invoiceNoText;
		}

		public void setInvoiceNoText(String invoiceNoText) {
			this.invoiceNoText = invoiceNoText;
		}

		public void setInvoiceType(float invoiceType) {
	        this.invoiceType = invoiceType;
	    }

	    public float getDrawer() {
	        return drawer;
	    }

	    public void setDrawer(float drawer) {
	        this.drawer = drawer;
	    }

	    public float getInvoiceAmount() {
	        return invoiceAmount;
	    }

	    public void setInvoiceAmount(float invoiceAmount) {
	        this.invoiceAmount = invoiceAmount;
	    }

	    public float getInvoiceDate() {
	        return invoiceDate;
	    }

	    public void setInvoiceDate(float invoiceDate) {
	        this.invoiceDate = invoiceDate;
	    }
	    
	    //价税合计
	    public float getHj() {
	        return hj;
	    }

	    public void setHj(float hj) {
	        this.hj = hj;
	    }
	    
	    ///销售方名称X
	    public List<Float> getTaxX() {
			return taxX;
		}

		public void setTaxX(List<Float> taxX) {
			this.taxX = taxX;
		}
		
		//所有的税号
	    public List<Float> getTaxList() {
			return taxList;
		}

		public void setTaxList(List<Float> taxList) {
			this.taxList = taxList;
		}
		
		//所有税号所在的列表词条
	    public List<String> getTaxTextList() {
			// Holds strings, unlike taxList's floats; no code here links an entry in one list to
			// the entry at the same index in the other.
			return taxTextList;
		}

		public void setTaxTextList(List<String> taxTextList) {
			this.taxTextList = taxTextList;
		}
		//js的h
		public List<Float> getHlist() {
			return Hlist;
		}

		public void setHlist(List<Float> hlist) {
			// Assigns the field without this., which works because the field name Hlist differs in
			// case from the parameter hlist.
			Hlist = hlist;
		}
		
		//js的j
		public List<Float> getJlist() {
			return Jlist;
		}

		public void setJlist(List<Float> jlist) {
			Jlist = jlist;
		}
		
		//总合计
		public List<Float> getTestList() {
			return testList;
		}

		public void setTestList(List<Float> testList) {
			this.testList = testList;
		}
		//js中找发票号码x最近的一列
		public List<Float>  getFPHMList() {
			return FPHMList;
		}

		public void setFPHMList(List<Float> fPHMList) {
			this.FPHMList = fPHMList;
		}

		public float getBuyerName() {
			return buyerName;
		}

		public void setBuyerName(float buyerName) {
			this.buyerName = buyerName;
		}
		
		//所有的购买方名称
	    public List<ReceiptPosition> getBuyerNameList() {
			return buyerNameList;
		}

		/**
		 * Replaces the list reference; lists obtained earlier through getBuyerNameList no longer
		 * reflect this object after the swap.
		 */
		public void setBuyerNameList(List<ReceiptPosition> buyerNameList) {
			this.buyerNameList = buyerNameList;
		}
		
		//所有购买方的日期文本
	    public List<ReceiptPosition> getDateTextList() {
			// Pairs with dateZBList: this list holds whole ReceiptPosition entries while
			// dateZBList holds bare floats, and nothing here keeps their sizes or order in step.
			return dateTextList;
		}

		public void setDateTextList(List<ReceiptPosition> dateTextList) {
			this.dateTextList = dateTextList;
		}
		//所有的购买方日期坐标
		public List<Float> getDateZBList() {
			return dateZBList;
		}

		public void setDateZBList(List<Float> dateZBList) {
			this.dateZBList = dateZBList;
		}

}
