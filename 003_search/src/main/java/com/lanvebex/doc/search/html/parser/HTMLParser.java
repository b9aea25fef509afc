/*
 * Builds a tree of HTMLElement and TextNode objects from a Reader under a root tagged "window",
 * logging warnings on malformed markup instead of failing. parseDocument drives the inner Parser,
 * a one-char lookahead that tracks line and column. An opening tag ended by '>' becomes the
 * current element that later nodes attach to, until a matching closing tag returns to its parent.
 * The listener is called at each step and may stop parsing through the Control flag, which returns
 * the partial tree.
 */
package com.lanvebex.doc.search.html.parser;

import java.io.IOException;
import java.io.Reader;

public class HTMLParser {
	
	private static String BLANK_CHARSET = " \t";
	private static String NEWLINE_CHARSET = "\n\r";
	private static String BREAK_CHARS = "=" + "<" + ">" + "/" + "'" + "\"";
	
	public static HTMLElement parseNode(Reader reader, String docName, IHTMLParseListener listener) throws IOException, HTMLError {
		Parser parser = new Parser();
		parser.init(docName, reader);
		HTMLElement window = parseDocument(parser, listener);
		return window;
	}
	
	private static HTMLElement parseDocument(Parser parser, IHTMLParseListener listener) throws IOException, HTMLError {
		Control ctrl = new Control();
		HTMLElement root = new HTMLElement(null, "window");
		HTMLElement current = root;
		while (parser.curChar() >= 0) {
			// readUntil returns null on empty input, so adjacent tags add no empty text nodes.
			String nodeStr = parser.readUntil("<");
			if (nodeStr != null) {
				TextNode n = new TextNode(current, nodeStr);
				current.addNode(n);
				if (listener != null) {
					listener.textNodeRead(ctrl, n);
					if (ctrl._stop) return root;
				}
			}
			if (parser.curChar() < 0)
				break;
			parser.readChar('<', null);
			String tag;
			if (parser.readChar('/', null)) {
				// closing tag
				tag = parser.readUntil(BLANK_CHARSET + NEWLINE_CHARSET + BREAK_CHARS);
				// Without '>' the tag is dropped and the loop restarts: "</b x>" stops the name at
				// the space, fails on 'x', and "x>" becomes text.
				if (!parser.readChar('>', null)) {
					if (parser.readChar('>', BLANK_CHARSET + NEWLINE_CHARSET)) {
						parser.trace("Warning: tag '" + tag + "' is followed by blank chars before closing bracket.");
					} else {
						continue;
					}
				}
				// Searching the open ancestors lets one closing tag also close unclosed inner
				// elements; an unmatched tag leaves the tree unchanged.
				HTMLElement fath = current;
				while (fath != null) {
					if (fath.tagIs(tag)) break;
					fath = fath.getFather();
				}
				if (fath == null) {
					parser.trace("Warning: closing tag [" + tag + "] not found. Skip.");
					continue;
				}
				if (fath != current)
					parser.trace("Warning: found closing tag [" + tag + "] that skips surrent element [" + current.getTag() + "]. Break.");
				current = fath.getFather();
				continue;
			}
			tag = parser.readUntil(BLANK_CHARSET + NEWLINE_CHARSET + BREAK_CHARS);
			HTMLElement element = new HTMLElement(current, tag);
			// Attached before its attributes are read, so tagRead sees the element with none yet.
			current.addNode(element);
			if (listener != null) {
				listener.tagRead(ctrl, element);
				if (ctrl._stop) return root;
			}
			// attributes
			while (parser.curChar() >= 0) {
				parser.skipChars(BLANK_CHARSET + NEWLINE_CHARSET);
				// A stray quote, '=' or '<' is logged and skipped up to the next blank, '/' or
				// '>'; it is not a break char itself, so each pass consumes input.
				if (parser.curChar() == '=' || parser.curChar() == '<' || parser.curChar() == '\'' || parser.curChar() == '"') {
					parser.trace("Unexpected char in opening tag: '" + String.valueOf((char) parser.curChar()) + "'");
					parser.readUntil(BLANK_CHARSET + NEWLINE_CHARSET + "/>");
					continue;
				}

				if (parser.curChar() == '/' || parser.curChar() == '>') break;
				String attr = parser.readUntil(BLANK_CHARSET + NEWLINE_CHARSET + BREAK_CHARS);
				String val = null;
				if (parser.readChar('=', null)) {
					// we have the attribute's value
					val = parser.readString();
				}
				element.setAttr(attr, val);
				if (listener != null) {
					listener.attrRead(ctrl, element, attr);
					if (ctrl._stop) break;
				}
			}
			if (ctrl._stop) return root;
			// A '/' before '>' self-closes the element: it never becomes current and gets no
			// elementOpened call.
			if (parser.readChar('/', null)) {
				// element is ending
				if (!parser.readChar('>', BLANK_CHARSET + NEWLINE_CHARSET)) {
					parser.trace("Warning: Closing bracket not found");
				}
				continue;
			} else {
				if (parser.readChar('>', null)) {
					current = element;
				}
			}
			if (listener != null) {
				listener.elementOpened(ctrl, element);
				if (ctrl._stop) return root;
			}
		}
		return root;
	}
	
	private static class Parser {
		
		private String _docName;
		private Reader _input;
		private StringBuffer _buffer;
		private static int READ_NEXT = -2;
		private StringBuffer _curLine;
		
		public void init(String docName, Reader input) throws HTMLError {
			_docName = docName;
			_input = input;
			_buffer = new StringBuffer();
			_curLine = new StringBuffer();
		}
		
		private int curChar = READ_NEXT;
		private int lineNb = 1;
		private int colNb = 0;
		
		/**
		 * Reads the char first if never looked at, so it still counts toward line and column
		 * before being dropped.
		 */
		private void nextChar() throws HTMLError {
			curChar();
			curChar = READ_NEXT;
		}

		/**
		 * Repeated calls without nextChar return the cached char and never advance.
		 */
		public int curChar() throws HTMLError {
			if (curChar != READ_NEXT)
				return curChar;
			try {
				curChar = _input.read();
			} catch (IOException e) {
				throw new HTMLError(e, "IO Exception", lineNb, colNb, _curLine.toString());
			}
			// '\r' is not counted, so CRLF and LF give equal positions; _curLine is cleared on the
			// first char of each new line.
			if (curChar == '\n') {
				lineNb++;
				colNb = 0;
			} else if (curChar == '\r') {
				// ignore
			} else {
				if (colNb == 0) _curLine.setLength(0);
				_curLine.append((char)curChar);
				colNb++;
			}
			return curChar;
		}
		
		public boolean readChar(char c, String breakChars) throws HTMLError {
			if (breakChars != null) {
				skipChars(breakChars);
			}
			if (curChar() != c) return false;
			nextChar();
			return true;
		}
		
		public void skipChars(String charset) throws HTMLError {
			while (curChar() >= 0 && charset.indexOf(curChar()) >= 0) {
				nextChar();
			}
		}
		
		public String readUntil(String breakChars) throws HTMLError {
			_buffer.setLength(0);
			while (curChar() >= 0 && breakChars.indexOf(curChar()) < 0) {
				_buffer.append((char) curChar());
				nextChar();
			}
			if (_buffer.length() == 0) return null;
			return _buffer.toString();
		}
		
		/**
		 * Precondition: the cursor is on the opening quote, which also serves as the closing one.
		 * A backslash is dropped and the next char kept, with t, n and r turned into control
		 * chars; 'it\'s' yields it's.
		 */
		private String readString() throws HTMLError {
			// the current char is taken as the closing delimiter
			char endChar = (char) curChar();
			nextChar();
			_buffer.setLength(0);
			StringBuffer sb = _buffer;
			while (curChar() >= 0 && curChar() != endChar) {
				char c = (char) curChar();
				if (curChar() == '\\') {
					// escape sequence
					nextChar();
					c = (char) curChar();
					switch (c) {
					case 't':
						c = '\t';
						break;
					case 'n':
						c = '\n';
						break;
					case 'r':
						c = '\r';
						break;
					case '\'':
						c = '\'';
						break;
					case '"':
						c = '"';
						break;
					}
				}
				sb.append(c);
				nextChar();
			}
			nextChar();
			return sb.toString();
		}
		
		/**
		 * Saves the position first, since reading to end of line moves it; that read completes
		 * _curLine for the error.
		 */
		public void rethrow(String message, Throwable e) throws HTMLError {
			int l = lineNb;
			int c = colNb;
			readUntil(NEWLINE_CHARSET);
			throw new HTMLError(e, message, l, c, _curLine.toString());
		}
		
		public void trace(String message) {
			System.out.println("Doc [" + _docName + "]: " + message);
		}
		
	}
	
	/**
	 * Stop flag for one parse, read by parseDocument right after each callback.
	 */
	private static class Control implements IHTMLParseControl {
		
		private boolean _stop = false;
		
		public void stop() {
			_stop = true;
		}
	}
}
