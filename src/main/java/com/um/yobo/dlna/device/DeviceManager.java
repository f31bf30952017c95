/*
 * Keeps one registry of DLNA renderers, fed by the control point's device callbacks. The callbacks
 * keep only renderers that have AVTransport, record the local address that faces each one, and
 * post change events through the main-thread Handler. startSearch merges overlapping requests onto
 * one background thread. getPlayUrl turns a local path into an HTTP address, creating or replacing
 * the single FileServer bound to the address facing the renderer. The maps, the current device and
 * the search flags are guarded by the instance lock.
 */
package com.um.yobo.dlna.device;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * The DLNA renderers found on the network and the current one (the device casts go to). Searches
 * run through DeviceSearchManager; listeners hear of changes on the main thread. Local files are
 * cast through a small HTTP server on the address that faces the renderer.
 */
public class DeviceManager implements DeviceChangeListener {
	/**
	 * No version suffix, so MediaRenderer:1, :2 and later all match in deviceAdded.
	 */
	private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:";
	private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	private static DeviceManager instance;

	private final DeviceSearchManager searchManager = new DeviceSearchManager();
	/**
	 * Keyed by UDN. Insertion order gives getDevices its discovery order, and a renderer announced
	 * again keeps its first position while its Device object is replaced.
	 */
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	// UDN to this host's address facing the device, found off the main thread
	private final Map<String, String> addresses = new HashMap<String, String>();
	/**
	 * Copy-on-write, so the main-thread loops below can iterate while another thread adds or
	 * removes a listener.
	 */
	private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<PlaybackListener>();
	/**
	 * Bound to the main looper; every listener callback is posted through it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Device currentDevice;
	private FileServer fileServer;
	/**
	 * searching is true from the first startSearch until the background loop ends, and searchAgain
	 * records calls made in between; both are read and written only under the instance lock.
	 */
	private boolean searching;
	private boolean searchAgain;

	private DeviceManager() {
		// Every device the control point reports reaches deviceAdded or deviceRemoved below.
		searchManager.addDeviceChangeListener(this);
	}

	/**
	 * Created lazily under the class lock, so two first callers get the same object.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	public synchronized Device getCurrentDevice() {
		return currentDevice;
	}

	public synchronized void setCurrentDevice(Device device) {
		currentDevice = device;
	}

	/** The renderers found so far, in the order found. */
	public synchronized Collection<Device> getDevices() {
		// A copy, so callers can iterate it while deviceAdded or deviceRemoved change the map.
		return new ArrayList<Device>(devices.values());
	}

	public void addListener(PlaybackListener listener) {
		// Adding the same listener twice keeps one entry, so it hears each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PlaybackListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Searches in the background; the renderers come through onDevicesChanged, then
	 * onSearchFinished. A call while a search runs makes one more run after it.
	 */
	public void startSearch() {
		synchronized (this) {
			// A search is already running, so it is flagged to run once more instead of starting a
			// second thread; any number of calls in the meantime give just one extra pass.
			if (searching) {
				searchAgain = true;
				return;
			}
			searching = true;
		}
		new Thread(new Runnable() {
			public void run() {
				boolean again;
				// Each pass runs a full search of about MX + 1 seconds, then takes and clears
				// searchAgain under the lock. searching stays true exactly while another pass
				// follows, so a call that comes after the flag was read starts a fresh thread
				// rather than being lost.
				do {
					searchManager.search();
					synchronized (DeviceManager.this) {
						again = searchAgain;
						searchAgain = false;
						searching = again;
					}
				} while (again);
				// Posted once per thread, after its last pass, not once per pass.
				handler.post(new Runnable() {
					public void run() {
						for (PlaybackListener listener : listeners) {
							listener.onSearchFinished();
						}
					}
				});
			}
		}, "dlna-search").start();
	}

	/** Network addresses (http, https) and local files can be cast. */
	public boolean isSupported(String url) {
		// Covers both null and the empty string.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Network URLs are accepted without checking that they answer.
		if (isNetworkUrl(url)) {
			return true;
		}
		// Only an existing regular file passes; a directory or a missing path does not.
		return localFile(url).isFile();
	}

	/**
	 * The address the renderer plays: a network address as it is, a local file through the file
	 * server. Empty when it cannot be cast.
	 */
	public String getPlayUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (isNetworkUrl(url)) {
			return url;
		}
		File file = localFile(url);
		if (!file.isFile()) {
			return "";
		}
		Device device = getCurrentDevice();
		if (device == null) {
			// a device just picked may be cast to before it is made current
			Collection<Device> found = getDevices();
			if (found.isEmpty()) {
				return "";
			}
			// The first renderer found, in discovery order.
			device = found.iterator().next();
		}
		synchronized (this) {
			// The address worked out in deviceAdded comes first; the one the library holds for the
			// device is the fallback.
			String address = addresses.get(device.getUDN());
			if (TextUtils.isEmpty(address)) {
				address = device.getInterfaceAddress();
			}
			if (TextUtils.isEmpty(address)) {
				return "";
			}
			try {
				// Only one server runs at a time. A renderer reached through another local address
				// gets a new server bound there, and closing the old one makes connections to URLs
				// it handed out fail.
				if (fileServer == null || !fileServer.getAddress().equals(address)) {
					if (fileServer != null) {
						fileServer.close();
					}
					fileServer = new FileServer(address);
				}
			} catch (IOException e) {
				// A failed bind leaves no server, so the next call tries again from scratch.
				fileServer = null;
				return "";
			}
			// The same file gets the same URL for as long as this server lives.
			return fileServer.getUrl(file);
		}
	}

	/** Stops searching and serving; the current device is kept. */
	public void release() {
		// DeviceSearchManager.stop shares a lock with search, which holds it for seconds. Stopping
		// therefore runs on its own thread, and release returns at once.
		new Thread(new Runnable() {
			public void run() {
				searchManager.stop();
			}
		}, "dlna-release").start();
		synchronized (this) {
			// currentDevice is left as it is; devices found later are added again by deviceAdded.
			devices.clear();
			addresses.clear();
			if (fileServer != null) {
				fileServer.close();
				fileServer = null;
			}
		}
	}

	@Override
	public void deviceAdded(Device device) {
		// Other devices are dropped here without any listener being told.
		if (!device.getDeviceType().startsWith(MEDIA_RENDERER)
				|| device.getService(AV_TRANSPORT) == null) {
			return;
		}
		// Worked out before taking the lock because it may block on a name lookup and a socket.
		String address = localAddressFor(device);
		synchronized (this) {
			// A device seen again replaces the stored one under the same UDN and still triggers
			// onDevicesChanged.
			devices.put(device.getUDN(), device);
			addresses.put(device.getUDN(), address);
		}
		notifyChanged(device);
	}

	@Override
	public void deviceRemoved(Device device) {
		synchronized (this) {
			// Devices that were never added, such as non-renderers, end here with no event.
			if (devices.remove(device.getUDN()) == null) {
				return;
			}
			addresses.remove(device.getUDN());
			// Losing the current renderer clears it, so getPlayUrl then falls back to the first
			// one found.
			if (currentDevice != null && device.getUDN().equals(currentDevice.getUDN())) {
				currentDevice = null;
			}
		}
		notifyChanged(device);
	}

	private void notifyChanged(final Device device) {
		handler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : listeners) {
					listener.onDevicesChanged(device);
				}
			}
		});
	}

	private static boolean isNetworkUrl(String url) {
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	private static File localFile(String url) {
		return new File(url.startsWith("file://") ? url.substring(7) : url);
	}

	/**
	 * This host's address on the route to the device. Connecting a UDP socket sends nothing but
	 * counts as network use: not on the main thread.
	 */
	private static String localAddressFor(Device device) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// The host of the device's description URL is the renderer. Connecting a datagram
			// socket makes the system pick the route, and with it the local source address,
			// without sending anything; 1900 is the SSDP port.
			socket.connect(InetAddress.getByName(new URL(device.getLocation()).getHost()), 1900);
			InetAddress local = socket.getLocalAddress();
			// An unrouted connect can report the wildcard address, which cannot be handed to a
			// renderer, so the library's address is used instead.
			if (local != null && !local.isAnyLocalAddress()) {
				return local.getHostAddress();
			}
			return device.getInterfaceAddress();
		} catch (IOException e) {
			// A malformed location, an unknown host or a socket failure also fall back to the
			// library's address.
			return device.getInterfaceAddress();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
