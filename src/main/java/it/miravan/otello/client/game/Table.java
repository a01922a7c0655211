/*
 * Client-side record of one game table: its name, an optional listener, counts of connected users
 * and registered players, a playing flag and two player slots. Every method is synchronized on the
 * instance, and setName and setTableListener return the value they replace. The counts are set
 * from outside and never checked against the slots.
 */
package it.miravan.otello.client.game;

public class Table {
	
	private String tableName="";
	
	private static final Board tableBoard = new Board();
	
	private TableListener tableListener = null;
	
	private int connectedUsers=0;
	
	private int registeredPlayers=0;
	
	private boolean playing = false;
	
	private Player [] players;
	
	public Table() {
		// Two player slots, null until setPlayer fills them; any index other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException in setPlayer and getPlayer.
		players = new Player[2];
		tableName="TAVOLO";
	}

	public Table(String name) {
		// Runs the default constructor first so the player array exists, then replaces the default
		// name.
		this();
        tableName=name;
	}
	/**
	 * imposta il nome del tavolo
	 * @param name
	 * @return il nome precedente
	 */
	public synchronized String setName(String name) {
		String prevName = tableName;
		tableName = name;		
		return prevName;
	}
	/**
	 * ritorna il nome del tavolo
	 */
	public synchronized String getName() {
		return tableName;
	}
	
	public synchronized TableListener getTableListener() {
		return tableListener;
	}
	
	public synchronized TableListener setTableListener(TableListener tbl) {
		TableListener prevTbl = tableListener;
		tableListener = tbl;
		return prevTbl;
	}
	public synchronized boolean isPlaying() {
		return playing;
	}
	public synchronized void setPlaying(boolean pl) {
		playing = pl;
	}
	public synchronized int getConnectedUsers() {
		return connectedUsers;
	}
	public synchronized void setConnectedUsers(int cu){
		
		connectedUsers=cu;
	}
	public synchronized int getRegisteredPlayers() {
	    return registeredPlayers;
	}
	public synchronized void setRegisteredPlayers(int rp){
	    registeredPlayers=rp;
	}
	
	
	public synchronized void setPlayer(int i, Player pl) {
		players[i] = pl;
	}
	
	public synchronized Player getPlayer(int i){
		return players[i];
	}
}
