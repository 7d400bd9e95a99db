/*
 * One product parsed from XML. The prices are kept as strings and must be parsed before any
 * arithmetic. Absent elements read null and unknown ones are ignored.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 商品 */
@Root(name = "product", strict = false)
public class Product {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String releaseDate;
	@Element(required = false)
	private String price;
	@Element(required = false)
	private String memberPrice;
	/**
	 * Spelled pictureUrl, unlike pictureURL in the other beans. The element name comes from the
	 * field name, so the XML must use this exact spelling.
	 */
	@Element(required = false)
	private String pictureUrl;
	@Element(required = false)
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getPrice() {
		return price;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getContent() {
		return content;
	}
}
