/*
 * Parses a 2D vector, given as a number pair that may sit in an array, into a Vec2 scaled from
 * percent.
 */
package app.live;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class Vec2Parser implements ValueParser<Vec2> {
    public static final Vec2Parser INSTANCE = new Vec2Parser();

    @Override
    public Vec2 parse(JsonReader reader, float scale) throws IOException {
        boolean arrayStart = reader.peek() == JsonReader.Token.BEGIN_ARRAY;

        if (arrayStart) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        // Extra components after x and y, such as a z value, are ignored.
        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (arrayStart) {
            reader.endArray();
        }

        // Example: [50, 200] with scale 2 gives (1, 4).
        return new Vec2(x / 100f * scale, y / 100f * scale);
    }
}
