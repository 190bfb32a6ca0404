/*
 * Holds a title, a message URL and a list of CoverImageUrl entries. The list starts empty rather
 * than null, so callers can add to it at once; setmImageUrl replaces it with whatever list is
 * passed, null included.
 */
package com.quavitia.dalritec.hotel.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *	推送消息的封面图片信息
 */
public class CoverImage {
	private String mTitle; //推送消息标题
	private String mMesUrl; //推送消息url
	private List<CoverImageUrl> mImageUrl = new ArrayList<CoverImageUrl>();
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmMesUrl() {
		return mMesUrl;
	}
	public void setmMesUrl(String mMesUrl) {
		this.mMesUrl = mMesUrl;
	}
	public List<CoverImageUrl> getmImageUrl() {
		return mImageUrl;
	}
	public void setmImageUrl(List<CoverImageUrl> mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	
}
