/*
 * Score board on a fixed 620 by 110 panel, with two player names, two padded scores, a match code
 * and a circular countdown, all placed by AbsoluteLayout. The TableDialog constructor adds the
 * countdown and hides the match code. startCountdown shows the timer and hides the code, and
 * stopCountdown does the reverse. When the timer fires, its listener calls owner.playerReady.
 * confirmPlayer turns a matching name green, and setWhitePlayer and setBlackPlayer put back the
 * side's own colour.
 */
package it.miravan.otello.client.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScorePanel extends javax.swing.JPanel {

	/**
	 * Read only by the cTimer listener when it fires; null with the no-argument constructor.
	 */
	TableDialog owner = null;
	public ScorePanel() {
		initComponents();
	}
	/**
	 * Field initializers such as cTimer run before this body, so the timer already exists here.
	 * Only this constructor puts it on the panel; a -1 width or height in AbsoluteConstraints
	 * means the preferred size.
	 */
	public ScorePanel(TableDialog dlg) {
		initComponents();
		owner = dlg;
		add(cTimer, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 10, -1, -1));
		cTimer.setIndeterminate(false);
		matchCode.setVisible(false);
	}

	public void setWhiteScore(int ws)
	{
		String result = Integer.toString(ws);
		// Any value below 10 gets a leading zero: 7 becomes "07", 12 stays "12".
		if (ws < 10)
			result = "0".concat(result);
		whiteScore.setText(result);
	}

	public void setWhitePlayer(String wPlayer)
	{
		playerWhite.setForeground (Color.WHITE);
		playerWhite.setText(wPlayer);
	}

	public void setBlackPlayer(String bPlayer)
	{
		playerBlack.setForeground (Color.BLACK);
		playerBlack.setText(bPlayer);
	}
	private void confirmBlackPlayer()
	{
		playerBlack.setForeground (Color.GREEN);
	}
	private void confirmWhitePlayer()
	{
		playerWhite.setForeground (Color.GREEN);
	}
	/**
	 * Matches against the exact label text set by setWhitePlayer or setBlackPlayer. If both labels
	 * hold the same name, both turn green, and a null username throws NullPointerException.
	 */
	public void confirmPlayer(String username)
	{
		if (username.equals(playerWhite.getText()))
			confirmWhitePlayer();
		if (username.equals(playerBlack.getText()))
			confirmBlackPlayer();
	}
	public void highlightPlayer(String Player)
	{
	}

	public void setBlackScore(int ws)
	{
		String result = Integer.toString(ws);
		if (ws < 10)
			result = "0".concat(result);
		blackScore.setText(result);
	}

	/**
	 * duration is passed to CircleTimer.setDuration unchanged; the match code stays hidden until
	 * stopCountdown.
	 */
	public void startCountdown(int duration)
	{
		matchCode.setVisible(false);
		cTimer.setDuration(duration);
		cTimer.setVisible(true);
		cTimer.start();
	}

	/**
	 * Shows the match code again with the text it last held, or "-" if setMatchCode was never
	 * called.
	 */
	public void stopCountdown()
	{
		cTimer.setVisible(false);
		cTimer.stop();
		matchCode.setVisible(true);
	}

	public void setMatchCode(String mc)
	{
		matchCode.setText(mc);
		matchCode.setVisible(true);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		whiteScore = new javax.swing.JLabel();
		blackScore = new javax.swing.JLabel();
		playerWhite = new javax.swing.JLabel();
		playerBlack = new javax.swing.JLabel();
		matchCode = new javax.swing.JLabel();
		jLabel1 = new javax.swing.JLabel();

		setBackground(new java.awt.Color(153, 153, 153));
		setMaximumSize(new java.awt.Dimension(620, 110));
		setMinimumSize(new java.awt.Dimension(620, 110));
		setPreferredSize(new java.awt.Dimension(620, 110));
		// AbsoluteConstraints give x, y, width and height in pixels, so each label keeps its fixed
		// place as set below.
		setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		whiteScore.setBackground(new java.awt.Color(0, 0, 0));
		whiteScore.setFont(new java.awt.Font("Tahoma", 1, 96)); // NOI18N
		whiteScore.setForeground(new java.awt.Color(255, 255, 255));
		whiteScore.setText("00");
		whiteScore.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
		add(whiteScore, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 30, -1, 80));

		blackScore.setFont(new java.awt.Font("Tahoma", 1, 96)); // NOI18N
		blackScore.setText("00");
		blackScore.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		add(blackScore, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 30, -1, 80));

		playerWhite.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
		playerWhite.setForeground(new java.awt.Color(255, 255, 255));
		playerWhite.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		playerWhite.setText("Player 0");
		add(playerWhite, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 120, 30));

		playerBlack.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
		playerBlack.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		playerBlack.setText("Player 1");
		add(playerBlack, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 0, 120, 30));

		matchCode.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		matchCode.setForeground(new java.awt.Color(255, 255, 0));
		matchCode.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		matchCode.setText("-");
		add(matchCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 90, 140, -1));

		jLabel1.setForeground(new java.awt.Color(255, 255, 51));
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel1.setText("Match Code");
		add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(460, 70, 140, -1));
	}// </editor-fold>//GEN-END:initComponents


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JLabel blackScore;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel matchCode;
	private javax.swing.JLabel playerBlack;
	private javax.swing.JLabel playerWhite;
	private javax.swing.JLabel whiteScore;
	// End of variables declaration//GEN-END:variables

	private CircleTimer cTimer = new CircleTimer(30, Color.RED, Color.LIGHT_GRAY, 8, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			owner.playerReady();
		}
	});
}
