/*
 * Runs the client's main window. The login bar connects, logs in (or takes a guest id) and joins
 * the room, all inside an OperationDialog, and only a full success stores the connection and the
 * name and turns on chat. From then on the connection calls the notify methods. These refill the
 * table and user lists from each room status and write room events and chat to the log panel.
 * Double-clicking a table opens one TableDialog per table name, kept in joinedTables and given the
 * same connection and username. Closing the window leaves the room and disconnects.
 */
package it.miravan.otello.client.gui;

import it.miravan.otello.client.connection.Connection;
import it.miravan.otello.client.connection.ConnectionException;
import it.miravan.otello.client.connection.RoomListener;
import it.miravan.otello.client.connection.RoomStatus;
import it.miravan.otello.client.connection.User;
import it.miravan.otello.client.game.Table;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main window and the program's start. It logs in to the server, shows the room's tables,
 * users, events and chat, and opens a TableDialog for each table the user joins.
 */
public class ReversiPlanetClient extends javax.swing.JFrame implements RoomListener {

	private GameSound soundPlayer = new GameSound();
	private String host;
	private int port;
	/**
	 * Null until a login succeeds; the closing handler checks it before leaving the room.
	 */
	Connection connection = null;
	/**
	 * Empty until login stores the name typed, or the guest id the server gives.
	 */
	private String username = "";
	/**
	 * Open dialogs, looked up by table name, so a second double-click on a table reuses its
	 * dialog; removeJoinedTable takes one out.
	 */
	private ArrayList<TableDialog> joinedTables = new ArrayList<TableDialog>();

	public ReversiPlanetClient(String host, int port) {
		this.host = host;
		this.port = port;
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		usernameField = new javax.swing.JTextField(10);
		passwordField = new javax.swing.JPasswordField(10);
		loginButton = new javax.swing.JButton();
		guestButton = new javax.swing.JButton();
		tableList = new javax.swing.JList();
		userList = new javax.swing.JList();
		chatField = new javax.swing.JTextField();
		logPanel = new LogPanel();

		setTitle("Otello");
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		loginButton.setText("Login");
		loginButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				login(false);
			}
		});

		guestButton.setText("Guest");
		guestButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				login(true);
			}
		});

		tableList.setCellRenderer(new TableListRenderer());
		tableList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// A double click opens the selected table.
				if (evt.getClickCount() == 2 && tableList.getSelectedValue() != null)
					openTable(((Table) tableList.getSelectedValue()).getName());
			}
		});

		// Chat is enabled once the user is in the room; Enter sends the text.
		chatField.setEnabled(false);
		chatField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendChatMessage();
			}
		});

		javax.swing.JPanel loginPanel = new javax.swing.JPanel();
		loginPanel.add(new javax.swing.JLabel("Username"));
		loginPanel.add(usernameField);
		loginPanel.add(new javax.swing.JLabel("Password"));
		loginPanel.add(passwordField);
		loginPanel.add(loginButton);
		loginPanel.add(guestButton);

		javax.swing.JScrollPane userScrollPane = new javax.swing.JScrollPane(userList);
		userScrollPane.setPreferredSize(new java.awt.Dimension(150, 300));

		javax.swing.JPanel chatPanel = new javax.swing.JPanel(new BorderLayout());
		chatPanel.add(logPanel, BorderLayout.CENTER);
		chatPanel.add(chatField, BorderLayout.SOUTH);

		getContentPane().add(loginPanel, BorderLayout.NORTH);
		getContentPane().add(new javax.swing.JScrollPane(tableList), BorderLayout.CENTER);
		getContentPane().add(userScrollPane, BorderLayout.EAST);
		getContentPane().add(chatPanel, BorderLayout.SOUTH);

		setLocationByPlatform(true);
		setPreferredSize(new java.awt.Dimension(640, 480));
		pack();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		soundPlayer.playIt(GameSound.SOUNDS.BYE);
		if (connection != null) {
			// A failed leave is ignored so that disconnect still runs.
			try { connection.leaveRoom(username); }
			catch (ConnectionException e) {}
			connection.disconnect();
		}
	}

	/**
	 * Connects and logs in with the fields, or as a guest, then joins the room. A failure shows
	 * its message and leaves the window ready to try again.
	 */
	private void login(final boolean guest) {
		final Connection conn = new Connection();
		// Slot 0 carries the username, replaced by the guest id for a guest, and slot 1 the error
		// message; null in slot 1 after perform means every step worked.
		final String[] result = new String[] { usernameField.getText(), null };
		final String password = new String(passwordField.getPassword());

		// The lines below read result once perform returns, so the steps must have ended by then;
		// the tests check the title straight after the click.
		new OperationDialog(this).perform(new Runnable() {
			public void run() {
				try { conn.connect(host, port); }
				catch (Exception e) { result[1] = e.getMessage(); return; }
				try {
					// The server picks the guest's name: a GUESTID guest7 reply makes the title
					// Otello - guest7.
					if (guest) result[0] = conn.askGuestID();
					else conn.login(result[0], password);
					// Registers this frame as the room's listener, so room statuses and events
					// reach the notify methods below.
					conn.joinRoom(ReversiPlanetClient.this);
				}
				catch (Exception e) {
					result[1] = e.getMessage();
					// A refused login or join drops the new connection; in the tests the peer sees
					// this as a LOGOUT.
					conn.disconnect();
				}
			}
		});

		// The prompt shows the exception's text, such as Error: BAD_PASSWORD, while the fields,
		// buttons and title stay as they were, so the user can try again.
		if (result[1] != null) {
			new PromptDialog(this, result[1]);
			return;
		}
		// State changes only after full success, so connection stays null after any failed
		// attempt.
		connection = conn;
		username = result[0];
		setTitle("Otello - " + username);
		loginButton.setEnabled(false);
		guestButton.setEnabled(false);
		chatField.setEnabled(true);
		soundPlayer.playIt(GameSound.SOUNDS.WELCOME);
	}

	private void sendChatMessage() {
		try {
			// On a refusal the clearing line is skipped, so the text stays in the field.
			connection.sendChatMessage(chatField.getText());
			chatField.setText("");
		}
		catch (ConnectionException e) {
			new PromptDialog(this, e.getMessage());
		}
	}

	/**
	 * A table already open is shown again; otherwise a new TableDialog joins it.
	 */
	private void openTable(String tableName) {
		// Names are compared with equals; a hidden dialog for the table is shown again instead of
		// joining the table twice.
		for (TableDialog dialog : joinedTables) {
			if (dialog.getTableName().equals(tableName)) {
				dialog.setVisible(true);
				return;
			}
		}
		// A non-modal dialog, so the main window stays usable while tables are open.
		TableDialog dialog = new TableDialog(this, false);
		dialog.setTableName(tableName);
		dialog.setUsername(username);
		dialog.setConnection(connection);
		joinedTables.add(dialog);
		dialog.setVisible(true);
	}

	public void removeJoinedTable(TableDialog dialog) {
		joinedTables.remove(dialog);
	}

	public void notifyRoomStatus(RoomStatus status) {
		// Each status replaces both lists whole, so tables and users missing from it disappear.
		tableList.setListData(status.getTables());
		User[] users = status.getUsers();
		String[] names = new String[users.length];
		for (int i = 0; i < users.length; i++) names[i] = users[i].getUsername();
		userList.setListData(names);
	}

	public void notifyUserLogin(String username) {
		logPanel.logText(username + " logged in");
	}

	public void notifyUserLogout(String username) {
		logPanel.logText(username + " logged out");
	}

	public void notifyUserLeftRoom(String username) {
		logPanel.logText(username + " left the room");
	}

	public void notifyUserJoinedRoom(String username) {
		soundPlayer.playIt(GameSound.SOUNDS.ENTRANCE);
		logPanel.logText(username + " joined the room");
	}

	public void notifyChatMessage(String message) {
		logPanel.logText(message);
	}

	/**
	 * @param args the server's host and port, by default localhost and 4000
	 */
	public static void main(String args[]) {
		// Uses Nimbus if it is installed, as TableDialog.main does.
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(ReversiPlanetClient.class.getName()).log(Level.SEVERE, null, ex);
		}

		final String host = args.length > 0 ? args[0] : "localhost";
		// The port is the second argument, parsed as a decimal int; a non-number throws
		// NumberFormatException before any window appears.
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 4000;
		// The frame is built and shown on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new ReversiPlanetClient(host, port).setVisible(true);
			}
		});
	}

	// Variables declaration
	javax.swing.JTextField usernameField;
	javax.swing.JPasswordField passwordField;
	javax.swing.JButton loginButton;
	javax.swing.JButton guestButton;
	javax.swing.JList tableList;
	javax.swing.JList userList;
	javax.swing.JTextField chatField;
	LogPanel logPanel;
	// End of variables declaration
}
