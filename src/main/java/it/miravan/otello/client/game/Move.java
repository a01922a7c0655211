/*
 * Plain holder for one move: a box index, -1 while unset, and the pawn placed.
 */
package it.miravan.otello.client.game;

public class Move {
	public int moveBox = -1;
	public PawnType pawnType = PawnType.EMPTY;
}
