/*
 * Detail of one exhibition parsed from XML. Every field, the dates included, is kept as the raw
 * string from the reply with no parsing, so a date's format is whatever the reply carries. Absent
 * elements read null and unknown ones are ignored.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 展会 */
@Root(name = "exhibition", strict = false)
public class Exhibition {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String content;
	@Element(required = false)
	private String contact;
	/**
	 * A plain string, so comparing end dates needs parsing first.
	 */
	@Element(required = false)
	private String endDate;
	@Element(required = false)
	private String exhibitionAddress;
	@Element(required = false)
	private String hostCompany;
	@Element(required = false)
	private String ranges;
	@Element(required = false)
	private String releaseDate;
	@Element(required = false)
	private String undertakeCompany;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getContact() {
		return contact;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getExhibitionAddress() {
		return exhibitionAddress;
	}

	public String getHostCompany() {
		return hostCompany;
	}

	public String getRanges() {
		return ranges;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getUndertakeCompany() {
		return undertakeCompany;
	}
}
