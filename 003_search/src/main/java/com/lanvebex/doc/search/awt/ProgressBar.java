/*
 * Draws a 200 by 17 pixel progress bar centred in the canvas, with the percentage written in its
 * middle. setPercent stores the value and repaints; a negative value, the initial state, draws
 * only the parent's background.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class ProgressBar extends Canvas
{
	private int    _percent     = -1;

	private static int    H = 17;
	private static int    W = 200;
	private static int    INGAP = 1;
	private static int    THICK = 1;
	private static Color BLUE      = new Color(28,21,87);
	private static Color LIGHTBLUE = new Color(55,40,166);
	private static Color ORANGE = new Color(255,161,17);

	public void setPercent(int percent)
	{
		_percent = percent;
		repaint();
	}

	public void paint(Graphics g)
	{
		if (getParent() != null)
		{
			// Paints the parent shifted to this canvas's origin, so the area around the bar shows
			// the parent, then undoes the shift.
			g.translate(-getLocation().x, -getLocation().y);
			getParent().paint(g);
			g.translate(getLocation().x, getLocation().y);
		}

		if (_percent >= 0)
		{
			Dimension d     = getSize();
			g.setColor(BLUE);
			int x     = (d.width - W)/2;
			int y = (d.height - H)/2;
			if (THICK == 1)
			{
				g.drawLine(x, y, x + W, y);
				g.drawLine(x, y, x, y + H);
				g.drawLine(x + W - 1, y, x + W - 1, y + H);
				g.drawLine(x, y + H - 1, x + W, y + H - 1);
			}
			else
			{
				g.fillRect(x, y, W, THICK);
				g.fillRect(x, y, THICK, H);
				g.fillRect(x + W - THICK, y, THICK, H);
				g.fillRect(x, y + H - THICK, W, THICK);
			}

			g.setColor(LIGHTBLUE);
			// Scales the inner width, 200 minus frame and gap on both sides, 196 pixels: 50
			// percent fills 98.
			int percentPixel = (_percent*(W-2*(INGAP+THICK)))/100;
			g.fillRect(x + INGAP + THICK, y + INGAP + THICK, percentPixel,	H - (INGAP + THICK)*2);
			String scpercent = String.valueOf(_percent) + "%";
			// Measured in the parent's font and centred across the canvas and within the bar; null
			// font and colour make drawString keep the orange set above.
			Font   font   = getParent().getFont();
			Dimension sz  = DrawUtils.getStringSize(font, scpercent, g);

			x = (d.width - sz.width)/2;
			y += (H - sz.height)/2;
			g.setColor(ORANGE);
			DrawUtils.drawString(g, null, null, scpercent, x, y, false);
		}
	}

	public void paintAll(Graphics g)
	{
		paint(g);
	}


	public Dimension getMinimumSize()
	{
		return new Dimension(W, H);
	}

	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}
}
