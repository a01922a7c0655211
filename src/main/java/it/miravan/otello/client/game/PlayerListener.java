/*
 * Listener interface with one callback that takes no arguments.
 */
package it.miravan.otello.client.game;

public interface PlayerListener {	
	void notifyPlayerSomething();
}
