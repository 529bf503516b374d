/**
 * Joins Lexer and JavaCompiler as Test.main does, on a source given as text.
 */
public class Translate {
    /** The lexed lines, one Line.toString a line. */
    static String listing(String source) {
        StringBuilder result = new StringBuilder();
        // Each line is written through its toString, the form the tests expect.
        for (Line line : new Lexer(source).getLines()) result.append(line).append('\n');
        return result.toString();
    }

    /** The Java text written to Test.$.txt. */
    static String java(String source) {
        JavaCompiler compiler = new JavaCompiler();
        // Every line goes, in order, through one compiler, whose text accumulates.
        for (Line line : new Lexer(source).getLines()) compiler.compile(line);
        return compiler.getSource();
    }
}
