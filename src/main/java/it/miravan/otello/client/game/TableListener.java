/*
 * Callbacks a table observer implements to hear of users and players joining or leaving,
 * readiness, turns, countdowns, the game's start and end, winners and chat. Table holds one such
 * listener at a time, swapped by setTableListener.
 */
package it.miravan.otello.client.game;

public interface TableListener {	
	void notifyTableStatus(TableStatus status);
	void notifyUserJoinedTable(String tableName, String username);
	void notifyUserLeftTable(String username);
	/**
	 * usere vece conosciuto come player
	 * @param tableName
	 * @param username
	 * @param color
	 */
	void notifyPlayerJoinedGame(String tableName, String username, String color);
	void notifyPlayerLeftGame(String tableName, String username);
	/**
	 * The player in turn is given by pawn colour, not by username.
	 */
	void notifyPlayerInTurn(PawnType pawnType);
	void notifyPlayerReady(String username);
	void notifyGameWinner(String winnerColor);
	void notifyWaitingForPlayers();
	void notifyPlayerConfirmed(int playerIndex);
	void notifyCountdown(String tableName , int seconds);
	void notifyGameStarted(String tableLayout, String matchCode);
	void notifyGameEnded(); 
	void notifyWinners(int[] winners);
	void notifyChatMessage(int playerIndex, String message);

}
