package com.torverix.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the server replacement, and waiting for the app's background work. */
public abstract class AppTest {

	/**
	 * JUnit runs this once per test class, before any test, so every subclass's tests start with
	 * the stub server running.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline covers the whole wait, which is 20 seconds, not each round. Each round
		// sleeps 20 ms so replies coming in on other threads can land.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Running the looper once more handles work posted by whatever made the condition true, so
		// callers see the screen already updated.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the server's log shows the latest request for this path over https. */
	public static boolean overHttps(String path) throws IOException {
		String log = Files.readString(Paths.get("target/stub-server.log"));
		// Spaces on both sides keep a path from matching inside a longer one. The last hit is used
		// because the log grows across requests.
		int at = log.lastIndexOf(" " + path + " ");
		// The five characters just before the match must read "https"; "at >= 5" keeps the
		// lookback inside the string.
		return at >= 5 && log.startsWith("https", at - 5);
	}

	/** Hands the screen's answer handler a server reply, as MyHttpPost does. */
	public static void reply(Object screen, int what, String body) throws Exception {
		Field field = screen.getClass().getDeclaredField("handler");
		field.setAccessible(true);
		((Handler) field.get(screen)).obtainMessage(what, body).sendToTarget();
		// The condition always holds, so this only runs the main looper, letting the handler
		// process the message before returning.
		waitFor(() -> true);
	}

	/** Runs the steps while every request gets status 200 and this body in place of the server's answer, then starts it again. */
	public static void answering(String body, Runnable steps) throws Exception {
		// The stub server is stopped first so ports 80 and 443 are free to bind.
		StubServer.stop();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(StubServer.sslContext()));
		HttpServer[] servers = { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https };
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		for (HttpServer server : servers) {
			server.createContext("/", ex -> {
				// A length of -1 tells HttpServer there is no body, which is how an empty body is
				// sent; 0 would mean chunked.
				ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			});
			server.start();
		}
		try {
			steps.run();
		} finally {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			// This restart sits in finally so later steps and tests get the stub server back even
			// when the steps fail.
			StubServer.start();
		}
	}

	public static <T extends Activity> boolean starts(Intent intent, Class<T> type) {
		// Only the target class name is compared. A null intent gives false instead of throwing.
		return intent != null && type.getName().equals(intent.getComponent().getClassName());
	}
}
