/*
 * Browses one media server's ContentDirectory a page of PAGE_SIZE objects at a time. It keeps the
 * container and page last asked for, so nextPage and back work from them. Each request goes out
 * through the control point, and its answer comes back to an anonymous Browse callback that hands
 * the page to the listener or, for back, starts a browse of the parent.
 */
package com.dorvitra.dmc.processor.impl;

import com.dorvitra.dmc.processor.interfaces.DMSProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;

/**
 * The DMSProcessor over a media server's ContentDirectory Browse, PAGE_SIZE objects a page.
 */
public class DMSProcessorImpl implements DMSProcessor {

	public static final int PAGE_SIZE = 20;

	private final ControlPoint controlPoint;
	private final Service<?, ?> service;
	private String currentId = "0";
	private int currentPage;

	public DMSProcessorImpl(ControlPoint controlPoint, Device<?, ?, ?> device) {
		this.controlPoint = controlPoint;
		this.service = device.findService(new UDAServiceType("ContentDirectory"));
	}

	@Override
	public void browse(String objectID, int pageIndex, DMSProcessorListner listener) {
		currentId = objectID;
		currentPage = pageIndex;
		execute(objectID, BrowseFlag.DIRECT_CHILDREN, pageIndex, listener);
	}

	@Override
	public void nextPage(DMSProcessorListner listener) {
		browse(currentId, currentPage + 1, listener);
	}

	/** Browses the parent of the container on show, found from its metadata. */
	@Override
	public void back(DMSProcessorListner listener) {
		execute(currentId, BrowseFlag.METADATA, 0, listener);
	}

	private void execute(final String objectID, final BrowseFlag flag, final int pageIndex,
			final DMSProcessorListner listener) {
		// Asks for PAGE_SIZE objects from pageIndex * PAGE_SIZE, computed in long; page 2 asks for
		// objects 40 to 59.
		controlPoint.execute(new Browse(service, objectID, flag, "*", (long) pageIndex * PAGE_SIZE,
				(long) PAGE_SIZE) {
			private long total;

			// jUPnP calls receivedRaw before parsing the DIDL and calling received, so total holds
			// TotalMatches by the time received reads it; true lets that parse go on.
			@Override
			public boolean receivedRaw(ActionInvocation<?> invocation, BrowseResult result) {
				total = result.getTotalMatches().getValue();
				return true;
			}

			@Override
			public void received(ActionInvocation<?> invocation, DIDLContent didl) {
				// A METADATA reply comes only from back: it browses the parent of the current
				// container at page 0, which also moves currentId; with no container in the reply
				// it falls back to the root.
				if (flag == BrowseFlag.METADATA) {
					browse(didl.getContainers().isEmpty() ? "0" : didl.getContainers().get(0)
							.getParentID(), 0, listener);
					return;
				}
				List<DIDLObject> items = new ArrayList<DIDLObject>(didl.getContainers());
				items.addAll(didl.getItems());
				Map<String, List<? extends DIDLObject>> result = new HashMap<String, List<? extends DIDLObject>>();
				result.put("Items", items);
				// With total 65, page 2 has a next page since 60 < 65; with total 60 it has none.
				// Every page after the first has a previous one.
				listener.onBrowseComplete(objectID, (pageIndex + 1L) * PAGE_SIZE < total, pageIndex > 0,
						result);
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(@SuppressWarnings("rawtypes") ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				listener.onBrowseFail(defaultMsg);
			}
		});
	}
}
