/*
 * Animates between two packed ARGB colors: alpha is blended directly, while each RGB channel is
 * raised to the power 2.2 to approximate linear light, blended there, then raised to 1/2.2 and
 * rescaled to 0–255. A single shared instance serves every caller because the evaluator keeps no
 * state.
 */
package app.live;

import android.animation.TypeEvaluator;

public class ColorGammaEvaluator implements TypeEvaluator {
    public static final ColorGammaEvaluator INSTANCE = new ColorGammaEvaluator();

    public static ColorGammaEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        float startA = ((float) ((startInt >> 24) & 0xFF)) / 255.0f;
        int endInt = (Integer) endValue;
        float endA = ((float) ((endInt >> 24) & 0xFF)) / 255.0f;
        // Example: a red channel of 128 becomes 128/255 ≈ 0.502, and 0.502^2.2 ≈ 0.22 in linear
        // space.
        float startR = (float) Math.pow((float) ((startInt >> 16) & 0xFF) / 255.0f, 2.2d);
        float startG = (float) Math.pow((float) ((startInt >> 8) & 0xFF) / 255.0f, 2.2d);
        float startB = (float) Math.pow((float) (startInt & 0xFF) / 255.0f, 2.2d);
        float endR = (float) Math.pow((float) ((endInt >> 16) & 0xFF) / 255.0f, 2.2d);
        float endG = (float) Math.pow((float) ((endInt >> 8) & 0xFF) / 255.0f, 2.2d);
        float endB = (float) Math.pow((float) (endInt & 0xFF) / 255.0f, 2.2d);
        // Alpha stays in its stored scale. For example, start alpha 0, end alpha 255 and fraction
        // 0.5 give 127.5, which rounds to 128.
        float a2 = (startA + ((endA - startA) * fraction)) * 255.0f;
        int a3 = Math.round(a2);
        // interpolate in linear space, then convert back to gamma space
        float r2 = (float) Math.pow(startR + ((endR - startR) * fraction), 0.45454545454545453d) * 255.0f;
        int r3 = Math.round(r2);
        float g2 = (float) Math.pow(startG + ((endG - startG) * fraction), 0.45454545454545453d) * 255.0f;
        int g3 = Math.round(g2);
        float b2 = (float) Math.pow(startB + ((endB - startB) * fraction), 0.45454545454545453d) * 255.0f;
        return Integer.valueOf((a3 << 24) | (r3 << 16) | (g3 << 8) | Math.round(b2));
    }
}
