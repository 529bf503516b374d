/*
 * Recognises a string literal closed either by the delimiter paired with its opening delimiter or,
 * after reset(null), by the end of the line. consume adds characters to value until the closing
 * delimiter appears, handling backslash escapes and folding each line break plus the next line's
 * indentation into one space. An interpolation is handed to a nested Lexer until that lexer
 * refuses a character. Finished pieces collect in tokens as STR tokens, with BEG and END tokens
 * around each interpolation, and getTokens adds ERR tokens for an unfinished or invalid literal.
 */
import java.util.HashSet;
import java.util.LinkedList;

public class StringDFA implements DFA {
  enum State { WS, IP, IN, ES, US, OK, ER }
  State state;
  String openingDelimiter, closingDelimiter;
  LinkedList<Token> tokens = new LinkedList<>();
  Lexer interpolation;
  /**
   * Last characters of the closing and interpolation delimiters; the endsWith checks run only when
   * c is one of them.
   */
  HashSet<Character> delimiterTails = new HashSet<>();
  /**
   * Indexes in value of characters that follow a backslash; a delimiter starting at such an index
   * does not count.
   */
  HashSet<Integer> escapes = new HashSet<>();
  StringBuilder value = new StringBuilder();

  public void rTrim() {
    while(0 < value.length() &&
      Character.isWhitespace(value.charAt(value.length()-1))
    ) value.setLength(value.length()-1);
  }

  @Override
  public void reset(String start) {
    tokens.clear();
    if(null == start) {
      openingDelimiter = "";
      closingDelimiter = "\n";
    } else {
      openingDelimiter = start;
      if(
        The.closingDelimiters.containsKey(start) &&
        The.delimitedSequences.containsKey(start) &&
        "String".equals(The.delimitedSequences.get(start))
      ) {
        closingDelimiter = The.closingDelimiters.get(start);
      } else {
        state = State.ER;
        return;
      }
    }
    if(null == interpolation) interpolation = new Lexer();
    delimiterTails.add(closingDelimiter.charAt(closingDelimiter.length()-1));
    for(String ipStart : The.interpolationDelimiters)
      delimiterTails.add(ipStart.charAt(ipStart.length()-1));
    escapes.clear();
    value.setLength(0);
    state = State.WS;
  }

  @Override
  public boolean consume(Character c) {
    switch(state) {
      case ER: return false;
      case WS:
        value.append(c);
        if(delimiterTails.contains(c)) {
          if(
            value.toString().endsWith(closingDelimiter) &&
            ! escapes.contains(value.length() - closingDelimiter.length())
          ) {
            // A newline-closed string with content is right-trimmed, which also drops the newline;
            // otherwise just the closing delimiter is cut off.
            if(closingDelimiter.equals("\n") && ! value.toString().trim().isEmpty()) {
              rTrim();
              tokens.add(new Token(Lex.STR, value.toString()));
            } else {
              tokens.add(new Token(
                Lex.STR,
                value.substring(0, value.length() - closingDelimiter.length())
              ));
            }
            value.setLength(0);
            state = State.OK;
            return true;
          }
          for(String ipStart : The.interpolationDelimiters)
            if(
              value.toString().endsWith(ipStart) &&
              ! escapes.contains(value.length() - ipStart.length())
            ) {
              // Text before the interpolation opener becomes its own STR token, and escapes are
              // cleared because value restarts empty.
              tokens.add(new Token(Lex.STR, value.substring(0, value.length() - ipStart.length())));
              tokens.add(new Token(Lex.BEG, "Interpolation"));
              interpolation.reset(ipStart);
              escapes.clear();
              value.setLength(0);
              state = State.IP;
              return true;
            }
        }
        switch(c) {
          case '\\':
            escapes.add(value.length());
            state = State.ES;
            break;
          case '"': // escape for Java compilation
            // The quote is stored as backslash-quote and its index recorded, so it cannot begin a
            // delimiter.
            value.setCharAt(value.length()-1, '\\');
            escapes.add(value.length());
            value.append(c);
            break;
          case '\n':
            // In a delimited string a line break becomes one space after trailing whitespace is
            // removed; IN then skips the next line's indentation.
            rTrim();
            escapes.clear();
            value.append(" ");
            state = State.IN;
            break;
        }
        return true;
      case IN:
        // The first non-whitespace character is reprocessed in WS; in a newline-closed string,
        // reached here only through a line continuation, whitespace is kept and a further newline
        // ends the string.
        if(! Character.isWhitespace(c)) {
          state = State.WS;
          return consume(c);
        } else if(closingDelimiter.equals("\n")) {
          if(c == '\n') {
            tokens.add(new Token(Lex.STR, value.toString()));
            value.setLength(0);
            state = State.OK;
            return true;
          }
          value.append(c);
        }
        return true;
      case ES:
        value.append(c);
        switch(c) {
          case '"':
          case '\'':
          case '\\':
          case  'b':
          case  'f':
          case  'n':
          case  'r':
          case  't':
            state = State.WS;
            return true;
          case 'u':
            state = State.US;
            return true;
          case '\n': // line continuation
            // Removes both the backslash and the newline just appended.
            value.setLength(value.length()-2);
            state = State.IN;
            return true;
          default: break;
        }
        // An unknown escape moves to ER but still accepts c, so the error is reported by
        // getTokens.
        state = State.ER;
        return true;
      case US:
        value.append(c);
        // Any non-hex character inside the four-digit escape makes the literal invalid.
        if(0 <= Character.digit(c, 16)) { 
          if(value.length() - value.lastIndexOf("u") == 5) // the u and its four hex digits
            state = State.WS;
        } else state = State.ER;
        return true;
      case IP:
        // The nested lexer's refusal ends the interpolation: its tokens are copied, closed with
        // END, and c is reprocessed in WS, where it may close the string.
        if(interpolation.consume(c)) return true;
        else {
          tokens.addAll(interpolation.getTokens());
          tokens.add(new Token(Lex.END, "Interpolation"));
          state = State.WS;
          return consume(c);
        }
      default: return false;
    }
  }

  @Override
  // could return ERR, String (with ERR'd interpolation(s))
  public LinkedList<Token> getTokens() {
    // An open interpolation is reported, and any state other than OK, or leftover text, yields an
    // ERR holding the opening delimiter and the unread text.
    if(state == State.IP) {
      tokens.addAll(interpolation.getTokens());
      tokens.add(new Token(Lex.ERR, " < INCOMPLETE STRING INTERPOLATION"));
    }
    if(state != State.OK || value.length() > 0)
      tokens.add(new Token(Lex.ERR, openingDelimiter + value.toString() + " < INVALID STRING LITERAL"));
    return tokens;
  }
}
