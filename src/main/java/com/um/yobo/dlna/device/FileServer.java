/*
 * Binds a listening socket to one given address on a free port and accepts connections on a daemon
 * thread. Each connection is served on its own thread and closed after one response. getUrl
 * registers files and numbers them, and find maps the number in a request path back to the file,
 * so no other path on disk is reachable. Both maps are used only under the object lock. close ends
 * the accept loop by closing the socket.
 */
package com.um.yobo.dlna.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cybergarage.net.HostInterface;

/**
 * Serves local files to the renderer over HTTP: GET and HEAD with byte ranges, one thread per
 * connection. Only the files handed to getUrl are served, each under /media/<n>/<name>.
 */
class FileServer implements Runnable {
	private final ServerSocket serverSocket;
	private final String address;
	/**
	 * Id to file; read by find on the connection threads.
	 */
	private final Map<String, File> files = new HashMap<String, File>();
	/**
	 * Absolute path to id, so the same file keeps one URL.
	 */
	private final Map<String, String> ids = new HashMap<String, String>();

	/** address is the one of the interface facing the renderer. */
	FileServer(String address) throws IOException {
		this.address = address;
		// Port 0 lets the system choose a free port, and 50 is the accept backlog. Binding to this
		// address makes the server reachable only through that interface.
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName(address));
		Thread thread = new Thread(this, "dlna-file-server");
		// A daemon thread, so the accept loop does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	String getAddress() {
		return address;
	}

	synchronized String getUrl(File file) {
		String path = file.getAbsolutePath();
		String id = ids.get(path);
		if (id == null) {
			// Ids run 1, 2, 3 in order of first request and are never reused while this server
			// lives.
			id = String.valueOf(ids.size() + 1);
			ids.put(path, id);
			files.put(id, file);
		}
		String name;
		try {
			// URLEncoder writes a space as "+", which means a literal plus in a URL path, so "my
			// clip.mp4" becomes "my%20clip.mp4". The name only decorates the URL; find looks files
			// up by id alone.
			name = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			// The Java platform must provide UTF-8, so this branch is not expected to run.
			name = "media";
		}
		return HostInterface.getHostURL(address, serverSocket.getLocalPort(), "/media/" + id + "/"
				+ name);
	}

	void close() {
		try {
			// A blocked accept then throws, and the loop in run ends because isClosed is now true.
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void run() {
		// An accept failure while the socket is still open just loops and accepts again.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				// One unpooled thread per connection, so several range requests from one renderer
				// are served in parallel.
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			// A connection that sends nothing for 30 s throws, ends up in the catch, and is
			// closed.
			socket.setSoTimeout(30000);
			// ISO-8859-1 maps each byte to one char, so header lines are read exactly as sent.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					"ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			String line = in.readLine();
			// "GET /media/2/a.mp4 HTTP/1.1" splits into method, path and version.
			String[] request = line == null ? new String[0] : line.split(" ");
			String range = null;
			// Reads headers up to the blank line and keeps only Range; if it is repeated, the last
			// one wins.
			while ((line = in.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = line.substring(colon + 1).trim();
				}
			}
			// Anything but GET or HEAD, or a first line without a path, gets 405 with an empty
			// body.
			if (request.length < 2 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
				out.write(header("405 Method Not Allowed", null, 0, null).getBytes("ISO-8859-1"));
				return;
			}
			// Only the id segment counts, so "/media/2/a.mp4?x" still maps to id 2.
			File file = find(request[1]);
			if (file == null || !file.isFile()) {
				out.write(header("404 Not Found", null, 0, null).getBytes("ISO-8859-1"));
				return;
			}
			// With no Range the whole file is sent, 0 to length-1; an empty file gives last -1 and
			// Content-Length 0.
			long length = file.length();
			long first = 0;
			long last = length - 1;
			String status = "200 OK";
			// A multi-range header such as "bytes=0-1,5-6" is not parsed and gets the whole file
			// with 200.
			if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
				// The limit of -1 keeps empty parts: "500-" gives ["500", ""] and "-300" gives
				// ["", "300"].
				String[] span = range.substring(6).split("-", -1);
				try {
					// A spec with no dash, such as "bytes=5", is treated as unsatisfiable.
					if (span.length < 2) {
						first = length;
					} else if (span[0].length() == 0) {
						// A suffix range asks for the last N bytes: length 1000 and "bytes=-300"
						// give 700 to 999, and a suffix longer than the file starts at 0.
						first = Math.max(0, length - Long.parseLong(span[1]));
					} else {
						// With length 1000, "bytes=200-" gives 200 to 999, and "bytes=200-5000" is
						// cut to end at 999.
						first = Long.parseLong(span[0]);
						if (span[1].length() > 0) {
							last = Math.min(last, Long.parseLong(span[1]));
						}
					}
				} catch (NumberFormatException e) {
					// A bound that is not a number leads to 416.
					first = length;
				}
				if (first >= length || first > last) {
					out.write(header("416 Requested Range Not Satisfiable", null, 0,
							"bytes */" + length).getBytes("ISO-8859-1"));
					return;
				}
				status = "206 Partial Content";
			}
			String contentRange = status.startsWith("206") ? "bytes " + first + "-" + last + "/"
					+ length : null;
			// Content-Length is the span size: the range 700 to 999 gives 300.
			out.write(header(status, mimeType(file.getName()), last - first + 1, contentRange)
					.getBytes("ISO-8859-1"));
			// HEAD gets the same headers but no body.
			if ("GET".equals(request[0])) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try {
					raf.seek(first);
					byte[] buf = new byte[64 * 1024];
					long left = last - first + 1;
					int n;
					// Reads no more than the bytes left in the range; reaching end of file stops
					// the loop even if bytes are still owed.
					while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
						out.write(buf, 0, n);
						left -= n;
					}
				} finally {
					raf.close();
				}
			}
			// The socket is closed in finally, which matches the Connection: close header.
			out.flush();
		} catch (IOException e) {
			// the renderer closed the connection, e.g. to seek
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * Shares the lock with getUrl, so a file registered just before the request is found.
	 */
	private synchronized File find(String path) {
		// "/media/<n>/<name>"
		String[] parts = path.split("/");
		if (parts.length < 3 || !"media".equals(parts[1])) {
			return null;
		}
		return files.get(parts[2]);
	}

	private static String header(String status, String type, long length, String contentRange) {
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		// Only success responses carry a type. Error responses carry the status, length 0 and, for
		// 416, Content-Range.
		if (type != null) {
			sb.append("Content-Type: ").append(type).append("\r\n");
			sb.append("Accept-Ranges: bytes\r\n");
			// The DLNA transfer-mode header, which marks the content as streamed.
			sb.append("transferMode.dlna.org: Streaming\r\n");
		}
		if (contentRange != null) {
			sb.append("Content-Range: ").append(contentRange).append("\r\n");
		}
		sb.append("Content-Length: ").append(length).append("\r\n");
		// Every response closes the connection, so each request from the renderer comes on a new
		// one.
		sb.append("Connection: close\r\n\r\n");
		return sb.toString();
	}

	private static String mimeType(String name) {
		// A name with no dot uses the whole name as its extension and so gets octet-stream;
		// lower-casing lets "CLIP.MP4" match.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("mp4") || ext.equals("m4v")) {
			return "video/mp4";
		} else if (ext.equals("mkv")) {
			return "video/x-matroska";
		} else if (ext.equals("avi")) {
			return "video/x-msvideo";
		} else if (ext.equals("flv")) {
			return "video/x-flv";
		} else if (ext.equals("3gp")) {
			return "video/3gpp";
		} else if (ext.equals("ts")) {
			return "video/mp2t";
		} else if (ext.equals("mov")) {
			return "video/quicktime";
		} else if (ext.equals("wmv")) {
			return "video/x-ms-wmv";
		} else if (ext.equals("mpg") || ext.equals("mpeg")) {
			return "video/mpeg";
		} else if (ext.equals("webm")) {
			return "video/webm";
		} else if (ext.equals("rm") || ext.equals("rmvb")) {
			return "application/vnd.rn-realmedia";
		}
		// Any extension not listed above, audio included.
		return "application/octet-stream";
	}
}
