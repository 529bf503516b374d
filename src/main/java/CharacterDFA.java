/*
 * Recognizes one character literal that follows its opening delimiter, fed one character at a time
 * through the DFA contract. reset accepts only a delimiter that The registers as a Character
 * sequence, and clears the buffer. consume then moves through the first-character, escape,
 * unicode-digit and closing states, and returns false once the literal is done or invalid.
 * getTokens turns the final state into a CHR or ERR token.
 */
import java.util.LinkedList;

public class CharacterDFA implements DFA {
    enum State { GO, ES, US, WC, OK, ER }; // go: first character, es: escape sequence, us: unicode escape digits, wc: closing delimiter expected
    State state;
    String openingDelimiter;
    String closingDelimiter = new String();
    /**
     * Counts how many closing-delimiter characters have matched so far; reset sets it to 0.
     */
    int closingPosition;
    /**
     * Holds the literal text with backslash escapes kept, and is reused as the error text.
     */
    StringBuilder value = new StringBuilder();

    public void reset(String start) {
        openingDelimiter = start;
        // All three lookups must succeed; any other start, including null, goes straight to ER.
        if (null!= start && The.closingDelimiters.containsKey(start) && The.delimitedSequences.containsKey(start) && "Character".equals(The.delimitedSequences.get(start))) {
            closingDelimiter = The.closingDelimiters.get(start);
            closingPosition = 0;
            value.setLength(0);
            state = State.GO;
        }
        else
            state = State.ER;
    }

    /**
     * Returns true while the character extends the literal, and false once the state reaches OK or
     * ER.
     */
    public boolean consume(Character c) {
            switch (state) {
                case GO:
                    // A closing delimiter as the first character is an empty literal, so it is
                    // rejected.
                    if (closingDelimiter.equals(String.valueOf(c))) {
                        value.append(c);
                        state = State.ER;
                        return false;
                    }
                    else {
                        // A bare quote is stored escaped, so a literal holding ' yields the value
                        // \'.
                        if (c=='\'' || c=='"') value.append('\\');
                        value.append(c);
                        state = c == '\\' ? State.ES : State.WC;
                    }
                    break;
                case ES:
                    value.append(c);
                    switch (c) {
                        case '"':
                        case '\'':
                        case '\\':
                        case 'b':
                        case 'f':
                        case 'n':
                        case 'r':
                        case 't':
                            state = State.WC;
                            return true;

                        case 'u':
                            state = State.US;
                            return true;
                        default:
                            state = State.ER;
                            return false;
                    }
                case US:
                    value.append(c);
                    if (0 <= Character.digit(c, 16)) {
                        if (value.length() == 6)
                            state = State.WC;
                    } else {
                        state = State.ER;
                        return false;
                    }
                    break;
                case WC:
                    if (closingDelimiter.length() > closingPosition) {
                        if (c == closingDelimiter.charAt(closingPosition))
                            ++closingPosition;
                        else {
                            state = State.ER;
                            // The matched delimiter prefix and the offending character, with a
                            // newline shown as a space, complete the error text.
                            value.append(closingDelimiter.substring(0, closingPosition));
                            value.append(c == '\n'?' ':c);
                            return false;
                        }
                    } else {
                        // The character after a full delimiter is not part of the literal, so
                        // returning false leaves it to the caller.
                        state = State.OK;
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        return true;
    }

    public LinkedList<Token> getTokens() {
        LinkedList<Token> tokens = new LinkedList<>();
        if (state == State.OK) tokens.add(new Token(Lex.CHR, value.toString()));
        else tokens.add(new Token(Lex.ERR, openingDelimiter+value.toString()+" < INVALID CHARACTER LITERAL"));
        return tokens;
    }
}
