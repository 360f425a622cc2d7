/*
 * JSON tree node wrapping an arbitrary-precision integer. It reports itself as an integer token of
 * BIG_INTEGER type, writes the exact value when serialized and converts to narrower types on
 * request.
 */
package app.live;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

public class BigIntegerNode extends NumericNode {
    public final BigInteger _value;

    static {
        BigInteger.valueOf(-2147483648L);
        BigInteger.valueOf(2147483647L);
        BigInteger.valueOf(Long.MIN_VALUE);
        BigInteger.valueOf(Long.MAX_VALUE);
    }

    public BigIntegerNode(BigInteger v) {
        this._value = v;
    }

    public static BigIntegerNode of(BigInteger v) {
        return new BigIntegerNode(v);
    }

    @Override
    public JsonToken asToken() {
        return JsonToken.VALUE_NUMBER_INT;
    }

    @Override
    public double doubleValue() {
        // BigInteger.doubleValue rounds to the nearest double, so large values lose low digits or
        // become infinite.
        return this._value.doubleValue();
    }

    @Override
    public BigDecimal decimalValue() {
        return new BigDecimal(this._value);
    }

    @Override
    public BigInteger bigIntegerValue() {
        return this._value;
    }

    @Override
    public String asText() {
        return this._value.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof BigIntegerNode)) {
            return false;
        }
        // Only BigIntegerNode instances can compare equal, and they compare by numeric value,
        // which keeps equals consistent with hashCode below.
        return ((BigIntegerNode) o)._value.equals(this._value);
    }

    @Override
    public int hashCode() {
        return this._value.hashCode();
    }

    @Override
    public final void serialize(JsonGenerator g, SerializerProvider provider) throws IOException, JsonProcessingException {
        // The full value is written with no narrowing.
        g.writeNumber(this._value);
    }

    @Override
    public Number numberValue() {
        return this._value;
    }

    @Override
    public int intValue() {
        // Keeps only the low 32 bits, so 2^32 + 5 becomes 5; longValue below likewise keeps the
        // low 64 bits.
        return this._value.intValue();
    }

    @Override
    public long longValue() {
        return this._value.longValue();
    }

    @Override
    public JsonParser.NumberType numberType() {
        return JsonParser.NumberType.BIG_INTEGER;
    }
}
