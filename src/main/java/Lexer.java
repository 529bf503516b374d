import java.util.HashMap;
import java.util.LinkedList;

public class Lexer implements DFA {
    Lex state;
    LinkedList<Line> lines;
    LinkedList<Token> tokens;
    LinkedList<String> indentations = new LinkedList<String>();
    StringBuilder indentation = new StringBuilder();
    String closingDelimiter;
    String stopInterpolation;
    HashMap<Lex,DFA> dfa = new HashMap<>();
    String symbol;
    StringBuilder prefix = new StringBuilder();

    public Lexer () { reset(null); }

    public Lexer (String source) {
        reset(null);
        analyse(source.replaceAll("(\\r\\n)|\\u000B|\\u000C|\\u2028|\\u2029", "\n"));
        if (source.isEmpty() || source.charAt(source.length()-1) != '\n') consume('\n');
    }

    @Override
    public void reset(String startInterpolation) {
        lines = new LinkedList<>();
        tokens = new LinkedList<>();
        if (null!=startInterpolation) {
            stopInterpolation = The.closingDelimiters.get(startInterpolation);
            state = Lex.WSP;
        } else {
            stopInterpolation = null;
            state = Lex.IND;
            indentations.clear(); indentation.setLength(0); // indentation levels
        }
        dfa.put(Lex.NUM,new NumberDFA()); // numeric literal to assemble the value token
        dfa.put(Lex.CHR,new CharacterDFA()); // character literal to assemble the value
        dfa.put(Lex.STR,new StringDFA()); // string literal to assemble the value
        dfa.put(Lex.TXT,new TextDFA()); // text literal to assemble the value
        symbol = null; // symbol to identify name tokens and push back to reduce greedy symbols
        prefix.setLength(0); // prefix (state dependent buffer)
    }

    public boolean analyse (String source) {
        for (int i=0; i<source.length(); ++i)
            if (!consume(source.charAt(i))) return false;
        return true;
    }

    public boolean consume (Character c) {
        switch (state) {
            case SYM:
            break;

            case IND:
                if (c=='\n') { indentation.setLength(0); tokens = new LinkedList<>(); return true; }
                if (Character.isWhitespace(c)) { indentation.append(c); return true; }

                // End of indentation

                String thisIndentation = indentation.toString();
                String lastIndentation = indentations.peekLast()!=null ? indentations.peekLast() : "";

                if (!thisIndentation.equals(lastIndentation))
                    if (thisIndentation.startsWith(lastIndentation))
                        indentations.add(thisIndentation);
                    else if (lastIndentation.startsWith(thisIndentation)) {
                        while (indentations.size() > 0 && !thisIndentation.startsWith(indentations.getLast())) indentations.removeLast();
                        if (indentations.isEmpty()) { if (!thisIndentation.isEmpty()) indentations.add(thisIndentation); } else
                        if (!thisIndentation.equals(indentations.getLast())) indentations.add(thisIndentation);
                    } else {
                        tokens.add(new Token(Lex.ERR,thisIndentation+c+System.lineSeparator()+"^ INDENTATION MISMATCH ERROR"));
                        lines.add(new Line(indentations.size(), tokens));
                        return false;
                    }
                indentation.setLength(0);
                state = Lex.WSP;

            case WSP:
                if (c=='\n') {
                    if (null==stopInterpolation) {
                        if (!tokens.isEmpty()) lines.add(new Line(indentations.size(), tokens));
                        indentation.setLength(0); tokens = new LinkedList<>();
                        state = Lex.IND;
                    }
                    return true;
                }
                if (Character.isWhitespace(c)) return true;
                state = Lex.SYM;
                break;

            case COM: case REG: case REB: case BLC: case COD:
                String candidate = null!=symbol ? symbol + c : (new StringBuilder()).append(c).toString();
                if (closingDelimiter.startsWith(candidate)) {
                    if (closingDelimiter.equals(candidate)) {
                        if (state!=Lex.BLC) tokens.add(new Token((state==Lex.REB?Lex.REG:state),prefix.toString().trim()));
                        prefix.setLength(0);
                        symbol = null;
                        switch (state) {
                            case COM:
                                lines.add(new Line(indentations.size(), tokens));
                                indentation.setLength(0);
                                tokens = new LinkedList<>();
                                state = Lex.IND;
                                break;
                            case REG: case REB:
                                state = Lex.FLG;
                                break;
                            default:
                                state = Lex.WSP;
                        }
                        return true;
                    }
                    symbol = candidate;
                } else {
                    if (null != symbol) { // a failed partial match: keep its first character and retry the rest
                        prefix.append(symbol.charAt(0));
                        symbol = null;
                        return analyse(candidate.substring(1));
                    }
                    if (state == Lex.REB && c == '\n') {
                        String[] regLines = prefix.toString().split("\n");
                        prefix.setLength(prefix.length()-regLines[regLines.length-1].length());
                        for (String openingDelimiter : The.delimitedSequences.keySet())
                            if ("LineComment".equals(The.delimitedSequences.get(openingDelimiter))) {
                                String[] regExps = regLines[regLines.length-1].split(openingDelimiter);
                                if (regExps.length > 1) {
                                    if (regLines.length < 2) {
                                        LinkedList<Token> lineComment = new LinkedList<>();
                                        lineComment.add(new Token(Lex.COM,regExps[1]));
                                        lines.add(new Line(indentations.size(),lineComment));
                                    }
                                    else regLines[regLines.length-1] = regExps[0];
                                }
                            }
                        if (regLines.length > 2) {
                            prefix.setLength(prefix.length()-1);
                            prefix.append("|");
                        }
                        prefix.append(regLines.length > 1 ? regLines[regLines.length-1].trim() : "").append("\n");
                    } else prefix.append(candidate);
                    symbol = null;
                }
                return true;

            // Name is the only token type, which can be continued with a standard java identifier character. So this uses a different algorithm.

            case NAM:
                if (Character.isJavaIdentifierPart(c)) {
                    prefix.append(c);
                    return true;
                }
                tokens.add(new Token(Lex.NAM,prefix.toString()));
                prefix.setLength(0);
                state = Lex.WSP;
                return consume(c);

            // Numbers, characters, strings and text: the character that ends the literal is consumed again

            case NUM: case CHR: case STR: case TXT:
                if (!dfa.get(state).consume(c)) {
                    tokens.addAll(dfa.get(state).getTokens());
                    state = Lex.WSP;
                    return consume(c);
                }
                return true;

            case FLG:
                switch (c) {
                    case 'g': case 'i': case 'm': case 'u': case 'y':
                        if (0 <= prefix.indexOf(String.valueOf(c))) break;
                        prefix.append(c); return true;
                }
                if (Character.isLetterOrDigit(c)) {
                    tokens.add(new Token(Lex.ERR, prefix.toString()+c+" < INVALID REGULAR EXPRESSION FLAG"));
                    prefix.setLength(0);
                    state = Lex.WSP;
                    return true;
                }
                tokens.add(new Token(Lex.FLG,prefix.toString()));
                prefix.setLength(0);
                state = Lex.WSP;
                return consume(c);
            default:
                return false;
        }

        // All characters that are not leading to a name token get pushed into the prefix buffer. Once the end of a name or a possibly conflicting special sequence is determined the collected prefix will be analyzed and consumed. Empty prefix is not possible.

        prefix.append(c);
        if (The.symbols.containsKey(prefix.toString())) {
            if (The.symbols.get(prefix.toString())!= The.Symbol.PREFIX) symbol = prefix.toString();
            return true;
        }

        // Name token identification for tokens that start and end with a java identifier character

        if (Character.isJavaIdentifierStart(prefix.charAt(0))) { // if the name prefix starts with an identifier character
            boolean isName = true;
            for (int i=1; i<prefix.length(); ++i) // then if all following characters form an identifier
                if (!Character.isJavaIdentifierPart(prefix.charAt(i))) {
                    if (null==symbol || i<=symbol.length()) isName = false;
                }
            if (isName) { // and there is no overlapping symbol or it starts after the last symbol character
                state = Lex.NAM; // or if all prefix characters form a valid name token
                String recycle = prefix.toString(); // then push it back to the main DFA as an identifier
                symbol = null; prefix.setLength(0);
                return analyse(recycle);
            }
        }

        // Delimiters, operators and keywords

        if (null != symbol) {
            String recycle;
            if (The.symbols.get(symbol)== The.Symbol.ALIAS)
                recycle = The.aliases.get(symbol) + prefix.substring(symbol.length());
            else {
                consume(symbol);
                recycle = prefix.substring(symbol.length());
            }
            symbol = null; prefix.setLength(0);
            return analyse(recycle);
        }

        // Name token identification for tokens that start with a java identifier character, but continue with other characters

        if (Character.isJavaIdentifierStart(prefix.charAt(0))) {
            String prefixTail = prefix.substring(1);
            prefix.setLength(1);
            state = Lex.NAM;
            return analyse(prefixTail);
        }

        // Numeric literals

        if (Character.isDigit(prefix.charAt(0))) {
            state = Lex.NUM;
            dfa.get(state).reset(null);
            String prefixTail = prefix.toString();
            prefix.setLength(0);
            return analyse(prefixTail);
        }

        // All remaining characters are symbolic ones. They are popped individually.

        tokens.add(new Token(Lex.SYM,prefix.substring(0,1)));
        String prefixTail = prefix.substring(1);
        prefix.setLength(0);
        state = Lex.WSP;
        return analyse(prefixTail);
    }

    public LinkedList<Token> getTokens () { return tokens; }

    public int appendBack (int i) {
        int code = i; // no earlier line but comments: line i stays as it is
        while (0 < code && lines.get(code-1).tokens.getFirst().name==Lex.COM) --code;
        if (0 == code) return i;
        while (lines.get(--i).tokens.getFirst().name==Lex.COM) lines.remove(i);
        if (lines.get(i).tokens.getLast().name==Lex.COM) lines.get(i).tokens.removeLast();
        lines.get(i).tokens.addAll(lines.get(i+1).tokens);
        lines.remove(i+1);
        for (int j=i+1; j<lines.size() && lines.get(j).indentation>lines.get(i).indentation+1; ++j) --lines.get(j).indentation;
        return i;
    }

    public boolean appender (Token token) {
        return token.name == Lex.BEG || lineBreaker(token) ||
                token.equals(Lex.KEY,"if") ||
                token.equals(Lex.KEY,"then") ||
                token.equals(Lex.KEY,"word wrap");
    }

    public boolean lineBreaker (Token token) {
        return token.equals(Lex.KEY,"assign") ||
                (token.name==Lex.OPR && !token.value.equals("Invocation") && !token.value.equals("PostIncrement") && !token.value.equals("PostDecrement"));
    }

    public LinkedList<Line> getLines() {

        for (int i = 1; i < lines.size(); ++i)
            if (lines.get(i).tokens.getFirst().equals(Lex.KEY, "parameter")) i = appendBack(i);

        // Gather and remove all lines of a section and insert them into each line or the first line of a block

        for (int i = 0; i < lines.size(); ++i)
            if (lines.get(i).tokens.getFirst().equals(Lex.KEY, "section")) {
                lines.get(i).tokens.removeFirst();
                if (lines.get(i).tokens.getLast().name == Lex.COM) lines.get(i).tokens.removeLast();
                for (int j = i + 1; j < lines.size() && lines.get(j).indentation > lines.get(i).indentation; ++j) {
                    if (lines.get(j).indentation == lines.get(i).indentation + 1 && lines.get(j).tokens.getFirst().name != Lex.COM)
                        lines.get(j).tokens.addAll((lines.get(j).tokens.getFirst().equals(Lex.KEY, "section") ? 1 : 0), lines.get(i).tokens);
                    --lines.get(j).indentation;
                }
                lines.remove(i--);
            }

        // Insert words of the array’s contents, placed in the lines following an array token with a higher indentation level and remove these lines

        int l = 0;
        arrays: while (l < lines.size()) {
            int t = -1;
            while (++t < lines.get(l).tokens.size() && !lines.get(l).tokens.get(t).equals(Lex.KEY, "array")) ;
            if (t < lines.get(l).tokens.size()) {
                while (l + 1 < lines.size() && lines.get(l + 1).indentation > lines.get(l).indentation) {
                    if (lines.get(l + 1).tokens.getFirst().equals(Lex.KEY, "array")) {
                        ++l;
                        continue arrays;
                    }
                    if (lines.get(l).tokens.getLast().name == Lex.COM) lines.get(l).tokens.removeLast();
                    if (!lines.get(l).tokens.getLast().equals(Lex.OPR, "ListSeparator")) lines.get(l).tokens.add(new Token(Lex.OPR, "ListSeparator"));
                    lines.get(l).tokens.addAll(lines.get(l + 1).tokens);
                    lines.remove(l + 1);
                }
                lines.get(l).tokens.set(t, new Token(Lex.BEG,"Array"));
                lines.get(l).tokens.add(new Token(Lex.END,"Array"));
                if (t == 0 && l > 0 && lines.get(l - 1).indentation < lines.get(l).indentation) {
                    if (lines.get(--l).tokens.getLast().name == Lex.COM) lines.get(l).tokens.removeLast();
                    if (!lines.get(l).tokens.getLast().equals(Lex.OPR, "ListSeparator")) lines.get(l).tokens.add(new Token(Lex.OPR, "ListSeparator"));
                    lines.get(l).tokens.addAll(lines.get(l + 1).tokens);
                    lines.remove(l + 1);
                }
            } else ++l;
        }

        // Once all on-going interpolations of blocks and inline calls are finished and all arrays are assembled, we can insert the next line into block headers and inline calls

        for (int i = 0; i < lines.size(); ++i) {
            // For lines that start with an end or line breaking token we need to insert the line into the previous one
            Token token = lines.get(i).tokens.getFirst();
            if (token.name == Lex.END || lineBreaker(token)) i = appendBack(i);
            if (token.name != Lex.COM) {
                token = lines.get(i).tokens.removeLast();
                while (i + 1 < lines.size() && (appender(token) || token.name == Lex.COM && appender(lines.get(i).tokens.getLast()) || lines.get(i + 1).indentation > lines.get(i).indentation && (lines.get(i + 1).tokens.getFirst().equals(Lex.KEY, "then") || lines.get(i + 1).tokens.getFirst().equals(Lex.KEY, "else")))) {
                    // Remove the last token of the current line and concatenate the current and next lines
                    if (!lines.get(i).tokens.isEmpty() && lines.get(i).tokens.getLast().equals(Lex.KEY, "word wrap")) lines.get(i).tokens.removeLast();
                    if (!(token.name == Lex.COM || token.equals(Lex.KEY, "word wrap"))) lines.get(i).tokens.add(token);
                    lines.get(i).tokens.addAll(lines.get(i + 1).tokens);
                    lines.remove(i + 1);
                    for (int j = i + 1; j < lines.size() && lines.get(j).indentation > lines.get(i).indentation + 1; ++j) --lines.get(j).indentation;
                    token = lines.get(i).tokens.removeLast();
                }
                lines.get(i).tokens.add(token);
            }
        }

        // Transform all "… then … else …" statements into ternary expressions

        Token token = new Token(Lex.KEY,"else");
        for (int i=0; i < lines.size(); ++i) while (0 < lines.get(i).tokens.indexOf(token)) {
            int t = lines.get(i).tokens.indexOf(token);
            lines.get(i).tokens.set(t, new Token(Lex.OPR,"TernaryFalse"));
            while (!lines.get(i).tokens.get(--t).equals(Lex.KEY, "then")) ;
            lines.get(i).tokens.set(t, new Token(Lex.OPR,"TernaryTrue"));
            while (!lines.get(i).tokens.get(--t).equals(Lex.KEY, "if")) ;
            lines.get(i).tokens.remove(t);
        }

        // Transform all "• until" or "• unless" statements into "• while" and "• if" loops respectively

        for (int i=0; i < lines.size(); ++i) {
            int t = lines.get(i).tokens.indexOf(new Token(Lex.KEY,"until"));
            if (0<=t || 0<=lines.get(i).tokens.indexOf(new Token(Lex.KEY,"unless"))) {
                if (t<0) { t = lines.get(i).tokens.indexOf(new Token(Lex.KEY,"unless")); lines.get(i).tokens.set(t, new Token(Lex.KEY, "if")); }
                else lines.get(i).tokens.set(t, new Token(Lex.KEY,"while"));
                lines.get(i).tokens.add(t+1, new Token(Lex.OPR,"Not"));
                lines.get(i).tokens.add(t+2, new Token(Lex.BEG,"Expression"));
                if (lines.get(i).tokens.getLast().name == Lex.COM) lines.get(i).tokens.add(lines.get(i).tokens.size()-1, new Token(Lex.END,"Expression"));
                else lines.get(i).tokens.add(new Token(Lex.END,"Expression"));
            }
        }

        return lines;
    }

    public void consume(String symbol) {
        if (symbol.equals(stopInterpolation)) {
            state = Lex.ERR;
            return;
        }
        state = Lex.WSP;
        switch (The.symbols.get(symbol)) {
            case DELIMITER:
                switch (The.delimitedSequences.get(symbol)) {
                    case "LineComment": state = Lex.COM; break;
                    case "BlockComment": state = Lex.BLC; break;
                    case "EmbeddedCode": state = Lex.COD; break;
                    case "RegularExpression": state = Lex.REG; break;
                    case "RegularBlock": state = Lex.REB; break;
                    case "Character": state = Lex.CHR; break;
                    case "String": state = Lex.STR; break;
                    case "Text": state = Lex.TXT; break;
                    default: state = Lex.WSP;
                }
                switch (The.delimitedSequences.get(symbol)) {
                    case "LineComment": case "BlockComment": case "EmbeddedCode": case "RegularExpression": case "RegularBlock":
                        closingDelimiter = The.closingDelimiters.get(symbol);
                        break;
                    case "Character": case "String": case "Text":
                        dfa.get(state).reset(symbol);
                        break;
                    case "Expression":
                        tokens.add(new Token(The.closingDelimiters.containsKey(symbol)?Lex.BEG:Lex.END,"Expression"));
                        break;
                    case "Array":
                        tokens.add(new Token(The.closingDelimiters.containsKey(symbol)?Lex.BEG:Lex.END,"Array"));
                        break;
                    case "TypeList":
                        if (symbol.equals(closingDelimiter)) {
                            StringBuilder typeName = new StringBuilder(">");
                            for (Token token = tokens.removeLast(); token.name != Lex.BEG; token = tokens.removeLast())
                                typeName.insert(0, token.name == Lex.OPR?",":token.value);
                            tokens.add(new Token(Lex.NAM, tokens.removeLast().value+"<"+typeName));
                        } else {
                            closingDelimiter = The.closingDelimiters.get(symbol);
                            tokens.add(new Token(Lex.BEG,"TypeList"));
                        }
                        break;
                    default:
                        tokens.add(new Token(Lex.ERR, symbol + " < UNKNOWN DELIMITER"));
                }
                break;

            case OPERATOR:
                tokens.add(new Token(Lex.OPR, The.operators.get(symbol)));
                break;

            case KEYWORD:
                tokens.add(new Token(Lex.KEY, The.keywords.get(symbol)));
                break;

            case EXPLETIVE: break;

            case EMBEDDED_CODE:
                tokens.add(new Token(Lex.COD, symbol));
                break;

            case RESERVED_WORD:
                tokens.add(new Token(Lex.ERR, symbol + " < RESERVED WORD"));
                break;

            default:
                tokens.add(new Token(Lex.ERR, symbol + " < UNKNOWN SYMBOL"));
        }
    }
}
