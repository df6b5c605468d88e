/*
 * Plain mutable holder for a search-history reply or entry: a message, the record list as one
 * String, a record id, the keyword and a creation date. Nothing is parsed or validated here, and
 * each field stays null or zero until set.
 */
package com.obvoria.android.mode;

import java.util.Date;

/**
 * 查询纪录的实体类
 * 
 */
public class Search_records {
	/** 消息说明 **/
	private String msg;
	/** 搜索历史记录 **/
	private String searchRecordlist;
	private int searchrecordId;
	private String keyword;
	/**
	 * Getter and setter pass the same Date instance in and out with no copy, so a caller that
	 * changes the returned Date changes this record.
	 */
	private Date create_date;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSearchRecordlist() {
		return searchRecordlist;
	}

	public void setSearchRecordlist(String searchRecordlist) {
		this.searchRecordlist = searchRecordlist;
	}

	public int getSearchrecordId() {
		return searchrecordId;
	}

	public void setSearchrecordId(int searchrecordId) {
		this.searchrecordId = searchrecordId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Date getCreate_date() {
		return create_date;
	}

	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}

}
