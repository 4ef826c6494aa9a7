// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.plugin.lifecycle.event.registrar;

/** A lifecycle event that hands its handlers a registrar. */
public final class ReloadableRegistrarEvent<R> {

    private final R registrar;

    public ReloadableRegistrarEvent(R registrar) {
        this.registrar = registrar;
    }

    public R registrar() {
        return registrar;
    }
}
