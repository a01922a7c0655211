/*
 * Declares an empty package-private class named sound with no members.
 */
package it.miravan.otello.client.gui;

class sound {
}
