/*
 * Exercises one table window of the client as user alice, against a ScriptedPeer that plays the
 * server: peer.update queues lines for the client's polling to fetch, peer.reply scripts the
 * answer to a later request, and peer.request reads back what the client sent. Each test starts
 * with the first table already joined. It feeds events and TABLESTATUS blocks, waits with settle
 * until the dialog has applied them, then checks the dialog's parts, found by type or by button
 * text, and the pixels the board paints. The fields board, scores and table are the ones the
 * helpers read, so a test can point them at a second table.
 */
package it.miravan.otello.client.gui;

import static it.miravan.otello.client.connection.ScriptedPeer.waitFor;
import static it.miravan.otello.client.gui.SwingSupport.button;
import static it.miravan.otello.client.gui.SwingSupport.clickAndConfirm;
import static it.miravan.otello.client.gui.SwingSupport.edt;
import static it.miravan.otello.client.gui.SwingSupport.logText;
import static it.miravan.otello.client.gui.SwingSupport.part;
import static it.miravan.otello.client.gui.SwingSupport.pixel;
import static it.miravan.otello.client.gui.SwingSupport.prompts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import it.miravan.otello.client.connection.ScriptedPeer;
import it.miravan.otello.client.game.PawnType;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The table window's jobs, with alice in one client and the scripted peer playing the server and
 * bob.
 */
public class TableDialogTest {

	/**
	 * A 64-character board layout, one letter per square; playing() always sends it with
	 * GAMESTARTED, whatever layout the status block then carries.
	 */
	static final String START = "EEEEEEEEEEEEEEEEEEEEEEEEEEEWBEEEEEEBWEEEEEEEEEEEEEEEEEEEEEEEEEEE";

	private ScriptedPeer peer;
	private ReversiPlanetClient client;
	private TableDialog dialog;
	private CommandPanel commands;
	private BoardPanel board;
	private ScorePanel scores;
	/** The table that status and playing script. */
	private String table = "T1";

	/**
	 * Logs in through the main window's own field and button, so every test starts from the state
	 * a real login leaves; reading the JOINTABLE request here checks that opening the table asked
	 * to join it as alice.
	 */
	@Before
	public void open() throws Exception {
		peer = new ScriptedPeer();
		client = ReversiPlanetClientTest.client(peer);
		edt(() -> {
			client.usernameField.setText("alice");
			client.loginButton.doClick();
		});
		dialog = ReversiPlanetClientTest.openTable(peer, client, 0);
		commands = part(dialog.getContentPane(), CommandPanel.class);
		board = part(dialog.getContentPane(), BoardPanel.class);
		scores = part(dialog.getContentPane(), ScorePanel.class);
		assertEquals("JOINTABLE T1 alice", peer.request("JOINTABLE"));
	}

	/**
	 * Runs after every test, passed or failed, so no client or peer outlives its test.
	 */
	@After
	public void close() throws Exception {
		ReversiPlanetClientTest.close(peer, client);
	}

	/**
	 * Waits for the condition, then for the update that brought it to end: Connection's methods
	 * wait for the polling thread's lock.
	 */
	private void settle(BooleanSupplier condition) throws Exception {
		waitFor(condition);
		// The returned value is not used; only the wait matters.
		client.connection.isError();
	}

	/**
	 * Wraps the body lines in a block for the current table with two users connected:
	 * status("PLAYER bob WHITE N 0") gives four lines (TABLESTATUS-BEGIN T1, CONNECTEDUSERS 2, the
	 * player, TABLESTATUS-END); with no body it gives three.
	 */
	private String[] status(String... body) {
		String[] lines = new String[body.length + 3];
		lines[0] = "TABLESTATUS-BEGIN " + table;
		lines[1] = "CONNECTEDUSERS 2";
		System.arraycopy(body, 0, lines, 2, body.length);
		lines[lines.length - 1] = "TABLESTATUS-END";
		return lines;
	}

	/** A game in progress with alice white and bob black, and the status lines given. */
	private void playing(String layout, String inTurn, String lastMove) throws Exception {
		// Events first, then the status block; an empty lastMove still adds an empty line to the
		// block.
		peer.update("GAMESTARTED " + table + " " + START + " T1-7", "PLAYERINTURN " + table + " " + inTurn);
		peer.update(status("PLAYER alice WHITE Y 2", "PLAYER bob BLACK Y 2", "GAMEINPROGRESS", "MATCHCODE T1-7",
			"WHITESCORE 2", "BLACKSCORE 2", "INTURN " + inTurn, "BOARDLAYOUT " + layout, lastMove));
		// Waits on both the board and the white score, since the dialog may show one before the
		// other; "02" is WHITESCORE 2 written in two digits.
		settle(() -> layout.equals(board.getBoardLayout()) && "02".equals(score(0).getText()));
	}

	/**
	 * Labels by position: 0 and 1 are the white and black scores, 3 turns green once the black
	 * player is ready and reads "waiting.." with no black player, and 4 shows the match code or
	 * "-".
	 */
	private JLabel score(int index) {
		return (JLabel) scores.getComponent(index);
	}

	/** Near the lower right corner of a square, where the panel shows it. */
	private void mouse(int id, int col, int row, int clicks) throws Exception {
		// The 420x420 table sits centred in the panel with a 10-pixel frame and 50-pixel squares,
		// columns and rows counted from 1; for H2 (8, 2) the point is table (405, 105), 45 pixels
		// into the square that begins at (360, 60).
		int x = (board.getWidth() - 420) / 2 + 5 + 50 * col, y = (board.getHeight() - 420) / 2 + 5 + 50 * row;
		edt(() -> board.dispatchEvent(new MouseEvent(board, id, 0, 0, x, y, clicks, false)));
	}

	/** The colour of the outline around a square, on its left edge. */
	private Color outline(int col, int row) {
		// 10 + 50 * (col - 1) is the square's left edge, and the y is 20 pixels below its top: for
		// H2 this reads table (360, 80).
		return pixel(board, 10 + 50 * (col - 1), 30 + 50 * (row - 1));
	}

	@Test
	public void openingShowsThePopupAndConnectionsAndTheTableOpensAgainAfterLeaving() throws Exception {
		peer.update("JOINEDTABLE T1 alice");
		peer.update(status());
		// The title takes its count of connections from CONNECTEDUSERS 2 in the otherwise empty
		// status block.
		settle(() -> dialog.getTitle().equals("T1 [alice] 2 connections"));
		assertTrue(prompts(dialog).contains("alice, you are connected to table T1"));

		// Leaving asks for confirmation first, so the click and the Yes answer go together.
		clickAndConfirm(button(commands, "Leave table"));
		assertEquals("LEAVETABLE T1 alice", peer.request("LEAVETABLE"));
		// Waits until the client holds no table dialog at all, so the reopening below starts from
		// none.
		settle(() -> !dialog.isVisible() && ReversiPlanetClientTest.tableDialogs(client).isEmpty());
		TableDialog again = ReversiPlanetClientTest.openTable(peer, client, 0);
		assertEquals("JOINTABLE T1 alice", peer.request("JOINTABLE"));
		// Reopening the same table gives a new dialog, not the one that was left.
		assertNotEquals(dialog, again);
	}

	@Test
	public void joiningAsWhicheverTakesTheFreeSeatOthersSeeLocked() throws Exception {
		// With bob in the white seat, the white choice is disabled and black comes preselected.
		peer.update(status("PLAYER bob WHITE N 0"));
		settle(() -> "bob".equals(commands.whitePlayer.getText()) && !commands.whitePawn.isEnabled()
			&& commands.blackPawn.isSelected());

		edt(() -> {
			// EMPTY leaves the choice of seat to the server; the dialog must then take its colour
			// from JOINEDGAME, here BLACK.
			commands.emptyPawn.setSelected(true);
			button(commands, "Join game").doClick();
		});
		assertEquals("JOINGAME T1 alice EMPTY", peer.request("JOINGAME"));
		peer.update("JOINEDGAME T1 alice BLACK", "COUNTDOWN T1 30");
		peer.update(status("PLAYER bob WHITE N 0", "PLAYER alice BLACK N 0"));
		settle(() -> button(commands, "Abandon") != null && dialog.getPawnType() == PawnType.BLACK
			&& "alice".equals(commands.blackPlayer.getText()) && !commands.blackPawn.isEnabled());
		assertTrue(prompts(dialog).contains("You joined this game with BLACK pawns"));
		// Once alice is seated, the whichever-seat choice is disabled too.
		assertFalse(commands.emptyPawn.isEnabled());
	}

	@Test
	public void aRefusedSeatChangesNothingAndALonePlayerSeesTheTableWaiting() throws Exception {
		// Scripted before the click, so this join is refused.
		peer.reply("JOINGAME T1 alice BLACK", "ERROR DENIED");
		edt(() -> {
			commands.blackPawn.setSelected(true);
			button(commands, "Join game").doClick();
			// Switching to white right after the click must not change the request already sent,
			// which still names BLACK.
			commands.whitePawn.setSelected(true);
		});
		assertEquals("JOINGAME T1 alice BLACK", peer.request("JOINGAME"));
		// A refused join leaves alice out of the game.
		assertFalse(dialog.isPlayerInGame());

		edt(() -> button(commands, "Join game").doClick());
		assertEquals("JOINGAME T1 alice WHITE", peer.request("JOINGAME"));
		// With only alice seated, the server says it is waiting for players.
		peer.update("JOINEDGAME T1 alice WHITE", "WAITINGFORPLAYERS T1");
		settle(() -> dialog.isPlayerInGame());
		boolean written = false;
		// Left of the start position's white pawn on D4.
		for (int x = 100; x < 160; x++) written |= Color.WHITE.equals(pixel(board, x, 206));
		// One white pixel anywhere in the strip is enough; the strip x 100..159 stops where D4
		// begins, at 10 + 50 * 3 = 160.
		assertTrue(written);
	}

	@Test
	public void readyByButtonAndByCountdownThenTheGameStarts() throws Exception {
		// Bob takes black with a one-second countdown; alice is already white in the status block
		// that follows.
		peer.update("JOINEDGAME T1 bob BLACK", "COUNTDOWN T1 1");
		peer.update(status("PLAYER alice WHITE N 0", "PLAYER bob BLACK N 0"));
		settle(() -> button(commands, "Ready").isEnabled() && dialog.isPlayerInGame());
		// Component 6 of the scores panel shows before the game starts and is hidden once it has
		// started.
		assertTrue(scores.getComponent(6).isVisible());

		edt(() -> button(commands, "Ready").doClick());
		assertEquals("PLAYERREADY T1 alice", peer.request("PLAYERREADY"));
		// One click, yet two identical requests are expected; the test makes no further click, so
		// the second comes from the dialog itself after the one-second countdown.
		assertEquals("PLAYERREADY T1 alice", peer.request("PLAYERREADY"));

		peer.update("PLAYERREADY T1 bob");
		peer.update(status("PLAYER alice WHITE N 0", "PLAYER bob BLACK Y 0"));
		// Bob's Y turns label 3 green, while alice's N keeps label 2 white even though she clicked
		// Ready: the colour follows the status, not the click.
		settle(() -> Color.GREEN.equals(score(3).getForeground()));
		assertEquals(Color.WHITE, score(2).getForeground());

		playing(START, "WHITE", "");
		// Label 4 shows the match code from the status block.
		assertEquals("T1-7", score(4).getText());
		assertFalse(scores.getComponent(6).isVisible());
		assertFalse(button(commands, "Ready").isEnabled());
		assertTrue(logText(part(dialog.getContentPane(), LogPanel.class)).contains("Game started with matchCode [T1-7]"));
	}

	@Test
	public void aDoubleClickMovesOnlyWhereItFlipsAndTheTableFollows() throws Exception {
		// The two layouts differ at indices 14 and 15: white fills 15, H2, and turns bob's pawn at
		// 14; counting letters gives 4 to 4 before and 6 to 3 after, the scores sent below.
		String before = "EEEEEEEEEEEEEWBEEEEEEBEEEEEWBWEEEEEBWEEEEEEEEEEEEEEEEEEEEEEEEEEE";
		String after = "EEEEEEEEEEEEEWWWEEEEEBEEEEEWBWEEEEEBWEEEEEEEEEEEEEEEEEEEEEEEEEEE";
		// Bob's last move was at index 14.
		playing(before, "WHITE", "LASTMOVE 14 BLACK");
		// White has a move, so Pass stays disabled.
		assertFalse(button(commands, "Pass").isEnabled());
		mouse(MouseEvent.MOUSE_MOVED, 8, 2, 0);
		// Hovering over H2, a legal move, outlines it in green.
		assertEquals(Color.GREEN, outline(8, 2));
		mouse(MouseEvent.MOUSE_MOVED, 1, 1, 0);
		// A1 flips nothing for white, so its outline is red.
		assertEquals(Color.RED, outline(1, 1));

		// This double click on A1 and the one on the frame below must send nothing: the next
		// MOVEAT read has to be the one for H2.
		mouse(MouseEvent.MOUSE_CLICKED, 1, 1, 2);
		// On the frame left of row 3: column 0, which must not be taken for H2.
		edt(() -> board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0, 0,
			(board.getWidth() - 420) / 2 + 5, (board.getHeight() - 420) / 2 + 135, 2, false)));
		// A refused move leaves the turn open for another try.
		peer.reply("MOVEAT", "ERROR DENIED");
		mouse(MouseEvent.MOUSE_CLICKED, 8, 2, 2);
		assertEquals("MOVEAT T1 8 2 WHITE", peer.request("MOVEAT"));
		// Scripted ahead of the second click, so this move is accepted.
		peer.reply("MOVEAT", "OK");
		mouse(MouseEvent.MOUSE_CLICKED, 8, 2, 2);
		assertEquals("MOVEAT T1 8 2 WHITE", peer.request("MOVEAT"));

		peer.update("PLAYERINTURN T1 BLACK");
		peer.update(status("PLAYER alice WHITE Y 6", "PLAYER bob BLACK Y 3", "GAMEINPROGRESS", "MATCHCODE T1-7",
			"WHITESCORE 6", "BLACKSCORE 3", "INTURN BLACK", "BOARDLAYOUT " + after, "LASTMOVE 15 WHITE"));
		settle(() -> after.equals(board.getBoardLayout()));
		assertEquals("06", score(0).getText());
		assertEquals("03", score(1).getText());
		// After the move, H2 is outlined in yellow as the last move.
		assertEquals(Color.YELLOW, outline(8, 2));
		String log = logText(part(dialog.getContentPane(), LogPanel.class));
		assertTrue(log.contains("Player alice [WHITE]  moved in [H:2]"));
		assertTrue(log.contains("Player in turn is BLACK"));
	}

	@Test
	public void aMoveAtOneTableLeavesTheOtherFreeToMove() throws Exception {
		playing(START, "WHITE", "");
		BoardPanel first = board;
		TableDialog other = ReversiPlanetClientTest.openTable(peer, client, 1);
		assertEquals("JOINTABLE T2 alice", peer.request("JOINTABLE"));
		// status() and playing() read this field, so it must change before the second game is fed.
		table = "T2";
		board = part(other.getContentPane(), BoardPanel.class);
		scores = part(other.getContentPane(), ScorePanel.class);
		playing(START, "WHITE", "");

		// Column 6, row 4 (F4) is a white move in START; the click goes to T2 first.
		mouse(MouseEvent.MOUSE_CLICKED, 6, 4, 2);
		assertEquals("MOVEAT T2 6 4 WHITE", peer.request("MOVEAT"));
		board = first;
		mouse(MouseEvent.MOUSE_CLICKED, 6, 4, 2);
		// The same click on the first board must still go out, naming T1.
		assertEquals("MOVEAT T1 6 4 WHITE", peer.request("MOVEAT"));
	}

	@Test
	public void passIsEnabledOnlyWithoutAMoveAndTheOtherSideIsTold() throws Exception {
		// The pattern pads "WB" to 64 characters, then turns the spaces into E: white on A1, black
		// on B1, so white can play C1 and Pass stays disabled; LASTMOVE -1 BLACK is bob passing.
		playing(String.format("%-64s", "WB").replace(' ', 'E'), "WHITE", "LASTMOVE -1 BLACK");
		settle(() -> prompts(dialog).contains("Player bob [BLACK]  passed his turn"));
		assertFalse(button(commands, "Pass").isEnabled());

		// With "BW", the only black pawn sits on the edge at A1 with nothing beyond it, so white
		// has no move and Pass is enabled.
		playing(String.format("%-64s", "BW").replace(' ', 'E'), "WHITE", "LASTMOVE -1 BLACK");
		settle(() -> button(commands, "Pass").isEnabled());
		edt(() -> button(commands, "Pass").doClick());
		assertEquals("PASSTURN T1 WHITE", peer.request("PASSTURN"));
	}

	@Test
	public void theEndAndItsWinnerAreShown() throws Exception {
		playing(START, "WHITE", "");
		peer.update("GAMEENDED T1", "GAMEWINNER T1 WHITE");
		// The game ends on GAMEENDED, and the winner prompt comes from GAMEWINNER.
		settle(() -> !dialog.isGameInProgress() && prompts(dialog).contains("The winner is WHITE"));
		assertTrue(prompts(dialog).contains("Game ended"));
		// The match code label goes back to "-".
		assertEquals("-", score(4).getText());
	}

	@Test
	public void theOtherSideAbandoningFreesItsSeatAndAbandoningSendsLeaveGame() throws Exception {
		playing(START, "WHITE", "");
		// Bob leaves, and the status block shows only alice seated.
		peer.update("LEFTGAME T1 bob", "WAITINGFORPLAYERS T1");
		peer.update(status("PLAYER alice WHITE N 0"));
		settle(() -> !dialog.isGameInProgress() && "waiting..".equals(score(3).getText()));
		assertTrue(prompts(dialog).contains("Player bob left the game"));
		assertEquals("", commands.blackPlayer.getText());

		// Abandoning asks for confirmation too.
		clickAndConfirm(button(commands, "Abandon"));
		assertEquals("LEAVEGAME T1 alice", peer.request("LEAVEGAME"));
		peer.update("LEFTGAME T1 alice");
		// "Abandon" gives way to "Join game" only after the LEFTGAME event; until then button()
		// returns null.
		settle(() -> button(commands, "Join game") != null);
		assertTrue(button(commands, "Leave table").isEnabled());
		assertTrue(prompts(dialog).contains("alice, you left the game"));
	}

	@Test
	public void closingTheMainWindowWhileSeatedLeavesTheGameAndLogsOut() throws Exception {
		// With both seats free, the default choice goes out as WHITE.
		edt(() -> button(commands, "Join game").doClick());
		assertEquals("JOINGAME T1 alice WHITE", peer.request("JOINGAME"));
		// Closes the main window, not the table dialog, while alice is seated.
		edt(() -> client.dispatchEvent(new WindowEvent(client, WindowEvent.WINDOW_CLOSING)));
		// An empty prefix lets these three reads check the order: leave the room, then the game,
		// then log out.
		assertEquals("LEAVEROOM alice", peer.request(""));
		assertEquals("LEAVEGAME", peer.request(""));
		assertEquals("LOGOUT", peer.request(""));
	}
}
