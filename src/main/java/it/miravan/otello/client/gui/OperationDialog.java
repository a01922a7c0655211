package it.miravan.otello.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A modal dialog prompting the user to wait for the completion of an
 * operation.
 */
class OperationDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an operation dialog.
	 *
	 * @param owner the frame from which the operation is invoked.
	 */
	public OperationDialog(JFrame owner)
	{
		// Modality is what makes perform() block its caller until the operation finishes.
		super(owner, true);
		create();
	}

	/**
	 * Creates an operation dialog.
	 *
	 * @param owner the dialog from which the operation is invoked.
	 */
	public OperationDialog(JDialog owner)
	{
		super(owner, true);
		create();
	}

	/**
	 * Creates the contents of the dialog.
	 */
	private void create()
	{
		// Configure the dialog
		setTitle("Wait...");

		// Create the progress bar
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		Dimension ps = bar.getPreferredSize();
		// Only the width is fixed; the height stays the bar's own preferred height.
		ps.width = 250;
		bar.setPreferredSize(ps);

		// Add the progress bar to the dialog
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(bar, BorderLayout.CENTER);

		setContentPane(panel);
		pack();

		// Ensure that the dialog cannot be resized
		setResizable(false);

		// Position the dialog relative to its owner, and prevent it from being closed
		setLocationRelativeTo(getOwner());
		// With no close action, the user cannot dismiss the dialog before the operation ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Performs the specified operation while displaying a modal dialog to the
	 * user.
	 *
	 * @param operation the operation to perform.
	 */
	public void perform(final Runnable operation)
	{
		// Create a background thread to perform the operation
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Wait for the dialog to become visible
				while(!isVisible())
				{
					// setVisible(true) on a modal dialog does not return until disposal, so the
					// thread is started first and polls every 100 ms until the dialog shows. An
					// interrupt only restarts the wait.
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException ignore)
					{
					}
				}

				// Perform the operation and close the dialog, even if the operation throws
				try
				{
					operation.run();
				}
				finally
				{
					// Disposing ends the modal loop, which lets setVisible(true) in perform() return.
					dispose();
				}
			}
		});

		// Start the thread and display the dialog
		thread.start();
		// Blocks here until the background thread disposes the dialog.
		setVisible(true);
	}
}
