/*
 * Callbacks for offline downloads, each keyed by an integer download id.
 */
package com.cylalix.wicity.common.update;

public interface OfflineDownloadEvent {

	//当前所在ID，并进行判断是否执行自身的回调方法；
	void start(int id);
	void progress(int id,int progress);//更新进度
	void complete(int id);
	void cancal(int id);
	void error(int id, int error);
}
