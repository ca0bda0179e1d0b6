package com.dorvitra.dmc.gui.adapter;

/**
 * One app of the catalogue; XMLParser fills each field from the child element of the same name.
 */
public class AppItem {

	private String id = "";
	private String title = "";
	private String desc = "";
	private String url = "";
	private String pname = "";
	private String imgurl = "";
	private String already = "";

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public String getUrl() { return url; }
	public String getPname() { return pname; }
	public String getImgurl() { return imgurl; }
	public boolean getAlready() { return Boolean.parseBoolean(already); }
}
