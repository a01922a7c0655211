/*
 * Draws each Table entry of a JList as a single row. getListCellRendererComponent stores the
 * table, the colors and the list font on this one shared label, and paint then draws a colored
 * status square plus name, status, connection count and both player names at fixed horizontal
 * offsets. Each row's paint reads the fields left by the preceding getListCellRendererComponent
 * call, so that call must come first.
 */
package it.miravan.otello.client.gui;

import it.miravan.otello.client.game.Table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class TableListRenderer extends JLabel implements ListCellRenderer {
  private static int CELL_WIDTH  = 200;
  private static int CELL_HEIGHT = 24;
  protected FontMetrics m_fm = null;
  protected Table table = null;
  protected Font font = null;
  
  public TableListRenderer()
  {
    super();
    setOpaque(true);
    // paint draws the border, so the label needs one.
    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    setHorizontalAlignment(CENTER);
    setVerticalAlignment(CENTER);
  }
  
  public Component getListCellRendererComponent(
          JList list, 
          Object value, // value to display
          int index,    // cell index
          boolean isSelected,   // is the cell selected
          boolean cellHasFocus) // the list and the cell have the focus
  {
    if (isSelected) 
    {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }
    else 
    {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    
    // The value must be a Table, or this cast throws.
    table = (Table)value;
    font = list.getFont();
    
    // paint never calls the label's own painting, so this text only sets the label's preferred
    // size and is not drawn.
    setText(table.getName());
    invalidate();
    
    return this;
  }
  
  public void paint(Graphics g) 
  {
    m_fm = g.getFontMetrics();
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
    g.setColor(getForeground());
    g.setFont(this.font);
    
    String status = "READY";
    
    if (table.isPlaying()) status = "PLAYING";
    // WAITING is checked last and wins: a playing table with exactly one registered player shows
    // WAITING.
    if (table.getRegisteredPlayers() == 1) status = "WAITING";
    
    // Green marks READY, orange PLAYING and yellow WAITING.
    g.setColor(Color.GREEN);
    if ("PLAYING".equals(status)) g.setColor(Color.ORANGE);
    if ("WAITING".equals(status)) g.setColor(Color.YELLOW);
    g.fillRect(3,3,7,7);
    
    g.setColor(getForeground());
    g.drawRect(3,3,7,7);
    
    Insets ins = getInsets();
    int x = ins.left;
    int y = ins.top + m_fm.getAscent(); 
    
    String users = Integer.toString(table.getConnectedUsers());
    
    String name = table.getName();
    
    // The columns sit at fixed offsets from the left inset: name at 15, status at 80, connections
    // at 140 and the players at 190 and 255.
    x += 15;
    Font activeFont = this.font;
    if ("PLAYING".equals(status)) activeFont = activeFont.deriveFont(Font.BOLD);
    if ("WAITING".equals(status)) activeFont = activeFont.deriveFont(Font.BOLD);
    g.setFont(activeFont);
    g.drawString(name,x,y);
    
    x+=65;
    g.drawString(status,x,y);
    x+=60;
    g.drawString("conn: "+users,x,y);
    x+=50;
    
    // Both seats must return a Player, since getName is called on each.
    String pOne = "["+table.getPlayer(0).getName()+"]"; 
    String pTwo = "["+table.getPlayer(1).getName()+"]";
    g.drawString(pOne,x,y);
    x+=65;
    g.drawString(pTwo,x,y);
    x+=65;
    
  }
  
  
  
}
