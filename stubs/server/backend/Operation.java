package backend;

/**
 * Stand-in for one operation of the POS back-end web service: answers a call with the XML of the
 * children of its {Operation}Response element; an exception becomes a SOAP fault with its message.
 */
public interface Operation {
	String answer(Request request) throws Exception;
}
