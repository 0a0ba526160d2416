/*
 * Holds the data for one movie entry in the player: a cached thumbnail bitmap, a selection flag,
 * five play URLs whose names carry a resolution, and identifiers and text for the entry and its
 * owner. There is no logic, validation or copying: each setter stores its argument as given and
 * each getter returns it. Unset fields therefore stay null, 0 or false.
 */
package com.zalravo.blackbox.player;

import android.graphics.Bitmap;

public class MovieItem {

	/**
	 * Cached thumbnail; the getBitmap/setBitmap and getBitmap_/setBitmap_ pairs both read and
	 * write this one field.
	 */
	private Bitmap bitmap_;
	/**
	 * Selection flag read through isSelect and written through setSelect; it is false until set.
	 */
	private boolean isSelect;

	private int 	originWidgetSeq;
	private String	thumbUrl;
	private String  userThumbnail;
	private String  nickname;
	private int cpnNo;
	private int advNo;
	private int advType;
	private String targetUrl;
	/**
	 * One play URL per resolution named in the field. Each is independent, and nothing fills a
	 * missing size from another.
	 */
	private String playUrl_200X150;
	private String playUrl_400X300;
	private String playUrl_640X480;
	private String playUrl_1280X720;
	private String playUrl_1920X1080;
	private String regdt;

	private String userno;

	private String hompyID;
	private String hompyName;

	private int movieSeq;

	private String title;
	
	/**
	 * Getter for the selection flag, named isSelect to match the boolean field.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	
	public Bitmap getBitmap() {
		return bitmap_;
	}

	public void setBitmap(Bitmap bitmap) {
		bitmap_ = bitmap;
	}

	/**
	 * Alias of getBitmap that returns the same bitmap_ reference.
	 */
	public Bitmap getBitmap_() {
		return bitmap_;
	}
	/**
	 * Alias of setBitmap; a value set here is also returned by getBitmap.
	 */
	public void setBitmap_(Bitmap bitmap_) {
		this.bitmap_ = bitmap_;
	}
	public int getCpnNo() {
		return cpnNo;
	}
	public void setCpnNo(int cpnNo) {
		this.cpnNo = cpnNo;
	}
	public int getAdvNo() {
		return advNo;
	}
	public void setAdvNo(int advNo) {
		this.advNo = advNo;
	}
	public int getAdvType() {
		return advType;
	}
	public void setAdvType(int advType) {
		this.advType = advType;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public String getPlayUrl_200X150() {
		return playUrl_200X150;
	}
	public void setPlayUrl_200X150(String playUrl_200X150) {
		this.playUrl_200X150 = playUrl_200X150;
	}
	public String getPlayUrl_400X300() {
		return playUrl_400X300;
	}
	public void setPlayUrl_400X300(String playUrl_400X300) {
		this.playUrl_400X300 = playUrl_400X300;
	}
	public String getPlayUrl_640X480() {
		return playUrl_640X480;
	}
	public void setPlayUrl_640X480(String playUrl_640X480) {
		this.playUrl_640X480 = playUrl_640X480;
	}
	public String getPlayUrl_1280X720() {
		return playUrl_1280X720;
	}
	public void setPlayUrl_1280X720(String playUrl_1280X720) {
		this.playUrl_1280X720 = playUrl_1280X720;
	}
	public String getPlayUrl_1920X1080() {
		return playUrl_1920X1080;
	}
	public void setPlayUrl_1920X1080(String playUrl_1920X1080) {
		this.playUrl_1920X1080 = playUrl_1920X1080;
	}
	public String getRegdt() {
		return regdt;
	}
	public void setRegdt(String regdt) {
		this.regdt = regdt;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserno() {
		return userno;
	}
	public void setUserno(String userno) {
		this.userno = userno;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserThumbnail() {
		return userThumbnail;
	}

	public void setUserThumbnail(String userThumbnail) {
		this.userThumbnail = userThumbnail;
	}

    public String getHompyName() {
        return hompyName;
    }

    public void setHompyName(String hompyName) {
        this.hompyName = hompyName;
    }

    public String getHompyID() {
        return hompyID;
    }

    public void setHompyID(String hompyID) {
        this.hompyID = hompyID;
    }

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getOriginWidgetSeq() {
		return originWidgetSeq;
	}

	public void setOriginWidgetSeq(int originWidgetSeq) {
		this.originWidgetSeq = originWidgetSeq;
	}

	public int getMovieSeq() {
		return movieSeq;
	}

	public void setMovieSeq(int movieSeq) {
		this.movieSeq = movieSeq;
	}

}
