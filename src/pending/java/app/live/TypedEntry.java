/*
 * Named entry that also carries a type string and a Handler2, both mutable.
 */
package app.live;

public abstract class TypedEntry extends Named {
    public Handler2 handler;

    public String type;

    public TypedEntry(String name, String type, Handler2 handler) {
        super(name);
        this.type = type;
        this.handler = handler;
    }
}
