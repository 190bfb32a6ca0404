/*
 * Mutable comment record filled by its setters. The strings start null and score starts at 0, so a
 * comment without a score reads as 0.
 */
package com.quavitia.dalritec.hotel.bean;

/** One hotel comment: author, title, text, date and (daodao only) a score of 0-5. */
public class CommentContent {

	private String author;
	private String title;
	private String content;
	private String postTime;
	private int score;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public int getScore() {
		return score;
	}

	/**
	 * The score is stored as given, with no range check.
	 */
	public void setScore(int score) {
		this.score = score;
	}
}
