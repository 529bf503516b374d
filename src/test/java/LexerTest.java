/*
 * Checks the Lexer through two views: Translate.listing prints each line as an [IND n] indentation
 * token followed by [KIND text] tokens, and Translate.java shows what those tokens compile to. The
 * tests cover number, character, string, text and type literals; comments, embedded code, regular
 * expressions and word aliases; the joining of continued lines; and the error tokens, after which
 * lexing goes on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LexerTest {
    @Test
    void literals() {
        // Number literals keep their written base prefixes. Every exponent is printed as a
        // lowercase e with an ASCII sign, so 2E+3 becomes 2e+3, 7⏨-2 becomes 7e-2, and 1.5e−3,
        // written with the Unicode minus, becomes 1.5e-3.
        assertEquals("[IND 0][NAM a_1][KEY assign][NUM 42][OPR Addition][NUM 0b101][OPR Addition][NUM 0o17][OPR Addition]"
                + "[NUM 0x1F][OPR Addition][NUM 3.25][OPR Addition][NUM 1e5][OPR Addition][NUM 2e+3][OPR Addition][NUM 7e-2]"
                + "[OPR Addition][NUM 1.5e-3]\n",
                Translate.listing("a_1 = 42 + 0b101 + 0o17 + 0x1F + 3.25 + 1e5 + 2E+3 + 7\u23e8-2 + 1.5e\u22123\n"));
        assertEquals("c = ((('x' + '\\n') + '\\u0041') + '\\'');\n",
                Translate.java("c = 'x' + '\\n' + '\\u0041' + '\\''\n"));
        // A backslash at the end of a line inside a string continues it: the space before the
        // backslash stays and the next line's leading spaces are dropped, giving one two. ${n + 1}
        // becomes a parenthesised concatenated term.
        assertEquals("s = ((\"say \\\"hi\\\"\\t\\u0041\" + ((n + 1))) + \" one two\");\n",
                Translate.java("s = \"say \\\"hi\\\"\\t\\u0041${n + 1} one \\\n    two\"\n"));
        // The interpolation splits the string into STR pieces around BEG and END tokens, and the
        // spaces next to the braces stay inside the pieces.
        assertEquals("[IND 0][NAM s][KEY assign][STR t\\tb ][BEG Interpolation][NAM a][END Interpolation][STR  e]\n"
                + "[IND 0][NAM x][KEY assign][NUM 1]\n", Translate.listing("s = \"t\\tb ${a} e\"\nx = 1\n"));
        assertEquals("s = ((\"t\\tb \" + (a)) + \" e\");\nx = 1;\n", Translate.java("s = \"t\\tb ${a} e\"\nx = 1\n"));
        // In a ''' text block, the closing delimiter's indentation is stripped from every line and
        // any deeper indentation is kept, so the second line keeps two spaces; each line ends in
        // \n.
        assertEquals("t = \"first\\n  second\\n\";\n", Translate.java("t = '''\n\t\tfirst\n\t\t  second\n\t\t'''\n"));
        // The nested brace type argument becomes a single NAM token with angle brackets and no
        // spaces, and the trailing () becomes an Invocation operator.
        assertEquals("[IND 0][NAM m][KEY as][NAM Map<String,List<Integer>>][OPR Invocation]\n",
                Translate.listing("m as Map{String, List{Integer}}()\n"));
    }

    @Test
    void commentsCodeRegularExpressionsAliasesAndExpletives() {
        // The block comment is dropped, a # comment becomes a trailing //, and backtick text
        // passes through verbatim. ≠ becomes !=, and the trailing do leaves no trace in the
        // output.
        assertEquals("a = (1 + 2); // line\nSystem.out.println(a);\npublic static int x = 3;\nif ((a != b)) {\n}\n",
                Translate.java("a = 1 /* block\ncomment **/ + 2 # line\n`System.out.println(a);`\npublic static x as int = 3;\nif a \u2260 b do\n"));
        assertEquals("[IND 0][NAM r][KEY assign][REG a\\/b+][FLG gi]\n", Translate.listing("r = ~/a\\/b+/~gi\n"));
        // In a multi-line ~// regular expression, each body line is trimmed, its # comment
        // dropped, and the lines are joined with |. A comment on the opening line comes out as its
        // own COM line before the assignment.
        assertEquals("[IND 0][COM  opening]\n[IND 0][NAM q][KEY assign][REG ab+|c][FLG gi]\n",
                Translate.listing("q = ~// # opening\n\tab+ # first\n\t  c  \n//~gi\n"));
        assertEquals("[IND 0][NAM q][KEY assign][REG ab+|c][FLG gi]\n", Translate.listing("q = ~//\n\tab+ # first\n\tc\n//~gi\n"));
    }

    @Test
    void lineJoining() {
        // A line is joined to the next when it ends in an operator, a lone =, or a backslash, or
        // when the next, deeper line starts with an operator. section private static puts those
        // modifiers on each member below it, if ... then ... else as a value becomes a conditional
        // expression, and nested array blocks build the nested initializer.
        assertEquals("public class A {\n"
                + "\tprivate static int x = 1;\n"
                + "\tprivate static int y = 2;\n"
                + "\tpublic int f(int a, int b) {\n"
                + "\t\tt = (a + b);\n"
                + "\t\tt = a;\n"
                + "\t\tt = (t * 2);\n"
                + "\t\tt = (t - 1);\n"
                + "\t\tif ((t > 0)) t = 0;\n"
                + "\t\tm = (a > b) ? a : b;\n"
                + "\t\tm = (a > b) ? a : b;\n"
                + "\t\twhile (!((t > 5))) {\n"
                + "\t\t\tt++;\n"
                + "\t\t}\n"
                + "\t\tif (!((a > b))) t = 0;\n"
                + "\t\tif ((a > b)) t = 1;\n"
                + "\t}\n"
                + "\tint[][] g = {{1, 2}, {3}};\n"
                + "}\n",
                Translate.java("class A\n"
                        + "\tsection private static\n\t\tx as int = 1\n\t\ty as int = 2\n"
                        + "\tfunction f as int\n\t\t# arguments\n\t\tparam a as int\n\t\tparam b as int\n"
                        + "\t\tt = a +\n\t\t\tb\n"
                        + "\t\tt =\n\t\t\ta\n"
                        + "\t\tt = t \\\n\t\t\t* 2\n"
                        + "\t\tt = t\n\t\t\t- 1\n"
                        + "\t\tif t > 0 then\n\t\t\tt = 0\n"
                        + "\t\tm = if a > b then a else b\n"
                        + "\t\tm = if a > b\n\t\t\tthen a\n\t\t\telse b\n"
                        + "\t\trepeat until t > 5\n\t\t\tt++\n"
                        + "\t\tt = 0 unless a > b\n"
                        + "\t\tt = 1 if\n\t\t\ta > b\n"
                        + "\tg as int[][] = array\n\t\tarray\n\t\t\t1, 2\n\t\tarray\n\t\t\t3\n"));
        assertEquals("// first\n++a;\n", Translate.java("# first\ninc a\n"));
    }

    @Test
    void errors() {
        // Each ERR token holds the offending text and a message, and lexing goes on after it on
        // the same line, as the NAM ab after 12a and the STR b after a\q show. The two-space line
        // under a tab-indented block gives an indentation mismatch, and w = 4 after it is not
        // listed.
        assertEquals("[IND 0][NAM a][KEY assign][ERR 12a < INVALID NUMBER FORMAT][NAM ab]\n"
                + "[IND 0][NAM b][KEY assign][ERR 'x  < INVALID CHARACTER LITERAL]\n"
                + "[IND 0][NAM c][KEY assign][ERR \"a\\q < INVALID STRING LITERAL][STR b]\n"
                + "[IND 0][NAM d][KEY assign][ERR INVALID START OF TEXT > '''][STR x][STR \\n][STR y][STR \\n]\n"
                + "[IND 0][NAM f][KEY assign][STR \ty][STR \\n][ERR \tz''' < INVALID END OF TEXT][STR \\n]\n"
                + "[IND 0][NAM e][KEY assign][REG a][ERR gq < INVALID REGULAR EXPRESSION FLAG]\n"
                + "[IND 0][ERR for < RESERVED WORD][KEY assign][NAM a][SYM @][NAM b]\n"
                + "[IND 0][KEY if][NAM x]\n"
                + "\t[IND 1][NAM y][KEY assign][NUM 2]\n"
                + "\t[IND 1][ERR   z\n^ INDENTATION MISMATCH ERROR]\n",
                Translate.listing("a = 12ab\nb = 'x\nc = \"a\\q\"b\"\nd = '''  x\n\ty\n\t'''\nf = '''\n\ty\n\tz'''\n"
                        + "e = ~/a/~gq\nfor = a @ b\nif x\n\ty = 2\n  z = 3\nw = 4\n"));
    }
}
