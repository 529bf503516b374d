import java.util.LinkedList;

/**
 * Holds one lexed line as an indentation level and its tokens, with an empty list used in place of
 * null. toString writes one tab per level, then a level tag, then each token.
 */
public class Line {
    int indentation;
    LinkedList<Token> tokens;
    public Line(int indentation, LinkedList<Token> tokens) {
        this.indentation = indentation;
        this.tokens = tokens!=null?tokens:new LinkedList<>();
    }
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(new String(new char[indentation]).replace("\0", "\t"));
        result.append("[IND ").append(indentation).append("]");
        for (Token token : tokens) result.append(token);
        return result.toString();
    }
}
