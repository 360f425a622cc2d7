/*
 * Format visitor that is told which JSON number type a value has.
 */
package app.live;

import com.fasterxml.jackson.core.JsonParser;

public interface NumberTypeVisitor extends FormatVisitor {
    void visitNumberType(JsonParser.NumberType numberType);
}
