package backend;

/**
 * Stand-in back-end helpers that write the XML of answers.
 */
public final class Xml {
	private Xml() {
	}

	/** {@code <name>value</name>} with the value escaped, or {@code <name/>} when it is null or "". */
	public static String el(String name, Object value) {
		String text = value == null ? "" : String.valueOf(value);
		if (text.isEmpty())
			return "<" + name + "/>";
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	/** The operation's result element holding innerXml. */
	public static String result(String operation, String innerXml) {
		return "<" + operation + "Result>" + innerXml + "</" + operation + "Result>";
	}
}
