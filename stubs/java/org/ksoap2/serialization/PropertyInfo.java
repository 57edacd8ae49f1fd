// Stand-in for the ksoap2 library's PropertyInfo class, written for this project
// because ksoap2 is not served by Maven Central.
package org.ksoap2.serialization;

public class PropertyInfo {
	private String name;
	private Object value;
	private Object type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The type is recorded only; values are always written as their text. */
	public void setType(Object type) {
		this.type = type;
	}
}
