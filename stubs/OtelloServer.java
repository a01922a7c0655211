/*
 * Stand-in for the Otello game's server, which this project does not hold. It is a plain server
 * that speaks the line protocol of it.miravan.otello.client.connection.Connection, so that the
 * client can be run on this machine: sessions, the room, tables, seats, readiness, the Othello
 * rules, turns and scores. Run it from the project's root, listening on localhost:
 *
 *     java stubs/OtelloServer.java [port]        (port 4000 by default)
 *
 * The accounts are read from stubs/accounts.txt, one "username password" per line.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OtelloServer {

	static final String[] TABLE_NAMES = { "Table1", "Table2", "Table3" };
	static final int MAX_MESSAGE_LENGTH = 200;
	static final int COUNTDOWN_SECONDS = 30;
	static final String EMPTY_SEAT = "-";
	static final String COLOURS = "WB";

	static final Map<String, String> accounts = new HashMap<>();
	static final List<Session> sessions = new ArrayList<>();
	static final Map<String, Table> tables = new LinkedHashMap<>();
	static int guests = 0;
	static int matches = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !line.startsWith("#")) accounts.put(fields[0], fields[1]);
		}
		for (String name : TABLE_NAMES) tables.put(name, new Table(name));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Otello stand-in server listening on localhost:" + port);
		while (true) {
			Session session = new Session(server.accept());
			synchronized (OtelloServer.class) { sessions.add(session); }
			new Thread(session::run).start();
		}
	}

	/** One protocol line: the tokens URL-encoded and separated by spaces. */
	static String line(Object... tokens) {
		StringBuilder text = new StringBuilder();
		for (Object token : tokens) {
			if (text.length() > 0) text.append(' ');
			text.append(URLEncoder.encode(String.valueOf(token), StandardCharsets.UTF_8));
		}
		return text.toString();
	}

	static void toRoom(Object... tokens) {
		for (Session s : sessions) if (s.inRoom) s.events.add(line(tokens));
	}

	static String colourName(char colour) {
		return colour == 'W' ? "WHITE" : colour == 'B' ? "BLACK" : "EMPTY";
	}

	/** A connected client: its login, its room and tables, and the events it has not fetched. */
	static class Session {
		final Socket socket;
		String name = null;
		boolean inRoom = false;
		Table table = null;
		final List<String> events = new ArrayList<>();
		String lastRoomStatus = null;
		final Map<Table, String> lastTableStatus = new HashMap<>();

		Session(Socket socket) { this.socket = socket; }

		void run() {
			try (Socket s = socket) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				out.write("OTELLO SERVER - welcome message\r\n");
				out.flush();
				String text;
				while ((text = in.readLine()) != null) {
					List<String> request = new ArrayList<>();
					for (String token : text.trim().split(" +"))
						if (!token.isEmpty()) request.add(URLDecoder.decode(token, StandardCharsets.UTF_8));
					List<String> reply;
					synchronized (OtelloServer.class) { reply = handle(request); }
					StringBuilder block = new StringBuilder("BEGIN\r\n");
					for (String r : reply) block.append(r).append("\r\n");
					out.write(block.append("END\r\n").toString());
					out.flush();
					if (request.equals(List.of("LOGOUT"))) break;
				}
			}
			catch (IOException e) {}
			synchronized (OtelloServer.class) { logout(); }
		}

		List<String> handle(List<String> r) {
			String command = (r.isEmpty() ? "" : r.get(0)) + "/" + r.size();
			switch (command) {
			case "VERSION/1": return List.of("1.0");
			case "LOGOUT/1": return List.of();
			case "LOGIN/3": return List.of(login(r.get(1), r.get(2)));
			case "GUESTID/1":
				if (name != null) return List.of(line("ERROR", "ALREADYOPEN"));
				String guest;
				do guest = "guest" + (++guests); while (accounts.containsKey(guest) || online(guest));
				toRoom("USERLOGIN", name = guest);
				return List.of(line("GUESTID", name));
			case "JOINROOM/1": case "LEAVEROOM/2": case "JOINTABLE/3": case "LEAVETABLE/3":
			case "JOINGAME/4": case "JOINGAME/2": case "PLAYERREADY/3": case "LEAVEGAME/3": case "LEAVEGAME/1":
			case "MOVEAT/5": case "PASSTURN/3": case "MESSAGE/2": case "CONFIRMGAME/1": case "UPDATE/1":
				break;
			default: return List.of("UNKNOWN");
			}
			// Past here the session must be logged in, and a user token must be its own name.
			int userToken = command.equals("LEAVEROOM/2") ? 1 : List.of("JOINTABLE/3", "LEAVETABLE/3", "JOINGAME/4",
				"PLAYERREADY/3", "LEAVEGAME/3").contains(command) ? 2 : 0;
			if (name == null || (userToken > 0 && !r.get(userToken).equals(name))) return List.of(line("ERROR", "DENIED"));
			Table t = r.size() > 1 ? tables.get(r.get(1)) : null;
			boolean done = true;
			switch (command) {
			case "UPDATE/1": return update();
			case "JOINROOM/1":
				inRoom = true;
				lastRoomStatus = null;
				toRoom("JOINEDROOM", name);
				break;
			case "LEAVEROOM/2":
				toRoom("LEFTROOM", name);
				inRoom = false;
				break;
			case "MESSAGE/2":
				if (r.get(1).length() > MAX_MESSAGE_LENGTH) return List.of(line("ERROR", "TOOLONG"));
				toRoom("MESSAGE", name + ": " + r.get(1));
				break;
			case "JOINTABLE/3":
				if (done = t != null) {
					if (!t.members.contains(this)) t.members.add(this);
					table = t;
					lastTableStatus.remove(t);
					t.toTable("JOINEDTABLE", t.name, name);
				}
				break;
			case "LEAVETABLE/3":
				if (done = t != null && t.members.contains(this)) leaveTable(t);
				break;
			case "JOINGAME/4":
				done = t != null && t.members.contains(this) && t.joinSeat(this, "WHITE".equals(r.get(3)) ? 0
					: "BLACK".equals(r.get(3)) ? 1 : !"EMPTY".equals(r.get(3)) ? -1 : t.seats[0] == null ? 0 : 1);
				break;
			case "JOINGAME/2":
				done = table != null && ("0".equals(r.get(1)) || "1".equals(r.get(1)))
					&& table.joinSeat(this, Integer.parseInt(r.get(1)));
				break;
			case "PLAYERREADY/3":
				done = t != null && t.ready(this);
				break;
			case "CONFIRMGAME/1":
				done = false;
				for (Table each : tables.values()) if (each.seatOf(this) >= 0) done = each.ready(this);
				break;
			case "LEAVEGAME/3":
				if (done = t != null && t.seatOf(this) >= 0) t.leaveSeat(this);
				break;
			case "LEAVEGAME/1":
				for (Table each : tables.values()) each.leaveSeat(this);
				break;
			case "MOVEAT/5":
				done = t != null && t.move(this, number(r.get(2)), number(r.get(3)), r.get(4));
				break;
			case "PASSTURN/3":
				done = t != null && t.pass(this, r.get(2));
				break;
			}
			return List.of(done ? "OK" : line("ERROR", "DENIED"));
		}

		String login(String username, String password) {
			if (name != null || online(username)) return line("ERROR", "ALREADYOPEN");
			if (!accounts.containsKey(username)) return line("ERROR", "BADUSERNAME");
			if (!accounts.get(username).equals(password)) return line("ERROR", "BADPASSWORD");
			name = username;
			toRoom("USERLOGIN", name);
			return "OK";
		}

		/** The events since the last UPDATE, then each status that changed since then. */
		List<String> update() {
			List<String> reply = new ArrayList<>(events);
			events.clear();
			if (inRoom) {
				String status = roomStatus();
				if (!status.equals(lastRoomStatus)) reply.add(lastRoomStatus = status);
			}
			for (Table t : tables.values()) {
				if (!t.members.contains(this)) continue;
				String status = t.status();
				if (!status.equals(lastTableStatus.get(t))) {
					lastTableStatus.put(t, status);
					reply.add(status);
				}
			}
			return reply;
		}

		void leaveTable(Table t) {
			t.leaveSeat(this);
			t.members.remove(this);
			lastTableStatus.remove(t);
			if (table == t) table = null;
		}

		void logout() {
			sessions.remove(this);
			if (name == null) return;
			for (Table t : tables.values()) leaveTable(t);
			if (inRoom) toRoom("LEFTROOM", name);
			inRoom = false;
			toRoom("USERLOGOUT", name);
			name = null;
		}
	}

	static boolean online(String username) {
		for (Session s : sessions) if (username.equals(s.name)) return true;
		return false;
	}

	static int number(String text) {
		try { return Integer.parseInt(text); }
		catch (NumberFormatException e) { return 0; }
	}

	static String roomStatus() {
		List<String> lines = new ArrayList<>();
		lines.add("ROOMSTATUS-BEGIN");
		for (Session s : sessions) if (s.inRoom) lines.add(line("USER", s.name));
		for (Table t : tables.values()) {
			String state = t.board != null ? "PLAYING" : t.seats[0] != null || t.seats[1] != null ? "WAITING" : "READY";
			lines.add(line("TABLE", t.name, t.members.size(), state, t.seatName(0), t.seatName(1)));
		}
		lines.add("ROOMSTATUS-END");
		return String.join("\r\n", lines);
	}

	/** A table: its members, two seats (0 white, 1 black) and the game on it, if any. */
	static class Table {
		final String name;
		final List<Session> members = new ArrayList<>();
		final Session[] seats = new Session[2];
		final boolean[] ready = new boolean[2];
		char[] board = null;
		char turn;
		String matchCode;
		/** The LASTMOVE line, from the game's first move or pass on. */
		String lastMove;

		Table(String name) { this.name = name; }

		void toTable(Object... tokens) {
			for (Session s : members) s.events.add(line(tokens));
		}

		int seatOf(Session s) {
			return seats[0] == s ? 0 : seats[1] == s ? 1 : -1;
		}

		String seatName(int seat) {
			return seats[seat] == null ? EMPTY_SEAT : seats[seat].name;
		}

		boolean joinSeat(Session s, int seat) {
			if (seat < 0 || seats[seat] != null || seatOf(s) >= 0 || board != null) return false;
			seats[seat] = s;
			Arrays.fill(ready, false);
			toTable("JOINEDGAME", name, s.name, colourName(COLOURS.charAt(seat)));
			if (seats[0] != null && seats[1] != null) toTable("COUNTDOWN", name, COUNTDOWN_SECONDS);
			else toTable("WAITINGFORPLAYERS", name);
			return true;
		}

		/** Leaving a seat ends the game on the table. */
		void leaveSeat(Session s) {
			int seat = seatOf(s);
			if (seat < 0) return;
			toTable("LEFTGAME", name, s.name);
			seats[seat] = null;
			Arrays.fill(ready, false);
			board = null;
			if (seats[1 - seat] != null) toTable("WAITINGFORPLAYERS", name);
		}

		boolean ready(Session s) {
			int seat = seatOf(s);
			if (seat < 0 || board != null) return false;
			if (ready[seat]) return true;
			ready[seat] = true;
			toTable("PLAYERREADY", name, s.name);
			if (ready[0] && ready[1]) start();
			return true;
		}

		/** The start position of Board.reset: D4 and E5 white, E4 and D5 black; white moves first. */
		void start() {
			board = new char[64];
			Arrays.fill(board, 'E');
			board[27] = board[36] = 'W';
			board[28] = board[35] = 'B';
			turn = 'W';
			matchCode = name + "-" + (++matches);
			lastMove = null;
			toTable("GAMESTARTED", name, new String(board), matchCode);
			toTable("PLAYERINTURN", name, colourName(turn));
		}

		/** The pawns that colour would flip by playing at index, in all eight directions. */
		List<Integer> flips(int index, char colour) {
			List<Integer> flips = new ArrayList<>();
			if (board[index] != 'E') return flips;
			for (int dc = -1; dc <= 1; dc++) {
				for (int dr = -1; dr <= 1; dr++) {
					List<Integer> run = new ArrayList<>();
					int c = index % 8 + dc, r = index / 8 + dr;
					while ((dc != 0 || dr != 0) && c >= 0 && c < 8 && r >= 0 && r < 8 && board[r * 8 + c] != 'E' && board[r * 8 + c] != colour) {
						run.add(r * 8 + c);
						c += dc;
						r += dr;
					}
					if (!run.isEmpty() && c >= 0 && c < 8 && r >= 0 && r < 8 && board[r * 8 + c] == colour) flips.addAll(run);
				}
			}
			return flips;
		}

		boolean canMove(char colour) {
			for (int i = 0; i < 64; i++) if (!flips(i, colour).isEmpty()) return true;
			return false;
		}

		int count(char colour) {
			int pawns = 0;
			if (board != null) for (char c : board) if (c == colour) pawns++;
			return pawns;
		}

		/** True when s sits with the colour named and it is that colour's turn. */
		boolean inTurn(Session s, String colour) {
			int seat = seatOf(s);
			return board != null && seat >= 0 && COLOURS.charAt(seat) == turn && colourName(turn).equals(colour);
		}

		boolean move(Session s, int col, int row, String colour) {
			if (!inTurn(s, colour) || col < 1 || col > 8 || row < 1 || row > 8) return false;
			int index = (row - 1) * 8 + (col - 1);
			List<Integer> flips = flips(index, turn);
			if (flips.isEmpty()) return false;
			board[index] = turn;
			for (int i : flips) board[i] = turn;
			lastMove = line("LASTMOVE", index, colourName(turn));
			nextTurn();
			return true;
		}

		/** A pass is allowed only to the player in turn with no move. */
		boolean pass(Session s, String colour) {
			if (!inTurn(s, colour) || canMove(turn)) return false;
			lastMove = line("LASTMOVE", -1, colourName(turn));
			nextTurn();
			return true;
		}

		/** The turn goes to the other side, which must pass if it has no move; the game ends when neither can move. */
		void nextTurn() {
			if (!canMove('W') && !canMove('B')) {
				// The final position goes out ahead of the end events: the status after them shows no game.
				for (Session s : members) s.events.add(status());
				int white = count('W'), black = count('B');
				board = null;
				Arrays.fill(ready, false);
				toTable("GAMEENDED", name);
				toTable("GAMEWINNER", name, colourName(white > black ? 'W' : black > white ? 'B' : 'E'));
				return;
			}
			turn = turn == 'W' ? 'B' : 'W';
			toTable("PLAYERINTURN", name, colourName(turn));
		}

		String status() {
			List<String> lines = new ArrayList<>();
			lines.add(line("TABLESTATUS-BEGIN", name));
			lines.add(line("CONNECTEDUSERS", members.size()));
			for (int seat = 0; seat < 2; seat++) {
				char colour = COLOURS.charAt(seat);
				if (seats[seat] != null)
					lines.add(line("PLAYER", seats[seat].name, colourName(colour), ready[seat] ? "Y" : "N", count(colour)));
			}
			if (board != null) {
				lines.add("GAMEINPROGRESS");
				lines.add(line("MATCHCODE", matchCode));
				lines.add(line("WHITESCORE", count('W')));
				lines.add(line("BLACKSCORE", count('B')));
				lines.add(line("INTURN", colourName(turn)));
				lines.add(line("BOARDLAYOUT", new String(board)));
				if (lastMove != null) lines.add(lastMove);
			}
			lines.add("TABLESTATUS-END");
			return String.join("\r\n", lines);
		}
	}
}
