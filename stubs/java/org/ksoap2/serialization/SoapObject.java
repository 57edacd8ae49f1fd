// Stand-in for the ksoap2 library's SoapObject class, written for this project
// because ksoap2 is not served by Maven Central.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named element in a namespace, with an ordered list of child properties. */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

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

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	/**
	 * Returns the value of the first property with this name, the element's text.
	 */
	public Object getProperty(String name) {
		// Values are whatever was set, Strings after parsing, where ksoap2 hands back
		// SoapPrimitive objects for text elements.
		for (PropertyInfo property : properties) {
			if (name.equals(property.getName())) {
				return property.getValue();
			}
		}
		throw new RuntimeException("No property named " + name + " in " + this.name);
	}
}
