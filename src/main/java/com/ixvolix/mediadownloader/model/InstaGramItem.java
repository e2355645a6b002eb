/*
 * Plain data holder for one download-history entry: the owning account, an image or video path
 * relative to the download directory, a like status, a row id and display flags; toString prints
 * every field.
 */
package com.ixvolix.mediadownloader.model;

import java.util.Date;

public class InstaGramItem {
	
	private String username; //用户名
	/**
	 * The viewer splits this on "@@". Part 0 is the post's link, and part 1, when present, is the
	 * caption, which is copied as the caption text and passed along when reposting.
	 */
	private String downPath; //下载路径
	/**
	 * Passed to the ShareHelper repost calls with the file path.
	 */
	private String accountNumber;
	/**
	 * Non-null marks the entry as an image in the viewer, which then ignores videoPath.
	 */
	private String imgPath; //图片路径 imgPath
	private String videoPath; //视频路径 videoPath
	private String status; //状态
	private String userImg; //用户图像
	private String showStatus; //显示状态
	private Date create; //创建
	private Long update; //更新
	/**
	 * The viewer shows the liked icon only for 1, and its toggle turns 0 into 1 and any other
	 * value into 0.
	 */
	private int likeStatus; //like
	private boolean isChecked; //是否选中
	private boolean isShow;
	/**
	 * Row key that the viewer passes to updateLikeStatus.
	 */
	private int id; 
	private boolean adStatus;

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getDownPath() {
		return downPath;
	}

	public int getId() {
		return id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public int getLikeStatus() {
		return likeStatus;
	}

	public String getShowStatus() {
		return showStatus;
	}

	public String getUsername() {
		return username;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public boolean isAdStatus() {
		return adStatus;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAdStatus(boolean adStatus) {
		this.adStatus = adStatus;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}

	public void setShowStatus(String showStatus) {
		this.showStatus = showStatus;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	@Override
	public String toString() {
		return "InstaGramItem{" +
				"username='" + username + '\'' +
				", downPath='" + downPath + '\'' +
				", accountNumber='" + accountNumber + '\'' +
				", imgPath='" + imgPath + '\'' +
				", videoPath='" + videoPath + '\'' +
				", status='" + status + '\'' +
				", userImg='" + userImg + '\'' +
				", showStatus='" + showStatus + '\'' +
				", create=" + create +
				", update=" + update +
				", likeStatus=" + likeStatus +
				", isChecked=" + isChecked +
				", isShow=" + isShow +
				", id=" + id +
				", adStatus=" + adStatus +
				'}';
	}
}
