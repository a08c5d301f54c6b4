// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// call (a SoapObject) as a SOAP 1.1 document/literal envelope without xsi types, and reads the
// reply into SoapObject / SoapPrimitive trees (an element with neither text nor children reads
// as a SoapObject named anyType); a soap:Fault is thrown as a SoapFault. JDK DOM underneath.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the parameters are elements of the call's namespace, not unqualified ones. */
	public boolean dotNet;

	private final Hashtable<Class, String> classToName = new Hashtable<Class, String>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Names a KvmSerializable class; a complex parameter of a class not named cannot be written. */
	public void addMapping(String namespace, String name, Class clazz) {
		classToName.put(clazz, name);
	}

	/** The reply's first child (the operation's result), or null when the reply has none. */
	public Object getResponse() {
		SoapObject reply = (SoapObject) bodyIn;
		// This returns only the first child and fails when bodyIn is null. ksoap2's getResponse
		// returns null for a null bodyIn, gives a Vector of all children when the reply has more
		// than one, and throws a fault held in bodyIn.
		return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
	}

	public void write(OutputStream out) throws IOException {
		try {
			Document document = newBuilder().newDocument();
			SoapObject call = (SoapObject) bodyOut;
			Element envelope = document.createElementNS(ENV, "soap:Envelope");
			Element body = document.createElementNS(ENV, "soap:Body");
			Element callElement = document.createElementNS(call.getNamespace(), call.getName());
			writeProperties(document, callElement, call, call.getNamespace());
			document.appendChild(envelope).appendChild(body).appendChild(callElement);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		}
		catch (ParserConfigurationException | TransformerException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	private void writeProperties(Document document, Element parent, KvmSerializable object, String namespace) {
		for (int index = 0; index < object.getPropertyCount(); index++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(index, null, info);
			Element element = document.createElementNS(dotNet ? namespace : null, info.name);
			Object value = object.getProperty(index);
			if (value instanceof KvmSerializable) {
				if (!(value instanceof SoapObject) && !classToName.containsKey(value.getClass()))
					throw new RuntimeException("Cannot serialize: " + value);
				writeProperties(document, element, (KvmSerializable) value, namespace);
			}
			else if (value != null)
				element.setTextContent(value.toString());
			parent.appendChild(element);
		}
	}

	public void parse(InputStream in) throws IOException {
		Element reply;
		try {
			reply = firstElement(newBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0));
		}
		catch (ParserConfigurationException | SAXException ex) {
			throw new IOException("Not a SOAP reply: " + ex.getMessage(), ex);
		}
		if (reply == null)
			throw new IOException("Not a SOAP reply: no body element");
		// This throws the fault from parse. ksoap2 instead stores the parsed fault in bodyIn and
		// leaves getResponse to throw it.
		if (ENV.equals(reply.getNamespaceURI()) && "Fault".equals(reply.getLocalName()))
			throw new SoapFault(reply.getElementsByTagName("faultcode").item(0).getTextContent(),
					reply.getElementsByTagName("faultstring").item(0).getTextContent());
		bodyIn = readObject(reply, reply.getLocalName());
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	/** The first child element of parent; null when parent is null or has none. */
	private static Element firstElement(Node parent) {
		Node child = parent == null ? null : parent.getFirstChild();
		while (child != null && !(child instanceof Element))
			child = child.getNextSibling();
		return (Element) child;
	}

	private static SoapObject readObject(Element element, String name) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element)
				object.addProperty(child.getLocalName(), read((Element) child));
		}
		return object;
	}

	private static Object read(Element element) {
		SoapObject object = readObject(element, element.getLocalName());
		if (object.getPropertyCount() > 0)
			return object;
		String text = element.getTextContent();
		if (text.isEmpty())
			return new SoapObject(element.getNamespaceURI(), "anyType");
		return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
	}
}
