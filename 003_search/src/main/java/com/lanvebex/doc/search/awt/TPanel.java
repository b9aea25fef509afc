/*
 * A panel that paints nothing itself; it has its parent repaint its area, so nested panels show
 * their ancestors' background.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Graphics;
import java.awt.Panel;

public class TPanel extends Panel
{

	public void paint(Graphics graphics)
	{
		if(getParent()!=null)
		{
			// Nested TPanels recurse upward through each parent's paint, shifted by each location
			// in turn.
			graphics.translate(-getLocation().x, -getLocation().y);
			getParent().paint(graphics);
			graphics.translate(getLocation().x, getLocation().y);
		}
	}

	public void paintAll(Graphics graphics)
	{
		paint(graphics);
	}
	
}
