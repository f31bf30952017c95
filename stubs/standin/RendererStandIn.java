package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;

import com.um.player.codecs.UMCodecs;

/**
 * Stand-in for a DLNA TV (a UPnP MediaRenderer), which cannot be had here. It is a real CyberLink
 * device with AVTransport:1 and RenderingControl:1, listening on loopback only (HTTP and SSDP). It
 * keeps the state the actions set: the URI and its metadata, the transport state, a position that
 * advances with the clock while playing (and stops the media at its end), and the volume. It
 * decodes nothing: Play fetches the URI, answers 716 when it cannot, and takes the duration from
 * the media it fetched (its MP4 boxes, read as the UMCodecs stand-in reads them; 0 when unknown).
 * Its SSDP answers reach a control point on this host only: CyberLink sends multicast without
 * choosing the interface, so its announcements never leave on loopback; an M-SEARCH sent over
 * loopback (as DeviceSearchManager does) finds it. Its lease is CyberLink's default, 30 minutes.
 */
public class RendererStandIn implements ActionListener, QueryListener {
	public static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	public static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";

	private final Device device;

	private String uri = "";
	private String metaData = "";
	private String state = "NO_MEDIA_PRESENT";
	private String status = "OK";
	private int duration;
	private long positionMillis;
	private long playStart;
	private int volume = 50;
	private long fetchedBytes;

	public RendererStandIn(String name, int port) throws InvalidDescriptionException {
		device = new Device();
		device.loadDescription(new ByteArrayInputStream(
				description(name, "uuid:" + UPnP.createUUID()).getBytes(StandardCharsets.UTF_8)));
		device.getService(AVT).loadSCPD(AVT_SCPD);
		device.getService(RCS).loadSCPD(RCS_SCPD);
		InetAddress[] loopback = new InetAddress[] { InetAddress.getLoopbackAddress() };
		device.setHTTPBindAddress(loopback);
		device.setSSDPBindAddress(loopback);
		device.setHTTPPort(port);
		device.setActionListener(this);
		device.setQueryListener(this);
	}

	public boolean start() {
		return device.start();
	}

	public void stop() {
		device.stop();
	}

	public synchronized String getURI() {
		return uri;
	}

	public synchronized String getState() {
		updateClock();
		return state;
	}

	public synchronized int getPosition() {
		updateClock();
		return (int) (positionMillis / 1000);
	}

	public synchronized int getVolume() {
		return volume;
	}

	/** Bytes read from the URI by the last Play. */
	public synchronized long getFetchedBytes() {
		return fetchedBytes;
	}

	@Override
	public synchronized boolean actionControlReceived(Action action) {
		// The InstanceID argument is never read here, so every instance number acts on the one
		// transport this object keeps. An AVTransport:1 renderer answers 718 (Invalid InstanceID)
		// for an instance it does not have.
		updateClock();
		String name = action.getName();
		if ("SetAVTransportURI".equals(name)) {
			uri = value(action, "CurrentURI");
			metaData = value(action, "CurrentURIMetaData");
			duration = 0;
			positionMillis = 0;
			status = "OK";
			state = uri.length() == 0 ? "NO_MEDIA_PRESENT" : "STOPPED";
			return true;
		}
		// The Speed argument is never read, so Play accepts any speed and the position always
		// advances at the clock's own rate. An AVTransport:1 renderer plays only the speeds it
		// supports and answers 717 (Play speed not supported) for the others.
		if ("Play".equals(name)) {
			if (uri.length() == 0) {
				action.setStatus(701, "Transition not available");
				return false;
			}
			if (!"PAUSED_PLAYBACK".equals(state) && !"PLAYING".equals(state)) {
				if (!fetch(uri)) {
					status = "ERROR_OCCURRED";
					action.setStatus(716, "Resource not found");
					return false;
				}
				if (positionMillis >= duration * 1000L) {
					positionMillis = 0;
				}
			}
			if (!"PLAYING".equals(state)) {
				state = "PLAYING";
				playStart = System.currentTimeMillis();
			}
			return true;
		}
		if ("Pause".equals(name)) {
			if (!"PLAYING".equals(state)) {
				action.setStatus(701, "Transition not available");
				return false;
			}
			state = "PAUSED_PLAYBACK";
			return true;
		}
		if ("Stop".equals(name)) {
			if (uri.length() > 0) {
				state = "STOPPED";
			}
			positionMillis = 0;
			return true;
		}
		if ("Seek".equals(name)) {
			String unit = value(action, "Unit");
			if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
				action.setStatus(710, "Seek mode not supported");
				return false;
			}
			int target = seconds(value(action, "Target"));
			if (target < 0 || uri.length() == 0 || (duration > 0 && target > duration)) {
				action.setStatus(711, "Illegal seek target");
				return false;
			}
			positionMillis = target * 1000L;
			playStart = System.currentTimeMillis();
			return true;
		}
		if ("GetPositionInfo".equals(name)) {
			String pos = time((int) (positionMillis / 1000));
			action.setArgumentValue("Track", uri.length() == 0 ? 0 : 1);
			action.setArgumentValue("TrackDuration", time(duration));
			action.setArgumentValue("TrackMetaData", metaData);
			action.setArgumentValue("TrackURI", uri);
			action.setArgumentValue("RelTime", pos);
			action.setArgumentValue("AbsTime", pos);
			action.setArgumentValue("RelCount", Integer.MAX_VALUE);
			action.setArgumentValue("AbsCount", Integer.MAX_VALUE);
			return true;
		}
		if ("GetTransportInfo".equals(name)) {
			action.setArgumentValue("CurrentTransportState", state);
			action.setArgumentValue("CurrentTransportStatus", status);
			action.setArgumentValue("CurrentSpeed", "1");
			return true;
		}
		if ("GetMediaInfo".equals(name)) {
			action.setArgumentValue("NrTracks", uri.length() == 0 ? 0 : 1);
			action.setArgumentValue("MediaDuration", time(duration));
			action.setArgumentValue("CurrentURI", uri);
			action.setArgumentValue("CurrentURIMetaData", metaData);
			action.setArgumentValue("NextURI", "");
			action.setArgumentValue("NextURIMetaData", "");
			action.setArgumentValue("PlayMedium", "NETWORK");
			action.setArgumentValue("RecordMedium", "NOT_IMPLEMENTED");
			action.setArgumentValue("WriteStatus", "NOT_IMPLEMENTED");
			return true;
		}
		if ("GetVolume".equals(name)) {
			action.setArgumentValue("CurrentVolume", volume);
			return true;
		}
		if ("SetVolume".equals(name)) {
			int v;
			try {
				v = Integer.parseInt(value(action, "DesiredVolume"));
			} catch (NumberFormatException e) {
				v = -1;
			}
			if (v < 0 || v > 100) {
				action.setStatus(402, "Invalid Args");
				return false;
			}
			volume = v;
			return true;
		}
		action.setStatus(401, "Invalid Action");
		return false;
	}

	@Override
	public boolean queryControlReceived(StateVariable var) {
		return false;
	}

	/** Moves the position on by the time spent playing; at the end of the media it stops. */
	private void updateClock() {
		if ("PLAYING".equals(state)) {
			long now = System.currentTimeMillis();
			positionMillis += now - playStart;
			playStart = now;
			if (duration > 0 && positionMillis >= duration * 1000L) {
				positionMillis = duration * 1000L;
				state = "STOPPED";
			}
		}
	}

	private boolean fetch(String url) {
		fetchedBytes = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				conn.disconnect();
				return false;
			}
			File media = File.createTempFile("renderer", ".media");
			InputStream in = conn.getInputStream();
			fetchedBytes = Files.copy(in, media.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			conn.disconnect();
			int[] info = UMCodecs.readInfo(media.getPath());
			duration = info == null ? 0 : info[0] / 1000;
			media.delete();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String value(Action action, String arg) {
		String v = action.getArgumentValue(arg);
		return v == null ? "" : v.trim();
	}

	/** "H:MM:SS[.fff]" to seconds; -1 when it is not a time. */
	static int seconds(String time) {
		String[] parts = time.split(":");
		if (parts.length != 3) {
			return -1;
		}
		try {
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
					+ (int) Float.parseFloat(parts[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String time(int s) {
		return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String description(String name, String udn) {
		return "<?xml version=\"1.0\"?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
				+ "<device>\n"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
				+ "<friendlyName>" + name + "</friendlyName>\n"
				+ "<manufacturer>stand-in</manufacturer>\n"
				+ "<modelName>RendererStandIn</modelName>\n"
				+ "<UDN>" + udn + "</UDN>\n"
				+ "<serviceList>\n"
				+ service(AVT, "AVTransport")
				+ service(RCS, "RenderingControl")
				+ "</serviceList>\n"
				+ "</device>\n"
				+ "</root>\n";
	}

	private static String service(String type, String name) {
		return "<service><serviceType>" + type + "</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
				+ "<SCPDURL>/" + name + "/scpd.xml</SCPDURL>"
				+ "<controlURL>/" + name + "/control</controlURL>"
				+ "<eventSubURL>/" + name + "/event</eventSubURL></service>\n";
	}

	private static String action(String name, String... args) {
		StringBuilder sb = new StringBuilder("<action><name>" + name + "</name><argumentList>");
		for (String a : args) {
			// "in:Name:Variable" or "out:Name:Variable"
			String[] p = a.split(":");
			sb.append("<argument><name>").append(p[1]).append("</name><direction>").append(p[0])
					.append("</direction><relatedStateVariable>").append(p[2])
					.append("</relatedStateVariable></argument>");
		}
		return sb.append("</argumentList></action>\n").toString();
	}

	private static String var(String name, String type, String extra) {
		// Every state variable is declared with sendEvents="no", LastChange included, so
		// subscribers are never sent state changes. AVTransport:1 and RenderingControl:1 renderers
		// event LastChange to report them.
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type
				+ "</dataType>" + extra + "</stateVariable>\n";
	}

	private static String scpd(String actions, String vars) {
		return "<?xml version=\"1.0\"?>\n"
				+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
				+ "<actionList>\n" + actions + "</actionList>\n"
				+ "<serviceStateTable>\n" + vars + "</serviceStateTable>\n"
				+ "</scpd>\n";
	}

	private static final String ID = "in:InstanceID:A_ARG_TYPE_InstanceID";

	static final String AVT_SCPD = scpd(
			action("SetAVTransportURI", ID, "in:CurrentURI:AVTransportURI",
					"in:CurrentURIMetaData:AVTransportURIMetaData")
			+ action("GetMediaInfo", ID, "out:NrTracks:NumberOfTracks",
					"out:MediaDuration:CurrentMediaDuration", "out:CurrentURI:AVTransportURI",
					"out:CurrentURIMetaData:AVTransportURIMetaData",
					"out:NextURI:NextAVTransportURI",
					"out:NextURIMetaData:NextAVTransportURIMetaData",
					"out:PlayMedium:PlaybackStorageMedium", "out:RecordMedium:RecordStorageMedium",
					"out:WriteStatus:RecordMediumWriteStatus")
			+ action("GetTransportInfo", ID, "out:CurrentTransportState:TransportState",
					"out:CurrentTransportStatus:TransportStatus",
					"out:CurrentSpeed:TransportPlaySpeed")
			+ action("GetPositionInfo", ID, "out:Track:CurrentTrack",
					"out:TrackDuration:CurrentTrackDuration",
					"out:TrackMetaData:CurrentTrackMetaData", "out:TrackURI:CurrentTrackURI",
					"out:RelTime:RelativeTimePosition", "out:AbsTime:AbsoluteTimePosition",
					"out:RelCount:RelativeCounterPosition", "out:AbsCount:AbsoluteCounterPosition")
			+ action("Stop", ID)
			+ action("Play", ID, "in:Speed:TransportPlaySpeed")
			+ action("Pause", ID)
			+ action("Seek", ID, "in:Unit:A_ARG_TYPE_SeekMode", "in:Target:A_ARG_TYPE_SeekTarget"),
			var("A_ARG_TYPE_InstanceID", "ui4", "")
			+ var("AVTransportURI", "string", "")
			+ var("AVTransportURIMetaData", "string", "")
			+ var("NextAVTransportURI", "string", "")
			+ var("NextAVTransportURIMetaData", "string", "")
			+ var("NumberOfTracks", "ui4", "")
			+ var("CurrentMediaDuration", "string", "")
			+ var("PlaybackStorageMedium", "string", "")
			+ var("RecordStorageMedium", "string", "")
			+ var("RecordMediumWriteStatus", "string", "")
			+ var("TransportState", "string", "<allowedValueList><allowedValue>STOPPED</allowedValue>"
					+ "<allowedValue>PLAYING</allowedValue><allowedValue>TRANSITIONING</allowedValue>"
					+ "<allowedValue>PAUSED_PLAYBACK</allowedValue>"
					+ "<allowedValue>NO_MEDIA_PRESENT</allowedValue></allowedValueList>")
			+ var("TransportStatus", "string", "")
			+ var("TransportPlaySpeed", "string", "")
			+ var("CurrentTrack", "ui4", "")
			+ var("CurrentTrackDuration", "string", "")
			+ var("CurrentTrackMetaData", "string", "")
			+ var("CurrentTrackURI", "string", "")
			+ var("RelativeTimePosition", "string", "")
			+ var("AbsoluteTimePosition", "string", "")
			+ var("RelativeCounterPosition", "i4", "")
			+ var("AbsoluteCounterPosition", "i4", "")
			+ var("A_ARG_TYPE_SeekMode", "string", "<allowedValueList><allowedValue>REL_TIME"
					+ "</allowedValue><allowedValue>ABS_TIME</allowedValue></allowedValueList>")
			+ var("A_ARG_TYPE_SeekTarget", "string", "")
			+ var("LastChange", "string", ""));

	static final String RCS_SCPD = scpd(
			action("GetVolume", ID, "in:Channel:A_ARG_TYPE_Channel", "out:CurrentVolume:Volume")
			+ action("SetVolume", ID, "in:Channel:A_ARG_TYPE_Channel",
					"in:DesiredVolume:Volume"),
			var("A_ARG_TYPE_InstanceID", "ui4", "")
			+ var("A_ARG_TYPE_Channel", "string",
					"<allowedValueList><allowedValue>Master</allowedValue></allowedValueList>")
			+ var("Volume", "ui2", "<allowedValueRange><minimum>0</minimum>"
					+ "<maximum>100</maximum><step>1</step></allowedValueRange>")
			+ var("LastChange", "string", ""));
}
