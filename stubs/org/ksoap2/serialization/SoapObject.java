// Stand-in for ksoap2-android's SoapObject (library not served by any registry): a named element with ordered properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = name;
		propertyInfo.value = value;
		return addProperty(propertyInfo);
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo p : properties) {
			if (name.equals(p.name)) return p;
		}
		return null;
	}

	/** The value of the first property of that name; throws when there is none. */
	public Object getProperty(String name) {
		PropertyInfo p = find(name);
		if (p == null) throw new RuntimeException("illegal property: " + name);
		return p.value;
	}

	public String getPropertySafelyAsString(String name) {
		PropertyInfo p = find(name);
		return p == null || p.value == null ? "" : p.value.toString();
	}

	/** The text of a leaf property; "" when it is missing or is a nested object (an empty element). */
	public String getPrimitivePropertySafelyAsString(String name) {
		PropertyInfo p = find(name);
		return p == null || p.value == null || p.value instanceof SoapObject ? "" : p.value.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties) sb.append(p.name).append('=').append(p.value).append("; ");
		return sb.append('}').toString();
	}
}
