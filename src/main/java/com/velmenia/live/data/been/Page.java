package com.velmenia.live.data.been;

/**
 * Plain paging fields with no accessors. All three are 0 until they are assigned.
 */
public class Page {
	public int current;//当前页
	public int total;//总条数
	public int per_page;//每页的最大数量
}
