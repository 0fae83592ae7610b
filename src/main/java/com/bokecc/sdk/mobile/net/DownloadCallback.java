package com.bokecc.sdk.mobile.net;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadCallback {
	/**
	 * 下载完成
	 * @param fileUrl 下载的文件地址
	 */
	public void onComplete(String fileUrl);
	
	/**
	 * 更新下载进度
	 * @param bytesLoaded 当前下载进度
	 * @param bytesTotal 文件大小
	 * @param speed 网速
	 */
	public void onProgress(long bytesLoaded, long bytesTotal,String speed);
	
	/**
	 * 下载失败
	 * @param exception  exception 异常信息
	 * @param httpStatusCde server返回的Http错误码
	 */
	public void onError(DreamwinException exception,int httpStatusCde);

	/**
	 * Reports the file address with an int size, while onProgress uses long byte counts.
	 */
	public void onResult(String fileUrl, int size);
}
