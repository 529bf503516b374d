/**
 * A node of the expression tree that Parser builds: an operator or operand token with its left and
 * right subtrees, either of which may be null.
 */
public class Expression {
    Token root;
    Expression left;
    Expression right;

    /**
     * Stores both subtrees as given, without checking either for null.
     */
    public Expression(Token root, Expression left, Expression right) {
        this.root = root;
        this.left = left;
        this.right = right;
    }
}
