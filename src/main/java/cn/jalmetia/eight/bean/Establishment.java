/*
 * Detail of one enterprise parsed from XML, with its text, picture path, contact, address and
 * industry. All are optional strings that read null when absent. Unknown elements are ignored
 * because the root is not strict.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 企业 */
@Root(name = "establishment", strict = false)
public class Establishment {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String content;
	@Element(required = false)
	private String pictureURL;
	@Element(required = false)
	private String contact;
	@Element(required = false)
	private String enterpriseAddress;
	@Element(required = false)
	private String industry;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public String getContact() {
		return contact;
	}

	public String getEnterpriseAddress() {
		return enterpriseAddress;
	}

	public String getIndustry() {
		return industry;
	}
}
