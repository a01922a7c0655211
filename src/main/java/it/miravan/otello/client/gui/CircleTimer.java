/*
 * Shows a countdown as a filled ring that starts full and shrinks clockwise from twelve o'clock by
 * 360 / duration degrees each second. Once the sweep passes a full turn, the supplied listener is
 * called and the timer stops. In indeterminate mode a spinning 40-degree wedge replaces the ring.
 * A Swing Timer drives both modes, and nothing is drawn while it is stopped.
 */
package it.miravan.otello.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public class CircleTimer extends JComponent {

	private Timer timer;
	private int angle = 0;
	private int sec;
	private CircleTimer thisComp;
	private Color outerColor;
	private Color innerColor;
	int gap;
	ActionListener listener;
	private boolean indeterminate = false;
	private int indStartAngle = 90;

	/**
	 * sec holds whole degrees per tick. Duration 30 gives 12, and the listener fires on the 31st
	 * tick, after angle has reached -360. Duration 0 throws ArithmeticException.
	 */
	public CircleTimer(int duration, Color outer, Color inner, int gap, ActionListener action) {
		thisComp = this;
		outerColor = outer;
		innerColor = inner;
		this.gap = gap;
		listener = action;
		sec = 360 / duration;
		
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (angle > -360) {
					angle = angle - sec;
					thisComp.repaint();
				} else {
					listener.actionPerformed(e);
					timer.stop();
					thisComp.repaint();
				}
			}
		});
		setMinimumSize(new Dimension(10, 10));
		setPreferredSize(new Dimension(100, 100));
		setMaximumSize(new Dimension(100, 100));
	}

	public void start() {
		angle = 0;
		timer.start();
	}

	/**
	 * Resets angle so that a later start() begins again from a full ring.
	 */
	public void stop() {
		timer.stop();
		angle = 0;
	}

	public void setDuration(int duration) {
		angle = 0;
		sec = 360 / duration;
	}

	/**
	 * Swaps in a new Timer for the requested mode and starts it at once. Turning the mode off
	 * restarts the countdown from a full ring with the current sec.
	 */
	public void setIndeterminate(boolean on) {
		if (on) {
			if (!indeterminate) {
				indeterminate = true;
				timer.stop();
				timer = new Timer(40, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						thisComp.repaint();
					}
				});
				timer.start();
			}
		} else {
			if (indeterminate) {
				indeterminate = false;
				angle = 0;
				timer.stop();
				timer = new Timer(1000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (angle > -360) {
							angle = angle - sec;
							thisComp.repaint();
						} else {
							listener.actionPerformed(e);
							timer.stop();
							thisComp.repaint();
						}
					}
				});
				timer.start();
			}
		}
	}

	/**
	 * The arc starts at 90 degrees with a negative extent, so it sweeps clockwise. The inner
	 * circle, inset by gap on each side of the fixed 100 px box, hollows it into a ring gap pixels
	 * wide. The spinning wedge moves 30 degrees per paint, not per timer tick.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (timer.isRunning()) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			int width = 100;
			int height = 100;

			if (indeterminate) {
				g2.setColor(outerColor);
				g2.fillArc(0, 0, width,	height, this.indStartAngle, 40);
				this.indStartAngle = this.indStartAngle - 30; 
				g2.setColor(innerColor);
				width = width - gap * 2;
				height = height - gap * 2;
				g2.fillArc(gap, gap, width,	height, 0, 360);
			} else {
				g2.setColor(outerColor);
				g2.fillArc(0, 0, width,	height, 90, angle);
				g2.setColor(innerColor);
				width = width - gap * 2;
				height = height - gap * 2;
				g2.fillArc(gap, gap, width,	height, 0, 360);
			}
		}
	}
}
