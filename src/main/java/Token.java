/**
 * Pairs a Lex name with a string value, empty by default; toString prints "[name]" or "[name
 * value]", and both equals methods match on the identical name and an equal value.
 */
public class Token {
    Lex name;
    String value;

    public Token(Lex name) {
        this(name, "");
    }

    public Token(Lex name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() { return "[" + name + (value.isEmpty() ? "]" : " " + value + "]"); }

    public boolean equals(Lex name, String value) { return (this.name == name) && this.value.equals(value); }

    @Override
    public boolean equals(Object object) { return (this.name == ((Token)object).name) && this.value.equals(((Token)object).value); }
}
