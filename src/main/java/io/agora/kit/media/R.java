package io.agora.kit.media;

/** Wrapper class for static resource IDs.  */
public final class R {
}
