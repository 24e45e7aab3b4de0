/*
 * Mutable holder for one parsed document: a flag string plus two lists of ReceiptPosition, all set
 * and read through plain accessors.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis;

import java.util.List;

import kd.imc.rim.file.pdfanalysis.model.ReceiptPosition;

public class DocumentInfo {

	String Flag = "ONE";//判断发票信息是多张还是一张，默认一张
	
	/**
	 * Both lists stay null until a setter runs, so readers must check before iterating.
	 */
	List<ReceiptPosition> mainList = null;//主列表信息存储
	
	List<ReceiptPosition> fList = null;//发信息存储 
	
    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

	public List<ReceiptPosition> getMainList() {
		return mainList;
	}

	public void setMainList(List<ReceiptPosition> mainList) {
		this.mainList = mainList;
	}

	public List<ReceiptPosition> getfList() {
		return fList;
	}

	public void setfList(List<ReceiptPosition> fList) {
		this.fList = fList;
	}

}
