package org.jalrelin.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Namespace-aware DOM helpers: new documents, parsing from a string or a file, and writing a node
 * back as text without an XML declaration.
 */
public class Xml {

	private static DocumentBuilder newBuilder() throws Exception {
		// Each call builds its own factory and builder, so calls from several threads share none.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without this, getLocalName and getNamespaceURI return null and the parsers' tag tests
		// fail.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document newDocument() {
		try {
			return newBuilder().newDocument();
		} catch (Exception e) {
			// Wraps configuration errors so callers need not declare them.
			throw new RuntimeException(e);
		}
	}

	public static Document parseXml(String xml) throws Exception {
		// Parse errors reach the caller, unlike parseXmlFile.
		return newBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns null when the file can't be read or parsed.
	 */
	public static Document parseXmlFile(String path) {
		try {
			return newBuilder().parse(new File(path));
		} catch (Exception e) {
			// The cause is dropped; callers must check for null.
			return null;
		}
	}

	public static String toString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The text has no XML declaration, so it can be placed inside another document.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
