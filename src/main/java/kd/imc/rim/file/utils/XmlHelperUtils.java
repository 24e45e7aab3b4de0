/*
 * Thin dom4j helpers that parse XML text into a Document with external entities and DTD loading
 * switched off, build OFD-namespaced documents element by element, write them out as
 * pretty-printed bytes, and read integer attributes with a fallback.
 */
package kd.imc.rim.file.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/***
 * XmlHelperUtils XML对象转换
 *
 */
public class XmlHelperUtils {
	private static Log log = LogFactory.getLog(XmlHelperUtils.class);

	/**
	 * 转换XML字符串为XML Doc对象
	 * @param xml
	 * @return
	 */
	public static Document loadXML(String xml) {
		try {
			SAXReader reader = new SAXReader();
			// The features must be set before read() so that they apply to this parse. A parse
			// error is logged and returned as null, so callers must check the result.
			disableExternalEntities(reader);
			return reader.read(new StringReader(xml));
		} catch (DocumentException e) {
			log.error("转换XML字符串出错", e);
			return null;
		}
	}

	// 禁止解析外部实体和外部DTD
	private static void disableExternalEntities(SAXReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// An unsupported feature is logged, not thrown. Because the three calls share one try,
			// a failure also skips the features after it.
			log.error("设置XML解析特性出错", e);
		}
	}

	/**
	 * 创建xml对象
	 * @param rootName
	 * @return
	 */
	public static Document createDocument(String rootName) {
		Element root = DocumentHelper.createElement(rootName);
		// Binds the ofd prefix on the root, so prefixed child names such as ofd:ObjectRef refer to
		// this namespace.
		root.addNamespace("ofd", "http://www.ofdspec.org/2016");
		return DocumentHelper.createDocument(root);
	}

	/**
	 * 创建普通节点并添加到父节点
	 * @param parentNode
	 * @param nodeName
	 * @param nodeText
	 * @return
	 */
	public static Element addNode(Element parentNode, String nodeName, String nodeText) {
		Element element = parentNode.addElement(nodeName);
		if (nodeText != null) {
			element.setText(nodeText);
		}
		return element;
	}

	/**
	 * 添加带Name属性的节点
	 * @param parentNode
	 * @param nodeName
	 * @param attributeName
	 * @param nodeText
	 * @return
	 */
	public static Element addNode(Element parentNode, String nodeName, String attributeName, String nodeText) {
		Element element = parentNode.addElement(nodeName);
		if (nodeText != null) {
			element.setText(nodeText);
		}
		if (attributeName != null) {
			// The value goes into an attribute literally named Name; attributeName only supplies
			// its value.
			element.addAttribute("Name", attributeName);
		}
		return element;
	}

	/**
	 * 添加节点引用
	 * @param parentNode
	 * @param nodeName
	 * @param nodeText
	 * @param pageId
	 */
	public static void addRefNode(Element parentNode, String nodeName, String nodeText, String pageId) {
		// With null text nothing is added, not even the wrapper. Otherwise the result is nodeName
		// wrapping an ofd:ObjectRef, with nodeText as its text and pageId as PageRef.
		if (nodeText == null)
			return;
		Element nodeElement = parentNode.addElement(nodeName);
		Element refElement = addNode(nodeElement, "ofd:ObjectRef", nodeText);
		refElement.addAttribute("PageRef", pageId);
	}

	/**
	 * 将对象转为二进制
	 * @param doc
	 * @return
	 * @throws IOException
	 */
	public static byte[] toByteArray(Document doc) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Pretty printing trims text by default; turning that off keeps whitespace inside element
		// text.
		format.setTrimText(false);
		XMLWriter xmlWriter = new XMLWriter(bos, format);
		xmlWriter.write(doc);
		// close() flushes the writer, so it must come before toByteArray(), or buffered output may
		// be missing.
		xmlWriter.close();
		byte[] bts = bos.toByteArray();
		bos.close();
		return bts;
	}

	public static int getAttributeValue(Element e, String attributeName, int defaultValue) {
		try {
			if (e == null) {
				return defaultValue;
			}
			String val = e.attributeValue(attributeName);
			if (val == null) {
				return defaultValue;
			}
			// A missing element or attribute gives defaultValue directly. "12" gives 12, while
			// "abc" throws here, is logged, and also yields defaultValue.
			return Integer.parseInt(val);
		} catch (Exception ex) {
			log.error("获取属性值{}出错", attributeName, ex);
		}
		return defaultValue;
	}
}
