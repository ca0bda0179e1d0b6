package com.dorvitra.dmc.gui.adapter;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;

/**
 * What a renderer is given to play: the URL and its DIDL-Lite metadata.
 */
public class PlaylistItem {

	private final String title;
	private final String url;
	private final String metadata;

	private PlaylistItem(String title, String url, String metadata) {
		this.title = title;
		this.url = url;
		this.metadata = metadata;
	}

	public String getTitle() { return title; }
	public String getUrl() { return url; }
	public String getMetadata() { return metadata; }

	/** A web stream: no metadata. */
	public static PlaylistItem createTop10PlaylistItem(Top10Item item) {
		return new PlaylistItem(item.getTitle(), item.getUrl(), "");
	}

	/** A media server item: its first resource's URL, and the item itself as metadata. */
	public static PlaylistItem createFromDLDIObject(DIDLObject object) {
		Res res = object.getFirstResource();
		String metadata = "";
		try {
			DIDLContent content = new DIDLContent();
			content.addItem((Item) object);
			metadata = new DIDLParser().generate(content);
		} catch (Exception e) {
		}
		return new PlaylistItem(object.getTitle(), res == null ? null : res.getValue(), metadata);
	}
}
