/*
 * Talks to an Otello server over a TCP socket using a line-based text protocol: each request is
 * one line of URL-encoded tokens separated by spaces, and each reply is a block of lines framed by
 * BEGIN and END, parsed into Message objects. Every public command sends one request, reads its
 * reply, checks the reply's shape and turns refusals into ConnectionException codes. All of them
 * are synchronized on the connection, so a request and its reply never interleave with another
 * exchange. connect must succeed before any other call, because it creates the streams. joinRoom
 * starts a background thread that polls UPDATE and routes the events to the room listener and to
 * the listeners of tables registered by joinTable.
 */
package it.miravan.otello.client.connection;

import it.miravan.otello.client.game.BoardPosition;
import it.miravan.otello.client.game.Move;
import it.miravan.otello.client.game.PawnType;
import it.miravan.otello.client.game.Player;
import it.miravan.otello.client.game.PlayerListener;
import it.miravan.otello.client.game.Table;
import it.miravan.otello.client.game.TableListener;
import it.miravan.otello.client.game.TableStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Connection {
	/**
	 * Created by connect; reader and writer are used only while holding this object's lock.
	 */
	private Socket socket;
	private BufferedReader reader;
	private BufferedWriter writer;
	
	/**
	 * Set by joinRoom before polling starts, because update delivers room-wide events to it.
	 */
	private RoomListener roomListener;
	/**
	 * Tables joined through joinTable, looked up by name to route table events; leaveTable removes
	 * them so later events for that name find no listener.
	 */
	private ArrayList<Table> tables = new ArrayList<Table>();
	/**
	 * Non-null while this client holds a game seat; disconnect checks it to decide whether to send
	 * LEAVEGAME before logging out.
	 */
	private PlayerListener playerListener;
	
	/**
	 * Polling thread; disconnect clears it, and UpdateRoutine and update both stop doing work once
	 * it is null.
	 */
	private Thread thread;
	
	/**
	 * Set when socket I/O fails in writeRequest or readResponse, so disconnect skips the protocol
	 * goodbye and the poller stops retrying.
	 */
	private boolean error = false;
	
	/**
	 * True only while a MOVEAT exchange is in progress.
	 */
	private boolean moveDone = false;
	
	/**
	 * Each token is URL-encoded, so a space inside a token becomes '+' and cannot split it; tokens
	 * are joined by single spaces and the line ends with CRLF. Example: ["MESSAGE", "hi there"] is
	 * written as "MESSAGE hi+there\r\n".
	 */
	private synchronized void writeRequest(Message message) throws ConnectionException {
		try {
			for (int i=0;i<message.size();i++) {
				if (i>0) writer.write(" ");
				String dec = message.get(i);
				String enc = URLEncoder.encode(dec, "UTF-8");
				writer.write(enc);
			}
			writer.write("\r\n");
			// Flushing sends the whole request now, before the caller blocks in readResponse
			// waiting for the reply.
			writer.flush();
		}
		catch (IOException e) {
			// The flag is set before rethrowing, so a later disconnect or poll can see that the
			// stream is no longer usable.
			error = true;
			throw new ConnectionException(ConnectionErrorCode.CONNECTION_INTERRUPTED, e);
		}
	}
	
	/**
	 * Reads one reply block: the first line must be exactly BEGIN, then lines are read until END.
	 * Each line is split on whitespace and each token is URL-decoded. Example: "BEGIN", "OK",
	 * "END" gives one message ["OK"], and "BEGIN", "END" gives an empty array.
	 */
	private synchronized Message[] readResponse() throws ConnectionException {
		ArrayList<Message> responses = new ArrayList<Message>();
		try {
			String line = reader.readLine();
			if (line==null || !line.equals("BEGIN"))
				throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
			while (true) {
				line = reader.readLine();
				// If the stream ends before END, the block is incomplete and the whole reply is
				// rejected.
				if (line==null) {
					throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
				}
				if (line.equals("END")) break;
				Message response = new Message();
				StringTokenizer st = new StringTokenizer(line);
				while (st.hasMoreTokens()) {
					String enc = st.nextToken();
					String dec = URLDecoder.decode(enc, "UTF-8");
					response.add(dec);
				}
				// Blank lines are dropped, so every returned message has at least one token and
				// callers may read get(0).
				if (response.size()>0) responses.add(response);
			}
		}
		catch (IOException e) {
			error = true;
			throw new ConnectionException(ConnectionErrorCode.CONNECTION_INTERRUPTED, e);
		}
		int size = responses.size();
		Message[] ret = new Message[size];
		for (int i=0;i<size;i++) ret[i] = responses.get(i);
		return ret;
	}
	
	public synchronized boolean isError() { return error; }
	
	/**
	 * Linear search that returns the first joined table with that name, or null if there is none;
	 * tbl must be non-null because equals is called on it.
	 */
	public synchronized Table getTable(String tbl) {
		for (Table t : tables) if (tbl.equals(t.getName())) return t;
		return null;
	}
	
	/**
	 * Opens the socket with the platform default charset for both streams, then performs the
	 * handshake. The exact welcome line must arrive first, and the VERSION exchange must return a
	 * single one-token message equal to "1.0".
	 */
	public synchronized void connect(String host, int port) throws ConnectionException {
		try {
			socket = new Socket(host, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		}
		catch (Exception e) {
			throw new ConnectionException(ConnectionErrorCode.CONNECTION_FAILED, e);
		}
		
		String welcome;
		try {
			welcome = reader.readLine();
		}
		catch (IOException e) {
			throw new ConnectionException(ConnectionErrorCode.CONNECTION_INTERRUPTED, e);
		}
		if (welcome==null || !welcome.equals("OTELLO SERVER - welcome message"))
			throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		
		Message req = new Message().add("VERSION");
		writeRequest(req);
		Message[] resp = readResponse();
		// Exactly one reply message with exactly one token is accepted; anything else counts as a
		// malformed reply.
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String version = resp[0].get(0);
		if (!version.equals("1.0")) throw new ConnectionException(ConnectionErrorCode.UNSUPPORTED_SERVER_VERSION);
	}
	
	/**
	 * The order matters. The game seat is released while still logged in, then polling stops so no
	 * UPDATE follows the LOGOUT, and only then is LOGOUT sent. Errors in these steps are swallowed
	 * so the streams are always closed.
	 */
	public synchronized void disconnect() {
		if (!error) {
			if (playerListener!=null)
				try { leaveGame(); } catch (ConnectionException e) {}
			if (thread!=null) {
				thread.interrupt();
				thread = null;
			}
			try {
				writeRequest(new Message().add("LOGOUT"));
				readResponse();
			}
			catch (ConnectionException e) {}
		}
		// Throwable is caught on each close so that streams left null by a failed connect, or a
		// failing close, do not prevent the remaining closes.
		try { writer.close(); } catch (Throwable t) {}
		try { reader.close(); } catch (Throwable t) {}
		try { socket.close(); } catch (Throwable t) {}
	}
	
	/**
	 * Expects exactly one two-token message, GUESTID followed by the id. A two-token reply
	 * starting with UNKNOWN means the server rejected the command and becomes BAD_REQUEST.
	 */
	public synchronized String askGuestID() throws ConnectionException {
		writeRequest(new Message().add("GUESTID"));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=2) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("GUESTID")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String guestID = resp[0].get(1);
		return guestID;
	}
	
	/**
	 * Username and password travel as separate encoded tokens. An ERROR reply becomes a
	 * LoginException whose code comes from the optional second token. Example: "ERROR BADPASSWORD"
	 * gives BAD_PASSWORD, while a bare "ERROR" or an unrecognised detail gives UNKNOWN.
	 */
	public synchronized void login(String username, String password) throws ConnectionException, LoginException {
		writeRequest(new Message().add("LOGIN").add(username).add(password));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()<1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (code.equals("ERROR")) {
			LoginErrorCode err = LoginErrorCode.UNKNOWN;
			if (resp[0].size()==2) {
				String detail = resp[0].get(1);
				if (detail.equals("BADUSERNAME")) err = LoginErrorCode.BAD_USERNAME; else
				if (detail.equals("BADPASSWORD")) err = LoginErrorCode.BAD_PASSWORD; else
				if (detail.equals("ALREADYOPEN")) err = LoginErrorCode.ALREADY_OPEN;
			}
			throw new LoginException(err);
		}
		// Only OK counts as success; any other first token is treated as a malformed reply.
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * The listener is stored and the poller started only after the server replies OK, and the
	 * listener is set before the thread starts so that the first poll can deliver to it.
	 */
	public synchronized void joinRoom(RoomListener roomListener) throws ConnectionException {
		writeRequest(new Message().add("JOINROOM"));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		this.roomListener = roomListener;
		thread = new Thread(new UpdateRoutine());
		thread.start();
	}
	
	/**
	 * Only checks for a single OK token; local listeners and polling are left as they are.
	 */
	public synchronized void leaveRoom(String user) throws ConnectionException {
		writeRequest(new Message().add("LEAVEROOM").add(user));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * After OK, a local Table carrying the listener is registered, so later table events and
	 * TABLESTATUS blocks for this name reach tableListener.
	 */
	public synchronized void joinTable(String tableName, TableListener tableListener, String username) throws ConnectionException {
		writeRequest(new Message().add("JOINTABLE").add(tableName).add(username));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		Table table = new Table(tableName);
		table.setTableListener(tableListener);
		tables.add(table);
	}
	
	/**
	 * After OK, the listener is detached and the table is dropped, so further events for this name
	 * are ignored.
	 */
	public synchronized void leaveTable(String tableName, TableListener tableListener, String username) throws ConnectionException {
		writeRequest(new Message().add("LEAVETABLE").add(tableName).add(username));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		Table tbl = getTable(tableName);
		tbl.setTableListener(null);
		tables.remove(tbl);
	}
	
	/**
	 * The colour goes as the fourth token. Storing the listener marks the seat as held, which
	 * makes disconnect send LEAVEGAME first.
	 */
	public synchronized void joinGame(String tableName, String username, PlayerListener playerListener, String colore) throws ConnectionException {
		writeRequest(new Message().add("JOINGAME").add(tableName).add(username).add(colore));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		this.playerListener=playerListener;
	}
	
	/**
	 * Announces this user as ready at the named table; only a single OK token is accepted.
	 */
	public synchronized void playerReady(String tableName, String username) throws ConnectionException {
		writeRequest(new Message().add("PLAYERREADY").add(tableName).add(username));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * Clears the seat marker only after the server confirms with OK.
	 */
	public synchronized void leaveGame(String tableName, String username, PlayerListener playerListener) throws ConnectionException {
		writeRequest(new Message().add("LEAVEGAME").add(tableName).add(username));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		this.playerListener=null;
	}
	
	/**
	 * Column is sent before row, both in decimal, and any pawn type other than WHITE is sent as
	 * BLACK. Example: column 3, row 4, WHITE on table t1 sends "MOVEAT t1 3 4 WHITE".
	 */
	public synchronized void moveAt(String tableName, BoardPosition bp, PawnType pt) throws ConnectionException {
		// ignore further moves until the server has acknowledged the pending one
		if (moveDone) return;
		moveDone = true;
		Message[] resp;
		try {
			writeRequest(
				new Message().add("MOVEAT").add(tableName).add(Integer.toString(bp.getCol())).add(Integer.toString(bp.getRow())).add(pt==PawnType.WHITE?"WHITE":"BLACK"));
			resp = readResponse();
		}
		finally {
			// Any reply, even a refusal, or a failed exchange ends the pending move.
			moveDone = false;
		}
		// The reply is checked only after the flag is reset, so a malformed or refused reply still
		// leaves the client able to try another move.
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * Any pawn type other than WHITE is sent as BLACK; only a single OK token is accepted.
	 */
	public synchronized void passTurn(String tableName, PawnType pt) throws ConnectionException {
		writeRequest(
			new Message().add("PASSTURN").add(tableName).add(pt==PawnType.WHITE?"WHITE":"BLACK"));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * Polling loop that ends when the thread is interrupted or cleared, or when a
	 * ConnectionException follows an I/O failure. Other ConnectionExceptions, such as a malformed
	 * reply, are ignored and polling continues.
	 */
	private class UpdateRoutine implements Runnable {
		
		@Override
		public void run() {
			while (true) {
				if (Thread.interrupted() || thread==null) break;
				try {
					update();
				}
				catch (ConnectionException e) {
					if (error) break;
				}
				// Waits 500 ms between polls; an interrupt during the sleep ends the loop at once.
				try { Thread.sleep(500); } catch (InterruptedException e) { break; }
			}
		}
		
	}
	
	/**
	 * Returns without writing if polling has been stopped, so a poll that was waiting for the lock
	 * behind disconnect sends nothing after LOGOUT.
	 */
	private synchronized void update() throws ConnectionException {
		if (thread==null) return;
		writeRequest(new Message().add("UPDATE"));
		Message[] events = readResponse();
		RoomStatus roomStatus = null;
		Table tbl = null;
		TableStatus tableStatus = null;
		// Events are handled in order. ROOMSTATUS-BEGIN/-END and TABLESTATUS-BEGIN name/-END
		// bracket groups of lines that are collected into a status object and delivered when END
		// arrives. Because the open-group check runs before the BEGIN check, the BEGIN line itself
		// is not passed to the group handler.
		for (Message e : events) {
			String eventName = e.get(0);
			
			if (roomStatus!=null) {
				if (eventName.equals("ROOMSTATUS-END")) {
					roomListener.notifyRoomStatus(roomStatus);
					roomStatus = null;
				}
				else handleRoomStatusEvent(e, roomStatus);
			}
			if (eventName.equals("ROOMSTATUS-BEGIN")) {
				roomStatus = new RoomStatus();
			}
			
			if (tableStatus!=null) {
				if (eventName.equals("TABLESTATUS-END")) {
					// A table status is collected for any table name but delivered only when this
					// client has joined that table.
					if (tbl!=null) tbl.getTableListener().notifyTableStatus(tableStatus);
					tableStatus = null;
					tbl = null;
				}
				else handleTableStatusEvent(e, tableStatus);
			}
			if (eventName.equals("TABLESTATUS-BEGIN")) {
				String tableName = e.get(1);
				tableStatus = new TableStatus(tableName);
				tbl = getTable(tableName);
			}
					
			// Every event, including lines inside a group, is also compared against the
			// single-event names below.
			if (eventName.equals("USERLOGIN")) handleUserLoginEvent(e);
			if (eventName.equals("USERLOGOUT")) handleUserLogoutEvent(e);
			if (eventName.equals("JOINEDROOM")) handleUserJoinedRoomEvent(e);
			if (eventName.equals("LEFTROOM")) handleUserLeftRoomEvent(e);
			if (eventName.equals("JOINEDTABLE")) handleUserJoinedTableEvent(e);
			if (eventName.equals("WAITINGFORPLAYERS")) handleWaitingForPlayers(e);
			if (eventName.equals("JOINEDGAME")) handlePlayerJoinedGameEvent(e);
			if (eventName.equals("COUNTDOWN")) handleCountdownEvent(e);
			if (eventName.equals("PLAYERREADY")) handlePlayerReadyEvent(e);
			if (eventName.equals("GAMESTARTED")) handleGameStartedEvent(e);
			if (eventName.equals("GAMEENDED")) handleGameEndedEvent(e);
			if (eventName.equals("GAMEWINNER")) handleGameWinnerEvent(e);
			if (eventName.equals("LEFTGAME")) handlePlayerLeftGameEvent(e);
			if (eventName.equals("PLAYERINTURN")) handlePlayerInTurnEvent(e);
			if (eventName.equals("MESSAGE")) handleChatMessageEvent(e);
		}
	}
	
	/**
	 * Notifies every joined table with the given name. The event-name check inside this handler
	 * and the ones below repeats the check update has already made.
	 */
	private synchronized void handleWaitingForPlayers(Message message) {
		String eventName = message.get(0);
		if (eventName.equals("WAITINGFORPLAYERS")) {
			String tName = message.get(1);
			for (Table tbl : tables)
				if (tName.equals(tbl.getName()))
					tbl.getTableListener().notifyWaitingForPlayers();
		}
	}
	
	/**
	 * Any colour token other than WHITE is treated as BLACK.
	 */
	private synchronized void handlePlayerInTurnEvent(Message message) {
		String eventName = message.get(0);
		if (eventName.equals("PLAYERINTURN")) {
			String tName = message.get(1);
			String tColor = message.get(2);
			for (Table tbl : tables)
				if (tName.equals(tbl.getName()))
					tbl.getTableListener().notifyPlayerInTurn(tColor.equals("WHITE")?PawnType.WHITE : PawnType.BLACK);
		}
	}
	
	/**
	 * A USER line adds one user by name. A TABLE line reads name, connected users, state and two
	 * player names. PLAYING means 2 players in a game, WAITING means 1 player not playing, and any
	 * other state means 0. Example: "TABLE t1 3 WAITING u1 u2" gives 3 connected users, 1
	 * registered player and playing false.
	 */
	private synchronized void handleRoomStatusEvent(Message message, RoomStatus roomStatus) {
		String eventName = message.get(0);
		if (eventName.equals("USER")) {
			User user = new User();
			user.setUsername(message.get(1));
			roomStatus.addUser(user);
		}
		
		if (eventName.equals("TABLE")) {
			Table table = new Table();
			table.setName(message.get(1));
			int connectedUsers = Integer.parseInt(message.get(2));
			int registeredPlayers = 0;
			boolean playing = false;
			if ("PLAYING".equals(message.get(3))){
			playing = true;
			registeredPlayers = 2;
			}
			if ("WAITING".equals(message.get(3))){
				playing = false;
				registeredPlayers = 1;
			}
			String usernameOne = message.get(4);
			String usernameTwo = message.get(5);
			Player playerOne = new Player();
			playerOne.setName(usernameOne);
			Player playerTwo = new Player();
			playerTwo.setName(usernameTwo);
			
			table.setPlayer(0,playerOne);
			table.setPlayer(1,playerTwo);

			table.setConnectedUsers(connectedUsers);
			table.setRegisteredPlayers(registeredPlayers);
			table.setPlaying(playing);
			roomStatus.addTable(table);
		}
	}
	
	/**
	 * Each line inside a TABLESTATUS group sets one field of the status. A later line of the same
	 * kind overwrites an earlier one.
	 */
	private synchronized void handleTableStatusEvent(Message message, TableStatus status){
		String eventName = message.get(0);
		
		if (eventName.equals("CONNECTEDUSERS")){
			int cu = Integer.parseInt(message.get(1));
			status.setConnectedUsers(cu);
		}
		if (eventName.equals("GAMEINPROGRESS")){
			status.setGameInProgress(true);
		}
		if (eventName.equals("MATCHCODE")){
			String matchCode = message.get(1);
			status.setMatchCode(matchCode);
		}
		if(eventName.equals("WHITESCORE")){
			String ws = message.get(1);
			status.setWhiteScore(Integer.parseInt(ws));
		}
		if(eventName.equals("BLACKSCORE")){
			String bs = message.get(1);
			status.setBlackScore(Integer.parseInt(bs));
		}
		if(eventName.equals("INTURN")){
			String col = message.get(1);
			// Any colour other than WHITE is taken as BLACK.
			status.setInTurnPlayer(col.equals("WHITE") ? PawnType.WHITE : PawnType.BLACK);
		}
		if(eventName.equals("BOARDLAYOUT")){
			String bl = message.get(1);
			status.setBoardLayout(bl);
		}
		if(eventName.equals("LASTMOVE")){
			String moveBox = message.get(1);
			String moveColor = message.get(2);
			Move lastMove = new Move();
			// The move square is sent as a single integer index; a colour that is neither WHITE
			// nor BLACK leaves pawnType unset.
			lastMove.moveBox = Integer.parseInt(moveBox);
			if ("WHITE".equals(moveColor))
				lastMove.pawnType = PawnType.WHITE;
			if ("BLACK".equals(moveColor))
				lastMove.pawnType = PawnType.BLACK;
			status.setLastMove(lastMove);
		}
		// A PLAYER line carries name, colour, ready flag and pawn count; only "Y" marks the player
		// as ready. Example: "PLAYER u1 BLACK Y 12" gives a ready black player with 12 pawns.
		if (eventName.equals("PLAYER")){
			String username = message.get(1);
			String color = message.get(2);
			String ready = message.get(3);
			int pawns = Integer.parseInt(message.get(4));
			Player player = new Player();
			player.setName(username);
			player.setPawnType(color);
			player.setPawns(pawns);
			if (ready.equals("Y")){
				player.setReadyToPlay(true);
			}
			
			// WHITE fills slot 0, while BLACK and EMPTY both fill slot 1.
			if (color.equals("WHITE")){
				status.setPlayer(0,player);
			}
			if (color.equals("BLACK")){
				status.setPlayer(1,player);
			}
			if (color.equals("EMPTY")){
				status.setPlayer(1,player);
			}
		}
	}
	
	/**
	 * Room events go to the listener stored by joinRoom, which is set before any poll can run.
	 */
	private synchronized void handleUserJoinedRoomEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("JOINEDROOM")){
			String username = message.get(1);
			roomListener.notifyUserJoinedRoom(username);
		}
	}
	
	private synchronized void handleUserLeftRoomEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("LEFTROOM")){
			String username = message.get(1);
			roomListener.notifyUserLeftRoom(username);
		}
	}
	
	/**
	 * Routed only to tables this client joined, passing the table name and the user who arrived.
	 */
	private synchronized void handleUserJoinedTableEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("JOINEDTABLE")){
			String tablename = message.get(1);
			String username = message.get(2);
			for (Table tbl : tables)
				if (tablename.equals(tbl.getName()))
					tbl.getTableListener().notifyUserJoinedTable(tablename, username);
		}
	}
	
	private synchronized void handleUserLeftTableEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("LEFTROOM")){
			String username = message.get(1);
		}
	}
	
	/**
	 * JOINEDGAME carries table, user and colour, all passed on as received.
	 */
	private synchronized void handlePlayerJoinedGameEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("JOINEDGAME")){
			String tablename = message.get(1);
			String username = message.get(2);
			String color = message.get(3);
			for (Table tbl : tables)
				if (tablename.equals(tbl.getName()))
					tbl.getTableListener().notifyPlayerJoinedGame(tablename, username,color);
		}
	}
	
	/**
	 * Tells the joined table's listener which user left the game at that table.
	 */
	private synchronized void handlePlayerLeftGameEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("LEFTGAME")){
			String tableName = message.get(1);
			String username = message.get(2);
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyPlayerLeftGame(tableName, username);
		}
	}
	
	/**
	 * The remaining seconds arrive as a decimal token and are passed on as an int.
	 */
	private synchronized void handleCountdownEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("COUNTDOWN")){
			String tableName = message.get(1);
			int countdownSeconds = Integer.parseInt(message.get(2));
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyCountdown(tableName,countdownSeconds);
		}
	}
	
	private synchronized void handlePlayerReadyEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("PLAYERREADY")){
			String tableName = message.get(1);
			String username = message.get(2);
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyPlayerReady(username);
		}
	}
	
	/**
	 * Passes on the board layout and match code exactly as the server sent them.
	 */
	private synchronized void handleGameStartedEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("GAMESTARTED")){
			String tableName = message.get(1);
			String tableLayout = message.get(2);
			String matchCode = message.get(3);
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyGameStarted(tableLayout, matchCode);
		}
	}
	
	/**
	 * GAMEENDED carries only the table name, so the listener call has no arguments.
	 */
	private synchronized void handleGameEndedEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("GAMEENDED")){
			String tableName = message.get(1);
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyGameEnded();
		}
	}
	
	/**
	 * The winner's colour is passed as the raw token, without conversion to PawnType.
	 */
	private synchronized void handleGameWinnerEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("GAMEWINNER")){
			String tableName = message.get(1);
			String winnerColor = message.get(2);
			for (Table tbl : tables)
				if (tableName.equals(tbl.getName()))
					tbl.getTableListener().notifyGameWinner(winnerColor);
		}
	}
	
	/**
	 * Reports the newly logged-in user's name to the room listener.
	 */
	private synchronized void handleUserLoginEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("USERLOGIN")){
			String username = message.get(1);
			roomListener.notifyUserLogin(username);
		}
	}
	
	/**
	 * Only the first token is read. Because writeRequest encodes the whole text as one token,
	 * spaces inside the message survive the round trip.
	 */
	private synchronized void handleChatMessageEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("MESSAGE")){
			String text = message.get(1);
			roomListener.notifyChatMessage(text);
		}
	}
	
	/**
	 * Reports the logged-out user's name to the room listener.
	 */
	private synchronized void handleUserLogoutEvent(Message message){
		String eventName = message.get(0);
		if (eventName.equals("USERLOGOUT")){
			String username = message.get(1);
			roomListener.notifyUserLogout(username);
		}
	}
	
	/**
	 * The index is sent in decimal. ERROR DENIED becomes OPERATION_REFUSED and any other ERROR
	 * becomes BAD_REQUEST; the seat is recorded only after OK.
	 */
	public synchronized void joinGame(int index, PlayerListener playerListener) throws ConnectionException {
		writeRequest(new Message().add("JOINGAME").add(String.valueOf(index)));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()<1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (code.equals("ERROR")) {
			if (resp[0].size()==2 && resp[0].get(1).equals("DENIED"))
				throw new ConnectionException(ConnectionErrorCode.OPERATION_REFUSED);
			throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		}
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		this.playerListener = playerListener;
	}
	
	/**
	 * Used by disconnect to release the seat. Clearing the listener on OK keeps a second
	 * disconnect from sending LEAVEGAME again.
	 */
	public synchronized void leaveGame() throws ConnectionException {
		writeRequest(new Message().add("LEAVEGAME"));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		this.playerListener = null;
	}
	
	/**
	 * The whole text is sent as one encoded token. ERROR TOOLONG becomes OPERATION_REFUSED, and
	 * any other ERROR becomes BAD_REQUEST.
	 */
	public synchronized void sendChatMessage(String message) throws ConnectionException {
		writeRequest(new Message().add("MESSAGE").add(message));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()<1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (code.equals("ERROR")) {
			if (resp[0].size()==2 && resp[0].get(1).equals("TOOLONG"))
				throw new ConnectionException(ConnectionErrorCode.OPERATION_REFUSED);
			throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		}
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
	/**
	 * Only a single OK token is accepted; no local state changes.
	 */
	public synchronized void confirmGame() throws ConnectionException {
		writeRequest(new Message().add("CONFIRMGAME"));
		Message[] resp = readResponse();
		if (resp.length!=1 || resp[0].size()!=1) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
		String code = resp[0].get(0);
		if (code.equals("UNKNOWN")) throw new ConnectionException(ConnectionErrorCode.BAD_REQUEST);
		if (!code.equals("OK")) throw new ConnectionException(ConnectionErrorCode.BAD_RESPONSE);
	}
	
}
