/*
 * Collects, for each parameter of a Jackson creator, the annotated parameter, its property
 * definition and any injection value, then answers questions about them by index. create fills the
 * ParamInfo array once. Every getter except findImplicitName reads only that array;
 * findImplicitName asks the introspector on each call.
 */
package app.live;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.introspect.AnnotatedWithParams;

public final class CreatorParams {

    public final AnnotationIntrospector introspector;

    public final AnnotatedWithParams creator;
    public final ParamInfo[] params;
    /**
     * Equals params.length when the object is built by create.
     */
    public final int paramCount;

    public CreatorParams(AnnotationIntrospector introspector,
                         AnnotatedWithParams creator, ParamInfo[] params, int paramCount) {
        this.introspector = introspector;
        this.creator = creator;
        this.params = params;
        this.paramCount = paramCount;
    }

    public static CreatorParams create(AnnotationIntrospector intr,
                                       AnnotatedWithParams creator, PropertyDef[] propDefs) {
        final int paramCount = creator.getParameterCount();
        ParamInfo[] info = new ParamInfo[paramCount];
        for (int i = 0; i < paramCount; ++i) {
            final AnnotatedParameter param = creator.getParameter(i);
            // Null when the parameter has no injection annotation; findDelegateIndex treats null
            // as not injected.
            final JacksonInject.Value injectable = intr.findInjectableValue(param);
            // When propDefs is given, it is read by parameter index, so it needs at least
            // paramCount entries. When it is null, every property is null.
            info[i] = new ParamInfo(param, (propDefs == null) ? null : propDefs[i], injectable);
        }
        return new CreatorParams(intr, creator, info, paramCount);
    }

    public PropertyDef getProperty(int index) {
        // An index outside 0..paramCount-1 throws ArrayIndexOutOfBoundsException.
        return params[index].property;
    }

    public PropertyName getPropertyName(int index) {
        PropertyDef prop = params[index].property;
        return (prop == null) ? null : prop.getFullName();
    }

    public int getParameterCount() {
        return paramCount;
    }

    @Override
    public String toString() {
        return creator.toString();
    }

    public PropertyName findImplicitName(int index) {
        String str = introspector.findImplicitPropertyName(params[index].parameter);
        // Null and empty implicit names both map to null rather than to an empty PropertyName.
        if (str == null || str.isEmpty()) {
            return null;
        }
        return PropertyName.construct(str);
    }

    public AnnotatedParameter getParameter(int index) {
        return params[index].parameter;
    }

    public JacksonInject.Value getInjectable(int index) {
        return params[index].injectable;
    }

    /**
     * Returns the index of the only non-injected parameter, or -1 when there is none or more than
     * one. For injected flags [yes, no, yes] the result is 1; for [no, no] the second plain
     * parameter makes it -1.
     */
    public int findDelegateIndex() {
        int ix = -1;
        for (int i = 0; i < paramCount; ++i) {
            if (params[i].injectable != null) {
                continue;
            }
            if (ix >= 0) {
                return -1;
            }
            ix = i;
        }
        return ix;
    }

    public AnnotatedWithParams getOwner() {
        return creator;
    }

    public PropertyName getExplicitName(int index) {
        PropertyDef prop = params[index].property;
        // Returns only names the property marks as explicit; an implicit name gives null, unlike
        // getPropertyName.
        if (prop != null && prop.hasExplicitName()) {
            return prop.getFullName();
        }
        return null;
    }

    public static final class ParamInfo {

        public final AnnotatedParameter parameter;

        public final JacksonInject.Value injectable;
        public final PropertyDef property;

        public ParamInfo(AnnotatedParameter param, PropertyDef prop,
                         JacksonInject.Value injectable) {
            parameter = param;
            property = prop;
            this.injectable = injectable;
        }
    }
}
