package it.miravan.otello.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A small green, undecorated, non-modal message that hides and disposes itself 1500 ms after it is
 * built.
 */
class PromptDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private String message = "";
	/**
	 * Runs on the event dispatch thread when the delay expires. With setRepeats(false) in create()
	 * it fires only once.
	 */
	Timer timer = new Timer(1500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			PromptDialog.this.setVisible(false);
			PromptDialog.this.dispose();
		}
	});



	/**
	 * Creates a prompt dialog.
	 *
	 * @param owner the frame from which the prompt is shown.
	 */
	public PromptDialog(JFrame owner, String message)
	{
		super(owner, false);
		this.message = message;
		this.setUndecorated(true);
		create();
	}

	/**
	 * Creates a prompt dialog.
	 *
	 * @param owner the dialog from which the prompt is shown.
	 */
	public PromptDialog(JDialog owner, String message)
	{
		super(owner, false);
		this.message = message;
		this.setUndecorated(true);
		create();
	}

	/**
	 * Creates the contents of the dialog.
	 */
	private void create()
	{
		// Create the message label
		JLabel txtField = new JLabel();

		Dimension ps = txtField.getPreferredSize();
		// The label is fixed at 300 by 40; a longer single-line message does not wrap and may be
		// cut off.
		ps.width = 300;
		ps.height = 40;
		txtField.setPreferredSize(ps);

		txtField.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtField.setHorizontalAlignment(SwingConstants.CENTER);
		txtField.setText(message);

		// Add the label to the dialog
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setBackground(Color.GREEN);

		panel.add(txtField, BorderLayout.CENTER);

		setContentPane(panel);
		pack();

		// Ensure that the dialog cannot be resized
		setResizable(false);

		// Position the dialog relative to its owner, and prevent it from being closed
		setLocationRelativeTo(getOwner());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Hide the dialog automatically after a short delay
		timer.setRepeats(false);
		timer.start();

		// Shown only when the owner is visible; otherwise it stays hidden and the timer still
		// disposes it.
		setVisible(this.getOwner().isVisible());
	}


}
