// Stand-in for the game's login server behind Client_Url (not rebuilt): answers
// operation=CHECK_TOKEN&token=T on a free port of this machine. A non-empty token is valid and
// gets a UID derived from it.
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LoginServer {

	/** Starts the server and returns its Client_Url. */
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = "&" + exchange.getRequestURI().getQuery();
			String token = query.replaceAll("^.*&token=([^&]*).*$|^.*$", "$1");
			String uid = token.isEmpty() ? "" : Integer.toHexString(token.hashCode());
			byte[] body = ("{\"valid\":\"" + !token.isEmpty() + "\",\"UID\":\"" + uid + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			boolean known = query.contains("&operation=CHECK_TOKEN");
			exchange.sendResponseHeaders(known ? 200 : 400, known ? body.length : -1);
			exchange.getResponseBody().write(known ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
