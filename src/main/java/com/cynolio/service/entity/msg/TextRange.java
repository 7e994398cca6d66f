/*
 * Gson-mapped record for one span within a text, with each JSON key bound by @SerializedName; JSON
 * that lacks a key leaves uid, start and end at 0 and content null.
 */
package com.cynolio.service.entity.msg;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 文本的特定长度对应的id
 * 及特定显示对应的文本
 */
public class TextRange {
	/**
	 * This anonymous subclass captures the generic List<TextRange> type so Gson can parse a JSON
	 * array, e.g. through fromJson(json, LIST_TYPE.getType()).
	 */
	public static final TypeToken<List<TextRange>> LIST_TYPE = new TypeToken<List<TextRange>>() {
	};
	
	/**
	 * 对应的id
	 */
	@SerializedName("uid")
	private long uid;
	/**
	 * 要替换或者显示的内容
	 */
	@SerializedName("content")
	private String content;
	/**
	 * 开始的位置
	 */
	@SerializedName("start")
	private int start;
	/**
	 * 结束的位置
	 */
	@SerializedName("end")
	private int end;
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

}
