/*
 * Shows one game table in a Swing dialog with score, board, command and log panels. The user's
 * actions (join or leave the table or a game, ready, move, pass) are sent to a Connection, keyed
 * by the stored table name and username. Server events arrive through the TableListener and
 * PlayerListener callbacks, which update the flags and panels. setTableName and setUsername must
 * run before setConnection, because the table is joined only once the name differs from
 * "NULL_TABLE". notifyTableStatus rebuilds seats, turn and board from a full snapshot, while the
 * narrower notify methods adjust single pieces of state.
 */
package it.miravan.otello.client.gui;

import it.miravan.otello.client.connection.Connection;
import it.miravan.otello.client.connection.ConnectionException;
import it.miravan.otello.client.game.Board;
import it.miravan.otello.client.game.BoardPosition;
import it.miravan.otello.client.game.Move;
import it.miravan.otello.client.game.PawnType;
import it.miravan.otello.client.game.Player;
import it.miravan.otello.client.game.PlayerListener;
import it.miravan.otello.client.game.TableListener;
import it.miravan.otello.client.game.TableStatus;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class TableDialog extends javax.swing.JDialog implements TableListener, PlayerListener
{
    private GameSound soundPlayer = new GameSound();
    
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JToggleButton jToggleButton1;
    private javax.swing.ButtonGroup pawnSelection;
    
    
    
    /**
     * Field initializers run before this body, so the four panels already exist here.
     */
    public TableDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        
        // These placeholders stay until notifyTableStatus reports an occupied seat.
        scorePanel.setWhitePlayer("waiting..");
        scorePanel.setBlackPlayer("waiting..");
        
        // The dialog's content pane uses a BorderLayout by default, so each panel takes one edge.
        getContentPane().add(scorePanel,BorderLayout.NORTH);
        getContentPane().add(boardPanel,BorderLayout.WEST);
        getContentPane().add(commandPanel,BorderLayout.EAST);
        getContentPane().add(logPanel,BorderLayout.SOUTH);
        
        boardPanel.draw();
    }
    
    /**
     * Each call constructs a new PromptDialog owned by this dialog; no reference to it is kept.
     */
    public void popupMessage(String message)
    {
        new PromptDialog(this,message);
    }
    
    /** Closes the dialog */
    
    public void dispose() {
        // The window is hidden first and the table is left only while a connection is still set.
        // leaveTable nulls the connection before calling dispose, so the leave request is not sent
        // twice. Leave errors are swallowed so the window is always released.
        this.setVisible(false);
        if (connection != null)
        {
            try {connection.leaveTable(tableName,this,username); connection=null;}
            catch (ConnectionException e) {}
        }
        super.dispose();
    }
    
    private void initComponents()
    {
        {
            jTextField1 = new javax.swing.JTextField();
            buttonGroup1 = new javax.swing.ButtonGroup();
            pawnSelection = new javax.swing.ButtonGroup();
            jToggleButton1 = new javax.swing.JToggleButton();
        }
        
        jTextField1.setText("jTextField1");
        jToggleButton1.setText("jToggleButton1");
        
        // Minimum, maximum and preferred sizes are all 620x672 and resizing is off, so pack
        // settles on exactly that size.
        setLocationByPlatform(true);
        setMaximumSize(new java.awt.Dimension(620, 672));
        setMinimumSize(new java.awt.Dimension(620, 672));
        setPreferredSize(new java.awt.Dimension(620, 672));
        setResizable(false);
        
        pack();
        
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Nimbus is used only if it is installed; otherwise the default look and feel stays, and
        // any failure is just logged.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(TableDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(TableDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(TableDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(TableDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A dialog started this way has no connection or table name, so it only shows the
                // "waiting.." layout. Closing it exits the JVM.
                TableDialog dialog = new TableDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    private ScorePanel scorePanel = new ScorePanel(this);
    private BoardPanel boardPanel = new BoardPanel(this);
    private CommandPanel commandPanel = new CommandPanel(this);
    private LogPanel logPanel = new LogPanel(this);
    
    private Connection connection = null;
    /**
     * This sentinel keeps setConnection from joining a table before setTableName has been called.
     */
    private String tableName = "NULL_TABLE";
    private String username = "";
    /**
     * Stays EMPTY until this user is seated as WHITE or BLACK.
     */
    private PawnType pawnType = PawnType.EMPTY;
    
    private boolean gameInProgress = false;
    private boolean playerInGame = false;
    private PawnType inTurnPlayer = PawnType.EMPTY;
    
    /**
     * Each table window has its own flag. Only moveAt sets it; notifyPlayerInTurn clears it, and so
     * does moveAt when the move could not be sent.
     */
    private boolean moveDone = false;
    private Move lastMove = null;
    
    public boolean isGameInProgress() { return gameInProgress; }
    public boolean isPlayerInGame() { return playerInGame; }
    public PawnType inTurnPlayer() { return inTurnPlayer; }
    
    public void setTableName(String tn) { tableName = tn; this.setTitle(tn); }
    public String getTableName() { return tableName; }
    
    public void setPawnType(PawnType pt) { pawnType = pt; }
    /**
     * The match is exact and case-sensitive: "WHITE" gives WHITE, while "white" or "RED" gives
     * EMPTY. pt must not be null, since pt.equals is called on it.
     */
    public void setPawnType(String pt)
    {
        pawnType = PawnType.EMPTY;
        if (pt.equals("WHITE")) pawnType = PawnType.WHITE;
        if (pt.equals("BLACK")) pawnType = PawnType.BLACK;
    }
    
    public PawnType getPawnType() { return pawnType; }
    
    public void setUsername(String un) { username=un; }
    public String getUsername() { return username; }
    
    public void logText(String txt) { logPanel.logText(txt); }
    
    @Override
    public void repaint()
    {
        super.repaint();
        // The board is redrawn only during a game, so waiting messages written to it are not
        // overwritten.
        if (gameInProgress) boardPanel.draw();
    }
    
    
    /**
     * Passing null just clears the connection. If joinTable fails, the connection is still stored
     * but the title lacks the " *connected*" mark.
     */
    public void setConnection(Connection conn)
    {
        connection = conn;
        
        if (connection==null) return;
        
        if (!"NULL_TABLE".equals(tableName))
        {
            try
            {
                connection.joinTable(tableName,this,username);
            }
            catch (ConnectionException e) { return; }
            
            this.setTitle(tableName +" *connected*");
        }
    }
    
    /**
     * The parent must be a ReversiPlanetClient, or the cast on the next lines throws. Errors while
     * leaving are ignored so the dialog still closes.
     */
    public void leaveTable()
    {
        boolean confirmed = confirm("Leave the table?");
        if (!confirmed) return;
        
        try { connection.leaveTable(tableName,this,username); }
        catch (ConnectionException e) {}
        this.setVisible(false);
        
        ReversiPlanetClient parent = (ReversiPlanetClient) this.getParent();
        
        parent.removeJoinedTable(this);
        connection = null;
        
        this.dispose();
    }
    
    public void joinGame(String color)
    {
        // Unlike most actions here, a failed join is shown to the user.
        try { connection.joinGame(tableName, username, this, color); }
        catch (ConnectionException e) { popupMessage(e.getMessage()); }
    }
    
    public void playerReady()
    {
        // The if guards the whole try statement, so the ready request is sent only while this user
        // holds a seat.
        if (playerInGame)
            try { connection.playerReady(tableName,username); }
        catch (ConnectionException e) {}
    }
    
    public void leaveGame()
    {
        boolean confirmed = confirm("Leave the game?");
        if (!confirmed) return;
        try { connection.leaveGame(tableName,username,this); }
        catch (ConnectionException e) {}
    }
    
    public void moveAt(BoardPosition bp)
    {
        // Only one move is sent per turn. A move that fails shows its error and leaves the turn
        // open for another try.
        if (moveDone) return;
        // The flag is set before sending, so any further click in the same turn returns at once.
        moveDone=true;
        
        try { connection.moveAt(tableName,bp,pawnType); }
        catch (ConnectionException e) { moveDone=false; popupMessage(e.getMessage()); }
    }
    
    /**
     * There is no moveDone check here, and send errors are discarded silently.
     */
    public void passTurn()
    {
        try { connection.passTurn(tableName,pawnType); }
        catch (ConnectionException e) {}
    }
    
    private boolean confirm(String message)
    {
        String title = "Confirmation required";
        int optionType = JOptionPane.YES_NO_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        
        int c = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
        
        // Closing the dialog without choosing returns CLOSED_OPTION, which counts as "no".
        if (c == JOptionPane.YES_OPTION) return true;
        else return false;
    }
    
    /**
     * Resets the seat-related controls and flags to their defaults, then derives them again from
     * the snapshot. A user who no longer appears in a seat therefore drops back to spectator.
     */
    public void notifyTableStatus(TableStatus status)
    {
        // Disabled on every update; only the in-turn check further down can enable it again.
        commandPanel.setEnabledPassButton(false);
        
        
        playerInGame = false;
        commandPanel.whitePawn.setEnabled(true);
        commandPanel.blackPawn.setEnabled(true);
        commandPanel.setEnabledJoinGameButton(true);
        
        
        gameInProgress = status.isGameInProgress();
        
        inTurnPlayer  = status.getInTurnPlayer();
        
        String connectedUsers = Integer.toString(status.getConnectedUsers());
        this.setTitle(tableName +  " ["+username+"] "+connectedUsers+" connections");
        
        // players
        
        // Slot 0 is the white seat and slot 1 is the black seat, and the array must have at least
        // two entries.
        Player[] players = status.getPlayers();
        // A taken white seat disables the white choice and preselects black for whoever joins
        // next.
        if (players[0] != null)
        {
            String un =  players[0].getName();
            commandPanel.whitePlayer.setText(un);
            scorePanel.setWhitePlayer(un);
            commandPanel.whitePawn.setEnabled(false);
            commandPanel.blackPawn.setSelected(true);
            
            // Seat ownership is decided by comparing names, which also sets this client's pawn
            // type.
            if (un.equals(username))
            {
                playerInGame = true;
                pawnType = PawnType.WHITE;
                commandPanel.setJoinGameButton(true);
                
                if (players[0].isReadyToPlay()) commandPanel.setEnabledReadyButton(false);
            }
            
            if (players[0].isReadyToPlay()) scorePanel.confirmPlayer(un);
        }
        else
            scorePanel.setWhitePlayer("waiting..");
        
        if (players[1] != null)
        {
            String un =  players[1].getName();
            commandPanel.blackPlayer.setText(un);
            scorePanel.setBlackPlayer(un);
            
            // Unlike the white seat, the black choice is locked only when that player reports a
            // pawn type.
            if (players[1].getPawnType() != PawnType.EMPTY)
            {
                commandPanel.blackPawn.setEnabled(false);
                commandPanel.whitePawn.setSelected(true);
            }
            
            if (un.equals(username))
            {
                playerInGame = true;
                pawnType = PawnType.BLACK;
                commandPanel.setJoinGameButton(true);
                
                if (players[1].isReadyToPlay()) commandPanel.setEnabledReadyButton(false);
            }
            
            if (players[1].isReadyToPlay()) scorePanel.confirmPlayer(un);
        }
        else
            scorePanel.setBlackPlayer("waiting..");
        
        if (gameInProgress)
        {
            
            String bl = status.getBoardLayout();
            // A layout is applied only when it has 64 characters, one per square of the 8x8 board;
            // otherwise the previous layout stays.
            if (bl.length()==64)  boardPanel.setBoardLayout(bl);
            
            Move currMove = status.getLastMove();
            // Logs a move only when its box differs from the one the board last showed. For
            // example, box 19 then 19 logs nothing, while 19 then 26 logs once.
            if ( (boardPanel.getLastMove()==null && currMove!=null)||
                    (boardPanel.getLastMove()!=null &&
                    boardPanel.getLastMove().moveBox != currMove.moveBox)
                    )
            {
                // Any pawn type other than WHITE is reported as BLACK and credited to seat 1.
                String color = (currMove.pawnType==PawnType.WHITE) ? "WHITE" : "BLACK";
                String playerName = (currMove.pawnType==PawnType.WHITE) ? players[0].getName() : players[1].getName();
                // A moveBox of -1 marks a pass rather than a square.
                String action = (currMove.moveBox == -1) ? " passed his turn" :
                    " moved in ["+Board.getColText(currMove.moveBox)+":"+Board.getRowText(currMove.moveBox)+"]";
                String moveMessage = "Player "+playerName+" ["+color+"] "+action;
                logText(moveMessage);
                // A popup appears only for the opponent's pass, and only while this user is
                // seated.
                if ( (currMove.moveBox == -1) && (currMove.pawnType != pawnType)
                 && playerInGame )
                    popupMessage(moveMessage);
                boardPanel.setLastMove(currMove);
            }
            
            // The pass button is enabled only when this client is seated, it is its turn and it has
            // no legal move.
            if (playerInGame && inTurnPlayer == pawnType)
            {
                
                if (boardPanel.isMoveAvailable(inTurnPlayer))
                    commandPanel.setEnabledPassButton(false);
                else
                    commandPanel.setEnabledPassButton(true);
            }
            
            int wScore = status.getWhiteScore();
            int bScore = status.getBlackScore();
            // The sound plays when this seated player leads by 30 or more. For example, white 47
            // to black 17 gives a delta of 30 and plays for the white player, while 46 to 17 gives
            // 29 and does not. The sound repeats on every snapshot while this holds.
            int delta = Math.abs(wScore - bScore);
            if (delta >= 30 && playerInGame && ( (pawnType==PawnType.WHITE && wScore>bScore)||(pawnType==PawnType.BLACK && bScore>wScore)))
                soundPlayer.playIt(GameSound.SOUNDS.DOMINATING);
            scorePanel.setWhiteScore(wScore);
            scorePanel.setBlackScore(bScore);
            scorePanel.setMatchCode(status.getMatchCode());
            
            // gestire il pulsante joinGame nel migliore dei modi
            
            if (!playerInGame)
            {
                commandPanel.setEnabledJoinGameButton(false);
            }
            else
            {
                commandPanel.setEnabledJoinGameButton(true);
            }
            
        }
        
        
        // Through the override above, this also redraws the board while a game is in progress.
        this.repaint();
    }
    
    public void notifyUserJoinedTable(String tableName, String username)
    {
        
        // Only this user's own join is acted on; other users' joins are ignored here.
        if (this.username.equals(username))
        {
            
            soundPlayer.playIt(GameSound.SOUNDS.INTABLE);
            popupMessage(username+", you are connected to table "+tableName);
            // A fresh table member starts without a pawn until seated.
            pawnType = PawnType.EMPTY;
            this.repaint();
        }
    }
    
    public void notifyUserLeftTable(String name)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void notifyPlayerJoinedGame(String tableName, String username, String color)
    {
        
        if (username.equals(this.getUsername()))
        {
            soundPlayer.playIt(GameSound.SOUNDS.JOINGAME);
            commandPanel.setJoinGameButton(true);
            playerInGame = true;
            setPawnType(color);
            popupMessage("You joined this game with "+color+" pawns");
            commandPanel.disablePawnSelection(color);
            
            // Leaving the table is blocked while seated; notifyPlayerLeftGame enables it again.
            commandPanel.setEnabledLeaveTableButton(false);
        }
        else
        {
            logText(username+" joined this game with "+color+" pawns");
        }
    }
    
    public void notifyPlayerLeftGame(String tableName, String username)
    {
        // This is checked before gameInProgress is cleared below, so the sound plays only when a
        // running game is abandoned.
        if (gameInProgress) soundPlayer.playIt(GameSound.SOUNDS.ABANDONGAME);
        if (username.equals(this.getUsername()))
        {
            scorePanel.stopCountdown();
            
            commandPanel.setJoinGameButton(false);
            commandPanel.setEnabledReadyButton(false);
            commandPanel.enablePawnSelection("EMPTY");
            
            popupMessage(username+", you left the game");
            playerInGame = false;
            
            commandPanel.setEnabledLeaveTableButton(true);
            
        }
        else popupMessage("Player "+username+" left the game");
        
        // Any player leaving, not only this user, ends the game for this client.
        gameInProgress = false;
        commandPanel.removePlayer(username);
    }
    
    public void notifyWaitingForPlayers()
    {
        boardPanel.writeMessage("Table is waiting for players!");
        this.repaint();
    }
    
    public void notifyPlayerConfirmed(int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void notifyGameStarted(String tableLayout, String matchCode)
    {
        soundPlayer.playIt(GameSound.SOUNDS.STARTGAME);
        
        gameInProgress = true;
        popupMessage("Game started: "+matchCode);
        logText("Game started with matchCode ["+matchCode+"]");
        // The board is reset before the server layout is applied, so nothing from the previous
        // game remains.
        boardPanel.resetBoard();
        boardPanel.setBoardLayout(tableLayout);
        commandPanel.setEnabledReadyButton(false);
        scorePanel.stopCountdown();
        scorePanel.setMatchCode(matchCode);
        this.repaint();
    }
    
    public void notifyGameEnded()
    {
        gameInProgress = false;
        popupMessage("Game ended");
        scorePanel.setMatchCode("-");
    }
    
    public void notifyWinners(int[] indices)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void notifyChatMessage(int index, String message)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void notifyPlayerSomething()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Starts a new turn: clearing moveDone lets moveAt send one move again. Any value other than
     * WHITE is logged as BLACK.
     */
    public void notifyPlayerInTurn(PawnType pt)
    {
        
        logText("Player in turn is "+((pt==PawnType.WHITE)?"WHITE":"BLACK"));
        moveDone=false;
        inTurnPlayer = pt;
    }
    
    public void notifyCountdown(String tableName, int seconds)
    {
        logText("Countdown for "+Integer.toString(seconds)+" seconds started");
        scorePanel.startCountdown(seconds);
        // Scores are zeroed while the countdown runs to the next game.
        scorePanel.setWhiteScore(0);
        scorePanel.setBlackScore(0);
        commandPanel.setEnabledReadyButton(true);
        boardPanel.writeMessage("Game will start in few seconds....");
    }
    
    public void notifyPlayerReady(String username)
    {
        logText("Player "+username+" is ready to play");
        scorePanel.confirmPlayer(username);
    }
    
    public void notifyGameWinner(String winnerColor)
    {
        soundPlayer.playIt(GameSound.SOUNDS.WINNER);
        popupMessage("The winner is "+winnerColor);
    }
}
