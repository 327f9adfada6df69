package eu.valrozo.casetool.example;

import java.io.Serializable;

/**
 * The model object of the example tool: a note with a title and a text.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fTitle;

	private String fText;

	public Note(String title, String text) {
		fTitle = title;
		fText = text;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getText() {
		return fText;
	}
}
