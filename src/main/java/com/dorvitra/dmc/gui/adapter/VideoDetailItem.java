/*
 * Value object holding ten string fields that describe one video: its id, title, two URLs,
 * credits, language, release date and description. Every field is set once in the constructor and
 * only read back through getters. No value is checked, so any field may be null as passed.
 */
package com.dorvitra.dmc.gui.adapter;

public class VideoDetailItem {

	private String id;
    private String title;
    private String url;
    private String picUrl;

    private String actor;
    private String director;
    private String writer;
    private String language;
    private String releaseDate;
    private String description;
    
    /**
     * Arguments are stored in the order given, and all ten are strings, so swapping two of them,
     * such as url and picUrl, still compiles.
     */
    public VideoDetailItem(String id, String title, String url, String picUrl, String actor, String director, String writer, String language, String releaseDate, String description) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.picUrl = picUrl;

        this.actor = actor;
        this.director = director;
        this.writer = writer;
        this.language = language;
        this.releaseDate = releaseDate;
        this.description = description;
    }
    public String geturl() { return url; }
    public String getreleaseDate() { return releaseDate; }
    public String getdescription() { return description; }
    public String getlanguage() { return language; }
    public String getwriter() { return writer; }
    public String getdirector() { return director; }
    public String getactor() { return actor; }
    
    public String getTitle() { return title; }
    public String getid() { return id; }
    public String getpicUrl() { return picUrl; }

}
