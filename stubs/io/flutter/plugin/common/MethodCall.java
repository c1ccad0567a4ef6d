/*
 * Stand-in for Flutter's embedding (the host program), which no registry serves: only what this
 * plug-in calls. It is not Flutter's own code.
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
