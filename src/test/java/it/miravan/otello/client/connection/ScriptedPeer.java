package it.miravan.otello.client.connection;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private final Thread thread = new Thread(this);
	public volatile String greeting = "OTELLO SERVER - welcome message";

	public ScriptedPeer() throws IOException {
		reply("VERSION", "1.0");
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

	/** Waits for the accepting thread to end, so that no connection gets in after. */
	public void close() throws IOException, InterruptedException {
		server.close();
		thread.join();
		for (Socket socket : sockets) socket.close();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				sockets.add(socket);
				new Thread(() -> serve(socket)).start();
			}
		}
		catch (IOException e) {}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(greeting + "\r\n");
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
		catch (IOException e) {}
	}
}
