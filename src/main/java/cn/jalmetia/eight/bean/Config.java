/*
 * Root of the bundled configuration XML, holding client details, menus, guide strings, top-level
 * columns and news entries. A missing section reads null rather than an empty list, so each list
 * must be checked before iterating.
 */
package cn.jalmetia.eight.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** assets/config.xml */
@Root(name = "config", strict = false)
public class Config {

	@Element(required = false)
	private ClientInfo clientInfo;
	@ElementList(required = false, entry = "menu")
	private List<TabMenu> menus;
	@ElementList(required = false, entry = "guide")
	private List<String> guides;
	@ElementList(required = false, entry = "column")
	private List<Column> columns;
	@ElementList(required = false, entry = "news")
	private List<News> newsList;

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public List<TabMenu> getMenus() {
		return menus;
	}

	public List<String> getGuides() {
		return guides;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public List<News> getNewsList() {
		return newsList;
	}
}
