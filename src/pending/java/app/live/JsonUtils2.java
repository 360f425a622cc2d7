/*
 * Converts between token streams and JsonValue trees through ValueAdapters.JSON_VALUE, turning IO
 * failures into Gson exceptions. It also adapts any Appendable to a Writer.
 */
package app.live;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class JsonUtils2 {

  public static JsonValue parseJson(TokenReader reader) throws JsonParseException {
    // empty stays true only if peek itself reaches end of input, so a blank stream gives
    // NullValue.INSTANCE while a cut-off value is a syntax error.
    boolean empty = true;
    try {
      reader.peek();
      empty = false;
      return ValueAdapters.JSON_VALUE.read(reader);
    } catch (EOFException e) {
      if (empty) {
        return NullValue.INSTANCE;
      } else {
        throw new JsonSyntaxException(e);
      }
    } catch (MalformedJsonException e) {
      throw new JsonSyntaxException(e);
    } catch (IOException e) {
      // Any other IOException becomes a JsonIOException; EOF and malformed-input errors are
      // IOException subclasses, so their clauses must come first.
      throw new JsonIOException(e);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }
  }

  public static void writeJson(JsonValue jsonValue, TokenWriter writer)
      throws IOException {
    ValueAdapters.JSON_VALUE.write(writer, jsonValue);
  }

  public static Writer asWriter(final Appendable e) {
    // An Appendable that is already a Writer is returned as is.
    return e instanceof Writer ? (Writer) e
        : new AppendableWriter(e);
  }

  public static final class AppendableWriter extends Writer {

    public final Appendable target;
    public final CharArrayView buffer = new CharArrayView();

    public AppendableWriter(final Appendable t) {
      target = t;
    }

    @Override
    public void write(final char[] chars, final int start, final int length)
        throws IOException {
      // The one view is pointed at the caller's array, so no chars are copied. For example,
      // write(chars, 2, 3) appends chars[2] through chars[4], because append's end index is
      // exclusive.
      buffer.chars = chars;
      target.append(buffer, start, start + length);
    }

    @Override
    public void write(final int c) throws IOException {
      // The cast to char keeps only the low 16 bits of the int.
      target.append((char) c);
    }

    /**
     * Nothing is buffered here, and the target is never closed.
     */
    @Override
    public void flush() {

    }

    @Override
    public void close() {

    }

    public static class CharArrayView implements CharSequence {
      public char[] chars;

      @Override
      public int length() {
        // This is the whole array's length, not the written range; the start and end passed to
        // append set the range.
        return chars.length;
      }

      @Override
      public char charAt(final int i) {
        return chars[i];
      }

      @Override
      public CharSequence subSequence(final int start, final int end) {
        // Copies end - start chars into a new String.
        return new String(chars, start, end - start);
      }
    }
  }
}
