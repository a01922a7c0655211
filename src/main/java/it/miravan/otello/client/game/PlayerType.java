/*
 * Kinds of participant a player can be set to.
 */
package it.miravan.otello.client.game;

public enum PlayerType {
	HUMAN,
	CYBER,
	HUMAN_CROWD,
	CYBER_CROWD,
	HUMAN_TEAM,
	CYBER_TEAM 
}
