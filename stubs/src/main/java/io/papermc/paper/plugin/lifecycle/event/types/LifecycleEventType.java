// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.plugin.lifecycle.event.types;

/** Names a lifecycle event whose handlers receive an {@code E}. */
public final class LifecycleEventType<E> {

    LifecycleEventType() {
    }
}
