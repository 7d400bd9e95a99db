/*
 * One supply or demand entry from XML. All its fields, including quantity and end date, are
 * optional raw strings that read null when absent. Unknown elements are ignored.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 供求 */
@Root(name = "supply", strict = false)
public class Supply {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String content;
	@Element(required = false)
	private String num;
	@Element(required = false)
	private String pictureURL;
	@Element(required = false)
	private String overDate;
	/**
	 * The field keeps the spelling suppyTypeName. The XML element must use that same spelling,
	 * since the element name comes from the field.
	 */
	@Element(required = false)
	private String suppyTypeName;
	@Element(required = false)
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNum() {
		return num;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public String getOverDate() {
		return overDate;
	}

	public String getSuppyTypeName() {
		return suppyTypeName;
	}

	public String getType() {
		return type;
	}
}
