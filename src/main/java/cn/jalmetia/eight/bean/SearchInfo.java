/*
 * One search hit from XML, with the matched item's element id, its title and its release date as a
 * raw string, each null when absent.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 搜索结果 */
@Root(name = "searchInfo", strict = false)
public class SearchInfo {

	@Element(required = false)
	private String elementId;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String releaseDate;

	public String getElementId() {
		return elementId;
	}

	public String getTitle() {
		return title;
	}

	public String getReleaseDate() {
		return releaseDate;
	}
}
