/*
 * Builds the creator set for a Jackson type: its non-synthetic constructors, split into the
 * zero-argument one and the rest, plus its static methods as factory candidates. Each member is
 * paired with a same-keyed constructor or static method of the primary mix-in class, matched
 * through MethodKey. It is then wrapped in an AnnotatedConstructor or AnnotatedMethod carrying its
 * own annotations followed by the mix-in's, both per member and per parameter. collect runs both
 * collectors and then, when an introspector exists, drops every creator with an ignore marker. The
 * zero-argument constructor travels through the defaultConstructor field, not a return value, so
 * collectFor builds a fresh instance per call.
 */
package app.live;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotationCollector;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnnotatedCreatorCollector
        extends AnnotationCollectorBase
{
    /**
     * The type resolution context, handed unchanged to every AnnotatedConstructor and
     * AnnotatedMethod built here.
     */
    public final TypeResolverContext mixInResolver;
    /**
     * Written by collectConstructors and possibly cleared by collect; it stays null for enums or
     * when no zero-argument constructor exists.
     */
    public AnnotatedConstructor defaultConstructor;

    public AnnotatedCreatorCollector(AnnotationIntrospector ai, TypeResolverContext resolver)
    {
        super(ai);
        mixInResolver = resolver;
    }

    public static AnnotatedClassInfo.CreatorSet collectFor(AnnotationIntrospector ai, TypeResolverContext resolver,
                                            JavaType type, Class<?> primaryMixIn)
    {
        return new AnnotatedCreatorCollector(ai, resolver).collect(type, primaryMixIn);
    }
    
    public AnnotatedClassInfo.CreatorSet collect(JavaType type, Class<?> primaryMixIn)
    {
        final List<AnnotatedConstructor> constructors = collectConstructors(type, primaryMixIn);
        final List<AnnotatedMethod> factories = collectFactoryMethods(type, primaryMixIn);

        // With no introspector nothing is filtered, and the wrappers carry empty annotation maps.
        if (annotationIntrospector != null) {
            // drop creators that carry an ignore marker
            if (defaultConstructor != null) {
                if (annotationIntrospector.hasIgnoreMarker(defaultConstructor)) {
                    defaultConstructor = null;
                }
            }
            // Counting down means remove(i) only shifts entries already checked; for three
            // constructors the indices visited are 2, 1, 0.
            for (int i = constructors.size(); --i >= 0; ) {
                if (annotationIntrospector.hasIgnoreMarker(constructors.get(i))) {
                    constructors.remove(i);
                }
            }
            // Same backward removal. An empty factory list comes from Collections.emptyList, and
            // this loop runs zero times for it, so the list is never modified.
            for (int i = factories.size(); --i >= 0; ) {
                if (annotationIntrospector.hasIgnoreMarker(factories.get(i))) {
                    factories.remove(i);
                }
            }
        }
        return new AnnotatedClassInfo.CreatorSet(defaultConstructor,
                constructors, factories);
    }

    /**
     * Every static method returned by ReflectionUtil.getClassMethods becomes a candidate; this
     * method applies no test on name, return type or parameters.
     */
    public final List<AnnotatedMethod> collectFactoryMethods(JavaType type,
                                                              Class<?> primaryMixIn)
    {
        // static methods of the type are the factory candidates
        List<Method> declaredFactories = null;
        Method[] dm = ReflectionUtil.getClassMethods(type.getRawClass());
        for (Method m : dm) {
            if (Modifier.isStatic(m.getModifiers())) {
                if (declaredFactories == null) {
                    declaredFactories = new ArrayList<>();
                }
                declaredFactories.add(m);
            }
        }
        // With no static methods it returns an immutable empty list without looking at the mix-in.
        if (declaredFactories == null) {
            return Collections.emptyList();
        }
        final int fcount = declaredFactories.size();

        // Pre-filled with nulls so a mix-in match can be stored at the same index as its declared
        // method, and unmatched slots can be found afterwards.
        List<AnnotatedMethod> resolved = new ArrayList<>(fcount);
        for (int i = 0; i < fcount; ++i) {
            resolved.add(null);
        }

        // anything from mix-ins?
        if (primaryMixIn != null) {
            Method[] mixInMethods = ReflectionUtil.getDeclaredMethods(primaryMixIn);
            MethodKey[] keys = null;
            // and then augment with mix-in annotations
            for (Method mixIn : mixInMethods) {
                // Only static mix-in methods can match, so instance methods of the mix-in are
                // skipped.
                if (Modifier.isStatic(mixIn.getModifiers())) {
                    // Keys for the declared methods are built lazily, once, and only when the
                    // first static mix-in method appears.
                    if (keys == null) {
                        keys = new MethodKey[fcount];
                        for (int i = 0; i < fcount; ++i) {
                            keys[i] = new MethodKey(declaredFactories.get(i));
                        }
                    }
                    // And match from mix-in method:
                    MethodKey mixInKey = new MethodKey(mixIn);
                    for (int i = 0; i < fcount; ++i) {
                        // The first matching declared method takes the mix-in and the search
                        // stops; a later mix-in with the same key overwrites that slot.
                        if (mixInKey.equals(keys[i])) {
                            resolved.set(i,
                                    methodWithAnnotations(declaredFactories.get(i), mixIn));
                            break;
                        }
                    }
                }
            }
        }
        // Every slot still null gets the declared method with only its own annotations, so the
        // result has one entry per static method, in list order.
        for (int i = 0; i < fcount; ++i) {
            AnnotatedMethod newM = resolved.get(i);
            // if no mix-in, use registered as is
            if (newM == null) {
                newM = methodWithAnnotations(declaredFactories.get(i), null); // no mix-in
            }
            resolved.set(i, newM);
        }
        return resolved;
    }

    public final List<AnnotatedConstructor> collectConstructors(JavaType type,
                                        Class<?> primaryMixin)
    {
        List<ReflectionUtil.ConstructorInfo> declaredCtors = null;
        ReflectionUtil.ConstructorInfo defaultCtor = null;
        // enum constructors are not collected
        if (!type.isEnumType()) {
            for (ReflectionUtil.ConstructorInfo constructor : ReflectionUtil.getConstructors(type.getRawClass())) {
                // Constructors reporting isSynthetic are skipped.
                if (isNonSynthetic(constructor.getConstructor())) {
                    // Is this a 0-arg (aka "default") constructor?
                    if (constructor.getParamCount() == 0) {
                        defaultCtor = constructor;
                    } else {
                        if (declaredCtors == null) {
                            declaredCtors = new ArrayList<>();
                        }
                        declaredCtors.add(constructor);
                    }
                }
            }
        }
        final List<AnnotatedConstructor> resolved;
        final int explCount;
        // If only a zero-argument constructor exists, resolved stays empty with explCount 0, so
        // the later loops skip it while the default is still wrapped.
        if (declaredCtors == null) {
            resolved = Collections.emptyList();
            if (defaultCtor == null) {
                return resolved;
            }
            explCount = 0;
        } else {
            explCount = declaredCtors.size();
            resolved = new ArrayList<>(explCount);
            for (int i = 0; i < explCount; ++i) {
                resolved.add(null);
            }
        }

        if (primaryMixin != null) {
            ReflectionUtil.ConstructorInfo[] mixInConstructors = ReflectionUtil.getConstructors(primaryMixin);
            MethodKey[] keys = null;
            for (ReflectionUtil.ConstructorInfo mixin : mixInConstructors) {
                // A zero-argument mix-in constructor annotates the default constructor. Clearing
                // defaultCtor stops the fallback below from replacing it, and makes any further
                // zero-argument mix-in a no-op.
                if (mixin.getParamCount() == 0) { // default constructor
                    if (defaultCtor != null) {
                        defaultConstructor = defaultConstructorWithAnnotations(defaultCtor, mixin);
                        defaultCtor = null;
                    }
                } else {
                    // A mix-in constructor with parameters matters only if the type has
                    // non-default constructors.
                    if (declaredCtors != null) {
                        if (keys == null) {
                            keys = new MethodKey[explCount];
                            for (int i = 0; i < explCount; ++i) {
                                keys[i] = new MethodKey(declaredCtors.get(i).getConstructor());
                            }
                        }
                        // And match from mix-in method:
                        MethodKey mixInKey = new MethodKey(mixin.getConstructor());
                        for (int i = 0; i < explCount; ++i) {
                            if (mixInKey.equals(keys[i])) {
                                resolved.set(i,
                                        constructorWithAnnotations(declaredCtors.get(i), mixin));
                                break;
                            }
                        }
                    }
                }
            }
        }

        // default constructor without a matching mix-in
        if (defaultCtor != null) {
            // Reached only when no zero-argument mix-in constructor was applied.
            defaultConstructor = defaultConstructorWithAnnotations(defaultCtor, null);
        }
        // Same null-filling pass as for factories, keeping one entry per non-default constructor.
        for (int i = 0; i < explCount; ++i) {
            AnnotatedConstructor newC = resolved.get(i);
            // if no mix-in, use registered as is
            if (newC == null) {
                newC = constructorWithAnnotations(declaredCtors.get(i), null); // no mix-in
            }
            resolved.set(i, newC);
        }
        return resolved;
    }

    /**
     * Wraps one non-default constructor; the per-parameter annotation array must line up with
     * getParamCount, which reflection does not always report.
     */
    public AnnotatedConstructor constructorWithAnnotations(ReflectionUtil.ConstructorInfo ctor,
                                                            ReflectionUtil.ConstructorInfo mixin)
    {
        final int paramCount = ctor.getParamCount();
        // With processing disabled, it still yields one empty map per parameter.
        if (annotationIntrospector == null) { // when annotation processing is disabled
            return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                    AnnotationCollectorBase.emptyAnnotationMap(),
                    AnnotationCollectorBase.emptyAnnotationMaps(paramCount));
        }
        // First things first: extract annotations for constructor itself
        if (paramCount == 0) {
            return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                    collectAnnotations(ctor, mixin), AnnotationCollectorBase.NO_ANNOTATION_MAPS);
        }
        Annotation[][] mainAnnotations = ctor.getParameterAnnotations();
        if (paramCount != mainAnnotations.length) {
            // enum constructors report two implicit leading parameters without annotations
            Class<?> ctxt  = ctor.getDeclaringClass();
            // Example: an enum constructor with paramCount 3 but one annotation array becomes a
            // 3-slot array with the original at index 2; mix-in parameter annotations are not
            // merged on this path.
            if (ctxt.isEnum() && paramCount == (mainAnnotations.length + 2)) {
                Annotation[][] old = mainAnnotations;
                mainAnnotations = new Annotation[old.length + 2][];
                System.arraycopy(old, 0, mainAnnotations, 2, old.length);
                final AnnotationSet[] result = collectParamAnnotations(mainAnnotations, null);
                return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                        collectAnnotations(ctor, mixin), result);
            }
            // inner member classes report the enclosing instance as an extra leading parameter
            if (ctxt.isMemberClass() && (paramCount == mainAnnotations.length + 1)) {
                // Example: for a member class Inner(String s), paramCount is 2 but one annotation
                // array is reported, so it moves to index 1 and index 0 gets NO_ANNOTATIONS;
                // mix-in parameter annotations are skipped here too.
                Annotation[][] old = mainAnnotations;
                mainAnnotations = new Annotation[old.length + 1][];
                System.arraycopy(old, 0, mainAnnotations, 1, old.length);
                mainAnnotations[0] = AnnotationCollectorBase.NO_ANNOTATIONS;
                final AnnotationSet[] result = collectParamAnnotations(mainAnnotations, null);
                return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                        collectAnnotations(ctor, mixin), result);
            }
            // Any other count mismatch is reported as an IllegalStateException naming both counts.
            throw new IllegalStateException(String.format(
                    "Internal error: constructor for %s has mismatch: %d parameters; %d sets of annotations",
                    ctor.getDeclaringClass().getName(), paramCount, mainAnnotations.length));
        }
        // collectParamAnnotations indexes mixinAnns by the main parameter index, so a matched
        // mix-in needs at least as many parameter entries.
        Annotation[][] mixinAnnotations = (mixin == null) ? null : mixin.getParameterAnnotations();
        final AnnotationSet[] result = collectParamAnnotations(mainAnnotations, mixinAnnotations);
        return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                collectAnnotations(ctor, mixin), result);
    }

    /**
     * Used for the zero-argument constructor; the parameter annotation arrays come from a
     * constructor with no parameters.
     */
    public AnnotatedConstructor defaultConstructorWithAnnotations(ReflectionUtil.ConstructorInfo ctor,
                                                                   ReflectionUtil.ConstructorInfo mixin)
    {
        if (annotationIntrospector == null) { // when annotation processing is disabled
            return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                    AnnotationCollectorBase.emptyAnnotationMap(), AnnotationCollectorBase.NO_ANNOTATION_MAPS);
        }
        return new AnnotatedConstructor(mixInResolver, ctor.getConstructor(),
                collectAnnotations(ctor, mixin),
                collectParamAnnotations(ctor.getConstructor().getParameterAnnotations(),
                        (mixin == null) ? null : mixin.getConstructor().getParameterAnnotations()));
    }

    /**
     * Same pattern for static factory methods; member-level annotations come from
     * mergeAnnotations, which reads the method's declared annotations and then the mix-in's.
     */
    public AnnotatedMethod methodWithAnnotations(Method m, Method mixin)
    {
        int paramCount = m.getParameterTypes().length;
        if (annotationIntrospector == null) { // when annotation processing is disabled
            return new AnnotatedMethod(mixInResolver, m, AnnotationCollectorBase.emptyAnnotationMap(),
                    AnnotationCollectorBase.emptyAnnotationMaps(paramCount));
        }
        if (paramCount == 0) {
            return new AnnotatedMethod(mixInResolver, m,
                    mergeAnnotations(m, mixin), AnnotationCollectorBase.NO_ANNOTATION_MAPS);
        }
        return new AnnotatedMethod(mixInResolver, m,
                mergeAnnotations(m, mixin),
                collectParamAnnotations(m.getParameterAnnotations(),
                        (mixin == null) ? null : mixin.getParameterAnnotations()));
    }

    /**
     * Builds one AnnotationSet per main parameter, adding the member's annotations before the
     * mix-in's; the result length always equals mainAnns.length.
     */
    public final AnnotationSet[] collectParamAnnotations(Annotation[][] mainAnns, Annotation[][] mixinAnns) {
        final int count = mainAnns.length;
        AnnotationSet[] result = new AnnotationSet[count];
        for (int i = 0; i < count; ++i) {
            AnnotationCollector c = addToCollector(AnnotationCollector.emptyCollector(), mainAnns[i]);
            if (mixinAnns != null) {
                c = addToCollector(c, mixinAnns[i]);
            }
            result[i] = c.asAnnotationMap();
        }
        return result;
    }

    /**
     * The constructor's declared annotations start the collector, and the mix-in constructor's are
     * added after them.
     */
    public final AnnotationSet collectAnnotations(ReflectionUtil.ConstructorInfo ctor, ReflectionUtil.ConstructorInfo mixin)
    {
        AnnotationCollector c = startCollector(ctor.getConstructor().getDeclaredAnnotations());
        if (mixin != null) {
            c = addToCollector(c, mixin.getConstructor().getDeclaredAnnotations());
        }
        return c.asAnnotationMap();
    }

    public final AnnotationSet mergeAnnotations(AnnotatedElement main, AnnotatedElement mixin)
    {
        AnnotationCollector c = startCollector(main.getDeclaredAnnotations());
        if (mixin != null) {
            c = addToCollector(c, mixin.getDeclaredAnnotations());
        }
        return c.asAnnotationMap();
    }

    /**
     * Used by collectConstructors to filter out constructors reporting isSynthetic.
     */
    public static boolean isNonSynthetic(Constructor<?> ctor) {
        return !ctor.isSynthetic();
    }
}
