package app.live;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures a builder: the name of its build method and the prefix of its
 * "with" methods.
 */
@Target({ ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Builder { 
	
	/**
	 * Holds the values of a {@link Builder} annotation.
	 */
	static class BuilderSpec {
		public final String buildMethodName;
		public final String withPrefix;

		/**
		 * This copies the two annotation values, while the other constructor takes them directly.
		 */
		public BuilderSpec (final Builder builder) {
			this(builder.buildMethodName(), builder.withPrefix());
		}
		
		public BuilderSpec (final String buildMethodName, final String withPrefix) {
			this.buildMethodName = buildMethodName;
			this.withPrefix = withPrefix;
		}
	}
	
	// With the defaults, a builder has "with..." setters and a "build" method.
	String withPrefix() default "with";
	String buildMethodName() default "build";
	
}
