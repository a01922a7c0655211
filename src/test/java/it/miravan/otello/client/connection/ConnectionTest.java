/*
 * Tests Connection against a ScriptedPeer on the loopback. It checks how room and table status
 * blocks are parsed and which listener gets each pushed event. It checks how every request maps an
 * unknown, malformed or refused reply to an error code, and how connect checks the greeting and
 * the version. Each test starts with a new peer and a connected connection, and ends by
 * disconnecting and closing both. Listeners are dynamic proxies that record their calls; the
 * records are polled with waitFor because events arrive on another thread.
 */
package it.miravan.otello.client.connection;

import static it.miravan.otello.client.connection.ScriptedPeer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.miravan.otello.client.game.BoardPosition;
import it.miravan.otello.client.game.PawnType;
import it.miravan.otello.client.game.Player;
import it.miravan.otello.client.game.Table;
import it.miravan.otello.client.game.TableListener;
import it.miravan.otello.client.game.TableStatus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionTest {

	/**
	 * Sixty-four squares of E, W and B, row after row; BoardTest reads the same string back from a
	 * reset board.
	 */
	static final String LAYOUT = "EEEEEEEEEEEEEEEEEEEEEEEEEEEWBEEEEEEBWEEEEEEEEEEEEEEEEEEEEEEEEEEE";

	/**
	 * Lets each request be a lambda that throws checked exceptions.
	 */
	interface Request { void send() throws Exception; }

	private ScriptedPeer peer;
	private Connection connection = new Connection();
	/** Each listener call, as its name and arguments; status objects go to the list below. */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Written by whichever thread delivers events and read by the test thread, hence copy-on-write
	 * lists.
	 */
	private final List<Object> statuses = new CopyOnWriteArrayList<Object>();

	@Before
	public void open() throws Exception {
		peer = new ScriptedPeer();
		connection.connect("localhost", peer.port());
	}

	@After
	public void close() throws Exception {
		connection.disconnect();
		peer.close();
	}

	private <T> T recorder(Class<T> type) {
		// Methods whose names end in Status keep their argument object. Any other call is kept as
		// its name plus Arrays.toString of its arguments: notifyCountdown with T1 and 30 becomes
		// notifyCountdown[T1, 30], and a call without arguments is its bare name. Returning null
		// suits the void listener methods.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().endsWith("Status")) statuses.add(args[0]);
			else calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			return null;
		}));
	}

	/**
	 * Turns a request into one value that can be compared: no failure, the error code of either
	 * exception type, or any other exception itself.
	 */
	private static Object failure(Request request) {
		try { request.send(); return "no failure"; }
		catch (ConnectionException e) { return e.getErrorCode(); }
		catch (LoginException e) { return e.getErrorCode(); }
		catch (Exception e) { return e; }
	}

	@Test
	public void statusBlocksAreParsedAndDeliveredWhole() throws Exception {
		connection.joinRoom(recorder(RoomListener.class));
		connection.joinTable("T1", recorder(TableListener.class), "alice");
		// The T9 block is for a table that was not joined and must be dropped, so only two
		// statuses arrive. A TABLE line holds the name, connected users, state and two seats, with
		// a dash for an empty seat, giving 2, 1 and 0 registered players.
		peer.update("ROOMSTATUS-BEGIN", "USER alice", "USER bob", "TABLE T1 3 PLAYING alice bob",
			"TABLE T2 1 WAITING carol -", "TABLE T3 0 READY - -", "ROOMSTATUS-END",
			"TABLESTATUS-BEGIN T9", "CONNECTEDUSERS 1", "TABLESTATUS-END",
			"TABLESTATUS-BEGIN T1", "CONNECTEDUSERS 3", "PLAYER alice WHITE Y 5", "PLAYER bob BLACK N 7",
			"GAMEINPROGRESS", "MATCHCODE M1", "WHITESCORE 5", "BLACKSCORE 7", "INTURN BLACK",
			"BOARDLAYOUT " + LAYOUT, "LASTMOVE 19 BLACK", "TABLESTATUS-END");
		waitFor(() -> statuses.size() == 2);
		// Status blocks go only to the status methods, never as other listener calls.
		assertTrue(calls.isEmpty());

		RoomStatus room = (RoomStatus) statuses.get(0);
		assertEquals("bob", room.getUsers()[1].getUsername());
		Table[] tables = room.getTables();
		assertEquals(3, tables.length);
		assertEquals(3, tables[0].getConnectedUsers());
		assertTrue(tables[0].isPlaying());
		assertEquals("bob", tables[0].getPlayer(1).getName());
		int[] registered = { tables[0].getRegisteredPlayers(), tables[1].getRegisteredPlayers(), tables[2].getRegisteredPlayers() };
		assertArrayEquals(new int[] { 2, 1, 0 }, registered);
		assertTrue(!tables[1].isPlaying() && !tables[2].isPlaying());

		TableStatus table = (TableStatus) statuses.get(1);
		assertEquals("T1", table.getName());
		assertEquals(3, table.getConnectedUsers());
		Player white = table.getPlayers()[0], black = table.getPlayers()[1];
		assertEquals("alice", white.getName());
		assertTrue(white.isReadyToPlay() && !black.isReadyToPlay());
		assertEquals(PawnType.BLACK, black.getPawnType());
		assertEquals(7, black.getPawns());
		assertTrue(table.isGameInProgress());
		assertEquals("M1", table.getMatchCode());
		assertEquals(5, table.getWhiteScore());
		assertEquals(7, table.getBlackScore());
		assertEquals(PawnType.BLACK, table.getInTurnPlayer());
		assertEquals(LAYOUT, table.getBoardLayout());
		assertEquals(19, table.getLastMove().moveBox);
		assertEquals(PawnType.BLACK, table.getLastMove().pawnType);
	}

	@Test
	public void eventsGoToTheRoomAndToTheTablesJoinedOnly() throws Exception {
		connection.joinRoom(recorder(RoomListener.class));
		connection.joinTable("T1", recorder(TableListener.class), "alice");
		// Seventeen events, of which the last two name T2, which was never joined, so only fifteen
		// calls arrive. MESSAGE text is URL-decoded, bob%3A+hi becoming bob: hi, and several table
		// events reach the listener without the table name.
		peer.update("USERLOGIN bob", "USERLOGOUT carol", "JOINEDROOM bob", "LEFTROOM carol", "MESSAGE bob%3A+hi",
			"JOINEDTABLE T1 bob", "JOINEDGAME T1 bob BLACK", "WAITINGFORPLAYERS T1", "COUNTDOWN T1 30",
			"PLAYERREADY T1 bob", "GAMESTARTED T1 " + LAYOUT + " M1", "PLAYERINTURN T1 WHITE", "LEFTGAME T1 bob",
			"GAMEENDED T1", "GAMEWINNER T1 BLACK", "JOINEDTABLE T2 carol", "COUNTDOWN T2 30");
		waitFor(() -> calls.size() == 15);
		assertEquals(Arrays.asList("notifyUserLogin[bob]", "notifyUserLogout[carol]", "notifyUserJoinedRoom[bob]",
			"notifyUserLeftRoom[carol]", "notifyChatMessage[bob: hi]", "notifyUserJoinedTable[T1, bob]",
			"notifyPlayerJoinedGame[T1, bob, BLACK]", "notifyWaitingForPlayers", "notifyCountdown[T1, 30]",
			"notifyPlayerReady[bob]", "notifyGameStarted[" + LAYOUT + ", M1]", "notifyPlayerInTurn[WHITE]",
			"notifyPlayerLeftGame[T1, bob]", "notifyGameEnded", "notifyGameWinner[BLACK]"), calls);

		// After leaving T1, its JOINEDTABLE event is dropped while the room event still arrives,
		// so the count goes from 15 to 16, not 17.
		connection.leaveTable("T1", null, "alice");
		peer.update("JOINEDTABLE T1 carol", "USERLOGIN carol");
		waitFor(() -> calls.size() == 16);
		assertEquals("notifyUserLogin[carol]", calls.get(15));
	}

	private Map<String, Request> requests(final Connection c) {
		final BoardPosition square = new BoardPosition();
		square.setCol(3);
		square.setRow(4);
		// Keys are what the peer matches a reply to: a first word, or a whole line where two calls
		// share one, as with the two JOINGAME and LEAVEGAME forms. Insertion order keeps the
		// reports in a steady order.
		Map<String, Request> requests = new LinkedHashMap<String, Request>();
		requests.put("GUESTID", () -> c.askGuestID());
		requests.put("LOGIN", () -> c.login("alice", "secret"));
		requests.put("JOINROOM", () -> c.joinRoom(null));
		requests.put("LEAVEROOM", () -> c.leaveRoom("alice"));
		requests.put("JOINTABLE", () -> c.joinTable("T1", null, "alice"));
		requests.put("LEAVETABLE", () -> c.leaveTable("T1", null, "alice"));
		requests.put("JOINGAME T1 alice WHITE", () -> c.joinGame("T1", "alice", null, "WHITE"));
		requests.put("JOINGAME 0", () -> c.joinGame(0, null));
		requests.put("PLAYERREADY", () -> c.playerReady("T1", "alice"));
		requests.put("CONFIRMGAME", () -> c.confirmGame());
		requests.put("LEAVEGAME T1 alice", () -> c.leaveGame("T1", "alice", null));
		requests.put("LEAVEGAME", () -> c.leaveGame());
		requests.put("PASSTURN", () -> c.passTurn("T1", PawnType.WHITE));
		requests.put("MESSAGE", () -> c.sendChatMessage("hi"));
		requests.put("MOVEAT", () -> c.moveAt("T1", square, PawnType.WHITE));
		return requests;
	}

	@Test
	public void everyRequestReportsAnUnknownAMalformedAndARefusedReply() throws Exception {
		// Three replies: an unknown one, a two-line one that is malformed for every request, and a
		// refusal.
		for (String[] reply : new String[][] { { "UNKNOWN" }, { "OK", "OK" }, { "ERROR DENIED" } }) {
			// A new connection for each reply, on the same peer, so a failure left by one round
			// cannot affect the next.
			Connection c = new Connection();
			c.connect("localhost", peer.port());
			Map<String, Request> requests = requests(c);
			for (String request : requests.keySet()) peer.reply(request, reply);
			List<String> wrong = new ArrayList<String>();
			for (Map.Entry<String, Request> r : requests.entrySet()) {
				// For ERROR DENIED, LOGIN gives LoginErrorCode.UNKNOWN, JOINGAME 0 gives
				// OPERATION_REFUSED, MESSAGE gives BAD_REQUEST and every other request gives
				// BAD_RESPONSE. For UNKNOWN, every request but GUESTID gives BAD_REQUEST.
				Object expected = reply.length == 2 ? ConnectionErrorCode.BAD_RESPONSE
					: reply[0].equals("UNKNOWN") ? ConnectionErrorCode.BAD_REQUEST
					: r.getKey().equals("LOGIN") ? LoginErrorCode.UNKNOWN
					: r.getKey().equals("JOINGAME 0") ? ConnectionErrorCode.OPERATION_REFUSED
					: r.getKey().equals("MESSAGE") ? ConnectionErrorCode.BAD_REQUEST
					: ConnectionErrorCode.BAD_RESPONSE;
				// GUESTID checks the reply's shape first, so a bare UNKNOWN is a bad response to it.
				if (r.getKey().equals("GUESTID") && reply[0].equals("UNKNOWN")) expected = ConnectionErrorCode.BAD_RESPONSE;
				Object actual = failure(r.getValue());
				if (!expected.equals(actual)) wrong.add(r.getKey() + " -> " + reply[0] + ": " + actual);
			}
			// Collecting mismatches and comparing them with an empty list reports every wrong
			// request at once, not just the first.
			assertEquals(new ArrayList<String>(), wrong);
			c.disconnect();
		}
	}

	@Test
	public void loginChatAndSeatErrorsKeepTheirReason() throws Exception {
		// Each pair is a reply and the LoginErrorCode name it must give; a bare ERROR maps to
		// UNKNOWN.
		String[][] logins = { { "ERROR BADUSERNAME", "BAD_USERNAME" }, { "ERROR BADPASSWORD", "BAD_PASSWORD" },
			{ "ERROR ALREADYOPEN", "ALREADY_OPEN" }, { "ERROR", "UNKNOWN" } };
		for (String[] login : logins) {
			// Setting a reply replaces the one before, so each pass of the loop sees only its own.
			peer.reply("LOGIN", login[0]);
			assertEquals(LoginErrorCode.valueOf(login[1]), failure(() -> connection.login("alice", "secret")));
		}
		peer.reply("MESSAGE", "ERROR TOOLONG");
		// TOOLONG counts as a refusal, while ERROR DENIED on MESSAGE in the test above counts as a
		// bad request.
		assertEquals(ConnectionErrorCode.OPERATION_REFUSED, failure(() -> connection.sendChatMessage("hi")));
		peer.reply("JOINGAME", "ERROR");
		// A bare ERROR on joinGame by number is a bad request, unlike DENIED, which is a refusal.
		assertEquals(ConnectionErrorCode.BAD_REQUEST, failure(() -> connection.joinGame(1, null)));
		peer.reply("GUESTID", "GUESTID guest3");
		assertEquals("guest3", connection.askGuestID());
	}

	@Test
	public void connectRefusesAnotherGreetingAnotherVersionAndNoServer() throws Exception {
		// The setup's connection already passed the version check, so the new reply and greeting
		// affect only the connections made here.
		peer.reply("VERSION", "2.0");
		assertEquals(ConnectionErrorCode.UNSUPPORTED_SERVER_VERSION, failure(() -> new Connection().connect("localhost", peer.port())));
		peer.greeting = "HELLO";
		assertEquals(ConnectionErrorCode.BAD_RESPONSE, failure(() -> new Connection().connect("localhost", peer.port())));
		// With the peer closed, nothing listens on the port, so connect fails outright.
		peer.close();
		assertEquals(ConnectionErrorCode.CONNECTION_FAILED, failure(() -> new Connection().connect("localhost", peer.port())));
	}
}
