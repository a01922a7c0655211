/*
 * Builds the fixed 176 by 424 control column and forwards its button clicks to the owning
 * TableDialog: leave the table, join or abandon a game with a chosen colour, pass a turn and
 * declare readiness. The public setters switch button labels and enabled states, lock or unlock
 * the colour choice, and clear player names. Colours travel as the strings WHITE, BLACK and EMPTY,
 * shown to the user as Whichever.
 */
package it.miravan.otello.client.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CommandPanel extends JPanel {

	TableDialog owner = null;

	/**
	 * Creates new form CommandPanel
	 */
	public CommandPanel() {
		// Clears the placeholder texts that initComponents puts in the two player-name labels.
		initComponents();
		whitePlayer.setText("");
		blackPlayer.setText("");
	}

	/**
	 * Same as the no-argument form, but keeps the dialog that every button handler calls.
	 */
	public CommandPanel( TableDialog dlg) {
		initComponents();
		owner = dlg;
		whitePlayer.setText("");
		blackPlayer.setText("");
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		pawnTypeSelection = new ButtonGroup();
		leaveButton = new JButton();
		playabandonButton = new JButton();
		whitePawn = new JRadioButton();
		blackPawn = new JRadioButton();
		whitePlayer = new JLabel();
		blackPlayer = new JLabel();
		passButton = new JButton();
		suggestButton = new JButton();
		emptyPawn = new JRadioButton();
		waitButton = new JButton();
		readyButton = new JButton();

		setFocusable(false);
		setFont(new Font("Tahoma", 0, 10));
		setMaximumSize(new Dimension(176, 424));
		setMinimumSize(new Dimension(176, 424));
		setName("");
		setPreferredSize(new Dimension(176, 424));
		setVerifyInputWhenFocusTarget(false);

		leaveButton.setFont(new Font("Tahoma", 0, 10));
		leaveButton.setText("Leave table");
		leaveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				leaveButtonActionPerformed(evt);
			}
		});

		playabandonButton.setFont(new Font("Tahoma", 0, 10));
		playabandonButton.setText("Join game");
		playabandonButton.setAlignmentY(0.0F);
		playabandonButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				playabandonButtonActionPerformed(evt);
			}
		});

		// The three colour radios share one ButtonGroup, so with White selected at start exactly
		// one of them stays selected.
		pawnTypeSelection.add(whitePawn);
		whitePawn.setFont(new Font("Tahoma", 0, 10));
		whitePawn.setSelected(true);
		whitePawn.setText("White");
		whitePawn.setToolTipText("If you select it, you will start first");

		pawnTypeSelection.add(blackPawn);
		blackPawn.setFont(new Font("Tahoma", 0, 10));
		blackPawn.setText("Black");

		whitePlayer.setFont(new Font("Tahoma", 0, 10));
		whitePlayer.setText("jLabel1");

		blackPlayer.setFont(new Font("Tahoma", 0, 10));
		blackPlayer.setText("jLabel2");

		// Pass and Ready start disabled; in this panel they are enabled only through
		// setEnabledPassButton and setEnabledReadyButton.
		passButton.setFont(new Font("Tahoma", 0, 10));
		passButton.setText("Pass");
		passButton.setEnabled(false);
		passButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				passButtonActionPerformed(evt);
			}
		});

		suggestButton.setFont(new Font("Tahoma", 0, 10));
		suggestButton.setText("Suggest");
		suggestButton.setEnabled(false);

		pawnTypeSelection.add(emptyPawn);
		emptyPawn.setFont(new Font("Tahoma", 0, 10));
		emptyPawn.setText("Whichever");

		waitButton.setFont(new Font("Tahoma", 0, 10));
		waitButton.setText("Wait");
		waitButton.setEnabled(false);

		readyButton.setFont(new Font("Tahoma", 0, 10));
		readyButton.setText("Ready");
		readyButton.setEnabled(false);
		readyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				readyButtonActionPerformed(evt);
			}
		});

		// Horizontally, White, Black and Whichever form one column, with the White and Black name
		// labels beside them. The buttons are 119 to 125 px wide.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(leaveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
												.addComponent(whitePawn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(blackPawn, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
														.addComponent(whitePlayer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(blackPlayer, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)))
														.addComponent(emptyPawn)
														.addComponent(playabandonButton, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(waitButton, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(suggestButton, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
																.addComponent(readyButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(passButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)))
																.addGap(0, 13, Short.MAX_VALUE))
				);
		// Vertically the controls stack from the join button down to Suggest. A gap that prefers
		// 195 px and may grow then pushes the 39 px Leave button to the bottom.
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(playabandonButton)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(whitePawn)
								.addComponent(whitePlayer))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(blackPawn)
										.addComponent(blackPlayer))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(emptyPawn)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(readyButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(passButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(waitButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(suggestButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 195, Short.MAX_VALUE)
										.addComponent(leaveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE))
				);
	}// </editor-fold>

	/**
	 * Each handler only forwards the click to the owner dialog and keeps no state here.
	 */
	private void leaveButtonActionPerformed(ActionEvent evt) {
		owner.leaveTable();
	}

	/**
	 * One button toggles. Outside a game it joins with the selected colour; inside one it leaves,
	 * deciding by owner.isPlayerInGame() rather than by the button's label. The checks run in
	 * order, but since the group keeps one radio selected, only one of them matches.
	 */
	private void playabandonButtonActionPerformed(ActionEvent evt) {
		if (!owner.isPlayerInGame()) {
			String color = "EMPTY";
			if (this.whitePawn.isSelected()) { color = "WHITE"; }
			if (this.blackPawn.isSelected()) { color = "BLACK"; }
			if (this.emptyPawn.isSelected()) { color = "EMPTY"; }
			owner.joinGame(color);
		} else {
			owner.leaveGame();
		}
	}

	private void passButtonActionPerformed(ActionEvent evt) {
		owner.passTurn();
	}

	private void readyButtonActionPerformed(ActionEvent evt) {
		owner.playerReady();
	}

	/**
	 * Selects the radio matching the colour string, then disables all three, so the shown choice
	 * is frozen. An unknown string keeps the current selection, and a null string throws
	 * NullPointerException.
	 */
	public void disablePawnSelection(String color) {
		if (color.equals("WHITE")) {
			this.whitePawn.setSelected(true);
		} 
		if (color.equals("BLACK")) { 
			this.blackPawn.setSelected(true);
		}
		if (color.equals("EMPTY")) {
			this.emptyPawn.setSelected(true);
		}

		this.whitePawn.setEnabled(false);
		this.blackPawn.setEnabled(false);
		this.emptyPawn.setEnabled(false);
	}	   


	/**
	 * Mirror of disablePawnSelection: selects the matching radio, then re-enables all three.
	 */
	public void enablePawnSelection(String color) {
		if (color.equals("WHITE")) {
			this.whitePawn.setSelected(true);
		} 
		if (color.equals("BLACK")) { 
			this.blackPawn.setSelected(true);
		}
		if (color.equals("EMPTY")) {
			this.emptyPawn.setSelected(true);
		}

		this.whitePawn.setEnabled(true);
		this.blackPawn.setEnabled(true);
		this.emptyPawn.setEnabled(true);
	}	   

	/**
	 * true shows Abandon and false shows Join game. The label resets to Join game first, so any
	 * value other than true leaves that text.
	 */
	public void setJoinGameButton(boolean status) {
		this.playabandonButton.setText("Join game");
		if (status == true) {
			this.playabandonButton.setText("Abandon");
		}
	}

	/**
	 * These enabling setters only toggle their component; they check no game state of their own.
	 */
	public void setEnabledJoinGameButton(boolean status) {
		this.playabandonButton.setEnabled(status);
	}

	public void setEnabledReadyButton(boolean status) {
		this.readyButton.setEnabled(status);
	}
	
	public void setEnabledLeaveTableButton(boolean status) {
		this.leaveButton.setEnabled(status);
	}
	
	public void setEnabledPassButton(boolean status) {
		this.passButton.setEnabled(status);
	}


	// Variables declaration
	private JButton leaveButton;
	private JButton playabandonButton;
	private ButtonGroup pawnTypeSelection;
	/**
	 * The name labels and colour radios are public, so code outside this panel can read or set
	 * them directly; the buttons stay private behind the setters.
	 */
	public JLabel blackPlayer;
	public JRadioButton blackPawn;
	public JRadioButton emptyPawn;
	private JButton passButton;
	private JButton suggestButton;
	private JButton waitButton;
	private JButton readyButton;
	public JLabel whitePlayer;
	public JRadioButton whitePawn;
	// End of variables declaration

	public void removePlayer(String player) {
		// Clears each name label whose text equals the given name, so a name shown for both
		// colours is cleared from both. An empty name matches only labels that are already empty,
		// which leaves them unchanged.
		String pl = this.whitePlayer.getText();
		if (pl.equals(player)) {
			this.whitePlayer.setText("");
		}
		pl = this.blackPlayer.getText();
		if (pl.equals(player)) {
			this.blackPlayer.setText("");
		}
	}


}
