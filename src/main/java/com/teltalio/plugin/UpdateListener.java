package com.teltalio.plugin;

/**
 * 插件更新进度，只收 getKeys 里的 key。全部在主线程回调。
 */
public interface UpdateListener {

	String[] getKeys();

	// 开始获取插件列表
	void onStartUpdatInfo(String key);

	// 需要下载的插件个数，0 表示没有要下载的，之后不再有回调
	void onStartDownload(String key, int size);

	// 开始下载一个插件，size 为文件大小（未知时为 -1）
	void onStartDownloadPlugin(String key, Plugin p, long size);

	// 当前插件已下载的字节数
	void onDownloading(String key, Plugin p, long size);

	void onDownloadError(String key, Plugin p, String msg);

	void onDownloadCompelete(String key, Plugin p);

	// 列表里的插件都处理完了（单个失败也算）
	void onAllDownloadCompelete(String key);

	// 获取插件列表失败
	void onError(String key, String msg);
}
