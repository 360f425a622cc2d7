package app.live;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

/**
 * Base class for container nodes that also create child value nodes
 * through a {@link JsonNodeFactory}.
 */
public abstract class NodeBuilder<T extends NodeBuilder<T>>

        extends JsonNodeBase
        implements NodeCreator
{
    /**
     * Factory used for constructing child element instances.
     */
    public final JsonNodeFactory nodeFactory;

    /**
     * Every child node is created through this factory, so nc must not be null.
     */
    public NodeBuilder(JsonNodeFactory nc) {
        nodeFactory = nc;
    }

    /**
     * Accessor for the null node instance.
     */
    public final NullValueNode nullNode() {
        return nodeFactory.nullNode();
    }

    /**
     * Factory method for creating a {@link BooleanValueNode} instance
     *
     * @param v Value to contain
     */
    public final BooleanValueNode booleanNode(boolean v) {
        return nodeFactory.booleanNode(v);
    }

    /**
     * Factory method for creating an empty {@link ArrayValueNode} instance
     */
    public final ArrayValueNode arrayNode() {
        return nodeFactory.arrayNode();
    }

    /**
     * Factory method for creating a {@link TextValueNode} instance
     *
     * @param text Text value to contain
     */
    public final TextValueNode textNode(String text) {
        return nodeFactory.textNode(text);
    }

    /**
     * Factory method for creating an empty {@link ObjectValueNode} instance
     */
    public final ObjectValueNode objectNode() {
        return nodeFactory.objectNode();
    }

    @Override
    public String asText() {
        // Container nodes have no text value of their own and return an empty string.
        return "";
    }

    /**
     * Number of child entries, defined by each container subclass.
     */
    public abstract int size();
}
