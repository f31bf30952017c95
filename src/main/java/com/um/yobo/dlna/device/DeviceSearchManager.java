/*
 * Runs one blocking search at a time. search starts the control point or reuses it, sends the
 * loopback M-SEARCH, and feeds replies to the control point until a shared deadline, then sleeps
 * out what is left. search and stop share the object lock, so stop waits for a running search to
 * end. The started flag keeps the control point from starting twice and lets a later search start
 * it again after stop.
 */
package com.um.yobo.dlna.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.ST;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.ssdp.SSDPSearchRequest;

/**
 * Finds UPnP root devices with a CyberLink control point: an M-SEARCH by multicast on the
 * host's interfaces, and one more over loopback for renderers on this very host. The control point
 * sends its M-SEARCH without choosing the multicast interface, so it never goes out on loopback;
 * this class sends that one itself and hands the answers to the control point.
 */
public class DeviceSearchManager {
	/**
	 * Seconds a device may wait before answering, sent in every M-SEARCH; the search waits one
	 * second longer.
	 */
	private static final int MX = 3;

	private final ControlPoint controlPoint = new ControlPoint();
	/**
	 * True only after start succeeded; a failed start leaves it false, so the next search tries
	 * start again.
	 */
	private boolean started;

	public DeviceSearchManager() {
	}

	void addDeviceChangeListener(DeviceChangeListener listener) {
		controlPoint.addDeviceChangeListener(listener);
	}

	/**
	 * Searches and returns when the answers are in, about MX + 1 seconds: not on the main thread.
	 * The devices found reach the DeviceChangeListener.
	 */
	synchronized void search() {
		// One deadline serves both the loopback wait and the final sleep: with MX 3, both end 4000
		// ms after this line.
		long end = System.currentTimeMillis() + (MX + 1) * 1000L;
		if (!started) {
			// start() opens the sockets and sends the first M-SEARCH
			started = controlPoint.start(ST.ROOT_DEVICE, MX);
		} else {
			// Later searches reuse the sockets of the running control point.
			controlPoint.search(ST.ROOT_DEVICE, MX);
		}
		searchLoopback(end);
		// The loopback loop usually runs to the deadline; this sleep covers the case where it
		// stopped early, such as a host without loopback multicast.
		long left = end - System.currentTimeMillis();
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller still sees it; the search then ends
				// early.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void searchLoopback(long end) {
		MulticastSocket socket = null;
		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			// Bound to loopback on a free port, so answers come back to this socket alone.
			socket = new MulticastSocket(new InetSocketAddress(loopback, 0));
			// Makes the multicast send leave on the loopback interface.
			socket.setNetworkInterface(NetworkInterface.getByInetAddress(loopback));
			SSDPSearchRequest request = new SSDPSearchRequest(ST.ROOT_DEVICE, MX);
			request.setHost(SSDP.ADDRESS, SSDP.PORT);
			byte[] msg = request.toString().getBytes();
			socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(SSDP.ADDRESS),
					SSDP.PORT));
			while (true) {
				// The time left becomes the receive timeout, so no receive waits past the
				// deadline. The loop stops at zero or less because a timeout of 0 would mean
				// waiting forever.
				int left = (int) (end - System.currentTimeMillis());
				if (left <= 0) {
					break;
				}
				socket.setSoTimeout(left);
				SSDPPacket packet = new SSDPPacket(new byte[SSDP.RECV_MESSAGE_BUFSIZE],
						SSDP.RECV_MESSAGE_BUFSIZE);
				socket.receive(packet.getDatagramPacket());
				// Set by hand because this socket is not one of the control point's.
				packet.setLocalAddress(loopback.getHostAddress());
				packet.setTimeStamp(System.currentTimeMillis());
				controlPoint.searchResponseReceived(packet);
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (IOException e) {
			// no loopback multicast on this host
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	synchronized void stop() {
		if (started) {
			controlPoint.stop();
			started = false;
		}
	}
}
