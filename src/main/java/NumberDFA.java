/*
 * Recognises one numeric literal a character at a time: consume either appends the character and
 * moves between states or returns false to end the number. getTokens turns the final state into a
 * NUM or ERR token, and reset clears the text and can pre-feed a starting string. Decimal literals
 * may have a fraction and an exponent, and a leading zero may be followed by b, o or x to pick the
 * radix that later digits are checked against.
 */
import java.util.LinkedList;

public class NumberDFA implements DFA {
  enum State { GO, LZ, NS, NE, DI, DP, DF, DS, DX, ER }
  State state;
  StringBuilder value = new StringBuilder();
  int radix = 10;

  @Override
  public void reset(String start) {
    value.setLength(0);
    state = State.GO;
    if(null != start) for(int i=0; i<start.length(); ++i)
      if(!consume(start.charAt(i))) {
        // invalid has already appended a rejected letter or digit after the first character
        if(0 == i || !Character.isLetterOrDigit(start.charAt(i))) value.append(start.charAt(i));
        state = State.ER;
      }
  }

  /**
   * Always returns false so the caller ends the number before c; only a letter or digit is kept in
   * the text and moves to ER, so a space or operator closes a number cleanly.
   */
  public boolean invalid(Character c) {
    if(Character.isLetterOrDigit(c)) {
      value.append(c);
      state = State.ER;
    }
    return false;
  }

  @Override
  public boolean consume(Character c) {
    switch(state) {
      case GO:
        if(Character.isDigit(c)) {
          value.append(c);
          state = '0' == c ? State.LZ : State.DI;
          return true;
        } else return false;
      // Example "0x1F": '0' goes to LZ, 'x' sets radix 16 and moves to NS, then '1' and 'F' give
      // Character.digit results 1 and 15, so the state ends at NE and the token is "0x1F".
      case LZ: state = State.NS; switch(c) {
        case 'b': radix = 2; break;
        case 'o': radix = 8; break;
        case 'x': radix = 16; break;
        case '.': state = State.DP; break;
        case 'E':case 'e':case '\u23e8':
          // Every exponent marker is stored as a lowercase 'e'.
          value.append('e');
          state = State.DS;
          return true;
        // Any other character after a lone zero keeps the state at LZ, so "0" followed by a
        // separator still ends as a valid number.
        default: state = State.LZ; return invalid(c);
      }
      value.append(c);
      return true;
      case NE:
      case NS:
        // Digits are checked against the radix set after the leading zero, so 'F' passes only
        // after 'x'.
        if(0 <= Character.digit(c, radix)) {
          value.append(c);
          state = State.NE;
          return true;
        } else return invalid(c);
      // Example "1.5e-3": '1' DI, '.' DP, '5' DF, 'e' DS, '-' DX, '3' DX, giving a NUM token.
      case DI:
        if(Character.isDigit(c)) {
          value.append(c);
          return true;
        } else switch(c) {
          case 'e':case 'E':case '\u23e8':
            value.append('e');
            state = State.DS;
            return true;
          case '.':
            value.append(c);
            state = State.DP;
            return true;
          default: return invalid(c);
        }
      case DP:
        if(Character.isDigit(c)) {
          value.append(c);
          state = State.DF;
          return true;
        } else return invalid(c);
      case DF:
        if(Character.isDigit(c)) {
          value.append(c);
          return true;
        } else switch(c) {
          case 'e':case 'E':case '\u23e8':
            value.append('e');
            state = State.DS;
            return true;
          default: return invalid(c);
        }
      case DS: {
        // A character the operator table names Minus is stored as an ASCII '-'; without a sign,
        // control falls through to DX so the first exponent digit is read there.
        boolean isMinus = "Minus".equals(The.operators.get(String.valueOf(c)));
        if(c == '+' || c == '-' || isMinus) {
          value.append(isMinus ? '-' : c);
          state = State.DX;
          return true;
        }
      }
      case DX: if(Character.isDigit(c)) {
        value.append(c);
        state = State.DX;
        return true;
      } else return invalid(c);
      default: return invalid(c);
    }
  }

  @Override
  public LinkedList<Token> getTokens() {
    LinkedList<Token> tokens = new LinkedList<>();
    // LZ, NE, DI, DF and DX give NUM; any other state, such as a dangling '.' in DP or a bare 'e'
    // in DS, gives ERR with the text read so far.
    switch(state) {
      case LZ:
      case NE:
      case DI:
      case DF:
      case DX:
        tokens.add(new Token(Lex.NUM, value.toString()));
        break;
      default:
        tokens.add(new Token(Lex.ERR, value.toString() + " < INVALID NUMBER FORMAT"));
    }
    return tokens;
  }
}
