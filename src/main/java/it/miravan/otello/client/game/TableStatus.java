/*
 * Snapshot of a table's state as a plain synchronized holder: a fixed name, a board layout string,
 * a connected-user count, two player slots, a game-in-progress flag, a match code, white and black
 * scores, the last move and the colour in turn. No field is derived from another, and the scores
 * are stored as given, not counted from the layout.
 */
package it.miravan.otello.client.game;

public class TableStatus {
	
	private String tableName="";
	
	/**
	 * Empty by default, and Board.setLayout treats an empty string as no change.
	 */
	private String boardLayout="";
	private int connectedUsers;
	private Player[] players;
	
	private boolean gameInProgress=false;
	
	private String matchCode = "";
	
	private int whiteScore=0;
	private int blackScore=0;
	
	private Move lastMove=null;
	/**
	 * Null until setInTurnPlayer is called.
	 */
	private PawnType inTurnPlayer;
	
	
	public TableStatus(String tn) {
		// The index passed to setPlayer must be 0 or 1.
		players = new Player[2];
		tableName=tn;
	}
	
	public synchronized void setLastMove(Move mv) {
	    lastMove=mv;
	}
	
	public synchronized Move getLastMove() {
	    return lastMove;
	}
	
	public synchronized String getName() {
		return tableName;
	}
	
	public synchronized int getWhiteScore() {
		return whiteScore;
	}
	
	public synchronized void setWhiteScore(int ws) {
		whiteScore=ws;
	}

	public synchronized int getBlackScore() {
		return blackScore;
	}
	
	public synchronized void setBlackScore(int bs) {
		blackScore=bs;
	}
	
	public synchronized void setMatchCode(String mc) {
		matchCode = mc;
	}
	
	public synchronized String getMatchCode() {
		return matchCode;
	}
	
	public synchronized Player[] getPlayers() {
		// Returns the internal array itself, so writes into it change this status; its slots start
		// null.
		return players;
	}
	
	public synchronized void setPlayer (int index, Player player) {
		players[index] = player;
	}
	
	public synchronized boolean isGameInProgress() {
		return gameInProgress;
	}
	
	public synchronized void setGameInProgress(boolean gameInProgress) {
		this.gameInProgress = gameInProgress;
	}
	
	public synchronized PawnType getInTurnPlayer() {
		return inTurnPlayer;
	}
	
	public synchronized void setInTurnPlayer(PawnType pt) {
		inTurnPlayer = pt;  	
	}		
	
	public synchronized void setConnectedUsers(int cu){
		connectedUsers=cu;
	}	
	
	public synchronized int getConnectedUsers() {
		return connectedUsers;
	}
	
	public synchronized void setBoardLayout(String bl) {
		boardLayout = bl;
	}
	public synchronized String getBoardLayout() {
		return boardLayout;
	}
}
