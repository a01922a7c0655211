/*
 * Tests Board's move rules on layouts written as eight rows. It checks how many pawns checkGain
 * counts in each direction, that lines stop at the board's edges, when isMoveAvailable holds, and
 * how setLayout and getLayout treat the 64-character string.
 */
package it.miravan.otello.client.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

	/** A board from eight rows of W, B and E, the first row first. */
	private static Board board(String... rows) {
		Board board = new Board();
		board.setLayout(String.join("", rows));
		return board;
	}

	@Test
	public void aMoveFlipsInEveryDirection() {
		Board board = board(
			"EEEEEEEE",
			"EBEBEBEE",
			"EEWWWEEE",
			"EBWEWBEE",
			"EEWWWEEE",
			"EBEBEBEE",
			"EEEEEEEE",
			"EEEEEEEE");
		// At column 4, row 4, each of the eight neighbours is a W with a B behind it, so black
		// flips one in each direction, giving 8; white has no black run to close, giving 0.
		assertEquals(8, board.checkGain(4, 4, PawnType.BLACK));
		assertEquals(0, board.checkGain(4, 4, PawnType.WHITE));
		assertEquals(3, board(
			"EWWWBEEE", "EEEEEEEE", "EEEEEEEE", "EEEEEEEE",
			"EEEEEEEE", "EEEEEEEE", "EEEEEEEE", "EEEEEEEE").checkGain(1, 1, PawnType.BLACK));
	}

	@Test
	public void edgesAndCornersBoundEveryLine() {
		Board corners = board(
			"EWBEEBWE",
			"WWEEEEWW",
			"BEBEEBEB",
			"EEEEEEEE",
			"EEEEEEEE",
			"BEBEEBEB",
			"WWEEEEWW",
			"EWBEEBWE");
		// From the corner at 1,1, each of the three lines inward holds one W closed by a B, one
		// flip apiece; the other corners mirror it.
		assertEquals(3, corners.checkGain(1, 1, PawnType.BLACK));
		assertEquals(3, corners.checkGain(8, 1, PawnType.BLACK));
		assertEquals(3, corners.checkGain(1, 8, PawnType.BLACK));
		assertEquals(3, corners.checkGain(8, 8, PawnType.BLACK));

		// Lines that run off the board gain nothing, and never wrap to the next row.
		Board offRight = board(
			"EWWWWWWW", "BEEEEEEE", "EEEEEEEE", "EEEEEEEE",
			"EEEEEEEE", "EEEEEEEE", "EEEEEEEE", "EEEEEEEE");
		// Row 1 has seven W running to the edge; if the index wrapped, the B that starts row 2
		// would close them and give 7.
		assertEquals(0, offRight.checkGain(1, 1, PawnType.BLACK));
		Board offLeft = board(
			"EEEEEEEE", "EEEEEEEE", "EEEEEEEE", "EEEEEEEB",
			"WWWWWWWE", "EEEEEEEE", "EEEEEEEE", "EEEEEEEE");
		// Leftward from 8,5 the W run reaches column 1; the B that ends row 4 sits just before it
		// in the string and must not close it.
		assertEquals(0, offLeft.checkGain(8, 5, PawnType.BLACK));
		Board offBottom = board(
			"EEEEEEEE", "EEEEEEEW", "EEEEEEEW", "EEEEEEEW",
			"EEEEEEEW", "EEEEEEEW", "EEEEEEEW", "EEEEEEEW");
		assertEquals(0, offBottom.checkGain(8, 1, PawnType.BLACK));
		Board offTop = board(
			"WEEEEEEE", "WEEEEEEE", "WEEEEEEE", "WEEEEEEE",
			"WEEEEEEE", "WEEEEEEE", "WEEEEEEE", "EEEEEEEE");
		assertEquals(0, offTop.checkGain(1, 8, PawnType.BLACK));
	}

	@Test
	public void isMoveAvailableOnlyWhereAMoveFlips() {
		Board board = new Board();
		// A new board already offers moves to both colours.
		assertTrue(board.isMoveAvailable(PawnType.WHITE));
		assertTrue(board.isMoveAvailable(PawnType.BLACK));

		String row = "BBBBBBBB";
		Board onlyBlack = board("EWBBBBBB", row, row, row, row, row, row, row);
		assertTrue(onlyBlack.isMoveAvailable(PawnType.BLACK));
		// The only empty square is 1,1: black closes the W beside it, while white would face black
		// runs that reach the edge.
		assertFalse(onlyBlack.isMoveAvailable(PawnType.WHITE));
	}

	@Test
	public void layoutReadsBackAndSkipsUnknownCharacters() {
		Board board = new Board();
		board.reset();
		String start = "EEEEEEEEEEEEEEEEEEEEEEEEEEEWBEEEEEEBWEEEEEEEEEEEEEEEEEEEEEEEEEEE";
		assertEquals(start, board.getLayout());
		// An empty layout leaves the board as it was.
		board.setLayout("");
		assertEquals(start, board.getLayout());

		board.setLayout("WB?x" + start.substring(4));
		assertEquals("WBEE" + start.substring(4), board.getLayout());
		// The new W at the start plus the two of the starting layout make 3; getIndex(2, 1) is the
		// second character, B.
		assertEquals(3, board.countWhitePawns());
		assertEquals(PawnType.BLACK, board.getBox(Board.getIndex(2, 1)));
	}
}
