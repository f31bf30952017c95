package com.um.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.videos.MainUIActivity;

public class WifiImportTest extends HostTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); it stays null when a test never started the server, and the cleanup checks
	 * for that.
	 */
	private ActivityController<WifiInportActivity> screen;

	@Before
	public void wifiOnThisMachine() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The server URL the screen builds comes from this address, which the page test expects as
		// 127.0.0.1.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	@After
	public void stop() {
		if (screen != null)
			screen.get().stopwifi();
	}

	int start() throws Exception {
		screen = Robolectric.buildActivity(WifiInportActivity.class).setup();
		screen.get().findViewById(R.id.startwify_wifymanger).performClick();
		// Tries at most 100 times, about 2 seconds of sleeping, and runs posted main-looper work
		// each round so the status change can be delivered.
		for (int i = 0; i < 100 && screen.get().nstratstatus != 2; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertEquals(2, screen.get().nstratstatus);
		ShadowLooper.idleMainLooper(); // the screen hears of the start: address and page settings
		return screen.get().nListerPort;
	}

	static byte[] send(int port, byte[] request, int... pauses) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		OutputStream out = s.getOutputStream();
		// Chunks are at most 7000 bytes and never cross the next pause offset. With pauses {5000}
		// and a 20000-byte request it writes 0..5000, sleeps, then 5000..12000, 12000..19000 and
		// 19000..20000.
		for (int i = 0, p = 0; i < request.length;) { // in pieces, as a network delivers them
			int end = Math.min(i + 7000, p < pauses.length ? pauses[p] : request.length);
			out.write(request, i, end - i);
			out.flush();
			if (p < pauses.length && end == pauses[p]) {
				Thread.sleep(300); // the server reads what came so far
				p++;
			}
			i = end;
		}
		InputStream in = s.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads to the end of the stream, so the reply is complete only once the server closes the
		// connection.
		for (int n; (n = in.read(b)) > 0;)
			reply.write(b, 0, n);
		s.close();
		return reply.toByteArray();
	}

	static String get(int port, String path) throws Exception {
		// Both page replies are decoded the same way, so comparing them as strings does not depend
		// on the page's non-ASCII content.
		return new String(send(port, ("GET " + path + " HTTP/1.1\r\nHost: phone\r\n\r\n").getBytes()), "GBK");
	}

	/** Pauses at offsets into the multipart body, counted from its end when negative. */
	static byte[] upload(int port, String name, byte[] content, int... pauses) throws Exception {
		String boundary = "----form7d1b";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each four-backslash run in the literal sends two backslashes, so the filename arrives as
		// a Windows path; the tests expect the file stored under the bare name.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"C:\\\\videos\\\\"
				+ name + "\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		// The CRLF before the closing delimiter belongs to the boundary, so the stored file must
		// equal content exactly.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes());
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		req.write(("POST / HTTP/1.1\r\nHost: phone\r\nContent-Type: multipart/form-data; boundary=" + boundary
				+ "\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes());
		// Offsets become positions in the whole request: the header length is added, and for
		// negative offsets also the body length. With a 120-byte header and a 5100-byte body, -7
		// becomes 5213, seven bytes before the end; 0 falls right after the headers.
		for (int i = 0; i < pauses.length; i++)
			pauses[i] += req.size() + (pauses[i] < 0 ? body.size() : 0);
		req.write(body.toByteArray());
		return send(port, req.toByteArray(), pauses);
	}

	@Test
	public void uploadedVideoLandsInUMMovieAndInTheLibraryThenStopClosesThePort() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		byte[] video = Files.readAllBytes(Media.mp4(new File(sd, "in/clip.mp4"), 4000, 320, 240).toPath());
		// 300 KiB: the video followed by dashes, so the body holds long runs of '-' that must be
		// stored as data, not taken for a delimiter.
		byte[] big = Arrays.copyOf(video, 300 * 1024); // several reads, "--" runs inside the data
		Arrays.fill(big, video.length, big.length, (byte) '-');
		// The main screen is open before the upload, so its list can be checked for the new file
		// afterwards.
		MainUIActivity main = Media.main();
		int port = start();

		// The checks right after rely on the reply coming only once the file is stored.
		upload(port, "clip.mp4", big);
		File stored = new File(sd, "UMMovie/clip.mp4");
		assertArrayEquals(big, Files.readAllBytes(stored.toPath()));
		Media.settle(1);
		assertTrue(UMVideoManager.getDefault().getUMVideo(stored.getPath()) != null);
		boolean told = false;
		// The upload must announce itself with a receiver_refresh_video broadcast.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			told |= "receiver_refresh_video".equals(i.getAction());
		assertTrue(told);
		ListView files = (ListView) main.findViewById(R.id.videos_file);
		boolean listed = false;
		// Rows after the headers carry their file's path as the tag.
		for (int i = files.getHeaderViewsCount(); i < files.getAdapter().getCount(); i++)
			listed |= stored.getPath().equals(files.getAdapter().getView(i, null, files).getTag());
		assertTrue(listed);

		screen.get().findViewById(R.id.startwify_wifymanger).performClick(); // stop
		// After the stop a connection must be refused; if one connects, the test fails.
		try {
			new Socket("127.0.0.1", port).close();
			fail("still listening");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void aClashingNameGetsATimePrefixAndALongNameIsCut() throws Exception {
		File movies = new File(Environment.getExternalStorageDirectory(), "UMMovie");
		int port = start();
		upload(port, "a.mp4", "one".getBytes());
		upload(port, "a.mp4", "two".getBytes());
		char[] longName = new char[120];
		Arrays.fill(longName, 'x');
		upload(port, new String(longName) + ".mp4", "three".getBytes());
		String[] names = movies.list();
		Arrays.sort(names);
		assertEquals(3, names.length);
		// After sorting, the prefixed name comes first because it starts with a digit. It holds
		// "two", so the second upload got the 17-digit prefix and underscore, and the first one
		// kept a.mp4.
		assertTrue(names[0], names[0].matches("\\d{17}_a\\.mp4"));
		assertEquals("two", new String(Files.readAllBytes(new File(movies, names[0]).toPath())));
		assertEquals("a.mp4", names[1]);
		// The 124-character name is cut to its first 90 characters, and the cut also drops .mp4.
		assertEquals(new String(longName, 0, 90), names[2]);
	}

	@Test
	public void anUploadArrivingInPiecesIsStoredWhole() throws Exception {
		File movies = new File(Environment.getExternalStorageDirectory(), "UMMovie");
		byte[] big = new byte[300 * 1024], small = new byte[5000];
		Arrays.fill(big, (byte) 'b');
		Arrays.fill(small, (byte) 's');
		int port = start();
		upload(port, "big.mp4", big);
		// the headers come alone, and the closing boundary is cut after "--form7"
		upload(port, "small.mp4", small, 0, -"d1b--\r\n".length());
		// The small file must be stored whole even though its request arrived in three parts.
		assertArrayEquals(small, Files.readAllBytes(new File(movies, "small.mp4").toPath()));
	}

	@Test
	public void servesTheUploadPageItsFilesAndTheFreeSpace() throws Exception {
		int port = start();
		String page = get(port, "/");
		// The page's upload_url is built from the Wi-Fi address and the listening port.
		assertTrue(page.contains("upload_url : \"http://127.0.0.1:" + port + "\""));
		assertTrue(page.contains("name=\"Filedata\""));
		// Each path is paired with the asset file the server sends for it; only the tail of each
		// reply is compared, because the headers come first.
		String[][] files = { { "/swfupload.js", "js" }, { "/swfupload.cookies.js", "cookies" },
				{ "/company.png", "company" }, { "/flash/swfupload.swf", "flash" }, { "/crossdomain.xml", "xml" },
				{ "/swfu_bgimg.jpg", "btbg" } };
		for (String[] f : files) {
			byte[] reply = send(port, ("GET " + f[0] + " HTTP/1.1\r\n\r\n").getBytes());
			byte[] asset = Files.readAllBytes(new File("src/main/assets/assist/" + f[1]).toPath());
			assertArrayEquals(f[0], asset, Arrays.copyOfRange(reply, reply.length - asset.length, reply.length));
		}
		assertTrue(get(port, "/resetframe.html").contains("id=\"availsize\""));
		// An unknown path gets the same reply as /, the upload page.
		assertEquals(page, get(port, "/no/such/page"));
	}

	@Test
	public void withoutWifiTheButtonOpensTheSettings() throws Exception {
		// A Wi-Fi info with no address replaces the loopback one set before the test.
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
		WifiInportActivity noWifi = Robolectric.buildActivity(WifiInportActivity.class).setup().get();
		noWifi.findViewById(R.id.startwify_wifymanger).performClick();
		// With no address, the button opens the system settings instead of starting the server.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
