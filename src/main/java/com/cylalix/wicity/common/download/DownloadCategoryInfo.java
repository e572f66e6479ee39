/*
 * Extends DownloadBean with the state of one download-provider row: its id, status, bytes
 * downloaded so far and in total, a control value and the saved file path. DownloadAdapter creates
 * one per cursor row, and the status decides which list group it lands in.
 */
package com.cylalix.wicity.common.download;

public class DownloadCategoryInfo extends DownloadBean {

	private static final long serialVersionUID = 1L;
	//downloadProvider id
	private long downloadId;
	// downloadProvider 状态
	private int status;
	// downloadProvider 当前已下载多少字节
	private long currentBytes;
	// downloadProvider 总共多少字节
	private long totalBytes;
	// downloadProvider control暂停与开始状态
	private int mControl;
	// downloadProvider 文件保存路径
	private String mFilePath;

	public void setDownloadId(long id) {
		downloadId = id;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setControl(int control) {
		mControl = control;
	}

	public int getControl() {
		return mControl;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

}
