/*
 * Models an 8x8 flanking-capture board as a 64-entry array, indexed row by row from 0 so that
 * index = (row-1)*8 + (col-1) for 1-based col and row. Static helpers convert between an index,
 * column and row numbers, and labels A-H and 1-8. StepOK and the Step offsets let the gain check
 * walk the eight directions without wrapping across edges. checkGain counts how many opposing
 * pawns a placement would flip, and isMoveAvailable builds on it; squares change only through
 * setBox, setLayout, reset and clear. Every method is synchronized, and the static ones lock the
 * class.
 */
package it.miravan.otello.client.game;

public class Board {
	
	/**
	 * Must stay 8, because StepOK, reset, setLayout and the loops use the literals 8, 55, 63 and
	 * 64.
	 */
	public static int BOARD_WIDTH = 8;
	public static int BOARD_HEIGHT = 8;
	
    /**
     * Index offsets for directions k=0..7: east +1, south-east +9, south +8, south-west +7, west
     * -1, north-west -9, north -8, north-east -7, with row 1 at the top.
     */
    private int[] Step = {1, 9, 8, 7, -1, -9, -8, -7};
    
    private PawnType[] boxes = new PawnType[BOARD_WIDTH * BOARD_HEIGHT];
    
	/**
	 * Only stored for callers; reset sets it to null, while clear leaves it as it is.
	 */
	private Move lastMove = null;
    
    public Board() {
        reset();
    }
    
    public static synchronized int getIndex(int col, int row) {
    	// Example: col 3 and row 2 give (2-1)*8 + 3-1 = 10. There is no range check.
    	return (row - 1) * BOARD_WIDTH + col - 1;
    }
    	
	public static synchronized String getColText(int index) {        
    	// Index 10 gives column 10 % 8 = 2, and 65 ('A') + 2 gives "C".
    	int colonna = index % BOARD_WIDTH;
    	int ascii_code = 65 + colonna;
    	return Character.toString((char)ascii_code);
	}

    public static synchronized String getRowText(int index) {
    	// Index 10 gives row 1 + 10/8 = 2, returned as "2".
    	int riga = 1 + index / BOARD_WIDTH;
    	return Integer.toString(riga);
	}
    
    public static synchronized int getCol(int index) {
    	// A -1 index, such as an unset Move.moveBox, comes back as -1; otherwise index 10 gives
    	// column 3.
    	if (index == -1) {
    		return -1;
    	}
    	return 1 + index % BOARD_WIDTH;
    }
    
    public static synchronized int getRow(int index) {
    	// A -1 index comes back as -1; otherwise index 10 gives row 2.
    	if (index == -1) {
    		return -1;
    	}
    	int riga = 1 + index / BOARD_WIDTH;
    	return riga;
    }
    
    // false when stepping in direction k from box would leave the board
    public static synchronized boolean StepOK(int box, int k) {
        // Column A (box % 8 == 0) blocks 3-5, which move left; column H blocks 0, 1 and 7; row 1
        // (box < 8) blocks 5-7, which move up; row 8 (box > 55) blocks 1-3. Example: box 15 with
        // k=0 would reach 16, column A of the next row, so it is refused.
        if ((box % 8 == 0) && ( k >= 3 && k <= 5)) return false;
        if ((box % 8 == 7) && ( ( k <= 1) || ( k == 7))) return false;
        if (( box < 8 ) && (k >= 5 )) return false;
        if (( box > 55 ) && ((k >= 1) && (k <= 3 ))) return false;
        return true;
    }
    
    public synchronized PawnType getBox(int index) {
        // There is no bounds check, so an index outside 0..63 throws
        // ArrayIndexOutOfBoundsException, unlike setBox.
        return boxes[index];
    }

    public synchronized PawnType setBox(int index, PawnType tp){
        // Returns the square's previous content, or ERROR with nothing changed when the index is
        // outside 0..63.
        if (index < 0 || index >= BOARD_WIDTH * BOARD_HEIGHT) {
            return PawnType.ERROR;
        }
        PawnType prevType = getBox(index);
        boxes[index] = tp;
        return prevType;
    }

    public synchronized PawnType setBox(int col,int row,PawnType tp) {
        // Uses the same formula as getIndex and then the index range check above.
        return setBox((row -1)*BOARD_WIDTH + col - 1, tp);
    }

    public synchronized String getLayout() {
    	// Produces 64 characters in index order: 'W', 'B', or 'E' for anything else. A reset board
    	// has W at 27 and 36 and B at 28 and 35.
    	char[] pos = new char[BOARD_WIDTH * BOARD_HEIGHT];
        for (int i = 0; i < BOARD_WIDTH * BOARD_HEIGHT; i++) 
        	pos[i] = 'E';
        for (int i = 0; i < BOARD_WIDTH * BOARD_HEIGHT; i++) {
            if (boxes[i] == PawnType.WHITE) {
            	pos[i] = 'W';
            }
            if (boxes[i] == PawnType.BLACK) {
            	pos[i] = 'B';
            }
        }
        return new String(pos);
    }
    
    public synchronized void setLayout(String bl) {
        // An empty string leaves everything unchanged. Otherwise the board is cleared and
        // characters 0..63 are read; 'B' and 'W' place pawns and any other character leaves the
        // square EMPTY. A shorter non-empty string makes substring throw after the clear.
        if (bl.equals("")) {
            return;
        }
        clear();
        for(int i = 0; i < 64; i++){
            String p = bl.substring(i, i + 1);
            if (p.equals("B")) {
                setBox(i, PawnType.BLACK);
            }
            if (p.equals("W")) {
                setBox(i, PawnType.WHITE);
            }
        }
    }
    
    
    public synchronized void setLastMove(Move mv) {
    	lastMove = mv;
    }
    
    public synchronized Move getLastMove() {
    	return lastMove;
    }
    
    public synchronized void reset() {
        clear();
        // 27 is D4 and 36 is E5 (white), and 28 is E4 and 35 is D5 (black): the four-pawn start,
        // which the constructor also gets.
        boxes[27] = boxes[36] = PawnType.WHITE;
        boxes[28] = boxes[35] = PawnType.BLACK;   
    	lastMove = null;
    }
    
    public synchronized void clear() {
    	int i=0;
        while( i < 64 ) {
            boxes[i++] = PawnType.EMPTY;
        }
    }
    
    public synchronized int countWhitePawns() {
        int pawns = 0;
        for(int i = 0; i < 64; i++) {
            if (boxes[i] == PawnType.WHITE) pawns++;
        }
        return pawns;  
    }
    
    public synchronized int countBlackPawns() {
        int pawns = 0;
        for (int i = 0; i < 64; i++) {
            if (boxes[i]==PawnType.BLACK) pawns++;
        }
        return pawns;
    }
    
    public synchronized boolean isMoveAvailable(PawnType pt) {
        // Returns true at the first empty square where pt would flip at least one pawn, and false
        // on a full board or when no placement flips anything.
        for (int i = 0; i < 64; i++) {
        	if (checkGain(i,pt) > 0) {
        		return true;
        	}
        }
        return false;
    }

    // number of opponent pawns flipped by placing pt at index
    private synchronized int checkGain(int index, PawnType pt) {
        // Returns 0 for an index off the board or a square already occupied.
        if (index < 0) {
            return 0;
        }
        if (index > 63) {
            return 0;
        }
        if (boxes[index] != PawnType.EMPTY) {
            return 0;
        }
        int partialGain = 0;
        int Gain = 0;
        // In each direction that stays on the board, walk over occupied squares; only a run closed
        // by a pt pawn adds to the gain, while a run ending at an empty square or the edge adds
        // nothing.
        for(int k = 0; k <8; k++) {
            if (StepOK(index,k)) {
            	int currIndex = index+Step[k];
                PawnType currPawn = boxes[currIndex];              
                if (currPawn != PawnType.EMPTY) {
                    do {
                        if (currPawn==pt) {
                            // Recount from the start square, beginning at -1 so the closing pt
                            // pawn isn't counted. Example: opponents at index+1 and index+2 with
                            // pt at index+3 give -1+3 = 2, and pt right next to the square gives
                            // 0.
                            partialGain = -1;
    	                    currIndex = index;
                            do {
                                currIndex += Step[k];
                                currPawn = boxes[currIndex];      
                                partialGain++;                              
                            } while (currPawn != pt);
                            Gain += partialGain;
                            break;
                        } else { 
                        	// At the board edge, forcing EMPTY ends the walk with no gain in this
                        	// direction.
                        	if (!StepOK(currIndex,k)) {
                        		currPawn=PawnType.EMPTY;
                        	} else {
                        		currIndex += Step[k];
                        		currPawn = boxes[currIndex];                            
                        	}
                        }
                    } while (currPawn != PawnType.EMPTY);
                }
            }
        }
        // Returns the sum over all eight directions.
        return Gain;        
    }
    
    /**
     * Col and row are 1-based; a square off the board, such as col 0 from a click on the board's
     * frame, gives 0 instead of wrapping to the next or previous row.
     */
    public synchronized int checkGain(int col, int row, PawnType pt) {
    	if (col < 1 || col > BOARD_WIDTH || row < 1 || row > BOARD_HEIGHT) return 0;
    	int index = getIndex(col,row);
    	return checkGain(index, pt);
    }
}
