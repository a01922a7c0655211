package it.miravan.otello.client.gui;

import static it.miravan.otello.client.connection.ScriptedPeer.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Helpers for the window tests: run on the event thread, wait for a condition, read what a
 * window shows.
 */
class SwingSupport {

	interface Action { void run() throws Exception; }

	static void edt(final Action action) throws Exception {
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try { action.run(); } catch (Exception e) { failure[0] = e; }
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	static String logText(LogPanel panel) {
		return ((JTextArea) ((JScrollPane) panel.getComponent(0)).getViewport().getView()).getText();
	}

	/** The messages of the prompts that the window has shown. */
	static String prompts(Window owner) {
		StringBuilder text = new StringBuilder();
		for (Window w : owner.getOwnedWindows())
			if (w instanceof PromptDialog)
				text.append(((JLabel) ((JPanel) ((PromptDialog) w).getContentPane()).getComponent(0)).getText()).append('\n');
		return text.toString();
	}

	/** The first component of that type among the container's own. */
	static <T> T part(Container container, Class<T> type) {
		for (Component c : container.getComponents()) if (type.isInstance(c)) return type.cast(c);
		return null;
	}

	static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents())
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
		return null;
	}

	/** Answers Yes to the confirmation that a button's action asks for. */
	static void clickAndConfirm(AbstractButton button) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		JOptionPane[] pane = new JOptionPane[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) pane[0] = part(((JDialog) w).getContentPane(), JOptionPane.class);
			return pane[0] != null;
		});
		edt(() -> pane[0].setValue(JOptionPane.YES_OPTION));
	}

	/** The colour that the board shows at (x, y) of its 420x420 table. */
	static Color pixel(BoardPanel board, int x, int y) {
		BufferedImage image = new BufferedImage(board.getWidth(), board.getHeight(), BufferedImage.TYPE_INT_RGB);
		board.paint(image.getGraphics());
		return new Color(image.getRGB(x + (board.getWidth() - 420) / 2, y + (board.getHeight() - 420) / 2));
	}
}
