/*
 * A name and value pair with no setters; buildXML writes each one as a child element.
 */
package cn.jalmetia.eight.utils;

public class Paramater {

	private String name;
	private String value;

	public Paramater(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
