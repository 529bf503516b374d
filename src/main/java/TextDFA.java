/*
 * Recognises a multi-line text literal that opens with a delimiter of kind "Text" and ends at its
 * closing delimiter. Each body line is scanned by a StringDFA reset to run to the end of the line,
 * and that line's tokens are kept as one list in lines. value tracks the longest tail of input
 * that could still begin the closing delimiter. When it matches in full, the closing line's
 * indentation is cut from the first string of every line, a line separator string follows each
 * line, and state becomes ERR to mark the literal finished.
 */
import java.util.LinkedList;

public class TextDFA implements DFA {
  String openingDelimiter, closingDelimiter;
  /**
   * null while the rest of the opening line is read, TXT inside the body, ERR once finished or
   * after an invalid start.
   */
  Lex state;
  LinkedList<Token> tokens = new LinkedList<>();
  LinkedList<LinkedList<Token>> lines = new LinkedList<>();
  StringDFA line = new StringDFA();
  StringBuilder value = new StringBuilder();

  @Override
  public void reset(String start) {
    tokens.clear();
    lines.clear();
    if(
      null != start &&
      The.closingDelimiters.containsKey(start) &&
      The.delimitedSequences.containsKey(start) &&
      "Text".equals(The.delimitedSequences.get(start))
    ) {
      openingDelimiter = start;
      closingDelimiter = The.closingDelimiters.get(start);
      line.reset(null);
      value.setLength(0);
      state = null;
    } else {
      openingDelimiter = "";
      state = Lex.ERR;
    }
  }

  @Override
  public boolean consume(Character c) {
    // Only whitespace may follow the opening delimiter on its line; a newline starts the body, and
    // other text adds an ERR token and is reprocessed as body text.
    if(null == state) {
      value.append(c);
      if(c == '\n') {
        value.setLength(0);
        state = Lex.TXT;
      }
      if(Character.isWhitespace(c)) return true;
      else {
        tokens.add(new Token(Lex.ERR, "INVALID START OF TEXT > " + openingDelimiter));
        state = Lex.TXT;
        value.setLength(0); // c is appended again below
        return consume(c);
      }
    } else if(state == Lex.ERR) return false;
    value.append(c);
    if(closingDelimiter.startsWith(value.toString())) {
      if(
        closingDelimiter.equals(value.toString()) &&
        line.state != StringDFA.State.IP
      ) {
        // The last delimiter character has not reached the line DFA yet, so cutting delimiter
        // length minus one leaves the indentation: with a three-character delimiter after four
        // spaces, 2 characters are cut and four spaces remain.
        line.consume('\n');
        tokens.addAll(line.getTokens());
        value.setLength(0);
        value.append(tokens.removeLast().value);
        value.setLength(value.length() - closingDelimiter.length() + 1);
        if(! tokens.isEmpty() || ! value.toString().trim().isEmpty()) {
          tokens.add(new Token(
            Lex.ERR,
            value.toString() + closingDelimiter + " < INVALID END OF TEXT"
          ));
          lines.add(tokens);
          tokens = new LinkedList<>();
          value.setLength(0);
        }
        for(LinkedList<Token> textline : lines) {
          Token firstToken = textline.removeFirst();
          if(firstToken.name == Lex.ERR) {
            tokens.add(firstToken);
          } else {
            // Each line's first string loses as many leading characters as the closing line's
            // indentation, and becomes empty if it is shorter.
            tokens.add(new Token(Lex.STR, firstToken.value.length() < value.length() ? "" : firstToken.value.substring(value.length())));
          }
          tokens.addAll(textline);
          // The line separator is added as backslash-r and backslash-n escape text, not as raw
          // control characters.
          tokens.add(new Token(Lex.STR, System.lineSeparator().replaceAll("\r","\\\\r").replaceAll("\n","\\\\n")));
        }
        state = Lex.ERR;
        return true;
      }
    } else {
      // Drops leading characters until value is again a prefix of the closing delimiter, possibly
      // empty.
      while(0 < value.length() && ! closingDelimiter.startsWith(value.toString()))
        value.deleteCharAt(0);
    }
    // A plain newline ends the current line; one inside an escape or interpolation stays with the
    // line DFA.
    if(
      c == '\n' &&
      line.state != StringDFA.State.ES &&
      line.state != StringDFA.State.IP
    ) {
      boolean result = line.consume(c);
      tokens.addAll(line.getTokens());
      lines.add(tokens);
      tokens = new LinkedList<>();
      line.reset(null);
      return result;
    } else if(! line.consume(c)) {
      tokens.addAll(line.getTokens());
      lines.add(tokens);
      tokens = new LinkedList<>();
      line.reset(null);
      return line.consume(c);
    } else return true;
  }

  @Override
  public LinkedList<Token> getTokens() {
    // An unfinished literal returns every collected line followed by an ERR token.
    if(state != Lex.ERR) {
      tokens.clear();
      for(LinkedList<Token> textline : lines)
        tokens.addAll(textline);
      tokens.add(new Token(Lex.ERR, " < INVALID TEXT LITERAL"));
    }
    return tokens;
  }
}
