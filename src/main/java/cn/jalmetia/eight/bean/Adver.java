/*
 * Holds an advertisement's picture path read from XML. The path reads null when absent, and
 * unknown elements are skipped.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 首页广告 */
@Root(name = "adver", strict = false)
public class Adver {

	@Element(required = false)
	private String pictureURL;

	public String getPictureURL() {
		return pictureURL;
	}
}
