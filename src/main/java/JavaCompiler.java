import java.util.LinkedList;

public class JavaCompiler {
    LinkedList<String> lines = new LinkedList<>();
    StringBuilder result = new StringBuilder();
    LinkedList<Block> blocks = new LinkedList<>();

    public String TAB(int i) {
        return new String(new char[i]).replace("\0", "\t");
    }

    public void reduceBlocks() {
        Block block = blocks.removeLast();
        switch (block.name) {
            case CLASS:
            case SELECTION:
                lines.add(TAB(blocks.size()) + "}");
                break;
            case CASE:
                if (!block.value.equals("nobreak"))
                    lines.add(TAB(blocks.size() + 1) + "break;");
                lines.add(TAB(blocks.size()) + "}");
                break;
            default:
                lines.add(TAB(blocks.size()) + block.value);
                break;
        }
    }

    Parser parser = new Parser();
    Line line;
    int limit;

    public Token token(int i) { return ((i < limit) ? line.tokens.get(i) : null); }

    StringBuilder type = new StringBuilder();

    public int getType(int i) {
        type.setLength(0);
        type.append(token(++i).value);
        while ((++i) < limit && token(i).equals(Lex.OPR, "Access"))
            type.append(".").append(token(++i).value);
        while (token(i) != null && token(i).equals(Lex.BEG, "Array")) {
            type.append("[");
            if (!token(++i).equals(Lex.END, "Array")) {
                i = parser.reset().parse(line, i);
                type.append(compile(parser.getExpression()));
            } else
                i++;
            type.append("]");
        }
        return i;
    }

    public int addType(int i) {
        i = getType(i);
        result.append(type);
        return i;
    }

    StringBuilder variable = new StringBuilder();

    public int getVariable(int i) {
        String name = token(i).value;
        i = getType(i + 1);
        variable.setLength(0);
        variable.append(type.toString().replaceAll("\\[[^\\]]*\\]", "[]")).append(" ").append(name);
        if (i < limit && token(i).name != Lex.COM) {
            if (token(i).equals(Lex.KEY, "assign")) {
                variable.append(" = ");
                boolean isArray = token(++i).equals(Lex.BEG, "Array");
                i = parser.reset().parse(line, i);
                if (isArray) {
                    variable.append(compile(parser.getExpression()).replaceAll("\\[", "{").replaceAll("\\]", "}"));
                } else {
                    variable.append(compile(parser.getExpression()));
                }
            } else if (token(i).equals(Lex.OPR, "Invocation")) {
                variable.append(" = new ").append(type).append("()");
                i++;
            } else {
                line.tokens.add(i, new Token(Lex.NAM, type.toString()));
                limit++;
                i = parser.reset().parse(line, i);
                variable.append(" = new ").append(compile(parser.getExpression()));
            }
        } else if (type.toString().matches(".*\\[.+\\].*"))
            variable.append(" = new ").append(type);
        return i;
    }

    public boolean compile(Line lexical) {
        line = lexical;
        limit = line.tokens.size();
        if ((line.tokens.getFirst().name == Lex.COM) && !lines.isEmpty() && (line.indentation == lines.getLast().lastIndexOf('\t') + 1)) {
            lines.add(TAB(line.indentation) + "// " + line.tokens.getFirst().value);
            return true;
        }
        if (blocks.size() < line.indentation) {
            lines.add(TAB(blocks.size()) + "{");
            blocks.add(new Block(Head.ANONYM));
        }
        while (blocks.size() > line.indentation)
            reduceBlocks();
        result.setLength(0);
        result.append(TAB(line.indentation));
        Boolean startOfBlock = null;
        for (int i = 0; i < limit; ) {
            switch (token(i).name) {
                case COD:
                    result.append(token(i++).value);
                    if (i >= limit) {
                        lines.add(result.toString());
                        return true;
                    }
                    result.append(" ");
                    break;
                case KEY:
                    switch (token(i).value) {
                        case "label":
                            result.append(token(++i).value).append(":");
                            if (++i < limit && token(i).name == Lex.COM)
                                result.append(" // ").append(token(i).value);
                            lines.add(result.toString());
                            return true;
                        case "constants":
                            result.append("enum ").append(token(++i).value);
                            blocks.add(new Block(Head.CONSTANTS));
                            return endOfLine(++i, true);
                        case "interface":
                            result.append("public interface ");
                            i = addType(i);
                            while (!endOfLine(i, true)) {
                                result.append((token(i).name == Lex.OPR) ? ", " : " extends ");
                                i = addType(i);
                            }
                            return true;
                        case "class":
                            result.append("public class ");
                            i = getType(i);
                            result.append(type);
                            String[] cname = type.toString().split("<", 2);
                            blocks.add(new Block(Head.CLASS, cname[0]));
                            while (!endOfLine(i, true)) {
                                result.append((token(i).name == Lex.OPR) ? ", " : ((token(i).value.equals("super")) ? " extends " : " implements "));
                                i = addType(i);
                            }
                            return true;
                        case "function":
                            result.append("public ");
                            String name = token(++i).value;
                            i++;
                            if (name.equals("constructor")) {
                                result.append(blocks.getLast().value);
                            } else {
                                if (token(i) != null && token(i).equals(Lex.KEY, "as")) {
                                    i = addType(i);
                                    result.append(" ");
                                } else
                                    result.append("void ");
                                result.append(name);
                            }
                            StringBuilder thrownType = null;
                            if (token(i) != null && token(i).equals(Lex.KEY, "throw")) {
                                i = getType(i);
                                thrownType = new StringBuilder(type);
                                while (token(i) != null && token(i).equals(Lex.OPR, "ListSeparator")) {
                                    i = getType(i);
                                    thrownType.append(", ").append(type);
                                }
                            }
                            result.append("(");
                            boolean parameterList = false;
                            while (token(i) != null && token(i).equals(Lex.KEY, "parameter")) {
                                if (parameterList)
                                    result.append(", ");
                                parameterList = true;
                                name = token(++i).value;
                                i = addType(i + 1);
                                result.append(" ").append(name);
                            }
                            result.append(")");
                            if (null != thrownType)
                                result.append(" throws ").append(thrownType);
                            return endOfLine(i, !token(0).equals(Lex.COD, "abstract"));
                        case "iterate":
                            i++;
                            if (i >= limit || token(i).name == Lex.COM) {
                                result.append("do");
                                return endOfLine(i, true);
                            }
                            if (token(i).equals(Lex.KEY, "while") || token(i).equals(Lex.KEY, "until"))
                                break;
                            boolean isMap = false;
                            String firstParameter = token(i).value;
                            String secondParameter = null;
                            if (token(++i).equals(Lex.KEY, "by")) {
                                secondParameter = token(++i).value;
                                i++;
                            }
                            if (token(i).equals(Lex.KEY, "of")) {
                                isMap = true;
                                if (token(i + 2) != null && token(i + 2).equals(Lex.KEY, "in")) {
                                    secondParameter = token(++i).value;
                                    i++;
                                }
                            }
                            i++;
                            boolean isArray = token(i).equals(Lex.BEG, "Array");
                            i = parser.reset().parse(line, i + (isArray ? 1 : 0));
                            String expression = compile(parser.getExpression());
                            if (!(i < limit && token(i).name != Lex.COM) && !(isMap && null == secondParameter)) {
                                result.append("(").append(expression).append(").forEach(");
                                if (null != secondParameter)
                                    result.append("(").append(secondParameter).append(", ").append(firstParameter).append(")");
                                else
                                    result.append(firstParameter);
                                result.append(" ->");
                                blocks.add(new Block(Head.ANONYM, "});"));
                                return endOfLine(i, true);
                            }
                            if (token(i) == null || !token(i).equals(Lex.KEY, "ellipsis")) {
                                String keyType = "String";
                                String itemType = null;
                                if (token(i) != null && token(i).equals(Lex.KEY, "as")) {
                                    i = getType(i);
                                    itemType = type.toString();
                                    if (null == secondParameter)
                                        keyType = itemType;
                                    else if (token(i) != null && token(i).equals(Lex.OPR, "ListSeparator")) {
                                        i = getType(i);
                                        keyType = type.toString();
                                    }
                                }
                                if (isMap) {
                                    result.append("for (").append(keyType).append(" ").append((null != secondParameter) ? secondParameter : firstParameter).append(" : (").append(expression).append(").getKeys())");
                                    if (null == secondParameter)
                                        return endOfLine(i, true);
                                    blocks.add(new Block(Head.ANONYM));
                                    result.append(" {");
                                    if (i < limit && token(i).name == Lex.COM)
                                        result.append(" // ").append(token(i).value);
                                    result.append(System.lineSeparator()).append(TAB(line.indentation + 1)).append(itemType).append(" ").append(firstParameter).append(" = (").append(expression).append(").get(").append(secondParameter).append(");");
                                    lines.add(result.toString());
                                    return true;
                                }
                                if (null != secondParameter)
                                    result.append("{int ").append(secondParameter).append(" = 0;").append(System.lineSeparator()).append(TAB(line.indentation));
                                result.append("for (").append(itemType).append(" ").append(firstParameter).append(" : ");
                                if (isArray)
                                    result.append("new ").append(itemType).append("[]{").append(compile(parser.getExpression())).append("})");
                                else
                                    result.append(compile(parser.getExpression())).append(")");
                                if (null != secondParameter)
                                    blocks.add(new Block(Head.ANONYM, "\t" + secondParameter + "++;" + System.lineSeparator() + TAB(line.indentation) + "}}"));
                                return endOfLine(i, true);
                            }
                            result.append("for (int ").append(firstParameter).append(" = (int) ").append(expression).append("; ").append(firstParameter);
                            String relation = "Less";
                            String operation = "++";
                            if (token(++i).name == Lex.OPR && The.precedences.get(token(i).value) == The.precedences.get("Less"))
                                relation = token(i++).value;
                            switch (relation) {
                                case "Equal":
                                case "Identical":
                                    result.append(" == ");
                                    break;
                                case "Greater":
                                    result.append(" > ");
                                    operation = "--";
                                    break;
                                case "GreaterEqual":
                                    result.append(" >= ");
                                    operation = "--";
                                    break;
                                case "Less":
                                    result.append(" < ");
                                    break;
                                case "LessEqual":
                                    result.append(" <= ");
                                    break;
                                case "NotEqual":
                                case "NotIdentical":
                                    result.append(" != ");
                                    break;
                                default:
                                    break;
                            }
                            i = parser.reset().parse(line, i);
                            result.append(compile(parser.getExpression())).append("; ").append(firstParameter);
                            if (token(i) != null && token(i).equals(Lex.KEY, "by")) {
                                i++;
                                String binary;
                                if (token(i).name == Lex.OPR) {
                                    binary = compoundAssignment(token(i).value);
                                    if (null == binary) {
                                        binary = " = ";
                                        line.tokens.add(i, new Token(Lex.NAM, firstParameter));
                                        limit++;
                                    }
                                } else
                                    binary = (operation.equals("--")) ? " -= " : " += ";
                                i = parser.reset().parse(line, i);
                                result.append(binary).append(compile(parser.getExpression()));
                            } else
                                result.append(operation);
                            result.append(")");
                            return endOfLine(i, true);
                        case "select":
                        case "while":
                        case "until":
                            if (token(i).value.equals("select")) {
                                blocks.add(new Block(Head.SELECTION));
                                result.append("switch (");
                            } else
                                result.append(token(i).value).append(" (");
                            i = parser.reset().parse(line, ++i);
                            result.append(compile(parser.getExpression())).append(")");
                            if (token(i) == null || !token(i).equals(Lex.KEY, "then"))
                                return endOfLine(i, !token(0).value.equals("while"));
                            result.append(" ");
                            i++;
                            continue;
                        case "if":
                            break;
                        case "else":
                            startOfBlock = true;
                            if ((!blocks.isEmpty()) && (blocks.getLast().name == Head.SELECTION))
                                result.append("default: ");
                            else
                                result.append("else ");
                            if (endOfLine(++i, true)) {
                                return true;
                            }
                            continue;
                        case "try":
                            result.append("try ");
                            if (endOfLine(++i, true)) {
                                return true;
                            }
                            result.append("(");
                            while (token(i) != null && token(i).equals(Lex.KEY, "parameter")) {
                                i = getVariable(i + 1);
                                result.append(System.lineSeparator()).append(TAB(line.indentation + 1)).append(variable.toString().replace("(\u0001)", "")).append(";");
                            }
                            result.append(System.lineSeparator()).append(TAB(line.indentation + 1)).append(")");
                            return endOfLine(i, true);
                        case "catch":
                            result.append("catch ");
                            if (endOfLine(++i, true)) {
                                return true;
                            }
                            result.append("(");
                            name = token(i).value;
                            i = addType(i + 1);
                            result.append(" ").append(name).append(")");
                            return endOfLine(i, true);
                        case "finally":
                            result.append("finally");
                            return endOfLine(++i, true);
                        case "fallthrough":
                            result.append("// ");
                        default:
                            result.append(token(i).value);
                            if ((++i) < limit && token(i).name != Lex.COM) {
                                if (token(i).name != Lex.KEY) {
                                    i = parser.reset().parse(line, i);
                                    result.append(" ").append(compile(parser.getExpression()));
                                }
                                if (token(i) != null && token(i).equals(Lex.KEY, "if")) {
                                    i = parser.reset().parse(line, i + 1);
                                    StringBuilder realResult = new StringBuilder(TAB(line.indentation));
                                    realResult.append("if (").append(compile(parser.getExpression())).append(") ").append(result.toString().trim());
                                    result = realResult;
                                }
                            }
                            if ((!blocks.isEmpty()) && (blocks.getLast().name == Head.CASE) && (!result.toString().trim().startsWith("if")) && (!result.toString().trim().startsWith("else"))) {
                                blocks.removeLast();
                                blocks.add(new Block(Head.CASE, "nobreak"));
                            }
                            return endOfLine(i, false);
                    }
                    // inside a select block a condition becomes one or more case labels
                    if ((!blocks.isEmpty()) && (blocks.getLast().name == Head.SELECTION)) {
                        blocks.add(new Block(Head.CASE));
                        i = parser.reset().parse(line, ++i);
                        for (String value : compile(parser.getExpression()).split(", "))
                            lines.add(new StringBuilder(TAB(line.indentation)).append("case ").append(value).append(":").toString());
                        result = new StringBuilder(lines.removeLast());
                        if (token(i) == null || !token(i).equals(Lex.KEY, "then"))
                            return endOfLine(i, true);
                        result.append(" { ");
                        i++;
                        continue;
                    }
                    result.append(token(i).value).append(" (");
                    i = parser.reset().parse(line, ++i);
                    result.append(compile(parser.getExpression())).append(")");
                    if (token(i) == null || !token(i).equals(Lex.KEY, "then"))
                        return endOfLine(i, !token(0).value.equals("while"));
                    result.append(" ");
                    i++;
                    continue;
                case OPR:
                    if (token(i).equals(Lex.OPR, "Invocation")) {
                        result = new StringBuilder(lines.removeLast().replaceFirst("..$", ""));
                        if ((++i) < limit && token(i).name != Lex.COM) {
                            if (token(i).equals(Lex.OPR, "Access")) {
                                result.append(".");
                                i++;
                            } else {
                                i = parser.reset().parse(line, i);
                                result.append("(").append(compile(parser.getExpression())).append("))");
                                return endOfLine(i, false);
                            }
                        } else {
                            result.append("())");
                            return endOfLine(i, false);
                        }
                    }
                default:
                case NAM:
                    if ((i == 0) && (!blocks.isEmpty()) && (blocks.getLast().name == Head.CONSTANTS)) {
                        i = parser.reset().parse(line, i);
                        result.append(compile(parser.getExpression())).append(",");
                        if (i < limit && token(i).name == Lex.COM)
                            result.append(" // ").append(token(i).value);
                        lines.add(result.toString());
                        return true;
                    }
                    if (token(i + 1) != null && token(i + 1).equals(Lex.KEY, "as")) {
                        i = getVariable(i);
                        result.append(variable);
                        return endOfLine(i, false);
                    }
                    i = parser.reset().parse(line, i);
                    String reference = compile(parser.getExpression());
                    result.append(reference);
                    if (token(0).equals(Lex.OPR, "Invocation")) {
                        result.append(")");
                    }
                    if (token(i) != null && token(i).equals(Lex.KEY, "if")) {
                        i = parser.reset().parse(line, i + 1);
                        StringBuilder realResult = new StringBuilder(TAB(line.indentation));
                        realResult.append("if (").append(compile(parser.getExpression())).append(") ").append(result.toString().trim());
                        result = realResult;
                    }
                    if (endOfLine(i, false))
                        return true;
                    if (!parser.operatorStack.isEmpty()) {
                        if (token(i - 1).equals(Lex.OPR, "TernaryTrue")) {
                            result.insert(line.indentation, "if (null == ");
                            result.append(") ").append(reference).append(" = ");
                        } else {
                            String operator = compoundAssignment(parser.operatorStack.getLast().value);
                            if (null == operator) {
                                i = parser.parse(line, i + 1);
                                result.append(" = ").append(compile(parser.getExpression()));
                                return endOfLine(i, false);
                            }
                            result.append(operator);
                        }
                    } else
                        result.append(" = ");
                    i = parser.reset().parse(line, i + 1);
                    result.append(compile(parser.getExpression()));
                    if (token(i) != null && token(i).equals(Lex.KEY, "if")) {
                        i = parser.reset().parse(line, i + 1);
                        StringBuilder realResult = new StringBuilder(TAB(line.indentation));
                        realResult.append("if (").append(compile(parser.getExpression())).append(") ").append(result.toString().trim());
                        result = realResult;
                    }
                    return endOfLine(i, false);
                case COM:
                    if (null == startOfBlock) {
                        result.append("// ").append(token(i).value);
                        lines.add(result.toString());
                        return true;
                    }
                    return endOfLine(i, startOfBlock);
            }
        }
        return true;
    }

    public String compoundAssignment(String operator) {
        return switch (operator) {
            case "Addition" -> " += ";
            case "BitAnd" -> " &= ";
            case "BitOr" -> " |= ";
            case "BitXor" -> " ^= ";
            case "Concatenation" -> " += ";
            case "Division" -> " /= ";
            case "Multiplication" -> " *= ";
            case "Quotient" -> " /= ";
            case "ShiftLeftZero" -> " <<= ";
            case "ShiftRightSign" -> " >>= ";
            case "Subtraction" -> " -= ";
            default -> null;
        };
    }

    public boolean endOfLine(int i, boolean startOfBlock) {
        if (i < limit) {
            switch (token(i).name) {
                case KEY:
                    // '\u0001' marks where an anonymous class or lambda begins inside the expression
                    if (0 <= result.indexOf("\u0001")) {
                        String closingParentheses = TAB(result.length() - result.indexOf("\u0001") - 1).replaceAll("\t", ")");
                        result.setLength(result.indexOf("\u0001"));
                        boolean argumentList = false;
                        switch (token(i).value) {
                            case "parameter":
                                argumentList = true;
                                result.append("(");
                                while (!token(++i).equals(Lex.KEY, "function")) {
                                    if (token(i).equals(Lex.OPR, "ListSeparator"))
                                        result.append(", ");
                                    else
                                        result.append(token(i).value);
                                }
                                result.append(")");
                            case "function":
                                if (!argumentList)
                                    result.append("()");
                                result.append(" -> {");
                                blocks.add(new Block(Head.ANONYM, "}" + closingParentheses + ";"));
                                i++;
                                if (i < limit && token(i).name == Lex.COM)
                                    result.append(" // ").append(token(i).value);
                                lines.add(result.toString());
                                return true;
                            case "class":
                                result.append(" {");
                                blocks.add(new Block(Head.ANONYM, "}" + closingParentheses + ";"));
                                i++;
                                if (i < limit && token(i).name == Lex.COM)
                                    result.append(" // ").append(token(i).value);
                                lines.add(result.toString());
                                return true;
                            default:
                                break;
                        }
                        break;
                    }
                    return false;
                case COM:
                    result.append((startOfBlock) ? " {" : ";").append(" // ").append(token(i).value);
                    break;
                default:
                    return false;
            }
        } else
            result.append((startOfBlock) ? " {" : ";");
        lines.add(result.toString());
        if ((blocks.size() <= line.indentation) && startOfBlock)
            blocks.add(new Block(Head.ANONYM, "}"));
        return true;
    }

    public String compile(Expression expression) {
        boolean parenthetical = expression.root.name == Lex.OPR &&
                (expression.root.value.equals("Expression") && !expression.left.root.equals(Lex.OPR, "Array") && !expression.left.root.equals(Lex.OPR, "FunctionCall") && !expression.left.root.equals(Lex.OPR, "Invocation") ||
                        false == (expression.root.value.equals("Expression") || expression.root.value.equals("Access") || expression.root.value.equals("Array") || expression.root.value.equals("ListSeparator") || expression.root.value.equals("FunctionCall") || expression.root.value.equals("FirstTrue")) && (The.arities.get(expression.root.value) == 2));
        StringBuilder result = new StringBuilder();
        if (expression.root.name == Lex.OPR)
            switch (expression.root.value) {
                case "Cast":
                    result.append("(");
                    break;
                case "Exponentiation":
                    result.append("Math.pow");
                    break;
                case "RotateLeft":
                    result.append("Integer.rotateLeft");
                    break;
                case "RotateRight":
                    result.append("Integer.rotateRight");
                    break;
            }
        if (parenthetical)
            result.append("(");
        if (null != expression.left)
            result.append(compile(expression.left));
        if (expression.root.equals(Lex.OPR, "Cast"))
            result.append(")");
        switch (expression.root.name) {
            case KEY:
                switch (expression.root.value) {
                    case "parameter":
                    case "class":
                    case "function":
                        return result.append('\u0001').toString();
                }
                break;
            case OPR:
                switch (expression.root.value) {
                    case "Access":
                        result.append('.');
                        break;
                    case "Addition":
                        result.append(" + ");
                        break;
                    case "And":
                        result.append(" && ");
                        break;
                    case "Array":
                        result.append('[');
                        break;
                    case "BitAnd":
                        result.append(" & ");
                        break;
                    case "BitOr":
                        result.append(" | ");
                        break;
                    case "BitXor":
                        result.append(" ^ ");
                        break;
                    case "Complement":
                        result.append('~');
                        break;
                    case "Concatenation":
                        result.append(" + ");
                        break;
                    case "Division":
                        result.append(" / ");
                        break;
                    case "Equal":
                        result.append(" == ");
                        break;
                    case "Exponentiation":
                        result.append(", ");
                        break;
                    case "FirstTrue":
                        result.append(expression.root.value);
                        break;
                    case "FunctionCall":
                        result.append('(');
                        break;
                    case "Invocation":
                        result.append('(');
                        break;
                    case "Greater":
                        result.append(" > ");
                        break;
                    case "GreaterEqual":
                        result.append(" >= ");
                        break;
                    case "Identical":
                        result.append(" == ");
                        break;
                    case "Less":
                        result.append(" < ");
                        break;
                    case "LessEqual":
                        result.append(" <= ");
                        break;
                    case "ListSeparator":
                        result.append(", ");
                        break;
                    case "Minus":
                        result.append('-');
                        break;
                    case "Modulus":
                        result.append(" % ");
                        break;
                    case "Multiplication":
                        result.append(" * ");
                        break;
                    case "Nand":
                        result.append(expression.root.value);
                        break;
                    case "New":
                        result.append("new ");
                        break;
                    case "Nor":
                        result.append(expression.root.value);
                        break;
                    case "Not":
                        result.append('!');
                        break;
                    case "NotEqual":
                        result.append(" != ");
                        break;
                    case "NotIdentical":
                        result.append(" != ");
                        break;
                    case "Or":
                        result.append(" || ");
                        break;
                    case "PostDecrement":
                        result.append("--");
                        break;
                    case "PreDecrement":
                        result.append("--");
                        break;
                    case "PostIncrement":
                        result.append("++");
                        break;
                    case "PreIncrement":
                        result.append("++");
                        break;
                    case "RotateLeft":
                        result.append(", ");
                        break;
                    case "RotateRight":
                        result.append(", ");
                        break;
                    case "Quotient":
                        result.append(" / ");
                        break;
                    case "ShiftLeftZero":
                        result.append(" << ");
                        break;
                    case "ShiftRightSign":
                        result.append(" >> ");
                        break;
                    case "ShiftRightZero":
                        result.append(" >>> ");
                        break;
                    case "Subtraction":
                        result.append(" - ");
                        break;
                    case "TernaryTrue":
                        result.append(" ? ");
                        break;
                    case "TernaryFalse":
                        result.append(" : ");
                        break;
                    case "Xor":
                        result.append(" ^ ");
                        break;
                }
                break;
            case CHR:
                result.append("'").append(expression.root.value).append("'");
                break;
            case STR:
                result.append('"').append(expression.root.value).append('"');
                break;
            default:
                result.append(expression.root.value);
                break;
        }
        if (null != expression.right)
            result.append(compile(expression.right));
        if (expression.root.equals(Lex.OPR, "Array"))
            result.append(']');
        if (expression.root.equals(Lex.OPR, "FunctionCall") || expression.root.equals(Lex.OPR, "Invocation") || parenthetical)
            result.append(')');
        return result.toString();
    }

    public String getSource() {
        while (blocks.size() > 0)
            reduceBlocks();
        StringBuilder result = new StringBuilder();
        for (String line : lines)
            result.append(line).append(System.lineSeparator());
        return result.toString();
    }
}
