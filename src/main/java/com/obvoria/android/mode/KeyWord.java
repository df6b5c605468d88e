/*
 * Holds one hot search word, which Hot_SearchAdapter shows.
 */
package com.obvoria.android.mode;

/**
 * 热门搜索关键字
 */
public class KeyWord {
	private String word;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
