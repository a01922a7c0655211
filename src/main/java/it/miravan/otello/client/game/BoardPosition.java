package it.miravan.otello.client.game;

/**
 * A board square, col and row from 1 to 8.
 */
public class BoardPosition {
	
	private int col;
	private int row;
	
	public int getCol() {
		return col;
	}
	
	public void setCol(int col) {
		this.col = col;
	}
	
	public int getRow() {
		return row;
	}
	
	public void setRow(int row) {
		this.row = row;
	}
}
