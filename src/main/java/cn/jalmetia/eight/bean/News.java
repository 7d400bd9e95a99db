/*
 * A news or content entry from XML with an id, a title and a data type. A missing dataType element
 * leaves it at 0.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 资讯、栏目内容及收藏的条目 */
@Root(name = "news", strict = false)
public class News {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private int dataType;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getDataType() {
		return dataType;
	}
}
