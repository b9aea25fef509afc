/*
 * A canvas that draws one fixed string and sizes itself to that string. Like THyperLink, it lets
 * the parent repaint its area first so the text appears on the parent's background, then draws the
 * text with false as the last drawString argument.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

public class TLabel extends Canvas
{
	private String text;
	
	/**
	 * Constructor 
	 */
	public TLabel(String t)
	{
		text = t;
	}
	
	/**
	 * paint
	 * 
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics graphics)
	{
		if(getParent()!=null)
		{
			// The negative shift aligns the parent's drawing with this component's area; the shift
			// back restores the origin for the text.
			graphics.translate(-getLocation().x, -getLocation().y);
			getParent().paint(graphics);
			graphics.translate(getLocation().x, getLocation().y);
		}
		DrawUtils.drawString(graphics, null, null, getText(), 0, 0, false);
	}

	/**
	 * paintAll
	 * 
	 * @see java.awt.Component#paintAll(java.awt.Graphics)
	 */
	public void paintAll(Graphics graphics)
	{
		// Routes paintAll through the same see-through paint.
		paint(graphics);
	}

	/**
	 * getMinimumSize
	 * 
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize()
	{
		// Uses the parent's font, so sizing depends on the component already having a parent.
		return DrawUtils.getStringSize(this.getParent().getFont(), getText(), this.getGraphics());
	}

	/**
	 * getPreferredSize
	 * 
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}	
}
