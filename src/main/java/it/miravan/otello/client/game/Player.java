package it.miravan.otello.client.game;

/**
 * Player state; every accessor is synchronized on the instance, so threads see consistent values.
 */
public class Player {
	
	private String name; 
	private PlayerType playerType;
    private PawnType pawnType = PawnType.EMPTY;
    private boolean playing=false;
    private boolean readyToPlay=false;
    
    private int pawns=0;

    private Move lastMove=null;

    
    public synchronized PlayerType getPlayerType() {
		return playerType;
	}
    /**
     * setta il tipo di giocatore 
     */
    public synchronized void setPlayerType(PlayerType playerType) {
		this.playerType = playerType;
	}
    
    public synchronized String getName() {
		return name;
	}
    /**
     * setta il nome del giocatore
     */
    public synchronized void setName(String name) {
		this.name = name;
	}
    public synchronized int getPawns() {
        return pawns;
    }
    public synchronized void setPawns(int pawns) {
        this.pawns = pawns;
    }
    public synchronized boolean isPlaying(){
        return playing;
    }
    public synchronized void setPlaying(boolean playing){
        this.playing = playing;
    }
    public synchronized Move getLastMove() {
        return lastMove;
    }
    public synchronized void setLastMove(Move lastMove) {
        this.lastMove = lastMove;
    }
    public synchronized PawnType getPawnType() {
        return pawnType;
    }
    /**
     * setta il tipo di gettone del giocatore ad uno dei valori 
     * di PawnType 
     * @param pawnType
     */
    public synchronized void setPawnType(PawnType pawnType) {
        this.pawnType = pawnType;
    }
    /**
     * setta il tipo di gettone del giocatore ad uno dei valori 
     * dei valori stringa gettoni ("WHITE","BLACK","EMPTY") 
     * @param color
     */
    public synchronized void setPawnType(String color) {
    	if (color.equals("WHITE")) {
    		setPawnType(PawnType.WHITE);
    	}
    	if (color.equals("BLACK")) {
    		setPawnType(PawnType.BLACK);
    	}
    	if (color.equals("EMPTY")) {
    		setPawnType(PawnType.EMPTY);
    	}
    } 
    
    /**
     * mostra se un giocatore è pronto a giocare
     */
    public synchronized boolean isReadyToPlay(){
    	return readyToPlay;
    }
    /**
     * Imposta il flag readyToPlay
     * @param rtp
     */
    public synchronized void setReadyToPlay(boolean rtp){
    	readyToPlay=rtp;
    }
}
