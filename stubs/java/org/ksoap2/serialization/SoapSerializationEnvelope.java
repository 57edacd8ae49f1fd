// Stand-in for the ksoap2 library's SoapSerializationEnvelope class, written for
// this project because ksoap2 is not served by Maven Central.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes a SoapObject request as a SOAP 1.1 envelope and reads the response. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** When true, the request's child elements are in the request's namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** Returns the request envelope as UTF-8 XML. */
	public byte[] createRequestData() {
		// Writes no header and no type attributes, where ksoap2 adds xsi type attributes to
		// properties unless implicitTypes is set.
		SoapObject request = (SoapObject) bodyOut;
		// With dotNet the namespace is the default one, so the children are in it too;
		// otherwise it is prefixed and the children are left unqualified.
		String tag = dotNet ? request.getName() : "n0:" + request.getName();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo property = request.getPropertyInfo(i);
			xml.append('<').append(property.getName()).append('>')
					.append(escape(String.valueOf(property.getValue())))
					.append("</").append(property.getName()).append('>');
		}
		xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Parses a response envelope and returns the first element in its Body as a SoapObject whose
	 * properties are that element's children, by local name, with their text. Throws an
	 * IOException for a soap:Fault or a response that is not a SOAP envelope.
	 */
	public SoapObject parseResponse(InputStream in) throws IOException {
		Element content;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			content = firstElement(body);
		} catch (Exception e) {
			throw new IOException("Response is not a SOAP envelope: " + e.getMessage(), e);
		}
		if (content == null) {
			throw new IOException("Response Body is empty");
		}
		// A fault ends in a plain IOException here; ksoap2 throws SoapFault, an IOException
		// subclass carrying faultcode and faultstring.
		if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
			throw new IOException("SOAP fault: " + content.getTextContent());
		}
		SoapObject object = new SoapObject(content.getNamespaceURI(), content.getLocalName());
		for (Element child = firstElement(content); child != null; child = nextElement(child)) {
			PropertyInfo property = new PropertyInfo();
			property.setName(child.getLocalName());
			// Nested elements collapse to their combined text, where ksoap2 builds nested
			// SoapObjects.
			property.setValue(child.getTextContent());
			object.addProperty(property);
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		Node node = parent.getFirstChild();
		return node == null || node.getNodeType() == Node.ELEMENT_NODE ? (Element) node : nextElement(node);
	}

	private static Element nextElement(Node node) {
		node = node.getNextSibling();
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
