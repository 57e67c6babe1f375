package app.defender.mobileapp;

import com.sun.net.httpserver.HttpExchange;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandInServer;

/**
 * The tests' own endpoint for WebServiceDataParser's POST calls, served beside the stand-in under
 * /Expect/{digest}: it answers a BooleanResult that is true when the SHA-256 of the posted String
 * (as UTF-8) or byte array is that digest. Surefire registers it as a RunListener after the
 * stand-in's, so it is added before any Robolectric sandbox exists.
 */
public class ExpectingEndpoint extends RunListener {
	public static String digest(byte[] bytes) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		StandInServer.start();
		StandInServer.server().createContext("/Expect/", ExpectingEndpoint::handle);
	}

	private static void handle(HttpExchange exchange) {
		try (exchange) {
			Object posted = new ObjectInputStream(exchange.getRequestBody()).readObject();
			byte[] bytes = posted instanceof String ? ((String) posted).getBytes(StandardCharsets.UTF_8) : (byte[]) posted;
			String expected = exchange.getRequestURI().getPath().substring("/Expect/".length());
			byte[] reply = ("<BooleanResult><BooleanValue>" + digest(bytes).equals(expected) + "</BooleanValue></BooleanResult>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
