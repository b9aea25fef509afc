/*
 * Provides static AWT helpers for grid-bag placement, colour and image lookup, text measurement
 * and thick-stroke drawing. addComponent turns side flags into GridBagConstraints, installing a
 * GridBagLayout on the container when it has any other layout. getColor and loadImage cache
 * results per input string in static hashtables, so repeated names or paths skip parsing and file
 * reads, and a failed load is remembered with a marker object. loadImage blocks on an ImgWaiter
 * until the toolkit reports the image finished. The text helpers read font metrics from a Graphics
 * when one is given, else from the default toolkit.
 */
package com.lanvebex.doc.search.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class DrawUtils
{
	/**
	 * Bit flags for addComponent's anchorFlags, combined with OR; giving both sides of an axis
	 * (LEFT|RIGHT or TOP|BOTTOM) stretches the component along it instead of anchoring it.
	 */
	public static final int LEFT   = 1;
	public static final int RIGHT  = 2;
	public static final int TOP    = 4;
	public static final int BOTTOM = 8;

	/**
	 * Places comp at cell (x, y) spanning w by h cells. For example LEFT|TOP gives anchor
	 * NORTHWEST with no fill, LEFT|RIGHT|TOP gives fill HORIZONTAL with anchor NORTH, all four
	 * flags give fill BOTH, and 0 leaves the component centred at its preferred size.
	 */
	public static void addComponent(Component comp, Container pane, int x, int y, int w, int h, int weightx, int weighty, int anchorFlags)
	{
		GridBagLayout gb;
		if (pane.getLayout() != null && pane.getLayout() instanceof GridBagLayout)
			gb = (GridBagLayout)pane.getLayout();
		else
		{
			gb = new GridBagLayout();
			pane.setLayout(gb);
		}

		GridBagConstraints c = new GridBagConstraints();
		// Only the first row gets a 2-pixel top inset and only the first column a 5-pixel left
		// inset; between cells the 2-pixel bottom and 5-pixel right insets alone separate
		// neighbours, so gaps are not doubled.
		int top = y == 0 ? 2: 0;
		int left = x == 0 ? 5: 0;
		c.insets = new Insets(top, left, 2, 5);

		c.gridx = x;
		c.gridy = y;
		c.gridheight =  h;
		c.gridwidth  =  w;
		c.weightx    = weightx;
		c.weighty 	 = weighty;

		boolean tleft   = (anchorFlags & LEFT) != 0;
		boolean ttop    = (anchorFlags & TOP) != 0;
		boolean tbottom = (anchorFlags & BOTTOM) != 0;
		boolean tright  = (anchorFlags & RIGHT) != 0;

		// The horizontal pass sets either a fill or a WEST/EAST anchor, and the vertical pass
		// below reads that result, so the two passes must run in this order.
		c.anchor = GridBagConstraints.CENTER;
		c.fill   = GridBagConstraints.NONE;

		if (tleft)
		{
			if (tright)
				c.fill   = GridBagConstraints.HORIZONTAL;
			else
				c.anchor = GridBagConstraints.WEST;
		}
		else if (tright)
			c.anchor = GridBagConstraints.EAST;

		// TOP with BOTTOM stretches vertically, upgrading an earlier HORIZONTAL fill to BOTH; TOP
		// or BOTTOM alone merges with the horizontal anchor, so WEST with TOP becomes NORTHWEST
		// and CENTER with BOTTOM becomes SOUTH.
		if (ttop)
		{
			if (tbottom)
				c.fill = c.fill == GridBagConstraints.HORIZONTAL? GridBagConstraints.BOTH: GridBagConstraints.VERTICAL;
			else
				c.anchor = c.anchor == GridBagConstraints.WEST ? GridBagConstraints.NORTHWEST:
						   c.anchor == GridBagConstraints.EAST ? GridBagConstraints.NORTHEAST: GridBagConstraints.NORTH;
		}
		else if (tbottom)
		{
			c.anchor = c.anchor == GridBagConstraints.WEST ? GridBagConstraints.SOUTHWEST:
					 c.anchor == GridBagConstraints.EAST ? GridBagConstraints.SOUTHEAST: GridBagConstraints.SOUTH;
		}

		gb.setConstraints(comp, c);
		pane.add(comp, c);
	}

	/**
	 * Maps lower-case colour names to values packed as 0xRRGGBB, the layout getColor unpacks.
	 */
	static private Hashtable _defcolors = new Hashtable();
	/**
	 * Path to loaded Image, or to IMGNOTFOUND after a failure; entries are never removed, so a
	 * file changed on disk is not reloaded.
	 */
	static private Hashtable _pathToImage = new Hashtable();
	/**
	 * Keyed by the exact string passed to getColor, before lower-casing, and also holds the blue
	 * fallback for unknown names.
	 */
	static private Hashtable _nameToColor = new Hashtable();
	/**
	 * Marker for failed paths, needed because Hashtable cannot store null values.
	 */
	static       private Object IMGNOTFOUND = new Object();
	static
	{
		_defcolors.put("aliceblue",new Integer(15792383));
		_defcolors.put("azure",new Integer(15794175));
		_defcolors.put("blanchedalmond",new Integer(16772045));
		_defcolors.put("burlywood",new Integer(14596231));
		_defcolors.put("coral",new Integer(16744272));
		_defcolors.put("cyan",new Integer(65535));
		_defcolors.put("darkgray",new Integer(11119017));
		_defcolors.put("darkolivegreen",new Integer(5597999));
		_defcolors.put("darksalmon",new Integer(15308410));
		_defcolors.put("darkturquoise",new Integer(52945));
		_defcolors.put("dimgray",new Integer(6908265));
		_defcolors.put("forestgreen",new Integer(2263842));
		_defcolors.put("gold",new Integer(16766720));
		_defcolors.put("greenyellow",new Integer(11403055));
		_defcolors.put("indigo",new Integer(4915330));
		_defcolors.put("lavenderblush",new Integer(16773365));
		_defcolors.put("lightcoral",new Integer(15761536));
		_defcolors.put("lightgrey",new Integer(13882323));
		_defcolors.put("lightskyblue",new Integer(8900346));
		_defcolors.put("lime",new Integer(65280));
		_defcolors.put("maroon",new Integer(8388608));
		_defcolors.put("mediumpurple",new Integer(9662683));
		_defcolors.put("mediumturquoise",new Integer(4772300));
		_defcolors.put("mistyrose",new Integer(16770273));
		_defcolors.put("oldlace",new Integer(16643558));
		_defcolors.put("orangered",new Integer(16729344));
		_defcolors.put("paleturquoise",new Integer(11529966));
		_defcolors.put("peru",new Integer(13468991));
		_defcolors.put("purple",new Integer(8388736));
		_defcolors.put("saddlebrown",new Integer(9127187));
		_defcolors.put("seashell",new Integer(16774638));
		_defcolors.put("slateblue",new Integer(6970061));
		_defcolors.put("steelblue",new Integer(4620980));
		_defcolors.put("tomato",new Integer(16737095));
		_defcolors.put("white",new Integer(16777215));
		_defcolors.put("antiquewhite",new Integer(16444375));
		_defcolors.put("beige",new Integer(16119260));
		_defcolors.put("blue",new Integer(255));
		_defcolors.put("cadetblue",new Integer(6266528));
		_defcolors.put("cornflowerblue",new Integer(6591981));
		_defcolors.put("darkblue",new Integer(139));
		_defcolors.put("darkgreen",new Integer(25600));
		_defcolors.put("darkorange",new Integer(16747520));
		_defcolors.put("darkseagreen",new Integer(9419915));
		_defcolors.put("darkviolet",new Integer(9699539));
		_defcolors.put("dodgerblue",new Integer(2003199));
		_defcolors.put("fuchsia",new Integer(16711935));
		_defcolors.put("goldenrod",new Integer(14329120));
		_defcolors.put("honeydew",new Integer(15794160));
		_defcolors.put("ivory",new Integer(16777200));
		_defcolors.put("lawngreen",new Integer(8190976));
		_defcolors.put("lightcyan",new Integer(14745599));
		_defcolors.put("lightpink",new Integer(16758465));
		_defcolors.put("lightslategray",new Integer(7833753));
		_defcolors.put("limegreen",new Integer(3329330));
		_defcolors.put("mediumaquamarine",new Integer(6737322));
		_defcolors.put("mediumseagreen",new Integer(3978097));
		_defcolors.put("mediumvioletred",new Integer(13047173));
		_defcolors.put("moccasin",new Integer(16770229));
		_defcolors.put("olive",new Integer(8421376));
		_defcolors.put("orchid",new Integer(14315734));
		_defcolors.put("palevioletred",new Integer(14381203));
		_defcolors.put("pink",new Integer(16761035));
		_defcolors.put("red",new Integer(16711680));
		_defcolors.put("salmon",new Integer(16416882));
		_defcolors.put("sienna",new Integer(10506797));
		_defcolors.put("slategray",new Integer(7372944));
		_defcolors.put("tan",new Integer(13808780));
		_defcolors.put("turquoise",new Integer(4251856));
		_defcolors.put("whitesmoke",new Integer(16119285));
		_defcolors.put("aqua",new Integer(65535));
		_defcolors.put("bisque",new Integer(16770244));
		_defcolors.put("blueviolet",new Integer(9055202));
		_defcolors.put("chartreuse",new Integer(8388352));
		_defcolors.put("cornsilk",new Integer(16775388));
		_defcolors.put("darkcyan",new Integer(35723));
		_defcolors.put("darkkhaki",new Integer(12433259));
		_defcolors.put("darkorchid",new Integer(10040012));
		_defcolors.put("darkslateblue",new Integer(4734347));
		_defcolors.put("deeppink",new Integer(16716947));
		_defcolors.put("firebrick",new Integer(11674146));
		_defcolors.put("gainsboro",new Integer(14474460));
		_defcolors.put("gray",new Integer(8421504));
		_defcolors.put("hotpink",new Integer(16738740));
		_defcolors.put("khaki",new Integer(15787660));
		_defcolors.put("lemonchiffon",new Integer(16775885));
		_defcolors.put("lightgoldenrodyellow",new Integer(16448210));
		_defcolors.put("lightsalmon",new Integer(16752762));
		_defcolors.put("lightsteelblue",new Integer(11584734));
		_defcolors.put("linen",new Integer(16445670));
		_defcolors.put("mediumblue",new Integer(205));
		_defcolors.put("mediumslateblue",new Integer(8087790));
		_defcolors.put("midnightblue",new Integer(1644912));
		_defcolors.put("navajowhite",new Integer(16768685));
		_defcolors.put("olivedrab",new Integer(7048739));
		_defcolors.put("palegoldenrod",new Integer(15657130));
		_defcolors.put("papayawhip",new Integer(16773077));
		_defcolors.put("plum",new Integer(14524637));
		_defcolors.put("rosybrown",new Integer(12357519));
		_defcolors.put("sandybrown",new Integer(16032864));
		_defcolors.put("silver",new Integer(12632256));
		_defcolors.put("snow",new Integer(16775930));
		_defcolors.put("teal",new Integer(32896));
		_defcolors.put("violet",new Integer(15631086));
		_defcolors.put("yellow",new Integer(16776960));
		_defcolors.put("aquamarine",new Integer(8388564));
		_defcolors.put("black",new Integer(0));
		_defcolors.put("brown",new Integer(10824234));
		_defcolors.put("chocolate",new Integer(13789470));
		_defcolors.put("crimson",new Integer(14423100));
		_defcolors.put("darkgoldenrod",new Integer(12092939));
		_defcolors.put("darkmagenta",new Integer(9109643));
		_defcolors.put("darkred",new Integer(9109504));
		_defcolors.put("darkslategray",new Integer(3100495));
		_defcolors.put("deepskyblue",new Integer(49151));
		_defcolors.put("floralwhite",new Integer(16775920));
		_defcolors.put("ghostwhite",new Integer(16316671));
		_defcolors.put("green",new Integer(32768));
		_defcolors.put("indianred",new Integer(13458524));
		_defcolors.put("lavender",new Integer(15132410));
		_defcolors.put("lightblue",new Integer(11393254));
		_defcolors.put("lightgreen",new Integer(9498256));
		_defcolors.put("lightseagreen",new Integer(2142890));
		_defcolors.put("lightyellow",new Integer(16777184));
		_defcolors.put("magenta",new Integer(16711935));
		_defcolors.put("mediumorchid",new Integer(12211667));
		_defcolors.put("mediumspringgreen",new Integer(64154));
		_defcolors.put("mintcream",new Integer(16121850));
		_defcolors.put("navy",new Integer(128));
		_defcolors.put("orange",new Integer(16753920));
		_defcolors.put("palegreen",new Integer(10025880));
		_defcolors.put("peachpuff",new Integer(16767673));
		_defcolors.put("powderblue",new Integer(11591910));
		_defcolors.put("royalblue",new Integer(4286945));
		_defcolors.put("seagreen",new Integer(3050327));
		_defcolors.put("skyblue",new Integer(8900331));
		_defcolors.put("springgreen",new Integer(65407));
		_defcolors.put("thistle",new Integer(14204888));
		_defcolors.put("wheat",new Integer(16113331));
		_defcolors.put("yellowgreen",new Integer(10145074));
	}

	/**
	 * Fills four strips inside the w by h box (top, right, bottom, left), so the outer edge
	 * matches fillRect(x, y, w, h) and the border grows inward by thick pixels.
	 */
	public static void drawThickRectangle(Graphics g, int x, int y, int w, int h, int thick)
	{
		g.fillRect(x, y, w, thick);
		g.fillRect(x + w - thick, y, thick, h);

		g.fillRect(x, y + h - thick, w, thick);
		g.fillRect(x, y, thick, h);
	}

	/**
	 * Joins consecutive points with thick lines; the path is not closed unless the arrays repeat
	 * the first point, and fewer than two points draws nothing.
	 */
	public static void drawThickPolygon(Graphics g, int[] xPoints, int[] yPoints, int thick)
	{
		for (int i = 1; i < xPoints.length; ++i)
		{
			drawThickLine(g, xPoints[i-1], yPoints[i-1], xPoints[i], yPoints[i], thick);
		}
	}

	/**
	 * Fills a quadrilateral centred on the segment, offset each side by half of thick along the
	 * unit normal. From (0,0) to (10,0) with thick 4: norm 10, tx 0, ty 2, corners (0,2), (10,2),
	 * (10,-2), (0,-2). Offsets are truncated to int, so thick 1 gives 0 offsets. A zero-length
	 * segment has no direction and draws nothing.
	 */
	public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thick)
	{
		double norm = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		if (norm == 0)
			return;

		int tx = (int)(thick * (y2 - y1)/norm/2);
		int ty = (int)(thick * (x2 - x1)/norm/2);
		g.fillPolygon(new int[] {x1 - tx, x2 - tx, x2 + tx, x1 + tx, x1 - tx},
					  new int[] {y1 + ty, y2 + ty, y2 - ty, y1 - ty, y1 + ty}, 5);

	}

	/**
	 * Reads the leading decimal digits and stops at the first other character, so "12pt" and
	 * "12px" both give 12 and a string starting with a non-digit gives 0; no unit conversion is
	 * applied.
	 */
	public static int getPixelLen(String number)
	{
		int len = 0;
		for (int i = 0; i < number.length(); ++i)
		{
			char c = number.charAt(i);
			if (c >= '0' && c <= '9')
				len = len*10 + c - '0';
			else
				break;
		}
		if (number.endsWith("pt"))
		{
		}
		return len;
	}

	/**
	 * A spec starting with # is read as hex, e.g. "#FF8000" gives red 255, green 128, blue 0;
	 * other specs are looked up case-insensitively in _defcolors, and an unknown name yields
	 * Color.blue. Every result is cached under the raw string, so "Red" and "red" get separate
	 * entries.
	 */
	public static Color getColor(String scolor)
	{
		Color c = (Color)_nameToColor.get(scolor);
		if (c != null)
			return c;

		// Only the low 24 bits are used and short forms are not expanded: "#FFF" reads as
		// 0x000FFF, giving green 15 and blue 255.
		if (scolor.startsWith("#"))
		{
			int color = parseHex(scolor.substring(1));
			c = new Color(
				   (color & 0xff0000) >> 16,
				   (color & 0xff00  ) >> 8,
				   (color & 0xff));
		}
		else
		{
			Integer icolor = (Integer)_defcolors.get(scolor.toLowerCase());
			if (icolor == null)
			{
				c = Color.blue;
			}
			else
			{
				int color = icolor.intValue();
				c = new Color(
					(color & 0xff0000) >> 16,
					(color & 0xff00  ) >> 8,
					(color & 0xff));
			}
		}

		_nameToColor.put(scolor, c);
		return c;
	}

	/**
	 * Shifts four bits per character; a character that is not a hex digit still shifts but adds
	 * nothing, acting as a 0 digit, so "1x" gives 0x10.
	 */
	private static int parseHex(String s)
	{
		int v = 0;
		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			v <<= 4;
			if (c >= '0' && c <= '9')
				v += c - '0';
			else if (c >= 'A' && c <= 'F')
				v += (c - 'A') + 10;
			else if (c >= 'a' && c <= 'f')
				v += (c - 'a') + 10;
		}
		return v;

	}

	/**
	 * On first request the whole file is read, decoded by the toolkit, cached and waited on until
	 * loading ends. Any exception prints a stack trace and caches IMGNOTFOUND, so later calls for
	 * that path return null without touching the file.
	 */
	public static Image loadImage(String path)
	{
		Object img = _pathToImage.get(path);
		if (img == IMGNOTFOUND)
			return null;

		if (img != null)
			return (Image)img;

		try
		{
			File file   = new File(path);
			InputStream is = new FileInputStream(file);

			byte[]     bytes = new byte[(int)file.length()];
			// read may return fewer bytes than asked, so the loop continues until the buffer,
			// sized from the file length, is full.
			for (int offset = 0; offset < bytes.length;)
			{
				offset += is.read(bytes, offset, bytes.length - offset);
			}
			is.close();

			Image image = Toolkit.getDefaultToolkit().createImage(bytes);
			// Cached before the wait, so the entry stays even if loading ends with an error or
			// abort flag.
			_pathToImage.put(path, image);
			// createImage returns before decoding is done; synchro blocks this thread until the
			// observer sees a finishing flag.
			new ImgWaiter().synchro(image);
			return image;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			_pathToImage.put(path, IMGNOTFOUND);
			return null;
		}
	}

	/**
	 * Parses comma-separated integers, skipping every character that is neither a digit nor a
	 * comma, so "-5" gives {5}. For "3, 14,,2" the result is {3, 14, 0, 2}: an empty field yields
	 * 0 and the count is commas plus one, so a trailing comma adds a 0. An empty string returns
	 * null. The buffer holds at most ten values.
	 */
	public static int[] parseIntList(String s)
	{
		if (s.length() == 0)
			return null;

		int[] buf   = new int[10];
		int   index = 0;

		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			if (c >= '0' && c <= '9')
			{
				buf[index] *= 10;
				buf[index] += c - '0';
			}
			else if (c == ',')
			{
				++ index;
			}
		}
		++ index;
		int[] r = new int[index];
		System.arraycopy(buf, 0, r, 0, index);
		return r;
	}

	/**
	 * Width is the sum of character advances; height is the font's line height. A null font gives
	 * 0 by 0 and a null string measures as empty.
	 */
	public static Dimension getStringSize(Font f, String s, Graphics g)
	{
		if (f == null)
			return new Dimension(0, 0);

		if (s == null)
			s = "";

		FontMetrics fm = getFontMetrics(f, g);
		return new Dimension(fm.charsWidth(s.toCharArray(), 0, s.length()), fm.getHeight());
	}

	/**
	 * With a Graphics, f is set only long enough to read metrics and the old font is restored, so
	 * the caller's Graphics keeps its font; a null f reads the metrics of g's current font.
	 */
	private static FontMetrics getFontMetrics(Font f, Graphics g)
	{
		if (g == null)
			return Toolkit.getDefaultToolkit().getFontMetrics(f);

		Font oldf =  g.getFont();
		if (f != null)
			g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		if (f != null)
			g.setFont(oldf);
		return fm;
	}

	/**
	 * Treats (x, y) as the top-left of the text, adding the ascent to reach the baseline. A null
	 * font or colour keeps g's own; otherwise they stay set on g after the call. The underline is
	 * drawn 2 pixels below the baseline across the measured width.
	 */
	public static void drawString(Graphics g, Font f, Color c, String s, int x, int y, boolean underline)
	{
		if (f != null)
				g.setFont(f);
		if (c != null)
			g.setColor(c);

		FontMetrics fm = getFontMetrics(f, g);
		int ascent = fm.getAscent();
		g.drawString(s, x, y + ascent);
		if (underline)
		{
			int upos = 2 + ascent;
			g.drawLine(x, y + upos, x + fm.charsWidth(s.toCharArray(), 0, s.length()), y + upos);
		}
	}

	/**
	 * Same metrics lookup as getFontMetrics, but a null font returns 0 instead of reading g's
	 * font.
	 */
	public static int getFontHeight(Font f, Graphics g)
	{
		if (f == null)
			return 0;

		FontMetrics fm = null;
		if (g == null)
		{
			fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		}
		else
		{
			Font oldf =  g.getFont();
			g.setFont(f);
			fm = g.getFontMetrics();
			g.setFont(oldf);
		}
		return fm.getHeight();
	}

	/**
	 * Lets one thread block until an image finishes loading: synchro creates a fresh lock,
	 * registers this observer via getWidth and waits, and imageUpdate, called from the loader
	 * thread, notifies the lock when a finishing flag arrives.
	 */
	public static class ImgWaiter implements ImageObserver
	{
		// Loading finished: complete, frame done, error or abort
		protected static final int IMAGELOADED = ALLBITS | FRAMEBITS | ERROR | ABORT;
		/**
		 * Lock of the pending wait; null when none is pending, and cleared after notifying so the
		 * instance can serve another synchro call.
		 */
		private Object synchroObject = null;
		public void synchro(Image img)
		{
			synchroObject = new Object();
			synchronized(synchroObject)
			{
				// The lock is held before getWidth, so a notify from imageUpdate cannot happen
				// until wait has released it.
				img.getWidth(this);
				try
				{
					synchroObject.wait();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returning false once a finishing flag is seen tells the toolkit to stop sending updates.
		 * A call with no pending wait prints the current stack and is otherwise ignored.
		 */
		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
		{
			boolean loaded = (flags & IMAGELOADED) != 0;
			if (synchroObject == null)
				Thread.dumpStack();
			if (synchroObject != null && loaded)
			{
				synchronized(synchroObject)
				{
					try
					{
						synchroObject.notify();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				synchroObject = null;
			}
			return loaded == false;
		}
	}
}
