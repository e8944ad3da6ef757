package unnamed;

/**
 * One record of the config's script table: a type and its values.
 */
public final class Path {

    public short type;
    /**
     * The record's values, whose meaning depends on type.
     */
    public short[] data;
}
