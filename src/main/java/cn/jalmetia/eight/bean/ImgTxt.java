/*
 * One picture-and-text entry parsed from XML, with its title, release date, picture path and body
 * as raw strings. Absent elements read null and unknown elements are skipped.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 图文 */
@Root(name = "imgtxt", strict = false)
public class ImgTxt {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String releaseDate;
	@Element(required = false)
	private String pictureURL;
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

	public String getPictureURL() {
		return pictureURL;
	}

	public String getContent() {
		return content;
	}
}
