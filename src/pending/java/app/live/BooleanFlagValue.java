/*
 * Flag that turns its value into a Boolean: Boolean objects pass through, strings are matched
 * against true and false patterns, and anything else is logged and yields null.
 */
package app.live;

import android.util.Log;

public final class BooleanFlagValue extends FlagBase {
    public BooleanFlagValue(FlagSource source, String name, Boolean defaultValue) {
        super(source, name, defaultValue, null);
    }

    @Override
    public final Object parseBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else {
            String value;
            if (obj instanceof String) {
                value = (String) obj;
                // A string that matches neither pattern falls through to the error path.
                if (BooleanPatterns.truePattern.matcher(value).matches()) {
                    return Boolean.valueOf(true);
                } else if (BooleanPatterns.falsePattern.matcher(value).matches()) {
                    return Boolean.valueOf(false);
                }
            }
            String T = getName();
            String valueOf = String.valueOf(obj);
            // 28 is the length of the fixed text, 26 for the prefix plus 2 for the colon and
            // space, so the builder needs no resize.
            Log.e("PhenotypeFlag", new StringBuilder(((String.valueOf(T).length() + 28) + String.valueOf(valueOf).length()))
                    .append("Invalid boolean value for ").append(T).append(": ").append(valueOf).toString());
            return null;
        }
    }
}
