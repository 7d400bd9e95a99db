/*
 * Maps one server reply: a numeric code, a boolean result, and whichever payload sections that
 * reply carries, each null when missing. No element is required and the root is not strict, so
 * this one class parses every kind of reply. Callers read the getter that matches their request.
 */
package cn.jalmetia.eight.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** 服务器的回复，没有的元素为null */
@Root(name = "response", strict = false)
public class Response {

	/**
	 * Primitives default to 0 and false when absent, so a missing code or result cannot be told
	 * apart from an explicit 0 or false.
	 */
	@Element(required = false)
	private int code;
	@Element(required = false)
	private boolean result;
	@Element(required = false)
	private Member member;
	@ElementList(required = false, entry = "column")
	private List<Column> firstColumns;
	@ElementList(required = false, entry = "adver")
	private List<Adver> advers;
	@ElementList(required = false, entry = "searchInfo")
	private List<SearchInfo> searchList;
	@Element(required = false)
	private ClientInfo clientInfo;
	@Element(required = false)
	private Establishment establishment;
	@Element(required = false)
	private Product product;
	@Element(required = false)
	private ImgTxt imgtxt;
	@Element(required = false)
	private JoinUs joinus;
	@Element(required = false)
	private Exhibition exhibition;
	@Element(required = false)
	private Supply supply;
	/**
	 * contentList and collectList share the news entry name. Each list's wrapping element takes
	 * its field's name, and that is what tells the two apart.
	 */
	@ElementList(required = false, entry = "news")
	private List<News> contentList;
	@ElementList(required = false, entry = "news")
	private List<News> collectList;
	@ElementList(required = false, entry = "message")
	private List<LeaveMessage> messageList;

	public int getCode() {
		return code;
	}

	public boolean isResult() {
		return result;
	}

	public Member getMember() {
		return member;
	}

	public List<Column> getFirstColumns() {
		return firstColumns;
	}

	public List<Adver> getAdvers() {
		return advers;
	}

	public List<SearchInfo> getSearchList() {
		return searchList;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public Establishment getEstablishment() {
		return establishment;
	}

	public Product getProduct() {
		return product;
	}

	public ImgTxt getImgtxt() {
		return imgtxt;
	}

	public JoinUs getJoinus() {
		return joinus;
	}

	public Exhibition getExhibition() {
		return exhibition;
	}

	public Supply getSupply() {
		return supply;
	}

	public List<News> getContentList() {
		return contentList;
	}

	public List<News> getCollectList() {
		return collectList;
	}

	public List<LeaveMessage> getMessageList() {
		return messageList;
	}
}
