package com.teltalio.pay.http;

/**
 * 文件上传监听, 所有回调都在主线程, tag 为发起上传时给出的标识
 */
public interface PayFileUpLoadListener {

	/** 开始上传, fileSize 为要上传的字节数 */
	public void onStart(String tag, long fileSize);

	/** 已上传的字节数 */
	public void onTransferred(String tag, long transferred);

	public void onError(String tag, String msg);

	/** 平台的应答, flag 为 1 时 data 中 "name" 为保存后的文件名 */
	public void onCompelete(String tag, Response res);
}
