/*
 * Drives the real main window against a ScriptedPeer: login and guest login, refused logins and
 * chat, the room lists and log, and opening tables. Each test opens a new peer and a shown window
 * and closes both afterwards. Swing work goes through edt, while the peer's record of requests and
 * waitFor check what reached the server and what the window shows. The static helpers take the
 * peer and the window as arguments, so they need no test instance.
 */
package it.miravan.otello.client.gui;

import static it.miravan.otello.client.connection.ScriptedPeer.waitFor;
import static it.miravan.otello.client.gui.SwingSupport.edt;
import static it.miravan.otello.client.gui.SwingSupport.logText;
import static it.miravan.otello.client.gui.SwingSupport.prompts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.miravan.otello.client.connection.ScriptedPeer;
import it.miravan.otello.client.game.Table;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReversiPlanetClientTest {

	/**
	 * Two users and two tables: T1 is waiting, with alice seated and one seat free, and T2 has
	 * nobody.
	 */
	static final String[] ROOM = { "ROOMSTATUS-BEGIN", "USER alice", "USER bob",
		"TABLE T1 1 WAITING alice -", "TABLE T2 0 READY - -", "ROOMSTATUS-END" };

	private ScriptedPeer peer;
	private ReversiPlanetClient client;

	/** A shown main window for the peer, whose closing disposes it instead of ending the tests. */
	static ReversiPlanetClient client(ScriptedPeer peer) throws Exception {
		// A one-element array lets the lambda hand back the window it builds.
		ReversiPlanetClient[] client = new ReversiPlanetClient[1];
		edt(() -> {
			client[0] = new ReversiPlanetClient("localhost", peer.port());
			// Disposing on close, instead of the frame's EXIT_ON_CLOSE, keeps a closed window from
			// ending the test run.
			client[0].setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			client[0].setVisible(true);
		});
		return client[0];
	}

	/**
	 * The peer is closed first, then the owned dialogs and the frame are disposed on the event
	 * thread.
	 */
	static void close(ScriptedPeer peer, ReversiPlanetClient client) throws Exception {
		peer.close();
		edt(() -> {
			for (Window w : client.getOwnedWindows()) w.dispose();
			client.dispose();
		});
	}

	@Before
	public void open() throws Exception {
		peer = new ScriptedPeer();
		client = client(peer);
	}

	@After
	public void close() throws Exception {
		close(peer, client);
	}

	private void login(String username) throws Exception {
		client.usernameField.setText(username);
		client.passwordField.setText("secret");
		// The click runs login on the event thread, so the fields' values are read there.
		edt(() -> client.loginButton.doClick());
	}

	static List<TableDialog> tableDialogs(ReversiPlanetClient client) {
		List<TableDialog> dialogs = new ArrayList<TableDialog>();
		for (Window w : client.getOwnedWindows())
			if (w instanceof TableDialog && w.isDisplayable()) dialogs.add((TableDialog) w);
		return dialogs;
	}

	/** Fills the room of the logged-in client and double-clicks the table at that index. */
	static TableDialog openTable(ScriptedPeer peer, ReversiPlanetClient client, int index) throws Exception {
		peer.update(ROOM);
		waitFor(() -> client.tableList.getModel().getSize() == 2);
		edt(() -> {
			client.tableList.setSelectedIndex(index);
			// A MOUSE_CLICKED event with a click count of 2 is what the list's listener treats as
			// a double click.
			client.tableList.dispatchEvent(new MouseEvent(client.tableList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		String name = ((Table) client.tableList.getModel().getElementAt(index)).getName();
		for (TableDialog dialog : tableDialogs(client)) if (dialog.getTableName().equals(name)) return dialog;
		return null;
	}

	@Test
	public void loginConnectsLogsInAndJoinsTheRoom() throws Exception {
		login("alice");
		// request with an empty prefix returns each request in order, so this checks the exact
		// sequence.
		assertEquals("VERSION", peer.request(""));
		assertEquals("LOGIN alice secret", peer.request(""));
		assertEquals("JOINROOM", peer.request(""));
		assertEquals("Otello - alice", client.getTitle());
		assertFalse(client.loginButton.isEnabled());
		assertTrue(client.chatField.isEnabled());
	}

	@Test
	public void refusedLoginShowsItsErrorAndLetsTheUserTryAgain() throws Exception {
		// A malformed reply fails the login too.
		peer.reply("VERSION", "1.0%");
		login("alice");
		assertTrue(prompts(client).contains("URLDecoder"));
		assertEquals("Otello", client.getTitle());
		peer.reply("VERSION", "1.0");

		peer.reply("LOGIN", "ERROR BADPASSWORD");
		login("alice");
		assertTrue(prompts(client).contains("Error: BAD_PASSWORD"));
		// The refused attempt disconnects its connection, which reaches the peer as LOGOUT.
		assertEquals("LOGOUT", peer.request("LOGOUT"));
		assertEquals("Otello", client.getTitle());
		assertTrue(client.loginButton.isEnabled());

		peer.reply("LOGIN", "OK");
		login("alice");
		assertEquals("JOINROOM", peer.request("JOINROOM"));
		assertEquals("Otello - alice", client.getTitle());
	}

	@Test(timeout = 10000)
	public void theWaitDialogClosesEvenWhenItsOperationThrows() throws Exception {
		OperationDialog[] dialog = new OperationDialog[1];
		// perform must close the dialog even when the operation throws; the timeout fails the test
		// if it hangs instead.
		edt(() -> (dialog[0] = new OperationDialog(client)).perform(() -> { throw new IllegalStateException("test"); }));
		assertFalse(dialog[0].isDisplayable());
	}

	@Test
	public void guestLogsInUnderTheIdTheServerGives() throws Exception {
		peer.reply("GUESTID", "GUESTID guest7");
		edt(() -> client.guestButton.doClick());
		assertEquals("JOINROOM", peer.request("JOINROOM"));
		assertEquals("Otello - guest7", client.getTitle());
	}

	@Test
	public void roomStatusRefillsTheListsAndRoomEventsAreLogged() throws Exception {
		login("alice");
		// Each update answers one UPDATE poll in turn, so these events are logged before the room
		// status arrives.
		peer.update("USERLOGIN bob", "JOINEDROOM bob", "LEFTROOM carol", "USERLOGOUT carol");
		peer.update(ROOM);
		waitFor(() -> client.userList.getModel().getSize() == 2);
		assertEquals("bob", client.userList.getModel().getElementAt(1));
		Table table = (Table) client.tableList.getModel().getElementAt(0);
		assertEquals("T1", table.getName());
		assertEquals(1, table.getRegisteredPlayers());
		assertEquals("alice", table.getPlayer(0).getName());
		// Every log line ends in CR LF.
		assertEquals("bob logged in\r\nbob joined the room\r\ncarol left the room\r\ncarol logged out\r\n",
			logText(client.logPanel));
		// Each row is drawn with its state's colour: T1 waits for a player, T2 is ready.
		edt(() -> {
			BufferedImage image = new BufferedImage(client.tableList.getWidth(), client.tableList.getHeight(), BufferedImage.TYPE_INT_RGB);
			client.tableList.paint(image.getGraphics());
			// Pixel 5,5 lies in the first row (T1, waiting), and the second sample lies in row two
			// (T2, ready).
			assertEquals(Color.YELLOW, new Color(image.getRGB(5, 5)));
			assertEquals(Color.GREEN, new Color(image.getRGB(5, client.tableList.getCellBounds(1, 1).y + 5)));
		});

		// A smaller status must shrink both lists, not merge with the old ones.
		peer.update("ROOMSTATUS-BEGIN", "USER alice", "TABLE T1 1 PLAYING alice bob", "ROOMSTATUS-END");
		waitFor(() -> client.userList.getModel().getSize() == 1);
		assertEquals(1, client.tableList.getModel().getSize());
		assertTrue(((Table) client.tableList.getModel().getElementAt(0)).isPlaying());
	}

	@Test
	public void chatGoesOutAndComesIn() throws Exception {
		login("alice");
		client.chatField.setText("hello room");
		edt(() -> client.chatField.postActionEvent());
		// The space is sent URL-encoded as a plus.
		assertEquals("MESSAGE hello+room", peer.request("MESSAGE"));
		assertEquals("", client.chatField.getText());

		peer.update("MESSAGE bob%3A+hi+alice");
		waitFor(() -> logText(client.logPanel).contains("bob: hi alice"));
	}

	@Test
	public void refusedChatShowsItsError() throws Exception {
		peer.reply("MESSAGE", "ERROR TOOLONG");
		login("alice");
		client.chatField.setText("hello room");
		edt(() -> client.chatField.postActionEvent());
		assertTrue(prompts(client).contains("Error: OPERATION_REFUSED"));
		// The refused text stays in the field for another try.
		assertEquals("hello room", client.chatField.getText());
	}

	@Test
	public void doubleClickOpensATableOnceAndShowsItAgain() throws Exception {
		login("alice");
		TableDialog dialog = openTable(peer, client, 0);
		assertEquals("JOINTABLE T1 alice", peer.request("JOINTABLE"));
		// The joined dialog's title shows the table name and its connected state.
		assertEquals("T1 *connected*", dialog.getTitle());
		assertTrue(dialog.isVisible());

		edt(() -> dialog.setVisible(false));
		// The second double-click reuses the hidden dialog, so no second one is opened.
		openTable(peer, client, 0);
		assertTrue(dialog.isVisible());
		assertEquals(1, tableDialogs(client).size());
	}
}
