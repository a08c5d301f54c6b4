// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: an element with named,
// ordered child properties (a request's parameters, or a reply element that has children).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoapObject implements KvmSerializable {
	private final String namespace;
	private final String name;
	private final ArrayList<String> propertyNames = new ArrayList<String>();
	private final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The first property of that name; an absent name throws. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return propertyValues.get(index);
	}

	public boolean hasProperty(String name) {
		return propertyNames.contains(name);
	}

	@Override
	public int getPropertyCount() {
		return propertyValues.size();
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/**
	 * This gives the child's text even when the child is a SoapObject, so an empty element reads
	 * "anyType{}". ksoap2's getPrimitivePropertyAsString gives an empty string for a SoapObject
	 * child.
	 */
	public String getPrimitivePropertyAsString(String name) {
		return getPropertyAsString(name);
	}

	@Override
	public void setProperty(int index, Object value) {
		propertyValues.set(index, value);
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = propertyNames.get(index);
	}

	/** As ksoap2 prints it: name{property=value; ...}, so an empty element reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int index = 0; index < propertyValues.size(); index++)
			text.append(propertyNames.get(index)).append('=').append(propertyValues.get(index)).append("; ");
		return text.append('}').toString();
	}
}
