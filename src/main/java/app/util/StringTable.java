package app.util;

/**
 * Name tables of the root check: root-manager packages (one), su directories (two), mount
 * keywords (three) and su binary paths (four). Their entries are hidden strings of the collector,
 * like the texts passed to StringDecoder, and are not filled in, so the table checks find nothing.
 */
public abstract class StringTable {
    public static final String[] tableOne = {};
    public static final String[] tableTwo = {};
    public static final String[] tableThree = {};
    public static final String[] tableFour = {};
}
