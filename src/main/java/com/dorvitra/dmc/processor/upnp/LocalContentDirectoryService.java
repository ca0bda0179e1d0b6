/*
 * Serves the phone's own media as a ContentDirectory from three static maps: objects by id,
 * children by container id, and items by file path. scanMedia and initPhotos empty a category
 * container and walk the shared folder, adding each file whose MIME type matches. browse then
 * answers requests from these maps. The public methods that read or change the maps, and browse,
 * all lock the class, so a rescan and a browse never interleave.
 */
package com.dorvitra.dmc.processor.upnp;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.dorvitra.dmc.processor.http.HTTPServerData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

/**
 * The ContentDirectory of the phone's own MediaServer: "0/1" music, "0/2" video, "0/3" photos of
 * the shared folder. Each item's creator is its file's path, its resource the file's URL on the
 * app's HTTP server.
 */
public class LocalContentDirectoryService extends AbstractContentDirectoryService {

	/**
	 * Every object by id; an item's id is also the path of its URL on the HTTP server.
	 */
	private static final Map<String, DIDLObject> OBJECTS = new HashMap<String, DIDLObject>();
	private static final Map<String, List<DIDLObject>> CHILDREN = new HashMap<String, List<DIDLObject>>();
	/**
	 * Items by file path, which is also their creator, so clear can drop them and
	 * getDIDLObjectFromPath can reuse them.
	 */
	private static final Map<String, Item> PATHS = new HashMap<String, Item>();
	/**
	 * Counter for item ids; clear never resets it, so a rescanned file gets a new id and getItem
	 * no longer finds its old one.
	 */
	private static int lastId;
	/** Longest side of a served photo, from the setting image_qualitiy. */
	public static int photoSize = 1280;

	static {
		// The root's parent "-1" has no CHILDREN list, so the root joins no list, while each of
		// the three others lands in the root's.
		container("0", "-1", "Root");
		container("0/1", "0", "Music");
		container("0/2", "0", "Video");
		container("0/3", "0", "Photos");
	}

	private static void container(String id, String parentID, String title) {
		Container container = new Container(id, parentID, title, "", new DIDLObject.Class("object.container"), 0);
		OBJECTS.put(id, container);
		CHILDREN.put(id, new ArrayList<DIDLObject>());
		if (CHILDREN.containsKey(parentID)) {
			CHILDREN.get(parentID).add(container);
		}
	}

	/** The shared folder: the setting share_directory, else the external storage. */
	public static String getScanDirectory(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("share_directory",
				Environment.getExternalStorageDirectory().toString());
	}

	/** Rebuilds music, video and photos from the shared folder and its subfolders. */
	public static synchronized void scanMedia(Context context) {
		String path = getScanDirectory(context);
		// Music and video are emptied before either scan; photos are emptied inside initPhotos.
		clear("0/1");
		clear("0/2");
		scan(new File(path), "audio/");
		scan(new File(path), "video/");
		initPhotos(context, path);
	}

	/** Rebuilds the photos of the folder at path, served at the setting image_qualitiy. */
	public static synchronized void initPhotos(Context context, String path) {
		photoSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("image_qualitiy", "1280"));
		clear("0/3");
		scan(new File(path), "image/");
	}

	/** The item of the media file at path, or null when it is none. */
	public static synchronized DIDLObject getDIDLObjectFromPath(String path) {
		Item item = PATHS.get(path);
		// A file not met by a scan still gets an id and a URL, but it joins no container, so it
		// can be fetched but does not show in a listing.
		return item != null ? item : createItem(new File(path));
	}

	/** The item whose URL path is "/" + id, or null. */
	public static synchronized Item getItem(String id) {
		DIDLObject object = OBJECTS.get(id);
		return object instanceof Item ? (Item) object : null;
	}

	/** The phone's MediaServer:1 device with this ContentDirectory. */
	public static LocalDevice createDevice() throws Exception {
		LocalService<LocalContentDirectoryService> service = new AnnotationLocalServiceBinder()
				.read(LocalContentDirectoryService.class);
		service.setManager(new DefaultServiceManager<LocalContentDirectoryService>(service,
				LocalContentDirectoryService.class));
		// Each call gets a random UDN, so the device has a new identity on every call.
		return new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())), new UDADeviceType(
				"MediaServer", 1), new DeviceDetails("DMC Media Server"), service);
	}

	private static void clear(String id) {
		for (DIDLObject object : CHILDREN.get(id)) {
			OBJECTS.remove(object.getId());
			PATHS.remove(object.getCreator());
		}
		CHILDREN.get(id).clear();
	}

	private static void scan(File directory, String type) {
		// listFiles is null when the path is no readable folder, which ends that branch quietly.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file, type);
			} else if (type.equals(mimeType(file).replaceAll("/.*", "/"))) {
				Item item = createItem(file);
				CHILDREN.get(item.getParentID()).add(item);
			}
		}
	}

	private static String mimeType(File file) {
		String name = file.getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return mime == null ? "" : mime;
	}

	/** A new item for a media file, kept by id and path; null for anything else. */
	private static Item createItem(File file) {
		String mime = mimeType(file);
		if (!file.isFile() || mime.isEmpty()) {
			return null;
		}
		String parentID = mime.startsWith("audio/") ? "0/1" : mime.startsWith("video/") ? "0/2"
				: mime.startsWith("image/") ? "0/3" : null;
		if (parentID == null) {
			return null;
		}
		String id = parentID + "/" + (++lastId);
		Res res = new Res(MimeType.valueOf(mime), file.length(), "http://" + HTTPServerData.HOST
				+ ":" + HTTPServerData.PORT + "/" + id);
		String title = file.getName();
		Item item = parentID.equals("0/1") ? new AudioItem(id, parentID, title, file.getPath(), res)
				: parentID.equals("0/2") ? new VideoItem(id, parentID, title, file.getPath(), res)
						: new ImageItem(id, parentID, title, file.getPath(), res);
		OBJECTS.put(id, item);
		PATHS.put(file.getPath(), item);
		return item;
	}

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
			long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
		synchronized (LocalContentDirectoryService.class) {
			DIDLObject object = OBJECTS.get(objectID);
			if (object == null) {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectID);
			}
			// METADATA answers with the object itself, DIRECT_CHILDREN with its children; an item
			// has none.
			List<DIDLObject> objects = browseFlag == BrowseFlag.METADATA ? Arrays.asList(object)
					: CHILDREN.containsKey(objectID) ? CHILDREN.get(objectID) : new ArrayList<DIDLObject>();
			// maxResults 0 means all. With 25 children, firstResult 20 and maxResults 20, end is
			// 25, so 5 objects return with a total of 25; a firstResult past the end returns none
			// and a count of 0.
			long end = maxResults == 0 ? objects.size() : Math.min(objects.size(), firstResult + maxResults);
			DIDLContent didl = new DIDLContent();
			for (int i = (int) firstResult; i < end; i++) {
				if (objects.get(i) instanceof Container) {
					Container container = (Container) objects.get(i);
					// Child counts are set from the live lists on each browse, so they follow the
					// latest scan.
					container.setChildCount(CHILDREN.get(container.getId()).size());
					didl.addContainer(container);
				} else {
					didl.addItem((Item) objects.get(i));
				}
			}
			try {
				return new BrowseResult(new DIDLParser().generate(didl), Math.max(0, end - firstResult),
						objects.size());
			} catch (Exception e) {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
			}
		}
	}
}
