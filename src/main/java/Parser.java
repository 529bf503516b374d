/*
 * Builds an Expression tree from a Line's tokens with an operand stack and an operator stack,
 * reducing by precedence in shunting-yard style. parse starts at a token index, shares both stacks
 * and the wasOperand flag across its loop, and returns the index where it stopped so a caller can
 * resume there; each bracketed group is parsed by a fresh nested Parser that returns just past the
 * matching END token. getExpression collapses what is left on the stacks. Two adjacent operands
 * become a FunctionCall, and some ternary and chained comparison forms are rewritten into longer
 * operator sequences as they are read.
 */
import java.util.LinkedList;

public class Parser {
  LinkedList<Expression> operandStack;
  LinkedList<Token> operatorStack;
  boolean wasOperand;
  Expression potential;

  public Parser reset() {
    operandStack = new LinkedList<>();
    operatorStack = new LinkedList<>();
    wasOperand = false;
    potential = null;
    return this;
  }

  /**
   * Pops the top operator and its operands: a unary operator gets a null left side, any other
   * takes the two top operands, with the later one on the right.
   */
  public void reduceOperationStack() {
    Expression right = operandStack.removeLast();
    Token lastOperator = operatorStack.removeLast();
    operandStack.add(
      new Expression(
        lastOperator,
        The.arities.get(lastOperator.value) == 1 ? null : operandStack.removeLast(),
        right
      )
    );
  }

  public int parse(Line line, int i) {
    LinkedList<Token> tokens = line.tokens;
    int limit = tokens.size();
    // coalesce and existence mark a ternary rewrite in progress, so the TernaryTrue that is read
    // again after the rewrite is not rewritten twice.
    boolean coalesce=false, existence=false;
    while(i < limit) {
      Token token = tokens.get(i++);
      Expression argument = null;
      // A class keyword ends the expression: a pending New wraps the last operand, that result
      // becomes the left side of the class node, and the keyword's own index is returned.
      if(token.equals(Lex.KEY, "class")) {
        if(!operatorStack.isEmpty() && operatorStack.getLast().value.equals("New"))
          operandStack.add(new Expression(operatorStack.removeLast(), null, operandStack.removeLast()));
        operandStack.add(new Expression(token, operandStack.removeLast(), null));
        return i-1;
      } else if(
          token.name == Lex.STR &&
          wasOperand &&
          operandStack.getLast().root.name == Lex.STR
      ) {
        // Consecutive string tokens merge into the last string operand instead of forming a call.
        Expression previousString = operandStack.removeLast();
        previousString.root.value += token.value;
        operandStack.add(previousString);
        continue;
      } else if(token.equals(Lex.OPR, "TernaryTrue")) {
        final Token next = tokens.get(i);
        if(next.equals(Lex.OPR, "TernaryFalse") && !coalesce) { // looking for "null" in "? :"
          // Rewrites "a ? : b" into "a NotIdentical null ? a : b": null is inserted before the
          // TernaryTrue, which is read again, and a is pushed back as an operand when that
          // TernaryTrue is pushed.
          --i;
          tokens.add(i, new Token(Lex.NAM, "null"));
          ++limit;
          token = new Token(Lex.OPR, "NotIdentical");
          coalesce = true;
        } else if(
            next.name == Lex.OPR &&
            The.arities.get(next.value) == 2 &&
            !existence) {
          // Rewrites "a ? op x" with a binary op into "a Identical null ? false : a op x"; the
          // inserted tokens are read next, and a is pushed again when the inserted TernaryFalse is
          // pushed.
          tokens.add(i, new Token(Lex.OPR, "TernaryFalse"));
          tokens.add(i, new Token(Lex.NAM, "false"));
          --i;
          tokens.add(i, new Token(Lex.NAM, "null"));
          limit += 3;
          token = new Token(Lex.OPR, "Identical");
          existence = true;
        }
      }
      operandBlock: {
        literalBlock: {
          switch(token.name) {
          case KEY:
            switch(token.value) {
            case "parameter":
            case "function":
              break literalBlock;
            default:
              // Other keywords are left for the caller, since i-1 is the keyword's own index.
              return i-1;
            }
          case BEG:
            break;
          case NAM:
          case NUM:
          case STR:
          case CHR:
            break literalBlock;
          case OPR:
            break operandBlock;
          // i is already past the END token, so the parent parser resumes after the group.
          case END: return i;
          default:
            return i-1;
          }
          Parser parser = new Parser();
          i = parser.reset().parse(line, i);
          // An Array group after an operand takes that operand as its left side, as in indexing;
          // otherwise the left side is null.
          if(token.value.equals("Array")) {
            argument = new Expression(
              new Token(Lex.OPR, "Array"),
              wasOperand ? operandStack.removeLast() : null,
              parser.getExpression()
            );
            operandStack.add(argument);
            continue;
          } else if(token.value.equals("Interpolation")) {
            // The string so far is concatenated with the grouped expression, and a pending
            // Concatenation plus an empty STR operand let the next string piece merge into that
            // empty operand.
            argument = new Expression(new Token(Lex.OPR, "Expression"), parser.getExpression(), null);
            operandStack.add(new Expression(
              new Token(Lex.OPR, "Concatenation"),
              operandStack.removeLast(),
              argument
            ));
            operatorStack.add(new Token(Lex.OPR, "Concatenation"));
            operandStack.add(new Expression(new Token(Lex.STR), null, null));
            wasOperand = true;
            continue;
          } else if (token.value.equals("Expression")) {
            argument = new Expression(new Token(Lex.OPR, "Expression"), parser.getExpression(), null);
          }
        } // literalBlock
        if(Lex.BEG != token.name)
          argument = new Expression(token, null, null);
        // An operand right after an operand is an application: the token becomes FunctionCall and
        // this operand is pushed after the operator is handled.
        if(wasOperand) {
          token = new Token(Lex.OPR, "FunctionCall");
          break operandBlock;
        } else {
          wasOperand = true;
          operandStack.add(argument);
          if(argument.root.equals(Lex.KEY, "function") || argument.root.equals(Lex.KEY, "parameter"))
            return i-1;
          continue;
        }
      } // operandBlock
      // Arity 0 operators apply at once, taking the last operand as their left side.
      if(The.arities.get(token.value) == 0) {
        operandStack.add(new Expression(token, operandStack.removeLast(), null));
        continue;
      }
      // A unary operator after an operand first pushes an implicit FunctionCall. An entry whose
      // precedence number is smaller than the incoming one is reduced first, so a smaller number
      // binds tighter.
      if(The.arities.get(token.value) == 1 && wasOperand) {
        while(
          ! operatorStack.isEmpty() &&
          The.precedences.get("FunctionCall") > The.precedences.get(operatorStack.getLast().value)
        ) reduceOperationStack();
        operatorStack.add(new Token(Lex.OPR, "FunctionCall"));
      } else while(
        ! operatorStack.isEmpty() &&
        The.precedences.get(token.value) > The.precedences.get(operatorStack.getLast().value)
      ) reduceOperationStack();
      if(
        ! operatorStack.isEmpty() &&
        The.precedences.get(token.value) == The.precedences.get(operatorStack.getLast().value) &&
        The.leftAssociatives.contains(token.value)
      ) {
        // Equal precedence with a left-associative operator reduces the top first; for comparisons
        // the right operand is pushed again with an And, so "a < b < c" becomes "(a < b) And (b <
        // c)".
        Expression right = operandStack.removeLast();
        operandStack.add(new Expression(
          operatorStack.removeLast(),
          operandStack.removeLast(),
          right
        ));
        switch(token.value) {
        case "Greater":
        case "GreaterEqual":
        case "Equal":
        case "NotEqual":
        case "Identical":
        case "NotIdentical":
        case "Less":
        case "LessEqual":
          operandStack.add(right);
          operatorStack.add(new Token(Lex.OPR, "And"));
        }
      }
      operatorStack.add(token);
      if (token.equals(Lex.OPR, "NotIdentical") && coalesce || token.equals(Lex.OPR, "Identical") && existence) {
        potential = operandStack.getLast();
      }
      if(token.equals(Lex.OPR, "TernaryTrue") && coalesce) {
        operandStack.add(potential);
        coalesce = false;
      }
      if(token.equals(Lex.OPR, "TernaryFalse") && existence) {
        operandStack.add(potential);
        existence = false;
      }
      // wasOperand stays true only after FunctionCall, whose argument is pushed here; after any
      // other operator an operand is expected next.
      if(wasOperand = token.value.equals("FunctionCall")) {
        operandStack.add(argument);
        if(argument.root.equals(Lex.KEY, "function") || argument.root.equals(Lex.KEY, "parameter"))
          return i-1;
      }
    }
    return i;
  }

  public Expression getExpression() {
    while(operandStack.size() > 1) reduceOperationStack();
    if(!operatorStack.isEmpty() && The.arities.get(operatorStack.getLast().value) == 1)
      reduceOperationStack();
    return operandStack.peekLast();
  }
}
