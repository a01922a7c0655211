/*
 * Draws the game board into a fixed 420 by 420 off-screen image and copies that image, centred,
 * onto the panel whenever Swing paints it. A Board instance holds the pieces and the last move.
 * draw() rebuilds the image from the board's layout string, and the highlight and message methods
 * call draw() first and then paint on top, so each new overlay wipes out the previous one. Mouse
 * moves and double clicks become 1-based squares through getBoardPosition. Each square is checked
 * with Board.checkGain against the owning TableDialog's turn state before a move is sent to the
 * dialog.
 */
package it.miravan.otello.client.gui;

import it.miravan.otello.client.game.Board;
import it.miravan.otello.client.game.BoardPosition;
import it.miravan.otello.client.game.Move;
import it.miravan.otello.client.game.PawnType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class BoardPanel extends JPanel {

	private static final int TABLE_WIDTH = 420;
	private static final int TABLE_HEIGHT = 420;
	private static final int TABLE_X_OFFSET = 0;
	private static final int TABLE_Y_OFFSET = 0;
	private static final int TABLE_X_BORDER = 10;
	private static final int TABLE_Y_BORDER = 10;
	/**
	 * Squares are 50 px apart, but pieces and outlines are drawn 48 px wide, which leaves
	 * TABLE_LINE_SIZE pixels for the grid line between neighbours.
	 */
	private static final int TABLE_SQUARE_SIZE = 50;
	private static final int TABLE_LINE_SIZE = 2;
	private static final int[] PLAYER_REF_X = new int[]{200, 200};
	private static final int[] PLAYER_REF_Y = new int[]{20, 340};
    private static final Font TABLE_FONT = new Font(Font.DIALOG, Font.BOLD, 12);
    
	/**
	 * Every drawing method works on this off-screen image through boardGraphics. paint() only
	 * copies it, so nothing drawn here appears until a repaint runs.
	 */
	private BufferedImage buffer = new BufferedImage(TABLE_WIDTH, TABLE_HEIGHT, BufferedImage.TYPE_INT_RGB);
	private Graphics2D boardGraphics = (Graphics2D)buffer.getGraphics();
	/**
	 * Each image is read once per panel; loadImage gives null for any image that cannot be read.
	 */
	private Image board = loadImage("/it/miravan/otello/client/res/table/board.png");
	private Image pawnBlack = loadImage("/it/miravan/otello/client/res/pawns/pawnblack.png");
	private Image pawnWhite = loadImage("/it/miravan/otello/client/res/pawns/pawnwhite.png");
	private Image iconOK = loadImage("/it/miravan/otello/client/res/icons/spunta.png");
	
	TableDialog owner = null;
	/**
	 * Local game state that draw(), the move checks and the layout accessors all read.
	 */
	private Board theBoard = new Board();
	private GameSound soundPlayer = new GameSound();

	/**
	 * Creates new form BoardPanel
	 */
	public BoardPanel() {
		initComponents();
	}

	/**
	 * Binds the panel to the dialog that the mouse handlers query for player, game and turn state,
	 * and to which accepted moves are sent.
	 */
	public BoardPanel( TableDialog dlg) {
		initComponents();
		owner = dlg;
		setVisible(true);
		this.repaint();
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		setMaximumSize(new java.awt.Dimension(20000, 424));
		setMinimumSize(new java.awt.Dimension(424, 424));
		setPreferredSize(new java.awt.Dimension(424, 424));
		setRequestFocusEnabled(false);
		addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseClicked(java.awt.event.MouseEvent evt) {
				formMouseClicked(evt);
			}
		});
		addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

			public void mouseMoved(java.awt.event.MouseEvent evt) {
				formMouseMoved(evt);
			}
		});
		setLayout(new BorderLayout());
	}// </editor-fold>

	/**
	 * A move needs a double click; single clicks return at once. The square must give a positive
	 * checkGain for the player's pawn type. Only then is the move passed to the dialog, the move
	 * sound played and the iconOK image drawn over the square.
	 */
	private void formMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() < 2) {
			return;
		}
		int x = evt.getX();
		int y = evt.getY();
		if (owner.isPlayerInGame() && owner.isGameInProgress() && owner.inTurnPlayer() == owner.getPawnType() ) {
			BoardPosition bp = getBoardPosition(x, y);
			if (bp == null) {
				return;
			}
			int col = bp.getCol();
			int row = bp.getRow();
			if(this.theBoard.checkGain(col,row,owner.getPawnType()) > 0) {
				owner.moveAt(bp);
				soundPlayer.playIt(GameSound.SOUNDS.MOVE);
				highLightMoveDone(col, row);
			}
		}
	}

	/**
	 * The cursor stays the default unless it is the local player's turn in a running game and the
	 * pointer is over the table. In that case every move redraws the board with a green outline
	 * where checkGain is positive and a red one elsewhere.
	 */
	private void formMouseMoved(java.awt.event.MouseEvent evt) {
		int cursor = Cursor.DEFAULT_CURSOR;
		int x = evt.getX();
		int y = evt.getY();
		int col = 0;
		int row = 0;
		
		if (owner.isPlayerInGame() && owner.isGameInProgress() && owner.inTurnPlayer() == owner.getPawnType() ) {
			BoardPosition bp = getBoardPosition(x, y);
			if (bp != null) {
				cursor = Cursor.HAND_CURSOR;
				col = bp.getCol();
				row = bp.getRow();
				if(this.theBoard.checkGain(col,row,owner.getPawnType()) > 0) {
					highLightBoardPosition(bp.getCol(), bp.getRow(),true);
				} else {
					highLightBoardPosition(bp.getCol(), bp.getRow(),false);
				}
			}
		}
		setCursor(Cursor.getPredefinedCursor(cursor));

	}

	/**
	 * Any failure, including a resource that is not on the class path, is printed and turns into a
	 * null image.
	 */
	private Image loadImage(String path) {
		try {
			return ImageIO.read(getClass().getResource(path)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rebuilds the whole image: the board picture first, then one piece for each 'B' or 'W'
	 * character of the layout string. Index i maps to row i / BOARD_WIDTH and column i %
	 * BOARD_WIDTH, and any other character leaves the square empty. The layout must hold at least
	 * 64 characters, or substring throws StringIndexOutOfBoundsException.
	 */
	public void draw() {
		boardGraphics.drawImage(board, TABLE_X_OFFSET, TABLE_Y_OFFSET, TABLE_WIDTH, TABLE_HEIGHT, null);
		String boardLayout = theBoard.getLayout();
		for(int i = 0; i < 64; i++) {
			String p = boardLayout.substring(i,i+1);
			int col = i % Board.BOARD_WIDTH;
			int row = i / Board.BOARD_WIDTH;
			if (p.equals("B")) {
				setPawn(row,col,PawnType.BLACK);
			}
			if (p.equals("W")) {
				setPawn(row,col,PawnType.WHITE);
			}
		}
		
		// The last move's square gets a yellow outline drawn over the pieces, before the single
		// repaint below.
		Move lm = theBoard.getLastMove();
		if (lm != null)
		{
			highLightLastMove(Board.getCol(lm.moveBox),Board.getRow(lm.moveBox));
		}
		
		repaint();
	}



	/**
	 * Redraws first, so only one hover outline is ever visible, and only then drops the 0 or
	 * out-of-range values that getBoardPosition can return. For col 3, row 2 the outline starts at
	 * (10 + 2*50, 10 + 1*50) = (110, 60) and is 48 px square.
	 */
	public void highLightBoardPosition(int col, int row, boolean ok) {
		draw();
		
		if ((col > Board.BOARD_WIDTH) || (col < 1)) {
			return;
		}
		if ((row > Board.BOARD_HEIGHT) || (row < 1)) {
			return;
		}
		
		if (ok) {
			boardGraphics.setColor(Color.GREEN);
		} else {
			boardGraphics.setColor(Color.RED);
		}

		boardGraphics.drawRect(TABLE_X_BORDER + (col - 1) * TABLE_SQUARE_SIZE, TABLE_Y_BORDER + (row - 1) * TABLE_SQUARE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE);
		
		repaint();
	}

	/**
	 * Takes a 1-based col and row like the other highlight methods, and draws the iconOK image
	 * over that square after a full redraw.
	 */
	public void highLightMoveDone(int col, int row) {		
		draw();
		
		if ((row < 0) || (row > Board.BOARD_HEIGHT)) {
			return;
		}
		if ((col < 0) || (col > Board.BOARD_WIDTH)) {
			return;
		}
		int posX = TABLE_X_BORDER + (TABLE_SQUARE_SIZE*(col-1));
		int posY = TABLE_Y_BORDER + (TABLE_SQUARE_SIZE*(row-1));
		boardGraphics.drawImage(iconOK, posX, posY, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, null);
	}

	/**
	 * Unlike highLightBoardPosition, this method neither redraws nor repaints; it only adds to the
	 * current image. draw() calls it just before its own repaint().
	 */
	public void highLightLastMove(int col, int row) {
		
		if ((col > Board.BOARD_WIDTH) || (col < 1)) {
			return;
		}
		if ((row > Board.BOARD_HEIGHT) || (row < 1)) {
			return;
		}
				
		boardGraphics.setColor(Color.YELLOW);

		boardGraphics.drawRect(TABLE_X_BORDER + (col - 1) * TABLE_SQUARE_SIZE, TABLE_Y_BORDER + (row - 1) * TABLE_SQUARE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE);
	}

	/**
	 * Maps panel pixels to a 1-based board square, or null when x or y lies outside the table that
	 * paint() centres in the panel. The result can be 0 inside the 10 px border, or 9 past the
	 * eighth square (x=415 on the table gives 405/50+1 = 9). The highlight methods ignore those
	 * values.
	 */
	public BoardPosition getBoardPosition(int x, int y) {

		BoardPosition bp = null;
		x -= (getWidth() - TABLE_WIDTH) / 2;
		y -= (getHeight() - TABLE_HEIGHT) / 2;
		if ((x > TABLE_WIDTH) || (x <= 0)) {
			return bp;
		}
		if ((y >= TABLE_HEIGHT) || (y <= 0)) {
			return bp;
		}

		bp = new BoardPosition();
		int x_pure = x - TABLE_X_BORDER;
		int y_pure = y - TABLE_Y_BORDER;

		if (x_pure < 0) {
			bp.setCol(0);
		} else {
			bp.setCol((x_pure / TABLE_SQUARE_SIZE) + 1);
		}

		if (y_pure < 0) {
			bp.setRow(0);
		} else {
			bp.setRow((y_pure / TABLE_SQUARE_SIZE) + 1);
		}

		return bp;
	}

	/**
	 * Takes 0-based row and col, as draw() produces them, so row 0, col 2 lands at (10 + 2*50, 10
	 * + 0*50) = (110, 10). Returns false and draws nothing for a type other than BLACK or WHITE,
	 * or for indices outside the checked range.
	 */
	public boolean setPawn(int row, int col, PawnType pawnType) {
		Image pawn = null;
		boolean success = false;		
		if ((row < 0) || (row > Board.BOARD_HEIGHT)) {
			return success;
		}
		if ((col < 0) || (col > Board.BOARD_WIDTH)) {
			return success;
		}
		if (pawnType == PawnType.BLACK) {
			pawn = pawnBlack;
		}
		if (pawnType == PawnType.WHITE) {
			pawn = pawnWhite;
		}

		if (pawn == null) {
			return success ;
		}
		
		// calcola coordinate in tabella e colora
		int posX = TABLE_X_BORDER + (TABLE_SQUARE_SIZE*col);
		int posY = TABLE_Y_BORDER + (TABLE_SQUARE_SIZE*row);
		boardGraphics.drawImage(pawn, posX, posY, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, TABLE_SQUARE_SIZE - TABLE_LINE_SIZE, null);
		success = true;
		
		return success ;
	}

	public boolean isMoveAvailable(PawnType pawnType) {
		return theBoard.isMoveAvailable(pawnType);
	}
	
	public void resetBoard() {
		theBoard.reset();
		draw();
	}

	
	/**
	 * This setter and setBoardLayout change only the Board; draw() has to follow for the change to
	 * show.
	 */
	public void setLastMove(Move move) {
		theBoard.setLastMove(move);
	}
	
	public Move getLastMove() {
		return theBoard.getLastMove();
	}
	
	public void setBoardLayout(String bl) {
		theBoard.setLayout(bl);
	}
	
	public String getBoardLayout() {
		return theBoard.getLayout();
	}
	
	/**
	 * Draws the text four times in black, shifted one pixel up, down, left and right, then once in
	 * the chosen colour on top, which gives an outlined label. x is the horizontal centre of the
	 * text and y is its baseline.
	 */
	private void write(String message, Color color, int x, int y) {
		
		int width = boardGraphics.getFontMetrics(TABLE_FONT).stringWidth(message);
		int tx = x - (width / 2);
		int ty = y;

		boardGraphics.setFont(TABLE_FONT);
		boardGraphics.setColor(Color.BLACK);

		boardGraphics.drawString(message, tx, ty - 1);
		boardGraphics.drawString(message, tx, ty + 1);
		boardGraphics.drawString(message, tx - 1, ty);
		boardGraphics.drawString(message, tx + 1, ty);

		boardGraphics.setColor(color);
		boardGraphics.drawString(message, tx, ty);
	}

	
	/**
	 * Redraws the board and centres the message at (210, 210) of the image, so any highlight
	 * disappears.
	 */
	public void writeMessage(String message) {
		draw();
		write(message, Color.WHITE, TABLE_WIDTH / 2, TABLE_HEIGHT / 2);
	}

	/**
	 * Centres the 420 px image in the panel; a 600 px wide panel puts it at x = (600 - 420) / 2 =
	 * 90. getBoardPosition subtracts the same offset, so the two must stay in step.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		int panelWidth = getWidth();
		int panelHeight = getHeight();
		
		Color panelBackground = getBackground();
		
		g.setColor(panelBackground);
		g.drawRect(0, 0, panelWidth - 1, panelHeight -1);
		
		int tx = (panelWidth - TABLE_WIDTH)/2;
		int ty = (panelHeight - TABLE_HEIGHT)/2;
		
		g.drawImage(buffer, tx, ty, TABLE_WIDTH,TABLE_HEIGHT,null);		
	}


}
