// Stand-in for FaceUnity's demo module enum com.faceunity.fulivedemo.entity.EffectEnum: only the
// "no effect" entry the app uses.
package com.faceunity.fulivedemo.entity;

public enum EffectEnum {
    EffectNone("none");

    private final String bundleName;

    EffectEnum(String bundleName) {
        this.bundleName = bundleName;
    }

    public String bundleName() {
        return bundleName;
    }

    /** The effect whose bundle name is given, or null when there is none. */
    public static Effect getEffectByEffectName(String effectName) {
        for (EffectEnum e : values()) {
            if (e.bundleName.equals(effectName)) {
                return new Effect(e.bundleName);
            }
        }
        return null;
    }
}
