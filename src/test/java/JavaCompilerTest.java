/*
 * Runs source text through Translate.java, which lexes it and compiles it line by line, and
 * compares the whole Java text exactly, tabs and newlines included. Each test covers one family of
 * constructs: declarations, simple statements, control flow, expressions, and lines led by a
 * bracket or holding a lexing error. Every binary result is fully parenthesised, so each expected
 * string shows the tree shape the parser chose. Tests share no state, since every call builds a
 * fresh Lexer and JavaCompiler.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class JavaCompilerTest {
    @Test
    void declarations() {
        // After interface, as lists the extends types; after class, super gives extends and as
        // gives implements. Braces in type names become angle brackets, and a size in int[3][4]
        // becomes an array creation. The trailing 1, 2 in p as Point 1, 2 becomes constructor
        // arguments. Indented param lines become the parameter list in order, function constructor
        // takes the class name, and throw becomes throws. Each constants entry ends with a comma.
        assertEquals("package demo;\n"
                + "import java.util.List;\n"
                + "public interface Shape extends Comparable<Shape>, Cloneable {\n"
                + "\tabstract public double area();\n"
                + "}\n"
                + "enum Color {\n\tRED,\n\tGREEN,\n}\n"
                + "public class Circle extends Base implements Shape, Runnable {\n"
                + "\tdouble r;\n"
                + "\tList<String> items = new ArrayList<String>();\n"
                + "\tint[][] grid = new int[3][4];\n"
                + "\tint[] primes = {2, 3, 5};\n"
                + "\tPoint p = new Point(1, 2);\n"
                + "\tPoint q = new Point();\n"
                + "\tpublic Circle(double r) {\n\t\tthis.r = r;\n\t}\n"
                + "\tpublic String load(String path, int n) throws IOException, Exception {\n\t\treturn path;\n\t}\n"
                + "}\n",
                Translate.java("package demo\nimport java.util.List\n"
                        + "interface Shape as Comparable{Shape}, Cloneable\n\tabstract function area as double\n"
                        + "constants Color\n\tRED\n\tGREEN\n"
                        + "class Circle super Base as Shape, Runnable\n"
                        + "\tr as double\n"
                        + "\titems as List{String} = new ArrayList{String}()\n"
                        + "\tgrid as int[3][4]\n"
                        + "\tprimes as int[] = [2, 3, 5]\n"
                        + "\tp as Point 1, 2\n"
                        + "\tq as Point()\n"
                        + "\tfunction constructor\n\t\tparam r as double\n\t\tthis.r = r\n"
                        + "\tfunction load as String throw IOException, Exception\n\t\tparam path as String\n\t\tparam n as int\n"
                        + "\t\treturn path\n"));
    }

    @Test
    void statements() {
        // Each # comment becomes //. x ** = 2 becomes a Math.pow assignment, and x ?= 5 assigns
        // only when x is null. A trailing if turns into a one-line if, and y > 3 gets two pairs of
        // parentheses, one from the comparison node and one from the if. A space-separated
        // argument, as in Error "bad", becomes a call.
        assertEquals("// first\n"
                + "public void f() {\n"
                + "\tx = 1;\n"
                + "\tx += 2;\n"
                + "\tx *= (y - 1);\n"
                + "\tx = Math.pow(x, 2);\n"
                + "\tn <<= 2;\n"
                + "\tn >>= 1;\n"
                + "\tif (null == x) x = 5;\n"
                + "\tif ((y > 3)) x = 0;\n"
                + "\touter:\n"
                + "\tif (y) return x;\n"
                + "\tbreak;\n"
                + "\tcontinue outer;\n"
                + "\tthrow new Error(\"bad\");\n"
                + "\t// own line\n"
                + "\tx = 2; // end of line\n"
                + "}\n",
                Translate.java("# first\nfunction f\n\tx = 1\n\tx += 2\n\tx *= y - 1\n\tx ** = 2\n\tn <<= 2\n\tn >>= 1\n\tx ?= 5\n\tx = 0 if y > 3\n"
                        + "\tlabel outer\n\treturn x if y\n\tbreak\n\tcontinue outer\n\tthrow new Error \"bad\"\n"
                        + "\t# own line\n\tx = 2 # end of line\n"));
    }

    @Test
    void controlFlow() {
        // A while or until after a repeat body gives do-while, with until negated; unless gives if
        // (!(...)). A typed repeat over names gives an enhanced for, while an untyped one gives
        // forEach. The by i form wraps the loop in a block that declares and bumps a counter. A
        // range with ... counts from an (int) cast start; a descending comparison with by 2 steps
        // by -= 2. In select, if 1, 2 stacks two cases, each body ends in break, and fallthrough
        // becomes a comment instead.
        assertEquals("if ((a > 1)) {\n\ta = 1;\n}\nelse if ((a < 0)) {\n\ta = 0;\n}\nelse  {\n\ta = 2;\n}\n"
                + "if (a) b = 1;\n"
                + "while ((a < 10)) {\n\ta++;\n}\n"
                + "do {\n\ta--;\n}\nwhile ((a > 0));\n"
                + "do {\n\ta--;\n}\nwhile (!((a < 0)));\n"
                + "if (!(done)) {\n\ta = 3;\n}\n"
                + "for (String s : names) {\n\tp(s);\n}\n"
                + "(names).forEach(s -> {\n\tp(s);\n});\n"
                + "{int i = 0;\nfor (String s : names) {\n\tp(i);\n\ti++;\n}}\n"
                + "for (String k : (scores).getKeys()) {\n\tInteger v = (scores).get(k);\n\tp(v);\n}\n"
                + "for (String k : (scores).getKeys()) {\n\tp(k);\n}\n"
                + "for (int i = (int) 0; i < 10; i++) {\n}\n"
                + "for (int i = (int) 10; i > 0; i -= 2) {\n}\n"
                + "for (int i = (int) 1; i <= 100; i *= 2) {\n}\n"
                + "for (int i = (int) 1; i < 64; i <<= 1) {\n}\n"
                + "for (int n : new int[]{1, 2, 3}) {\n}\n"
                + "switch (a) {\n\tcase 1:\n\tcase 2: {\n\t\tb = 1;\n\t\tbreak;\n\t}\n"
                + "\tcase 3: {\n\t\tb = 2;\n\t\t// fallthrough;\n\t}\n\tdefault:  {\n\t\tb = 3;\n\t}\n}\n"
                + "try  {\n\trisky();\n}\ncatch (IOException e) {\n\tp(e);\n}\nfinally {\n\tclose();\n}\n"
                + "try (\n\tReader r = new Reader();\n\t) {\n\tread(r);\n}\n",
                Translate.java("if a > 1\n\ta = 1\nelse if a < 0\n\ta = 0\nelse\n\ta = 2\n"
                        + "if a then b = 1\n"
                        + "repeat while a < 10\n\ta++\n"
                        + "repeat\n\ta--\nwhile a > 0\n"
                        + "repeat\n\ta--\nuntil a < 0\n"
                        + "unless done\n\ta = 3\n"
                        + "repeat s in names as String\n\tp s\n"
                        + "repeat s in names\n\tp s\n"
                        + "repeat s by i in names as String\n\tp i\n"
                        + "repeat v of k in scores as Integer\n\tp v\n"
                        + "repeat k of scores\n\tp k\n"
                        + "repeat i in 0 ... 10\n"
                        + "repeat i in 10 ... > 0 by 2\n"
                        + "repeat i in 1 ... <= 100 by * 2\n"
                        + "repeat i in 1 ... < 64 by << 1\n"
                        + "repeat n in [1, 2, 3] as int\n"
                        + "select a\n\tif 1, 2\n\t\tb = 1\n\tif 3\n\t\tb = 2\n\t\tfallthrough\n\telse\n\t\tb = 3\n"
                        + "try\n\trisky()\ncatch e as IOException\n\tp e\nfinally\n\tclose()\n"
                        + "try param r as Reader()\n\tread r\n"));
    }

    @Test
    void expressions() {
        // In the first line, * binds tighter than + and -, while /, // and % share one level and
        // group to the left, so d / e // f % g nests as (((d / e) / f) % g). The ** operator
        // groups to the right through nested Math.pow calls, and 1 < a <= b < 10 splits into
        // comparisons joined by &&. <<< and >>>> become Integer rotate calls, and ?: and ? .
        // become null-testing conditionals.
        assertEquals("x = ((a + (b * c)) - (((d / e) / f) % g));\n"
                + "x = Math.pow(a, Math.pow(b, c));\n"
                + "x = ((1 < a) && ((a <= b) && (b < 10)));\n"
                + "x = f(a, g(y));\n"
                + "x = (f((y)) + f());\n"
                + "x = a.b.c[i];\n"
                + "x = new Foo(1, 2);\n"
                + "x = ((int)y);\n"
                + "x = (((Integer.rotateRight(Integer.rotateLeft(a, 3), b) << 1) >> 2) >>> 3);\n"
                + "x = ((((a & b) | (c ^ ~d))) + ((++a - --b)));\n"
                + "x = ((a && !b) || (c ^ d));\n"
                + "x = f(-y);\n"
                + "x = a ? b : c;\n"
                + "x = (a != null) ? a : b;\n"
                + "x = (a == null) ? false : a.length;\n"
                + "x = ((\"v=\" + ((a + 1))) + \"!\");\n"
                + "r = () -> {\n\treturn 1;\n};\n"
                + "list.forEach((a, b) -> {\n\tp(a);\n});\n"
                + "t = new Runnable() {\n\tpublic void run() {\n\t}\n};\n"
                + "u = Base {\n};\n",
                Translate.java("x = a + b * c - d / e // f % g\n"
                        + "x = a ** b ** c\n"
                        + "x = 1 < a <= b < 10\n"
                        + "x = f a, g y\n"
                        + "x = (f(y)) + (f())\n"
                        + "x = a.b.c[i]\n"
                        + "x = new Foo 1, 2\n"
                        + "x = int cast y\n"
                        + "x = a <<< 3 >>>> b << 1 >> 2 >>> 3\n"
                        + "x = (a & b | c ^ ~d) + (inc a - dec b)\n"
                        + "x = a and not b or c xor d\n"
                        + "x = f \u2212y\n"
                        + "x = a ? b : c\n"
                        + "x = a ?: b\n"
                        + "x = a ? .length\n"
                        + "x = \"v=${a + 1}!\"\n"
                        + "r = function\n\treturn 1\n"
                        + "list.forEach param a, b function\n\tp a\n"
                        + "t = new Runnable() class\n\tfunction run\n"
                        + "u = Base class\n"));
    }

    @Test
    void linesLedByABracketOrAnError() {
        // The five-second timeout makes this assertion fail, instead of hanging the run, if the
        // line never finishes translating.
        assertEquals("((a + b)).foo;\n",
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Translate.java("(a + b).foo\n")));
        // An opening bracket whose content continues on an indented line gives the same Java as
        // the one-line form.
        assertEquals("((a + b)).foo;\n", Translate.java("(\n\ta + b).foo\n"));
        // assertTimeoutPreemptively passes on the exception thrown inside it, so assertThrows sees
        // the NullPointerException that this input is expected to raise.
        assertThrows(NullPointerException.class,
                () -> assertTimeoutPreemptively(Duration.ofSeconds(5), () -> Translate.java("12ab = 1\n")));
    }
}
