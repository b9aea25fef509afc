/*
 * Wraps a Writer that tracks whether output sits at a line start: write indents with one space per
 * level there, and writeln writes text, then ends the line. addIndent and removeIndent change the
 * level.
 */
package com.lanvebex.doc.search.html;

import com.lanvebex.doc.search.interfaces.IHTMLWriter;

import java.io.IOException;
import java.io.Writer;

public class HTMLWriter implements IHTMLWriter 
{
	private Writer _writer;
	private int _indent;
	private boolean _newline;

	public HTMLWriter(Writer writer) 
	{ 
		_indent = 0;
		_newline = true;
		_writer = writer; 
	}

	public void addIndent() { _indent++; }
	public void removeIndent() { _indent--; }

	private void writeIndent() throws IOException {
		for(int i = 0; i < _indent; i++) {
			_writer.write(' ');
		}
	}

	/**
	 * Writes '\n' only when write has put text on the line since the last break.
	 */
	private void newline() throws IOException
	{
		if(_newline)
			return;
		_writer.write('\n');
		_newline = true;	
	}

	public void write(String text) throws IOException 
	{
	    if(_newline) {
			writeIndent();
			_newline = false;
		}
		_writer.write(text);
	}
	
	public void writeln(String text) throws IOException 
	{
		_writer.write(text);
		newline();
	}
}
