/*
 * Runs the program's Test main class in a child JVM inside a scratch directory that holds copies
 * of the working directory's .tsv tables and a fixed Test.utf8 source. The test then checks the
 * exit status and everything printed. A row appended to one copied table lets a test show how the
 * run reacts to that table.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramTest {
    @TempDir
    Path directory;

    /** Runs Test in a child JVM in the scratch directory, holding copies of the root's tables. */
    String start(String table, String row) throws IOException, InterruptedException {
        // @TempDir gives one directory per test, and start is called several times in a single
        // test, so old files are removed first; otherwise Files.copy, used without
        // REPLACE_EXISTING, would fail on a file that already exists.
        try (var files = Files.newDirectoryStream(directory)) {
            for (Path file : files) Files.delete(file);
        }
        try (var tables = Files.newDirectoryStream(Paths.get("."), "*.tsv")) {
            for (Path file : tables) Files.copy(file, directory.resolve(file.getFileName()));
        }
        if (null != table) Files.writeString(directory.resolve(table), row, StandardOpenOption.APPEND);
        Files.writeString(directory.resolve("Test.utf8"), "# greeting\nclass A\n\tx as int = 1\n");
        // The child runs with the same java executable and class path, so it finds the compiled
        // classes. Merging stderr into stdout captures error messages in the returned text.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "Test")
                .directory(directory.toFile()).redirectErrorStream(true).start();
        // Reading all of the output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        return process.waitFor() + "\n" + output;
    }

    /**
     * Exit status 0, followed by the listing the child prints for the fixed Test.utf8 source.
     */
    static final String LISTING = "0\n[IND 0][COM greeting]\n[IND 0][KEY class][NAM A]\n\t[IND 1][NAM x][KEY as][NAM int][KEY assign][NUM 1]\n";

    @Test
    void start() throws Exception {
        assertEquals(LISTING, start(null, null));
        assertEquals("// greeting\npublic class A {\n\tint x = 1;\n}\n", Files.readString(directory.resolve("Test.$.txt")));
    }

    @Test
    void blankTableLinesAreSkipped() throws Exception {
        // A blank line appended to each of these tables leaves the run unchanged.
        for (String table : new String[] {"embedded_code_java.tsv", "expletives.tsv", "reserved_words_java.tsv"})
            assertEquals(LISTING, start(table, "\n"));
    }

    @Test
    void tablesLoad() {
        // import is marked as embedded code, ≤ becomes the LessEqual operator, do is dropped, and
        // goto is a reserved word.
        assertEquals("[IND 0][COD import][NAM a][KEY assign][NAM int][OPR LessEqual][NAM b][COM c]\n[IND 0][ERR goto < RESERVED WORD]\n",
                Translate.listing("import a = int \u2264 b do # c\ngoto\n"));
    }

    @Test
    void collisionsEndTheRun() throws Exception {
        // Each row repeats a symbol already defined elsewhere, so the child exits with status 1
        // and names both kinds of symbol and the symbol itself.
        String[][] collisions = {
                {"operators.tsv", ")\tBad\tbinary\tleft\n", "OPERATOR vs. DELIMITER): )"},
                {"keywords.tsv", "[\tbad\n", "KEYWORD vs. DELIMITER): ["},
                {"keywords.tsv", "+\tbad\n", "KEYWORD vs. OPERATOR): +"},
                {"keywords.tsv", "if\tbad\n", "KEYWORD vs. KEYWORD): if"},
                {"aliases.tsv", "elif\telse\n", "ALIAS vs. ALIAS): elif"}};
        for (String[] collision : collisions)
            assertEquals("1\nCollision of Symbols (" + collision[2] + "\n", start(collision[0], collision[1]));
    }
}
