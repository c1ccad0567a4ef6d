/*
 * Stand-in for Flutter's embedding (the host program), which no registry serves: only what this
 * plug-in calls. It is not Flutter's own code.
 */
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    /** What the host hands a plug-in as it registers it. */
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
