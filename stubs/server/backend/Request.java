package backend;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the back-end web service's view of one SOAP call: the operation element of the
 * request's body, whose children are the call's parameters (matched by local name).
 */
public final class Request {
	private final Element operation;

	Request(Element operation) {
		this.operation = operation;
	}

	/** The text of the parameter, "" when absent. */
	public String param(String name) {
		return text(operation, name);
	}

	/** The parameter's element, null when absent. */
	public Element element(String name) {
		List<Element> found = children(operation, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The child elements of parent with that local name, in document order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getLocalName()))
				found.add((Element) child);
		}
		return found;
	}

	/** The text of parent's first child of that name, "" when absent. */
	public static String text(Element parent, String childName) {
		List<Element> found = children(parent, childName);
		return found.isEmpty() ? "" : found.get(0).getTextContent();
	}
}
