/**
 * Pairs a Head with a value, which defaults to "}", and compares both against a given pair.
 */
public class Block {
    Head name;
    String value;
    public Block (Head name) {
        this(name, "}");
    }
    public Block (Head name, String value) {
        this.name = name; this.value = value;
    }
    public boolean equals (Head name, String value) {
        return this.name == name && this.value.equals(value);
    }
}
