/*
 * JSON tree node that holds a long, reports an integer token of LONG number type, converts to int,
 * double and the big number types on request, and writes the value through the generator.
 */
package app.live;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public class LongNode extends NumericValueNode
{
    public final long _value;

    public LongNode(long v) { _value = v; }

    public static LongNode of(long l) { return new LongNode(l); }

    @Override
    public int hashCode() {
        // XORs the low 32 bits with the high 32 bits. Example: 2^32 + 5 gives 5 ^ 1 = 4.
        return (int) _value ^ (int) (_value >> 32);
    }

    @Override
    public JsonToken asToken() { return JsonToken.VALUE_NUMBER_INT; }
    @Override
    public JsonParser.NumberType numberType() { return JsonParser.NumberType.LONG; }

    @Override
    public Number numberValue() { return Long.valueOf(_value); }  
    @Override
    public int intValue() { return (int) _value; }
    @Override
    public long longValue() { return _value; }
    @Override
    public double doubleValue() { return (double) _value; }
    @Override
    public BigDecimal decimalValue() { return BigDecimal.valueOf(_value); }
    @Override
    public BigInteger bigIntegerValue() { return BigInteger.valueOf(_value); }

    @Override
    public String asText() { return NumberFormatter.toText(_value); }

    @Override
    public final void serialize(JsonGenerator g, SerializationProvider provider)
            throws IOException, JsonProcessingException
    {
        g.v(_value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // Only another LongNode can be equal; a node of a different type with the same number is
        // not.
        if (o instanceof LongNode) {
            return ((LongNode) o)._value == _value;
        }
        return false;
    }

}
