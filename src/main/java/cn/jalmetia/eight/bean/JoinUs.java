/*
 * One job posting parsed from XML, which Response reads from its joinus element. Every field is an
 * optional raw string that reads null when absent. The non-strict root lets the element carry
 * children this class does not map.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 招聘 */
@Root(name = "joinus", strict = false)
public class JoinUs {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String contact;
	@Element(required = false)
	private String content;
	@Element(required = false)
	private String educationBack;
	@Element(required = false)
	private String jobTypeName;
	@Element(required = false)
	private String welfare;
	@Element(required = false)
	private String workAddress;
	@Element(required = false)
	private String workExp;
	@Element(required = false)
	private String workNature;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContact() {
		return contact;
	}

	public String getContent() {
		return content;
	}

	public String getEducationBack() {
		return educationBack;
	}

	public String getJobTypeName() {
		return jobTypeName;
	}

	public String getWelfare() {
		return welfare;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public String getWorkExp() {
		return workExp;
	}

	public String getWorkNature() {
		return workNature;
	}
}
