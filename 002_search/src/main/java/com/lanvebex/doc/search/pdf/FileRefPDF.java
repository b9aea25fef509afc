/*
 * Plain holder for one PDF file's path, title, topic type, development language, timestamp and a
 * boolean flag, read and written through getters and setters.
 */
package com.lanvebex.doc.search.pdf;

public class FileRefPDF 
{
	protected String file;
	protected String title = "";
	protected String topictype = "all";
	protected String devlang = "all";
	protected String timestamp; 
    protected boolean caaFlag = false;

	public FileRefPDF() 
	{
	}

	public String getFile() 
	{
		return file;
	}

	public void setFile(String file) 
	{
		this.file = file;
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		// Appends to the current title rather than replacing it; the title starts as "", so
		// setTitle("A") then setTitle("B") leaves "AB".
		this.title += title;
	}

	public String getTopicType() 
	{
		return topictype;
	}

	public void setTopicType(String topicType) 
	{
		this.topictype = topicType;
	}

	public String getDevLang() 
	{
		return devlang;
	}

	public void setDevLang(String devLang) 
	{
		this.devlang = devLang;
	}

	public String gettimestamp() 
	{
		return timestamp;
	}

	public void Settimestamp(String timestamp) 
	{
		this.timestamp = timestamp;
	}


  public boolean isCAAType() {
	return caaFlag;
  }

  public void setCAAType(boolean val) {
	caaFlag=val;
  }
}
