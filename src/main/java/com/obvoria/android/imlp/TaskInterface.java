package com.obvoria.android.imlp;

/**
 * 异步处理返回数据接口
 */
public interface TaskInterface {

	/**
	 * 后台线程获取数据
	 * @return
	 */
	public String doWorkBackground(String url);

	/**
	 * 异步进行处理数据
	 * @param result 接口返回的数据
	 */
	public void dealWithData(String result);
}
