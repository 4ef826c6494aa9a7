// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package io.papermc.paper.plugin.configuration;

/** What plugin.yml says of a plug-in. */
public final class PluginMeta {

    private final String name;
    private final String version;

    public PluginMeta(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
