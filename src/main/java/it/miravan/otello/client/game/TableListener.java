package it.miravan.otello.client.game;

/**
 * Callbacks for table and game events; colours arrive as strings, and the player in turn as a
 * PawnType.
 */
public interface TableListener {	
	void notifyTableStatus(TableStatus status);
	void notifyUserJoinedTable(String username, String tableName);
	void notifyUserLeftTable(String username);
	/**
	 * usere vece conosciuto come player
	 * @param username
	 * @param color
	 * @param playerType
	 */
	void notifyPlayerJoinedGame(String username, String color, String playerType);
	void notifyPlayerLeftGame(String username, String color);
	void notifyPlayerInTurn(PawnType pawnType);
	void notifyPlayerReady(String username);
	void notifyGameWinner(String winner);
	void notifyWaitingForPlayers();
	void notifyPlayerConfirmed(int playerIndex);
	void notifyCountdown(String color , int seconds);
	void notifyGameStarted(String whiteName, String blackName);
	void notifyGameEnded(); 
	void notifyWinners(int[] winners);
	void notifyChatMessage(int playerIndex, String message);

}
