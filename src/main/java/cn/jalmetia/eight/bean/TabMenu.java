/*
 * Only name and config carry annotations, so parsing fills just those two. menuId, menuNormalId
 * and instance stay 0 or null until code sets them.
 */
package cn.jalmetia.eight.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** 菜单：名称和配置来自config.xml，图标和界面在代码中设置 */
@Root(name = "menu", strict = false)
public class TabMenu {

	@Element(required = false)
	private String name;
	@Element(required = false)
	private String config;
	private int menuId;
	private int menuNormalId;
	private Class instance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConfig() {
		return config;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public int getMenuNormalId() {
		return menuNormalId;
	}

	public void setMenuNormalId(int menuNormalId) {
		this.menuNormalId = menuNormalId;
	}

	public Class getInstance() {
		return instance;
	}

	public void setInstance(Class instance) {
		this.instance = instance;
	}
}
