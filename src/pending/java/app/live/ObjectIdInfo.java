/*
 * Immutable Jackson object-id settings: property name, scope class, generator and resolver types,
 * and the always-as-id flag. EMPTY has no name, Object scope and no generator.
 */
package app.live;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.databind.PropertyName;

public class ObjectIdInfo {
    public static final ObjectIdInfo EMPTY = new ObjectIdInfo(PropertyName.NO_NAME, Object.class, null, false, null);
    public final PropertyName _propName;
    public final Class<?> _scope;
    public final Class<? extends ObjectIdGenerator<?>> _generator;
    public final boolean _alwaysAsId;
    public final Class<? extends ObjectIdResolver> _resolver;

    /**
     * Four-argument form; alwaysAsId defaults to false.
     */
    public ObjectIdInfo(PropertyName pn, Class<?> scope, Class<? extends ObjectIdGenerator<?>> gen, Class<? extends ObjectIdResolver> res) {
        this(pn, scope, gen, false, res);
    }

    public static ObjectIdInfo empty() {
        return EMPTY;
    }

    public Class<? extends ObjectIdResolver> getResolver() {
        return _resolver;
    }

    /**
     * Returns this same instance when the flag is unchanged, avoiding a copy.
     */
    public ObjectIdInfo withAlwaysAsId(boolean newState) {
        if (_alwaysAsId == newState) {
            return this;
        }
        return new ObjectIdInfo(_propName, _scope, _generator, newState, _resolver);
    }

    public PropertyName getPropertyName() {
        return _propName;
    }

    @Override
    public String toString() {
        // The resolver type is left out of this text.
        return "ObjectIdInfo: propName=" + _propName + ", scope=" + ClassNames.nameOf(_scope) + ", generatorType=" + ClassNames.nameOf(_generator) + ", alwaysAsId=" + _alwaysAsId;
    }

    public Class<? extends ObjectIdGenerator<?>> getGeneratorType() {
        return _generator;
    }

    public Class<?> getScope() {
        return _scope;
    }

    public ObjectIdInfo(PropertyName pn, Class<?> scope, Class<? extends ObjectIdGenerator<?>> gen, boolean alwaysAsId, Class<? extends ObjectIdResolver> res) {
        _propName = pn;
        _scope = scope;
        _generator = gen;
        _alwaysAsId = alwaysAsId;
        // A null resolver is replaced by DefaultResolver, so getResolver never returns null.
        _resolver = (res == null) ? DefaultResolver.class : res;
    }

    public boolean isAlwaysAsId() {
        return _alwaysAsId;
    }
}
