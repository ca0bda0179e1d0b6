package com.dorvitra.dmc.gui.adapter;

/**
 * One recommended video: the list gives id, title, thumbnail and watch count (author); a bare
 * stream has only its URL and title.
 */
public class Top10Item {

	private String id;
	private String title;
	private String thumbnail;
	private String author;
	private String url;

	public Top10Item() {
	}

	public Top10Item(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getUrl() { return url; }
}
