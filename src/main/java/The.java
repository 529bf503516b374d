/*
 * Builds the symbol tables once, when the class is initialized, from tab-separated files in the
 * working directory: delimiters, operators grouped by precedence, keywords, aliases, embedded code
 * and reserved words per language, and expletives. Each entry goes through registerSymbol, which
 * records its category in the shared symbols map and marks every shorter leading part as PREFIX,
 * so each leading part of a registered sequence is itself a key. Files load in a fixed order, and
 * the category stored first for a sequence stays unless a collision rule ends the process through
 * collisionError.
 */
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class The {
    /**
     * PREFIX marks text that is only the start of a longer symbol; every other value names the
     * table a symbol was loaded from.
     */
    enum Symbol {DELIMITER, OPERATOR, KEYWORD, ALIAS, EMBEDDED_CODE, EXPLETIVE, RESERVED_WORD, PREFIX}
    static final HashMap<String, Symbol> symbols = new HashMap<>();

    /**
     * Maps an opening delimiter to its kind from the second column; for Expression, Array and
     * TypeList the closing delimiter is mapped to the same kind, so the kind is found from either
     * end.
     */
    static final HashMap<String, String> delimitedSequences = new HashMap<>();
    /**
     * Closing text per opening delimiter, where the names LineBreak and Space are stored as a
     * newline and a single space.
     */
    static final HashMap<String, String> closingDelimiters = new HashMap<>();
    static final HashSet<String> interpolationDelimiters = new HashSet<>();

    /**
     * Maps operator text to operator name; precedences, arities and leftAssociatives are keyed by
     * that name, not by the text.
     */
    static final HashMap<String, String> operators = new HashMap<>();
    static final HashMap<String, Integer> precedences = new HashMap<>();
    static final HashMap<String, Integer> arities = new HashMap<>();
    static final HashSet<String> leftAssociatives = new HashSet<>();

    static final HashMap<String, String> keywords = new HashMap<>();
    static final HashMap<String, String> aliases = new HashMap<>();

    static final HashMap<String, Set<String>> embeddedCode = new HashMap<>();
    static final HashSet<String> expletives = new HashSet<>();

    static final HashMap<String, Set<String>> reservedWords = new HashMap<>();

    static {
        try {
            Path root = Paths.get(".");

            for (final String line : Files.readAllLines(Paths.get(root.toString(), "delimiters.tsv"))) {
                // Fields are split on runs of tabs with the whitespace around them dropped, so
                // "(\tExpression\t)" gives three fields, while a blank line gives one empty field
                // and is skipped.
                final String[] delimiters = line.trim().split("\\s*\\t+\\s*");
                if (delimiters.length > 1) {
                    registerSymbol(new StringBuilder(delimiters[0]), Symbol.DELIMITER);
                    delimitedSequences.put(delimiters[0], delimiters[1]);
                    switch(delimiters[2]) {
                        case "LineBreak" -> closingDelimiters.put(delimiters[0], "\n");
                        case "Space" -> closingDelimiters.put(delimiters[0], " ");
                        default -> {
                            // A literal closing delimiter is registered as well, so the sequence
                            // maps to DELIMITER in symbols.
                            registerSymbol(new StringBuilder(delimiters[2]), Symbol.DELIMITER);
                            closingDelimiters.put(delimiters[0], delimiters[2]);
                        }
                    }

                    switch(delimiters[1]) {
                        case "Interpolation" -> interpolationDelimiters.add(delimiters[0]);
                        case "Expression", "Array", "TypeList" -> delimitedSequences.put(delimiters[2], delimiters[1]);
                        default -> { }
                    }
                }
            }

            // Precedence starts at 0 and rises by one per separator line: operators listed before
            // the first blank line get 0, the next group gets 1.
            Integer precedence = 0;
            for (final String line : Files.readAllLines(Paths.get(root.toString(), "operators.tsv"))) {
                final String[] operator = line.trim().split("\\s*\\t+\\s*");
                // a line without columns separates precedence levels
                if (operator.length <= 1) {
                    ++precedence;
                } else {
                    registerSymbol(new StringBuilder(operator[0]), Symbol.OPERATOR);
                    operators.put(operator[0], operator[1]);
                    precedences.put(operator[1], precedence);
                    switch (operator[2]) {
                        // Arity here is 0 for postfix and 1 for prefix; any other fixity text
                        // leaves the operator without an arity entry.
                        case "unary postfix" -> arities.put(operator[1], 0);
                        case "unary prefix" -> arities.put(operator[1], 1);
                        case "binary" -> arities.put(operator[1], 2);
                        case "ternary" -> arities.put(operator[1], 3);
                        default -> { }
                    }
                    if (operator[3].equals("left")) leftAssociatives.add(operator[1]);

                    // FunctionCall has no text of its own; it takes the precedence of
                    // ListSeparator's group and arity 2.
                    if (operator[1].equals("ListSeparator")) {
                        precedences.put("FunctionCall", precedence);
                        arities.put("FunctionCall", 2);
                    }
                }
            }

            for (final String line : Files.readAllLines(Paths.get(root.toString(), "keywords.tsv"))) {
                final String[] words = line.trim().split("\\s*\\t+\\s*");
                if (words.length > 1) {
                    registerSymbol(new StringBuilder(words[0]), Symbol.KEYWORD);
                    keywords.put(words[0], words[1]);
                }
            }

            for (final String line : Files.readAllLines(Paths.get(root.toString(), "aliases.tsv"))) {
                final String[] alias = line.trim().split("\\s*\\t+\\s*");
                if (alias.length > 1) {
                    registerSymbol(new StringBuilder(alias[0]), Symbol.ALIAS);
                    aliases.put(alias[0], alias[1]);
                }
            }

            final DirectoryStream<Path> codeFiles = Files.newDirectoryStream(root, "embedded_code_*.tsv");
            for (final Path entry : codeFiles) {
                final String fileName = entry.getFileName().toString();
                // The language name is the file name with the "embedded_code_" prefix and the
                // four-character ".tsv" suffix removed, so "embedded_code_X.tsv" gives "X".
                final String languageName = fileName.substring("embedded_code_".length(), fileName.length() - 4).trim();
                embeddedCode.put(languageName, new HashSet<>());
                // The bare file name resolves against the working directory, which is the same
                // directory as root; lines are used untrimmed and only empty ones are skipped.
                for (final String line : Files.readAllLines(entry.getFileName())) {
                    if (line.isEmpty()) continue;
                    registerSymbol(new StringBuilder(line), Symbol.EMBEDDED_CODE);
                    embeddedCode.get(languageName).add(line);
                }
            }
            codeFiles.close();

            for (final String line : Files.readAllLines(Paths.get(root.toString(), "expletives.tsv"))) {
                final String expletive = line.trim();
                if (expletive.isEmpty()) continue;
                registerSymbol(new StringBuilder(expletive), Symbol.EXPLETIVE);
                expletives.add(expletive);
            }

            final DirectoryStream<Path> reservedWordFiles = Files.newDirectoryStream(root, "reserved_words_*.tsv");
            for (final Path entry : reservedWordFiles) {
                final String fileName = entry.getFileName().toString();
                final String languageName = fileName.substring("reserved_words_".length(), fileName.length() - 4).trim();
                reservedWords.put(languageName, new HashSet<>());
                for (final String line : Files.readAllLines(entry.getFileName())) {
                    final String[] word = line.trim().split("\\s*\\t+\\s*");
                    if (word[0].isEmpty()) continue;
                    // Rows whose second column is KEY, COD or NAM are left out; rows with a single
                    // column are kept.
                    if ((word.length != 1) && (word[1].equals("KEY") || word[1].equals("COD") || word[1].equals("NAM")))
                        continue;
                    registerSymbol(new StringBuilder(word[0]), Symbol.RESERVED_WORD);
                    reservedWords.get(languageName).add(word[0]);
                }
            }
            reservedWordFiles.close();
        } catch (IOException exception) {
            System.out.println(exception.getClass().getSimpleName() + " - " + exception.getMessage());
        }
    }

    /**
     * Called only when symbol is already a key, so the stored category can be read; prints the new
     * and the existing category, then exits with status 1.
     */
    public static void collisionError(String symbol, Symbol category) {
        System.err.println("Collision of Symbols (" + category.name() + " vs. " + symbols.get(symbol).name() + "): " + symbol);
        System.exit(1);
    }

    /**
     * Shortens the given builder while marking prefixes, so every caller passes a fresh one. An
     * operator may not reuse a delimiter, a keyword may not reuse a delimiter, operator or
     * keyword, and an alias may not repeat an alias.
     */
    public static void registerSymbol(StringBuilder symbol, Symbol category) {
        final String completeSequence = symbol.toString();
        if (symbols.containsKey(completeSequence)) {
            switch (category) {
                case OPERATOR:
                    if (symbols.get(completeSequence) == Symbol.DELIMITER) collisionError(completeSequence, category);
                    break;
                case KEYWORD:
                    switch (symbols.get(completeSequence)) {
                        case DELIMITER:
                        case OPERATOR:
                        case KEYWORD:
                            collisionError(completeSequence, category);
                            break;
                    }
                    break;
                case ALIAS:
                    if (symbols.get(completeSequence) == Symbol.ALIAS) collisionError(completeSequence, category);
                    break;
                default:
                    break;
            }
        }
        // Stores the category only for new text or text so far marked PREFIX, so an earlier real
        // category wins; a keyword later listed as an alias stays KEYWORD.
        if (!symbols.containsKey(completeSequence) || symbols.get(completeSequence) == Symbol.PREFIX)
        symbols.put(completeSequence, category);
        // mark every shorter leading part of the symbol as a prefix
        symbol.setLength(symbol.length() - 1);
        // Marking stops at the first leading part already present, because that part's own
        // prefixes were marked when it was registered; registering "<<=" after "<" marks only
        // "<<".
        while (symbol.length() > 0 && !symbols.containsKey(symbol.toString())) {
            symbols.put(symbol.toString(), Symbol.PREFIX);
            symbol.setLength(symbol.length() - 1);
        }
    }
}
