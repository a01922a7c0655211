/*
 * A fixed 320 by 100 panel showing a scrolling text area of log lines. logText appends one line
 * and scrolls to it, while initComponents builds the form.
 */
package it.miravan.otello.client.gui;

public class LogPanel extends javax.swing.JPanel {

	/**
	 * Set only by the TableDialog constructor and never read in this class; it stays null with the
	 * no-argument constructor.
	 */
	TableDialog owner = null;
	/** Creates new form LogPanel */
	public LogPanel() {
		initComponents();
	}
	public LogPanel(TableDialog dlg) {
		initComponents();
		owner = dlg;
	}

	public void logText(String txt)
	{
		// Each entry ends with CR LF, so logging "a" then "b" leaves "a\r\nb\r\n" in the area.
		logArea.append(txt + "\r\n");
		// Putting the caret at the document length makes the scroll pane follow it to the newest
		// line.
		logArea.setCaretPosition(logArea.getDocument().getLength());
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		logArea = new javax.swing.JTextArea();

		setMaximumSize(new java.awt.Dimension(320, 100));
		setMinimumSize(new java.awt.Dimension(320, 100));
		setPreferredSize(new java.awt.Dimension(320, 100));

		logArea.setColumns(20);
		// Style 0 is Font.PLAIN, size 8 points.
		logArea.setFont(new java.awt.Font("Tahoma", 0, 8));
		logArea.setRows(5);
		logArea.setBorder(null);
		logArea.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jScrollPane1.setViewportView(logArea);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		setLayout(layout);
		// The scroll pane fills the panel both ways and may grow up to Short.MAX_VALUE.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
		);
	}// </editor-fold>//GEN-END:initComponents


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea logArea;
	// End of variables declaration//GEN-END:variables

}
