/*
 * Recognizer contract: reset with a start delimiter, consume characters, then collect tokens.
 */
import java.util.LinkedList;

public interface DFA {
    void reset(String start);
    boolean consume(Character c);
    LinkedList<Token> getTokens();
}
