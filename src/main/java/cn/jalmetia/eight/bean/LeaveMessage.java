/*
 * One left message from XML, holding its text and the date it was added as raw strings that read
 * null when absent.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 留言 */
@Root(name = "message", strict = false)
public class LeaveMessage {

	@Element(required = false)
	private String content;
	@Element(required = false)
	private String addDate;

	public String getContent() {
		return content;
	}

	public String getAddDate() {
		return addDate;
	}
}
