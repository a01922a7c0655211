/*
 * Two colours only, with no EMPTY or ERROR state, unlike PawnType.
 */
package it.miravan.otello.client.game;

public enum Value {
	WHITE,
	BLACK
}
