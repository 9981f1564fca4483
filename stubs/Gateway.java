// Stand-in for the maker's gateway server: answers from catalog.txt by "RId,p1,p2,p3" and serves songs.
package stubs;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class Gateway {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/Gateway/GatewayServlet", Gateway::answer);
		server.createContext("/songs/", e -> reply(e, 200, Files.readAllBytes(Path.of("stubs/silence.wav"))));
		server.start();
	}

	static void answer(HttpExchange e) throws IOException {
		String strKey = e.getRequestURI().getQuery().replaceAll("RS=\\w+&|RId=|m::p\\d=", "").replace('&', ','), strReply = "";
		int iCode = 500;
		for (String strLine : Files.readAllLines(Path.of("stubs/catalog.txt"))) {
			String[] astrLine = strLine.split("\\|", 2);
			if ((astrLine[0] + ",").startsWith(strKey.split(",")[0] + ","))
				iCode = 200;
			if (astrLine[0].equals(strKey))
				strReply += astrLine[1] + "\n";
		}
		reply(e, iCode, strReply.getBytes("UTF-8"));
	}

	static void reply(HttpExchange e, int iCode, byte[] body) throws IOException {
		e.sendResponseHeaders(iCode, body.length);
		e.getResponseBody().write(body);
		e.close();
	}
}
