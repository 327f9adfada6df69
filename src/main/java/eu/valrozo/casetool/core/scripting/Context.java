package eu.valrozo.casetool.core.scripting;

import java.util.HashMap;
import java.util.Map;

/**
 * Class containing the context for a script to be compiled, so that not all of the information
 * needs to be passed along.
 * 
 */
class Context {
  /**
   * All keywords that can be used inside of comments in scripts. Keywords are to be prepended by an
   * at sign, and the last keyword may not be followed by an at sign.
   * 
   * It is case sensitive, so that @function is parsed as a keyword while @Function is not!
   * 
   */
  static enum Keyword {
    /**
     * Use @id.
     */
    ID,
    /**
     * Use @name.
     */
    NAME,
    /**
     * Use @description.
     */
    DESCRIPTION,
    /**
     * Use @function followed by the function name and optionally a description.
     */
    FUNCTION,
    /**
     * Use @param followed by function name, parameter name, parameter type and description.
     */
    PARAM,
    /**
     * Use @returns followed by function name, return value name, return value type and description.
     */
    RETURNS
  }

  /** The map mapping a keyword as a string to a {@link Keyword} entry. */
  private Map<String, Keyword> fKeywordMap;
  /** The script itself. */
  private String fScript;
  /** The index of the last known at. */
  private int fCurrentIndex;
  /** The index of the next space after the {@link #fCurrentIndex}. */
  private int fCurrentNextSpace;
  /** The index of the next newline after the {@link #fCurrentIndex}. */
  private int fCurrentNextNewline;

  /**
   * Creates a {@link Context} object for a given script.
   * 
   * @param script
   *          The script.
   */
  public Context(String script) {
    fScript = script;
    // Searches start one past this index, so an at sign as the very first character of the script
    // is never found.
    fCurrentIndex = 0;
    fKeywordMap = new HashMap<String, Keyword>();
    fKeywordMap.put("id", Keyword.ID);
    fKeywordMap.put("name", Keyword.NAME);
    fKeywordMap.put("description", Keyword.DESCRIPTION);
    fKeywordMap.put("function", Keyword.FUNCTION);
    fKeywordMap.put("param", Keyword.PARAM);
    fKeywordMap.put("returns", Keyword.RETURNS);
  }

  /**
   * Retrieve current index.
   * 
   * @return the current index.
   */
  public int getCurrentIndex() {
    return fCurrentIndex;
  }

  /**
   * Sets the current index.
   * 
   * @param currentIndex
   *          The index to set.
   */
  public void setCurrentIndex(int currentIndex) {
    fCurrentIndex = currentIndex;
  }

  /**
   * Returns if there exists a next at after the current index. The current position of the current
   * index will not be shifted.
   * 
   * @return <code>true</code> if there is a next at, in any other case <code>false</code>.
   */
  public boolean hasNextAt() {
    if (findNext('@') != -1) {
      return true;
    }
    return false;
  }

  /**
   * Moves the current index to the next at.
   */
  public void moveToNextAt() {
    // When no at sign remains this becomes -1, and the following searches then start at the
    // beginning of the script.
    fCurrentIndex = findNext('@');
    fCurrentNextSpace = findNext(' ');
    // Space and line end are searched from the new at position. Without a line break after it, the
    // line end stays -1 and that keyword has no value, as with a keyword on an unterminated last
    // line.
    int newline = findNext('\n');
    int creturn = findNext('\r');
    // Whichever of the two comes first ends the line, so with a CR LF pair the value stops before
    // the CR.
    fCurrentNextNewline = smaller(newline, creturn);
  }

  /**
   * Retrieves the keyword at the current position.
   * 
   * @return Returns the keyword at the current position.
   */
  public Keyword getKeyWord() {
    if (fCurrentIndex != -1 && fCurrentNextSpace != -1) {
      // Takes the text between the at sign and the next space, so "@name My Tool" gives "name".
      // The lookup is case sensitive, and unknown words give null.
      String keyword = fScript.substring(fCurrentIndex + 1, fCurrentNextSpace);
      return fKeywordMap.get(keyword);
    }
    return null;
  }

  /**
   * Returns the complete value between the first space after the @ and the newline.
   */
  public String getCompleteValue() {
    if (fCurrentNextSpace != -1 && fCurrentNextNewline != -1) {
      // For "@name My Tool" followed by a newline this returns "My Tool".
      return fScript.substring(fCurrentNextSpace + 1, fCurrentNextNewline);
    }
    return null;
  }

  /**
   * Splits the value after the current keyword at spaces into the given amount of parts; the last
   * part keeps all remaining words. Returns <code>null</code> if there are too few parts.
   */
  public String[] getSplitIn(int amountOfSplits) {
    if (fCurrentIndex != -1 && fCurrentNextSpace != -1) {
      // fCurrentNextNewline is not checked here. Callers reach this only after getCompleteValue
      // returned a value.
      String toSplit = fScript.substring(fCurrentNextSpace + 1, fCurrentNextNewline);
      // Splitting "run Runs the tool" in 2 gives "run" and "Runs the tool". Doubled spaces produce
      // empty parts that still count.
      String[] splitter = toSplit.split(" ");
      if (splitter.length < amountOfSplits) {
        return null;
      }

      String[] returner = new String[amountOfSplits];
      for (int i = 0; i < amountOfSplits; i++) {
        returner[i] = splitter[i];
      }

      if (splitter.length > amountOfSplits) {
        // The last value of the splitter array contains spaces, which
        // should be added.
        String last = returner[returner.length - 1];
        for (int i = amountOfSplits; i < splitter.length; i++) {
          last += " " + splitter[i];
        }
        returner[returner.length - 1] = last;
        return returner;
      }
      return returner;
    }
    return null;
  }

  /**
   * Find the next occurrence of a given character. This is relative to the current position.
   * 
   * @param c
   *          The character to find.
   * @return Returns the next occurrence of the character time based on the current position. Note
   *         that the current position will not be shifted.
   */
  private int findNext(char c) {
    return findNext(c, fCurrentIndex);
  }

  /**
   * Find the next occurrence of a given character. This is relative to the current position.
   * 
   * @param c
   *          The character to find.
   * @param index
   *          The start index.
   * @return Returns the next occurrence of the character time based on the current position. Note
   *         that the current position will not be shifted.
   */
  private int findNext(char c, int index) {
    // An index past the end yields -1 directly, and an index of -1 searches from the start.
    if (fScript.length() < index + 1) {
      return -1;
    }
    return fScript.indexOf(c, index + 1);
  }

  /**
   * Returns the smaller of both given integers. Omits -1 values.
   * 
   * @param newline
   *          The first integer.
   * @param creturn
   *          The second integer.
   * @return Returns the smaller integer.
   */
  private int smaller(int newline, int creturn) {
    // -1 means not found, so -1 is returned only when both are -1.
    if (newline == -1) {
      return creturn;
    }
    if (creturn == -1) {
      return newline;
    }
    if (newline < creturn) {
      return newline;
    }
    return creturn;
  }
}
