package milator.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small store server for one test, on 127.0.0.1: replies are set per path by the test, each
 * request is kept (path, and the query or form parameters), and milator.server points the app at
 * it. Unknown paths answer 404.
 */
public class TestStore implements AutoCloseable {
	public final List<String> paths = Collections.synchronizedList(new ArrayList<>());
	public final List<Map<String, String>> params = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Function<Map<String, String>, byte[]>> replies = new HashMap<>();
	private final HttpServer server;

	public TestStore() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(body);
			}
			Map<String, String> p = parse(query);
			p.putAll(parse(body.toString(StandardCharsets.UTF_8)));
			paths.add(path);
			params.add(p);
			Function<Map<String, String>, byte[]> reply;
			synchronized (replies) {
				reply = replies.get(path);
			}
			byte[] out = reply == null ? null : reply.apply(p);
			ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			}
			ex.close();
		});
		server.start();
		System.setProperty("milator.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	public void reply(String path, Function<Map<String, String>, byte[]> reply) {
		synchronized (replies) {
			replies.put(path, reply);
		}
	}

	public void reply(String path, byte[] body) {
		reply(path, p -> body);
	}

	public void reply(String path, String text) {
		reply(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** A zip of the given name/content pairs. */
	public static byte[] zip(String... nameAndText) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				zos.putNextEntry(new ZipEntry(nameAndText[i]));
				zos.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Forgets the chart state an earlier test left in this JVM: the device's storage folder (the
	 * next DeviceInfo.initialize picks this test's), the map store's and store client's cached
	 * instances, the download status, and under the current storage folder the activation keys, the
	 * saved subscriptions, the installed maps and the region catalogues.
	 */
	public static void resetApp() throws Exception {
		set(Class.forName("milator.storage.DeviceInfo"), "initialized", false);
		set(Class.forName("milator.storage.MapStore"), "instance", null);
		set(Class.forName("milator.storage.MapStoreClient"), "instance", null);
		Class.forName("milator.network.MapDownloadService").getMethod("stopDownloader").invoke(null);
		String root = (String) Class.forName("milator.storage.DeviceInfo").getMethod("getStoragePath").invoke(null);
		if (root != null) {
			for (String name : new String[] {"keys", "rcsbus.db", "maps", "usacatalog"}) {
				delete(new java.io.File(root, name));
			}
		}
	}

	private static void delete(java.io.File f) {
		java.io.File[] children = f.listFiles();
		if (children != null) {
			for (java.io.File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static void set(Class<?> c, String field, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until done holds, for at most 10 s (worker threads post their results). */
	public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (done.getAsBoolean() || System.currentTimeMillis() > end) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** Worker threads of the test that outlive it find no server, rather than the hosts the code names. */
	@Override
	public void close() {
		System.setProperty("milator.server", "127.0.0.1:9");
		server.stop(0);
	}
}
