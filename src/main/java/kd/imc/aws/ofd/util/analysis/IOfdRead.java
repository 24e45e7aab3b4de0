/*
 * Declares one operation that turns a list of dom4j elements and an invoice type into a fastjson
 * object.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;

import org.dom4j.Element;

public interface IOfdRead {

    JSONObject readData(List<Element> svgList, InvoiceTypeEnum invoiceType);
}
