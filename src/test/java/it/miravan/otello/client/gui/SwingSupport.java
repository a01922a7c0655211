package it.miravan.otello.client.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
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

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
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
}
