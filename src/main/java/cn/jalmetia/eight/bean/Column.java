/*
 * A column parsed from XML that may nest columns of the same type, which forms a two-level tree.
 * It is Serializable, so Java serialization also writes its nested list.
 */
package cn.jalmetia.eight.bean;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** 栏目，二级栏目为空时为null */
@Root(name = "column", strict = false)
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String columnId;
	@Element(required = false)
	private String name;
	/**
	 * An absent dataType element leaves this primitive at 0.
	 */
	@Element(required = false)
	private int dataType;
	@ElementList(required = false, entry = "column")
	private List<Column> secondColumns;

	public String getColumnId() {
		return columnId;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}

	public List<Column> getSecondColumns() {
		return secondColumns;
	}
}
