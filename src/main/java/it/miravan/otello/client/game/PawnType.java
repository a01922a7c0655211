/*
 * States of a square or pawn; Board.setBox returns ERROR for an index off the board.
 */
package it.miravan.otello.client.game;

public enum PawnType {
	EMPTY,
	WHITE,
	BLACK,
	ERROR
}
