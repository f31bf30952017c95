/*
 * Sends UPnP control actions through CyberLink Action objects to the renderer set by setDevice.
 * Each public method gets its service and action through action(), which also fills InstanceID.
 * The method then sets its own arguments, posts the action and reads the output arguments from the
 * same object. Any failure, from a missing device to a failed post, comes back as false, null or a
 * fallback number, never as an exception. Times go over the wire as H:MM:SS strings, converted by
 * formatTime and parseTime.
 */
package com.um.yobo.dlna.control;

import android.text.TextUtils;

import java.util.Locale;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;

/**
 * Drives one renderer through its AVTransport and RenderingControl services (instance 0, channel
 * Master). Every action is a network round trip: call it off the main thread. The actions are
 * serialized, as CyberLink keeps an action's arguments in the shared description; setDevice and
 * getLastVideoName do not wait for them.
 */
public class AvTransportController {
	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

	/**
	 * Volatile so a device set on one thread is seen by worker threads. action() and getMaxVolume
	 * read it once into a local, so a change mid-call cannot switch renderer.
	 */
	private volatile Device device;
	/**
	 * Written only after a successful SetAVTransportURI, so it names the video the renderer last
	 * accepted.
	 */
	private volatile String lastVideoName;

	public AvTransportController() {
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/** The title of the last video sent by setUri. */
	public String getLastVideoName() {
		return lastVideoName;
	}

	/** SetAVTransportURI, with DIDL-Lite metadata naming the title. */
	public synchronized boolean setUri(String uri, String title) {
		Action action = action(AV_TRANSPORT, "SetAVTransportURI");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("CurrentURI", uri);
		// The title is escaped into the DIDL-Lite; a null title gives an empty dc:title.
		action.setArgumentValue("CurrentURIMetaData", metaData(uri, title));
		if (!action.postControlAction()) {
			return false;
		}
		lastVideoName = title;
		return true;
	}

	public synchronized boolean play() {
		Action action = action(AV_TRANSPORT, "Play");
		if (action == null) {
			return false;
		}
		// Speed 1 is normal-rate playback.
		action.setArgumentValue("Speed", "1");
		return action.postControlAction();
	}

	public synchronized boolean pause() {
		Action action = action(AV_TRANSPORT, "Pause");
		return action != null && action.postControlAction();
	}

	public synchronized boolean stop() {
		Action action = action(AV_TRANSPORT, "Stop");
		return action != null && action.postControlAction();
	}

	/** Seeks to seconds from the start of the track. */
	public synchronized boolean seek(int seconds) {
		Action action = action(AV_TRANSPORT, "Seek");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("Unit", "REL_TIME");
		// For example, 3725 seconds is sent as 1:02:05.
		action.setArgumentValue("Target", formatTime(seconds));
		return action.postControlAction();
	}

	/** RelTime of GetPositionInfo: "H:MM:SS", or "NOT_IMPLEMENTED"; null when it fails. */
	public synchronized String getPositionTime() {
		Action action = action(AV_TRANSPORT, "GetPositionInfo");
		// This is a separate round trip from getDuration, so the two values can come from
		// different moments of playback.
		if (action == null || !action.postControlAction()) {
			return null;
		}
		return action.getArgumentValue("RelTime");
	}

	/** TrackDuration of GetPositionInfo in seconds; 0 when unknown. */
	public synchronized int getDuration() {
		Action action = action(AV_TRANSPORT, "GetPositionInfo");
		if (action == null || !action.postControlAction()) {
			return 0;
		}
		return parseTime(action.getArgumentValue("TrackDuration"));
	}

	/** CurrentTransportState of GetTransportInfo (PLAYING, STOPPED ...); null when it fails. */
	public synchronized String getTransportState() {
		Action action = action(AV_TRANSPORT, "GetTransportInfo");
		if (action == null || !action.postControlAction()) {
			return null;
		}
		return action.getArgumentValue("CurrentTransportState");
	}

	/** -1 when it fails. */
	public synchronized int getVolume() {
		Action action = action(RENDERING_CONTROL, "GetVolume");
		if (action == null) {
			return -1;
		}
		action.setArgumentValue("Channel", "Master");
		if (!action.postControlAction()) {
			return -1;
		}
		// A missing or non-numeric CurrentVolume also yields -1.
		return parseInt(action.getArgumentValue("CurrentVolume"), -1);
	}

	public synchronized boolean setVolume(int volume) {
		Action action = action(RENDERING_CONTROL, "SetVolume");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("Channel", "Master");
		// Passed as an int; this method does not check the value against the renderer's range,
		// which getMaxVolume reports.
		action.setArgumentValue("DesiredVolume", volume);
		return action.postControlAction();
	}

	/** The maximum of the Volume state variable; 100 when the renderer gives none. */
	public synchronized int getMaxVolume() {
		// Posts no action; the value comes from the renderer's service description.
		Device device = this.device;
		if (device == null) {
			return 100;
		}
		Service service = device.getService(RENDERING_CONTROL);
		StateVariable volume = service == null ? null : service.getStateVariable("Volume");
		if (volume == null || !volume.hasAllowedValueRange()) {
			return 100;
		}
		return parseInt(volume.getAllowedValueRange().getMaximum(), 100);
	}

	private Action action(String serviceType, String name) {
		Device device = this.device;
		if (device == null) {
			return null;
		}
		Service service = device.getService(serviceType);
		Action action = service == null ? null : service.getAction(name);
		if (action != null) {
			// Every AVTransport and RenderingControl action here addresses instance 0.
			action.setArgumentValue("InstanceID", "0");
		}
		return action;
	}

	private static String metaData(String uri, String title) {
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<item id=\"0\" parentID=\"-1\" restricted=\"1\">"
				+ "<dc:title>" + escape(title) + "</dc:title>"
				+ "<upnp:class>object.item.videoItem</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:*:*\">" + escape(uri) + "</res>"
				+ "</item></DIDL-Lite>";
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// The & is replaced first, so the ampersands of the entities added by the later replaces
		// are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static String formatTime(int seconds) {
		// Hours do not wrap; for example, 90000 seconds gives 25:00:00.
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** "H:MM:SS[.F]" to seconds; 0 when it is not a time. */
	private static int parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		// For example, "0:01:30.500" splits into 0, 01 and 30.500 and gives 90 seconds;
		// NOT_IMPLEMENTED has one part and gives 0.
		String[] parts = time.split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			// The cast drops the fraction of the seconds.
			return Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1]) * 60
					+ (int) Float.parseFloat(parts[2]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int parseInt(String s, int fallback) {
		try {
			// RuntimeException is caught so that a null string, whose trim throws, also gives the
			// fallback.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
