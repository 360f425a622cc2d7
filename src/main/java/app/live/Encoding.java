package app.live;

/**
 * Value type keyed only by name; comparison is case-sensitive.
 */
public final class Encoding {

    public final String name;

    public Encoding(String name) {
        // Rejecting null here lets equals and hashCode use name without null checks.
        if (null == name) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    /**
     * Get Encoding instance with the supplied name.
     *
     * @param name encoding name
     * @return Encoding
     */
    public static Encoding of(String name) {
        return new Encoding(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Encoding)) {
            return false;
        }

        Encoding encoding = (Encoding) o;
        return name.equals(encoding.name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // XOR with a fixed constant keeps equal names at equal hashes, which matches equals.
        int h = 1000003;
        h ^= name.hashCode();

        return h;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }

    /**
     * Get encoding name.
     *
     * @return encoding name
     */
    public String getName() {
        return name;
    }
}
