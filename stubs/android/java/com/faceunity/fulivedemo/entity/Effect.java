// Stand-in for FaceUnity's demo module entity com.faceunity.fulivedemo.entity.Effect: a face
// effect, named by its bundle (the native renderer is not here).
package com.faceunity.fulivedemo.entity;

public class Effect {
    private final String bundleName;

    public Effect(String bundleName) {
        this.bundleName = bundleName;
    }

    public String bundleName() {
        return bundleName;
    }
}
