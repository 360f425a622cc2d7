/*
 * Wraps a Transformer as a Function by casting each input and handing it, together with the
 * source, to Transformer.transform.
 */
package app.live;

public final class FunctionAdapter implements Function {
    public final Transformer source;
    public FunctionAdapter(Transformer source) {
        this.source = source;
    }

    public static Function of(Transformer source) {
        return new FunctionAdapter(source);
    }

    @Override
    public Object apply(Object input) {
        // Any input that is not a Transformer.Input throws ClassCastException here.
        return Transformer.transform(source, (Transformer.Input) input);
    }
}
