/*
 * Manages extensions of messages that are ya1.i, whose extension set is kept in field zzc.
 * getMutableExtensions copies the set on write: an immutable set is cloned and the clone is stored
 * back before it is returned, while makeImmutable freezes whatever set is current.
 */
package app.live;

public final class LiteExtensionSchema extends AbstractExtensionSchema<ya1.r> {
    @Override
    public final boolean supports(ProtoMessage message) {
        return message instanceof ya1.i;
    }

    @Override
    public final void makeImmutable(Object obj) {
        getExtensions(obj).makeImmutable();
    }

    @Override
    public final ExtensionFieldSet<ya1.r> getMutableExtensions(Object obj) {
        ya1.i extendable = (ya1.i) obj;
        // The clone is written back so that later reads through getExtensions see the editable
        // copy.
        if (extendable.zzc.isImmutable()) {
            extendable.zzc = (ExtensionFieldSet) extendable.zzc.clone();
        }
        return extendable.zzc;
    }

    @Override
    public final ExtensionFieldSet<ya1.r> getExtensions(Object obj) {
        return ((ya1.i) obj).zzc;
    }
}
