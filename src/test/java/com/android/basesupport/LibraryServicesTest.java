/*
 * Exercises the support library's HTTP, network-state, configuration, post-queue and storage
 * services against a local HTTP server. The server echoes each request back as text, so assertions
 * can compare the exact method, URI, headers and body. Client points commands at that server and
 * can attach the Auth adapter, which scripts how tokens are issued and renewed. Job and FileQueue
 * give the post queues tasks whose success is switched by the static Job.online flag. The server
 * and Job's statics are shared by all tests.
 */
package com.android.basesupport;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.android.basesupport.conf.Conf;
import com.android.basesupport.conf.ConfMan;
import com.android.basesupport.conf.JsonConf;
import com.android.basesupport.connect.NetStateManager;
import com.android.basesupport.connect.NetStateManager.NetState;
import com.android.basesupport.connect.NetStateReceiver;
import com.android.basesupport.connect.OAuthBaseAdapter;
import com.android.basesupport.connect.OnNetStateChangedListener;
import com.android.basesupport.connect.Params;
import com.android.basesupport.connect.UpHttpClientHelper;
import com.android.basesupport.connect.UpOAuthHttpClientHelper;
import com.android.basesupport.connect.req.GetReqWrapper;
import com.android.basesupport.connect.req.ReqWrapper;
import com.android.basesupport.exception.NetworkException;
import com.android.basesupport.exception.NullAccessTokenException;
import com.android.basesupport.helper.RegexHelper;
import com.android.basesupport.helper.SPrefHelper;
import com.android.basesupport.io.ObjToDiskUtils;
import com.android.basesupport.json.MSStyleDateSeserializer;
import com.android.basesupport.postq.FilePostQ;
import com.android.basesupport.postq.PostQueue;
import com.android.basesupport.postq.Task;
import com.android.basesupport.view.adapter.PageInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's HTTP helper, network state, configuration, post queues and utilities. */
@RunWith(RobolectricTestRunner.class)
public class LibraryServicesTest {
	/** Echoes "method|uri|content type|body", then "|X-Agent" if sent; /missing answers 404, token t1 answers "expired". */
	private static final int PORT = serveEcho();

	static class Client extends UpOAuthHttpClientHelper {
		Client(OAuthBaseAdapter oauth) {
			// A null adapter leaves the helper without OAuth, and the tests show no token
			// parameter is then added.
			if (oauth != null) {
				init(oauth);
			}
		}

		@Override
		protected String getApiUrl(String command) {
			return "http://localhost:" + PORT + "/" + command;
		}
	}

	static class Auth extends OAuthBaseAdapter {
		final List<String> renewed = new ArrayList<String>();

		@Override
		public String onResponseEntityObtained(String json, UpHttpClientHelper helper, HttpClient client, ReqWrapper req) {
			// The echo server answers "expired" for token t1, and reporting that here before
			// delegating starts the renewal path.
			if ("expired".equals(json)) {
				notifyAccessTokenExpired();
			}
			return super.onResponseEntityObtained(json, helper, client, req);
		}

		@Override
		protected String getAccessTokenFieldName() {
			return "token";
		}

		@Override
		protected String onAuthorize() {
			return "t1";
		}

		@Override
		protected boolean onRenewAccessToken(String old) {
			renewed.add(old);
			// Every renewal records the token it replaced and switches to t2, which the server
			// accepts.
			setAccessToken("t2");
			return true;
		}
	}

	static class Job extends Task<String> {
		static boolean online;
		static final List<String> done = new ArrayList<String>();
		final String name;

		Job(String name) {
			this.name = name;
		}

		@Override
		public boolean doTask() {
			// Offline runs fail without recording anything; online runs record the name and
			// succeed because ArrayList.add returns true.
			return online && done.add(name);
		}

		/**
		 * Equality by name lets a queue reject a second Job with the same name.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Job && ((Job) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	static class FileQueue extends FilePostQ<Job> {
		FileQueue() {
			super("jobs", true);
		}

		@Override
		protected Job genTask(File file) {
			// Tasks are restored from the files that saveTask wrote, one file per task named after
			// the job.
			return ObjToDiskUtils.readFromFile(Job.class, file.getParent(), file.getName());
		}

		@Override
		protected boolean saveTask(Job job) {
			return ObjToDiskUtils.writeToFile(job, getPath(), job.name);
		}
	}

	private static int serveEcho() {
		try {
			// Port 0 lets the system pick a free port, which is returned as PORT.
			HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			s.createContext("/", x -> {
				String uri = x.getRequestURI().toString();
				// Reply layout: a request with token t1 gets "expired"; any other gets
				// method|uri|Content-Type|body, plus |X-Agent when that header came, e.g.
				// "GET|/list?name=life|null|" for a GET with no body.
				byte[] body = (uri.contains("token=t1") ? "expired" : x.getRequestMethod() + "|" + uri + "|"
						+ x.getRequestHeaders().getFirst("Content-Type") + "|"
						+ new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						+ (x.getRequestHeaders().containsKey("X-Agent") ? "|" + x.getRequestHeaders().getFirst("X-Agent") : ""))
						.getBytes(StandardCharsets.UTF_8);
				x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				// The length is sent before the body, and /missing gets status 404.
				x.sendResponseHeaders(uri.endsWith("/missing") ? 404 : 200, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
			s.start();
			return s.getAddress().getPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void httpHelperSendsGetFormAndJsonRequests() throws Exception {
		Client client = new Client(null);
		Params params = new Params().put("name", "life");
		Params agent = new Params().put("X-Agent", "A-7");
		// PageInfo(2, 10) adds nowPage=2 and perPage=10 to the same Params.
		new PageInfo(2, 10).attach(params, "nowPage", "perPage");
		assertEquals("GET|/list?name=life&nowPage=2&perPage=10|null|", client.doGet("list", params));
		// Non-ASCII and reserved characters are percent-encoded as UTF-8, and a space becomes %20,
		// not +.
		assertEquals("GET|/list?q=%E5%AF%BF%E9%99%A9%20a%26b%3Dc|null|", client.doGet("list", new Params().put("q", "寿险 a&b=c")));
		// Split fields are [0] method, [1] URI, [2] content type, [3] encoded form body and [4]
		// the X-Agent header passed in the third argument.
		String[] form = client.doPost("save", new Params().put("name", "寿险"), agent).split("\\|");
		assertEquals("POST|/save|A-7", form[0] + "|" + form[1] + "|" + form[4]);
		assertTrue(form[2].startsWith("application/x-www-form-urlencoded"));
		assertEquals("name=寿险", URLDecoder.decode(form[3], "UTF-8"));
		assertEquals("POST|/json|application/json|{\"name\":\"寿险\"}|A-7", client.doPostJson("json", "{\"name\":\"寿险\"}", agent));
		// A 404 reply surfaces as NetworkException.
		assertThrows(NetworkException.class, () -> client.doGet("missing", null));
	}

	@Test
	public void requestWithoutACommandNameIsSerializedAndSentAgain() throws Exception {
		ReqWrapper req = new GetReqWrapper.Builder().url("http://localhost:" + PORT + "/list").params(new Params().put("name", "life")).build();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(req);
		}
		ReqWrapper copy = (ReqWrapper) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// A request built from a URL alone reports that URL as its command after deserialization.
		assertEquals(req.getUrl(), copy.getCommand());
		assertEquals("GET|/list?name=life|null|", new Client(null).doRequest(copy));
	}

	@Test
	@Config(instrumentedPackages = "com.android.basesupport.connect")
	public void oauthAdapterSendsTheTokenAndRenewsAnExpiredOneResendingUnlessRenewedWithinAMinute() {
		Auth auth = new Auth();
		Client client = new Client(auth);
		// useOldToken sends t0 as it is, and the server rejects only t1.
		auth.useOldToken("t0");
		assertEquals("GET|/me?token=t0|null|", client.doGet("me", null));
		// authorize() issues t1, which the server calls expired; the renewal runs, but this call
		// ends in NullAccessTokenException instead of a resend.
		auth.authorize();
		assertThrows(NullAccessTokenException.class, () -> client.doGet("me", null));
		auth.authorize();
		// instrumentedPackages lets the library's SystemClock calls see Robolectric's clock, which
		// this sleep moves on by a minute. The next expired reply then renews and resends with t2,
		// so renewed holds t1 twice.
		SystemClock.sleep(60000);
		assertEquals("GET|/me?token=t2|null|", client.doGet("me", null));
		assertEquals(Arrays.asList("t1", "t1"), auth.renewed);
	}

	@Test
	public void netStateFollowsBroadcastsAndMobileRequestsGoThroughTheApnProxy() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetStateReceiver receiver = new NetStateReceiver();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The first broadcast, with no network, runs before the listener is added, so its state is
		// not recorded.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(context, change);
		List<NetState> seen = new ArrayList<NetState>();
		OnNetStateChangedListener listener = seen::add;
		NetStateManager.addOnNetStateChangedListener(listener);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(context, change);
		// A repeated Wi-Fi broadcast adds nothing, so only changes reach listeners: WIFI, then
		// MOBILE.
		receiver.onReceive(context, change);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(context, change);
		NetStateManager.removeOnNetStateChangedListener(listener);
		assertEquals(Arrays.asList(NetState.WIFI, NetState.MOBILE), seen);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + PORT);
		try {
			String reply = new Client(null).doRequest(new GetReqWrapper.Builder().url("http://apn.example/wap").build());
			assertTrue(reply, reply.startsWith("GET|http://apn.example/wap|"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void confManMergesItsSourcesAndReadsTypedValues() {
		ConfMan conf = new ConfMan();
		// Sources are merged in order, and a later source wins on a shared key, so server comes
		// from the second map.
		conf.init((Conf) () -> Map.of("server", "http://a.example", "retries", 3, "debug", true),
				() -> Map.of("server", "http://b.example", "timeout", 5000L, "ratio", 0.5));
		assertEquals("http://b.example", conf.getString("server"));
		assertEquals(3, conf.getInt("retries"));
		assertTrue(conf.getBoolean("debug"));
		assertEquals(5000L, conf.getLong("timeout"));
		assertEquals(0.5, conf.getDouble("ratio"), 0);
		// A typed getter on a value of another type gives 0 instead of throwing, and a missing key
		// gives null.
		assertEquals(0, conf.getInt("server"));
		assertNull(conf.getString("missing"));
	}

	@Test
	public void confManTakesAJsonConfThatGivesNoItems() {
		ConfMan conf = new ConfMan();
		conf.init(new JsonConf());
		assertNull(conf.getString("server"));
	}

	@Test
	public void postQueuesKeepTasksUntilTheySucceed() {
		Job.online = false;
		// Job's statics are shared across the class, so they are reset here.
		Job.done.clear();
		PostQueue<Job> queue = new PostQueue<Job>();
		assertTrue(queue.post(new Job("a")));
		// Rejected as equal to the queued "a".
		assertFalse(queue.post(new Job("a")));
		queue.post(new Job("b"));
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/saved";
		// Snapshot of a and b taken before any loop; retain reads it back at the end.
		queue.save(dir, "queue");
		FileQueue files = new FileQueue();
		// Clears files left by earlier runs so the size checks count only c and d.
		FileUtils.deleteQuietly(new File(files.getPath()));
		files.post(new Job("c"));
		files.post(new Job("d"));
		queue.loop();
		files.loop();
		assertEquals(2, queue.size());
		// A new FileQueue sees both offline tasks, so they live on disk and not only in the
		// instance.
		assertEquals(2, new FileQueue().size());
		Job.online = true;
		queue.loop();
		new FileQueue().loop();
		// The memory queue runs tasks in post order; the file queue's order is not fixed, hence
		// the set comparison.
		assertEquals(Arrays.asList("a", "b"), Job.done.subList(0, 2));
		assertEquals(new HashSet<String>(Arrays.asList("c", "d")), new HashSet<String>(Job.done.subList(2, 4)));
		assertEquals(0, queue.size());
		// The original files instance also reads 0 after another instance ran the tasks.
		assertEquals(0, files.size());
		// The saved snapshot is unaffected by the later loops.
		assertEquals(2, PostQueue.<Job>retain(dir, "queue").size());
	}

	@Test
	public void utilitiesStoreObjectsConvertDatesMatchHtmlAndKeepPrefs() {
		Context context = RuntimeEnvironment.getApplication();
		String dir = context.getFilesDir() + "/objects";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("P_Name", "寿险");
		assertTrue(ObjToDiskUtils.writeToFile(map, dir, "map"));
		// The map is written and read back as a serialized object, and a name never written
		// returns null.
		assertEquals(map, ObjToDiskUtils.readFromFile(HashMap.class, dir, "map"));
		assertNull(ObjToDiskUtils.readFromFile(HashMap.class, dir, "none"));
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MSStyleDateSeserializer()).create();
		// Dates use the /Date(milliseconds+offset)/ form; 1400000000000 ms is written with +0800
		// and read back to the same instant.
		assertEquals("\"/Date(1400000000000+0800)/\"", gson.toJson(new Date(1400000000000L)));
		assertEquals(new Date(1400000000000L), gson.fromJson("\"/Date(1400000000000+0800)/\"", Date.class));
		assertEquals(Arrays.asList("http://a.example/1.png", "http://a.example/2.png"),
				RegexHelper.getImgStr("<p><img src=\\\"http://a.example/1.png\\\"/>文<img src=\\\"http://a.example/2.png\\\"/></p>"));
		assertEquals("a b", RegexHelper.replaceStr("&nbsp;", " ", "a&nbsp;b"));
		SPrefHelper prefs = new SPrefHelper(context, "library");
		prefs.put("page", 3);
		prefs.put("name", "寿险");
		prefs.remove("name");
		// A new helper on the same name sees the stored int and the removal, so changes are
		// persisted.
		SPrefHelper again = new SPrefHelper(context, "library");
		assertEquals(3, again.getInt("page"));
		assertFalse(again.contains("name"));
	}
}
