package com.selrotor.woaidushu;

import java.io.Serializable;

/**
 * One bookmark as the bookmark dialog lists it. Serializable, as the dialog keeps its marks in its
 * arguments.
 */
public class MarkVo implements Serializable {

	private String text;
	private int begin;
	private String time;
	private String bookPath;

	public MarkVo(String text, int begin, String time, String bookPath) {
		this.text = text;
		this.begin = begin;
		this.time = time;
		this.bookPath = bookPath;
	}

	public String getText() {
		return text;
	}

	public int getBegin() {
		return begin;
	}

	public String getTime() {
		return time;
	}

	public String getBookPath() {
		return bookPath;
	}
}
