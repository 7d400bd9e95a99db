/*
 * A member record from XML with an id, email, phone and registration date as optional strings. A
 * reply holds at most one, under its member element.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 会员 */
@Root(name = "member", strict = false)
public class Member {

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String email;
	@Element(required = false)
	private String phone;
	@Element(required = false)
	private String regDate;

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getRegDate() {
		return regDate;
	}
}
