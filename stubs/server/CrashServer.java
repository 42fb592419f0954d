/*
 * Stand-in for the crash recovery server: a small HTTP server on the JDK's own HTTP server that
 * answers BlackBox.CSC's requests (query, report, article, patch, hotfix), its data plain files
 * in DATADIR under the DSN names that the requests carry:
 *   BUGS/bugs.txt        a registered bug a line: id, application, exception, address (tabs)
 *   BUGS/ID.crf          the report that registered the bug
 *   KB/article-ID.html, KB/patch-ID, KB/hotfix-ID   served by the bug's id (404 where none)
 * Start: java stubs/server/CrashServer.java PORT DATADIR
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashServer
{
	static Path m_dir;

	public static void main(String[] args) throws IOException
	{
		m_dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", CrashServer::Handle);
		server.start();
		System.out.println("Crash recovery server on localhost:" + args[0] + ", data in " + m_dir);
	}

	static synchronized void Handle(HttpExchange x) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			String rg[] = pair.split("=", 2);
			q.put(rg[0], rg.length > 1 ? URLDecoder.decode(rg[1], StandardCharsets.UTF_8) : "");
		}
		String path = x.getRequestURI().getPath();
		Path bugs = m_dir.resolve(q.getOrDefault("bugs", "bugs"));
		Path kb = m_dir.resolve(q.getOrDefault("kb", "kb"));
		int id = FindBug(bugs, q);
		byte answer[] = null;

		switch (path.substring(path.lastIndexOf('/') + 1))
		{
		case "query":
			answer = (id < 0 ? "unknown" : "known " + id + " " + (Files.exists(kb.resolve("patch-" + id)) ? id : -1)
				+ " " + (Files.exists(kb.resolve("article-" + id + ".html")) ? 1 : 0)).getBytes();
			break;
		case "report":
			Files.createDirectories(bugs);
			Path list = bugs.resolve("bugs.txt");
			id = (Files.exists(list) ? Files.readAllLines(list).size() : 0) + 1;
			Files.write(bugs.resolve(id + ".crf"), x.getRequestBody().readAllBytes());
			Files.writeString(list, id + "\t" + q.get("app") + "\t" + q.get("xcpt") + "\t" + q.get("addr") + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer = ("" + id).getBytes();
			break;
		case "article":
			answer = Read(kb.resolve("article-" + q.get("id") + ".html"));
			break;
		case "patch":
			answer = Read(kb.resolve("patch-" + q.get("id")));
			break;
		case "hotfix":
			answer = Read(kb.resolve("hotfix-" + id));
			break;
		}

		if (answer == null)
			x.sendResponseHeaders(404, -1);
		else
		{
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
		}
		x.close();
	}

	// a bug is known by its application, exception and address
	static int FindBug(Path bugs, Map<String, String> q) throws IOException
	{
		Path list = bugs.resolve("bugs.txt");
		List<String> lines = Files.exists(list) ? Files.readAllLines(list) : List.of();
		for (String line : lines)
		{
			String rg[] = line.split("\t", -1);
			if (rg[1].equals(q.get("app")) && rg[2].equals(q.get("xcpt")) && rg[3].equals(q.get("addr")))
				return Integer.parseInt(rg[0]);
		}
		return -1;
	}

	static byte[] Read(Path p) throws IOException
	{
		return Files.exists(p) ? Files.readAllBytes(p) : null;
	}
}
