/*
 * Stand-in for the payment and configuration server, which can't be had here (see
 * shared/SERVER.md). It serves every host name the app calls over HTTPS on 127.0.0.1:443 and
 * decides each request from what it is sent: config updates, ping, swipe, manual and check
 * payments, and the stored result of a transaction.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class StandInServer {
	private static final Pattern VERSION = Pattern.compile("<MobileSwipeConfig[^>]*\\sversion=\"([^\"]*)\"");
	private static final Map<String, String> _results = new ConcurrentHashMap<>();
	private static HttpsServer _server;

	/**
	 * Binds 127.0.0.1:443 once per JVM with the key in the standin.keystore setting.
	 */
	public static synchronized void start() throws Exception {
		if (_server != null) {
			return;
		}
		char[] password = System.getProperty("standin.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		_server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(context));
		_server.createContext("/Streamline/", StandInServer::handle);
		_server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		_server.start();

		// One handshake now sets up the JDK's TLS classes while its own providers are still first.
		HttpsURLConnection warmUp = (HttpsURLConnection) new URL("https://payments.example/Streamline/ping/start").openConnection();
		warmUp.getInputStream().readAllBytes();
		warmUp.disconnect();
	}

	/**
	 * The running server, so that a test can serve paths of its own beside the stand-in's.
	 */
	public static HttpsServer server() {
		return _server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/Streamline/".length()).split("/");
		String reply;
		try {
			if (exchange.getRequestMethod().equals("POST") && path.length == 2) {
				reply = handlePost(path[0], readBody(exchange));
			} else if (path.length == 2 && path[0].equals("ping")) {
				reply = "<BooleanResult><BooleanValue>true</BooleanValue></BooleanResult>";
			} else if (path.length == 2 && path[0].equals("GetTransactionResult")) {
				reply = _results.getOrDefault(path[1], transactionResult(3, 3, "Unknown transaction", "N", "", "0.00"));
			} else if (path.length == 4) {
				reply = configUpdate(path[2]);
			} else {
				reply = null;
			}
		} catch (Exception e) {
			reply = null;
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The body is what BaseParser.httpPostSerializableEntity sends: a Java-serialized String.
	 */
	private static String readBody(HttpExchange exchange) throws Exception {
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (String) in.readObject();
		}
	}

	private static String handlePost(String request, String xml) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			if (request.equals("NewCheckTransaction")) {
				return checkResult(List.of("Malformed request: " + e.getMessage()));
			}
			return transactionResult(3, 3, "Malformed request: " + e.getMessage(), "N", "", "0.00");
		}
		switch (request) {
		case "NewSwipeTransaction":
			return decide(root, swipeProblems(root));
		case "NewManualTransaction":
			return decide(root, manualProblems(root));
		case "NewCheckTransaction":
			return checkResult(checkProblems(root));
		default:
			return null;
		}
	}

	/**
	 * The config data file, less its first line that names it, when its version differs from the
	 * one the app runs; else an empty body.
	 */
	private static String configUpdate(String currentVersion) throws IOException {
		String file = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.config"))), StandardCharsets.UTF_8);
		String config = file.substring(file.indexOf('\n') + 1);
		Matcher version = VERSION.matcher(config);
		return version.find() && version.group(1).equals(currentVersion) ? "" : config;
	}

	private static List<String> swipeProblems(Element swipe) {
		List<String> problems = amountProblems(swipe);
		String track1 = swipe.getAttribute("Track1Data").replaceAll("_+$", "");
		String track2 = swipe.getAttribute("Track2Data").replaceAll("_+$", "");
		if (track1.isEmpty() && track2.isEmpty()) {
			problems.add("The swipe carries no track data");
		}
		return problems;
	}

	private static List<String> manualProblems(Element card) {
		List<String> problems = amountProblems(card);
		if (!passesLuhn(card.getAttribute("CardNumber"))) {
			problems.add("Card number fails the Luhn check");
		}
		Matcher expiration = Pattern.compile("(\\d\\d)/?(\\d\\d)").matcher(card.getAttribute("Expiration"));
		if (!expiration.matches() || Integer.parseInt(expiration.group(1)) < 1 || Integer.parseInt(expiration.group(1)) > 12) {
			problems.add("Expiration must be MMYY or MM/YY");
		} else if (YearMonth.of(2000 + Integer.parseInt(expiration.group(2)), Integer.parseInt(expiration.group(1))).isBefore(YearMonth.now())) {
			problems.add("Card has expired");
		}
		return problems;
	}

	private static List<String> checkProblems(Element check) {
		List<String> problems = amountProblems(check);
		if (!isAbaRoutingNumber(check.getAttribute("RoutingNumber"))) {
			problems.add("Routing number must be nine digits with a valid checksum");
		}
		if (!check.getAttribute("AccountNumber").matches("\\d+")) {
			problems.add("Account number must be digits only");
		}
		return problems;
	}

	private static List<String> amountProblems(Element request) {
		List<String> problems = new ArrayList<>();
		try {
			if (Double.parseDouble(request.getAttribute("Amount")) > 0) {
				return problems;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		problems.add("Amount must be a number above 0");
		return problems;
	}

	private static boolean passesLuhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static boolean isAbaRoutingNumber(String number) {
		if (!number.matches("\\d{9}")) {
			return false;
		}
		int[] weights = { 3, 7, 1 };
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += weights[i % 3] * (number.charAt(i) - '0');
		}
		return sum % 10 == 0;
	}

	/**
	 * Approves when nothing is wrong, else declines with every problem as the reason; either way the
	 * result is kept under the request's TransactionID.
	 */
	private static String decide(Element request, List<String> problems) {
		String transactionId = request.getAttribute("TransactionID");
		String amount = request.getAttribute("Amount");
		String result = problems.isEmpty()
				? transactionResult(1, 0, "Approved", "Y", authCode(transactionId), amount)
				: transactionResult(2, 1, String.join("; ", problems), "N", "", "0.00");
		_results.put(transactionId, result);
		return result;
	}

	private static String authCode(String transactionId) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(transactionId.getBytes(StandardCharsets.UTF_8));
			return String.format("%02X%02X%02X", digest[0], digest[1], digest[2]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String transactionResult(int responseCode, int reasonCode, String reasonText, String avsCode, String authCode, String amount) {
		LocalDateTime now = LocalDateTime.now();
		return "<TransactionResult>"
				+ "<ResponseCode>" + responseCode + "</ResponseCode>"
				+ "<ReasonCode>" + reasonCode + "</ReasonCode>"
				+ "<ReasonText>" + escape(reasonText) + "</ReasonText>"
				+ "<AVSCode>" + avsCode + "</AVSCode>"
				+ "<Date>" + now.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + "</Date>"
				+ "<Time>" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "</Time>"
				+ "<AuthCode>" + authCode + "</AuthCode>"
				+ "<ApprovedAmount>" + escape(amount) + "</ApprovedAmount>"
				+ "<RemainingBalanceOnCard>0.00</RemainingBalanceOnCard>"
				+ "</TransactionResult>";
	}

	private static String checkResult(List<String> problems) {
		StringBuilder reply = new StringBuilder("<ExternalReturnResult><Success>" + problems.isEmpty() + "</Success>");
		for (String problem : problems.isEmpty() ? List.of("Check accepted") : problems) {
			reply.append("<Message>").append(escape(problem)).append("</Message>");
		}
		return reply.append("</ExternalReturnResult>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
