/*
 * Compiles regex strings through one factory created when the class loads. compile first passes
 * the string to RegexValidator.check, and only then does the factory wrap a java.util.regex
 * Pattern in zzan.
 */
package app.live;

import com.google.android.gms.internal.firebase_auth.zzan;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class PatternCompiler {
    public static final PatternFactory factory;

    static {
        Logger.getLogger(PatternCompiler.class.getName());
        factory = new DefaultPatternFactory();
    }

    public static final class DefaultPatternFactory implements PatternFactory {
        public DefaultPatternFactory() {
        }

        @Override
        public final CompiledPattern compile(String str) {
            // Pattern.compile throws PatternSyntaxException when the syntax is invalid.
            return new zzan(Pattern.compile(str));
        }
    }

    public static CompiledPattern compile(String str) {
        RegexValidator.check(str);
        return factory.compile(str);
    }
}
