/*
 * Plain holder for one stored push row. The id is the table's integer key turned into text. The
 * time is the minute-precision text saved when the push arrived.
 */
package cn.jalmetia.eight.bean;

/** 推送消息，保存在本地数据库 */
public class ApnData {

	private String id;
	private String title;
	private String content;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
