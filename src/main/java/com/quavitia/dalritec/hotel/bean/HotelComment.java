/*
 * Holds one hotel's review summary: a total, good, moderate and bad counts, a score, a link for
 * more reviews, a parent string per category and a list of CommentContent entries. The class has
 * no logic of its own. Callers fill it through the setters and read it back through the getters,
 * and each value stays 0 or null until it is set.
 */
package com.quavitia.dalritec.hotel.bean;

import java.util.List;

public class HotelComment {
	/**
	 * Stored as given; nothing here ties it to the sum of the good, moderate and bad counts.
	 */
	private int allCount;
	private int goodCommenCount;
	private int moderateCommentCount;
	private int badCommentCount;
	private int score;
	private String moreCommentUrl;
	
	private  String goodCommentParent;
	private String moderateCommentParent;
	private String badCommentParent;


	public String getGoodCommentParent() {
		return goodCommentParent;
	}
	public void setGoodCommentParent(String goodCommentParent) {
		this.goodCommentParent = goodCommentParent;
	}
	public String getModerateCommentParent() {
		return moderateCommentParent;
	}
	public void setModerateCommentParent(String moderateCommentParent) {
		this.moderateCommentParent = moderateCommentParent;
	}
	public String getBadCommentParent() {
		return badCommentParent;
	}
	public void setBadCommentParent(String badCommentParent) {
		this.badCommentParent = badCommentParent;
	}
	/**
	 * Null until setCommentContent is called. The getter returns this same list, so changes made
	 * through it show up here.
	 */
	private List<CommentContent> commentContent ;
	public List<CommentContent> getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(List<CommentContent> commentContent) {
		this.commentContent = commentContent;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getMoreCommentUrl() {
		return moreCommentUrl;
	}
	public void setMoreCommentUrl(String moreCommentUrl) {
		this.moreCommentUrl = moreCommentUrl;
	}
	public int getAllCount() {
		return allCount;
	}
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	public int getGoodCommenCount() {
		return goodCommenCount;
	}
	public void setGoodCommenCount(int goodCommenCount) {
		this.goodCommenCount = goodCommenCount;
	}
	public int getModerateCommentCount() {
		return moderateCommentCount;
	}
	public void setModerateCommentCount(int moderateCommentCount) {
		this.moderateCommentCount = moderateCommentCount;
	}
	public int getBadCommentCount() {
		return badCommentCount;
	}
	public void setBadCommentCount(int badCommentCount) {
		this.badCommentCount = badCommentCount;
	}
	
}
