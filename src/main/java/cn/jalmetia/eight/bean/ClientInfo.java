/*
 * Client details parsed from XML, found both in the bundled config and in server replies. Every
 * element is optional and reads null when absent. Unknown elements are ignored because the root is
 * not strict.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 客户端信息 */
@Root(name = "clientInfo", strict = false)
public class ClientInfo {

	@Element(required = false)
	private String keyword;
	@Element(required = false)
	private String siteId;
	@Element(required = false)
	private String phone;
	@Element(required = false)
	private String aboutUs;
	@Element(required = false)
	private String copyright;

	public String getKeyword() {
		return keyword;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getPhone() {
		return phone;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public String getCopyright() {
		return copyright;
	}
}
