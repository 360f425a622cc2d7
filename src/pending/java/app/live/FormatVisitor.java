/*
 * Receives a JsonValueFormat and a set of name strings from its caller.
 */
package app.live;

import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonValueFormat;

import java.util.Set;

public interface FormatVisitor
{
    void visitFormat(JsonValueFormat format);

    void visitNames(Set<String> names);
}
