package it.miravan.otello.client.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A scripted server for the tests. It greets each connection, records each request line as it
 * crossed the wire, and answers it with the lines set for the whole line or its first word, else
 * OK. UPDATE gets the queued blocks in turn, then empty ones, and is not recorded.
 */
public class ScriptedPeer implements Runnable {
	private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	private final Map<String, String[]> replies = new ConcurrentHashMap<String, String[]>();
	private final BlockingQueue<String[]> updates = new LinkedBlockingQueue<String[]>();
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private Socket socket;

	public ScriptedPeer() throws IOException {
		reply("VERSION", "1.0");
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public int port() { return server.getLocalPort(); }

	public void reply(String request, String... lines) { replies.put(request, lines); }

	public void update(String... lines) { updates.add(lines); }

	/** The next request that starts with the given text, skipping others, or null after five seconds. */
	public String request(String start) throws InterruptedException {
		String line;
		do line = requests.poll(5, TimeUnit.SECONDS);
		while (line != null && !line.startsWith(start));
		return line;
	}

	public void close() throws IOException {
		server.close();
		if (socket != null) socket.close();
	}

	public void run() {
		try {
			while (true) {
				socket = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				out.write("OTELLO SERVER - welcome message\r\n");
				out.flush();
				String line;
				while ((line = in.readLine()) != null) {
					String[] lines;
					if (line.equals("UPDATE")) lines = updates.poll();
					else {
						requests.add(line);
						lines = replies.get(line);
						if (lines == null) lines = replies.get(line.split(" ")[0]);
						if (lines == null) lines = new String[] { "OK" };
					}
					StringBuilder reply = new StringBuilder("BEGIN\r\n");
					if (lines != null) for (String l : lines) reply.append(l).append("\r\n");
					out.write(reply.append("END\r\n").toString());
					out.flush();
				}
				socket.close();
			}
		}
		catch (IOException e) {}
	}
}
