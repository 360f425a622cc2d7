/*
 * Reads one Lottie transform block from JSON into a Layer. Each key is matched by its index in
 * LAYER_NAME_KEYS and handed to the matching parser, and unknown keys are skipped. Rotation
 * keyframes are patched so the first one has a start value. Anchor, position, scale, rotation,
 * skew and skew angle are set to null when they hold their identity value, so a null field means
 * no transform of that kind. Opacity and the start and end opacities are never reset.
 */
package app.live;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class LayerParser {

    /**
     * The order of these names fixes the case numbers in parseLayer's switch, so reordering or
     * inserting a name shifts every case after it.
     */
    public static JsonReader.Options LAYER_NAME_KEYS = JsonReader.Options.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");
    public static JsonReader.Options KEYFRAME_NAME_KEYS = JsonReader.Options.of("k");

    public static Layer parseLayer(JsonReader reader, ParseContext parseContext) throws IOException {
        FloatValue rotation = null;
        AnchorValue anchor = null;
        PositionValue<PointF, PointF> position = null;
        ScaleValue scale = null;
        FloatValue skew = null;
        FloatValue skewAngle = null;

        // The block may arrive as an object, or with the caller already inside it. Braces are
        // consumed only when an object starts here, and the closing endObject is guarded by the
        // same flag.
        boolean multiDimensional = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
        if (multiDimensional) {
            reader.beginObject();
        }
        ShapeValue opacity = null;
        FloatValue so = null;
        FloatValue eo = null;

        while (reader.hasNext()) {
            switch (reader.selectName(LAYER_NAME_KEYS)) {
                case 0:
                    // Animatable anchor point.
                    reader.beginObject();
                    // Inside the anchor object only the "k" value is parsed; every other name and
                    // its value are skipped.
                    while (reader.hasNext()) {
                        if (reader.selectName(KEYFRAME_NAME_KEYS) != 0) {
                            reader.skipName();
                            reader.skipValue();
                        } else {
                            anchor = PositionParser.parseAnchor(reader, parseContext);
                        }
                    }
                    reader.endObject();
                    break;
                case 1:
                    // Position.
                    position = PositionParser.parsePosition(reader, parseContext);
                    break;
                case 2:
                    // Scale.
                    scale = FloatParser.parseScale(reader, parseContext);
                    break;
                case 3:
                    // 3D Layers not supported.
                    parseContext.addWarning("Lottie doesn't support 3D layers.");
                case 4:
                    rotation = FloatParser.parseFloat(reader, parseContext, false);

                    // Make sure the first rotation keyframe has a start value.
                    if (rotation.getKeyframes().isEmpty()) {
                        rotation.getKeyframes().add(new AnimationKeyframe<Float>(
                                parseContext,
                                0f,
                                0f,
                                null, 0f, parseContext.getEndFrame()));
                    } else if (rotation.getKeyframes().get(0).startValue == null) {
                        rotation.getKeyframes().set(0, new AnimationKeyframe<Float>(
                                parseContext,
                                0f,
                                0f,
                                null, 0f, parseContext.getEndFrame()));
                    }
                    break;
                case 5:
                    // Opacity
                    opacity = FloatParser.parseOpacity(reader, parseContext);
                    break;
                case 6:
                    // start opacity
                    so = FloatParser.parseFloat(reader, parseContext, false);
                    break;
                case 7:
                    // end opacity
                    eo = FloatParser.parseFloat(reader, parseContext, false);
                    break;
                case 8:
                    // Skew
                    skew = FloatParser.parseFloat(reader, parseContext, false);
                    break;
                case 9:
                    // Skew Angle
                    skewAngle = FloatParser.parseFloat(reader, parseContext, false);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        if (multiDimensional) {
            reader.endObject();
        }

        // Worked example: a static scale whose first keyframe is (1,1) becomes null, and so does a
        // static rotation of 0. An animated value is always kept.
        if (isDefaultAnchor(anchor)) {
            anchor = null;
        }
        if (isDefaultPosition(position)) {
            position = null;
        }
        if (isDefaultOpacity(rotation)) {
            rotation = null;
        }
        if (isDefaultScale(scale)) {
            scale = null;
        }
        if (isDefaultSkew(skew)) {
            skew = null;
        }
        if (isDefaultSkewAngle(skewAngle)) {
            skewAngle = null;
        }

        return new Layer(anchor, position, scale, rotation, opacity, so, eo, skew,
                skewAngle);
    }

    public static boolean isDefaultSkew(FloatValue skew) {
        // A static value is read from its first keyframe, so a static value is assumed to hold at
        // least one. A skew of 0 counts as default; 15 does not.
        return skew == null || (skew.isStatic() && skew.getKeyframes().get(0).startValue == 0);
    }

    public static boolean isDefaultSkewAngle(FloatValue skewAngle) {
        return skewAngle == null || (skewAngle.isStatic() && skewAngle.getKeyframes().get(0).startValue == 0);
    }

    public static boolean isDefaultAnchor(AnchorValue anchor) {
        return anchor == null || (anchor.isStatic() && anchor.getKeyframes().get(0).startValue.equals(0f, 0f));
    }

    public static boolean isDefaultPosition(PositionValue<PointF, PointF> position) {
        if (position == null) {
            return true;
        }
        // A split path value never counts as a default position.
        if (position instanceof PathValue) {
            return false;
        }
        return position.isStatic() && position.getKeyframes().get(0).startValue.equals(0f, 0f);
    }

    public static boolean isDefaultOpacity(FloatValue opacity) {
        return opacity == null || (opacity.isStatic() && opacity.getKeyframes().get(0).startValue == 0);
    }

    public static boolean isDefaultScale(ScaleValue scale) {
        // The identity value for scale is (1,1), not zero as in the other checks.
        return scale == null || (scale.isStatic() && scale.getKeyframes().get(0).startValue.equals(1f, 1f));
    }
}
