/*
 * Process-wide mutable holder for the last update answer, reached only through getInstance.
 * Several getters are aliases under different names, and hasUpdate and getFileName both depend on
 * updateUrl being set.
 */
package com.pelranor.mobconnector.bean;

/**
 * The app update answer (JsonParser.parseUpdateInfo fills the one shared instance).
 */
public class UpdateInfo {
	/**
	 * Created lazily on the first getInstance; every caller shares this object, so reset() clears
	 * it for all of them.
	 */
	private static UpdateInfo instance;
	private int versionCode;
	// 1 optional, 2 forced, 3 not offered at start
	private int updateModel;
	private String updateUrl;
	private String updateMemo;
	private String updateTitle;
	private long updateSize;
	// 1 a newer version exists
	private int needUpdate;

	private UpdateInfo() {
	}

	public static UpdateInfo getInstance() {
		if (instance == null) {
			instance = new UpdateInfo();
		}
		return instance;
	}

	/**
	 * Afterwards hasUpdate() is false, because updateUrl is null again.
	 */
	public void reset() {
		versionCode = 0;
		updateModel = 0;
		updateUrl = null;
		updateMemo = null;
		updateTitle = null;
		updateSize = 0;
		needUpdate = 0;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setUpdateModel(int updateModel) {
		this.updateModel = updateModel;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUpdateMemo(String updateMemo) {
		this.updateMemo = updateMemo;
	}

	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public void setUpdateSize(long updateSize) {
		this.updateSize = updateSize;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	/**
	 * True once an answer naming a download is held.
	 */
	public boolean hasUpdate() {
		return updateUrl != null;
	}

	public int getUpdateFlag() {
		return needUpdate;
	}

	/**
	 * getType and getUpdateFlag both return needUpdate, while getUpdateType returns updateModel.
	 */
	public int getType() {
		return needUpdate;
	}

	public int getUpdateType() {
		return updateModel;
	}

	public String getDescription() {
		return updateMemo;
	}

	/**
	 * getMessage returns the title and getDescription the memo.
	 */
	public String getMessage() {
		return updateTitle;
	}

	public long getFileSize() {
		return updateSize;
	}

	/**
	 * Also the download task id.
	 */
	public String getDownloadUrl() {
		return updateUrl;
	}

	/**
	 * The last path segment of the download URL.
	 */
	public String getFileName() {
		// Example: "a/b/app.apk" gives "app.apk"; with no '/' lastIndexOf is -1 and the whole
		// string comes back; a null updateUrl throws NullPointerException, so check hasUpdate()
		// first.
		return updateUrl.substring(updateUrl.lastIndexOf('/') + 1);
	}
}
