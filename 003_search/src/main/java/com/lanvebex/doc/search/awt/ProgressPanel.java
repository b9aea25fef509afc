/*
 * Stacks a message label above a ProgressBar in one grid column, the label anchored to its row's
 * bottom and the bar to its row's top. setMessage revalidates so layout follows the new text.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Color;

public class ProgressPanel extends TPanel
{
	private TLabel _label = new TLabel("");
	private ProgressBar _progress;

	private static Color BLUE      = new Color(28,21,87);


	public ProgressPanel()
	{
			_label.setForeground(BLUE);
			_progress = new ProgressBar();

			DrawUtils.addComponent(_label,    this, 0, 0, 1, 1, 1, 1, DrawUtils.BOTTOM);
			DrawUtils.addComponent(_progress, this, 0, 1, 1, 1, 1, 1, DrawUtils.TOP);
	}

	public void setMessage(String msg)
	{
		_label.setText(msg);
		invalidate();
		validate();
	}

	public void setPercent(int percent)
	{
		_progress.setPercent(percent);
	}
}
