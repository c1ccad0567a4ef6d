/*
 * Stand-in for Flutter's embedding (the host program), which no registry serves: only what this
 * plug-in calls. It is not Flutter's own code.
 */
package io.flutter.plugin.common;

/**
 * Dart's end of the channels. Channels hand their handlers to it under their channel name, and
 * send it what the platform side invokes; the host (here the example and the tests) plays Dart.
 */
public interface BinaryMessenger {
    void setHandler(String channel, Object handler);

    /**
     * Takes the MethodCall object itself in this stub, unlike Flutter, whose send takes a
     * ByteBuffer encoded by the channel's codec.
     */
    void send(String channel, MethodCall call);
}
