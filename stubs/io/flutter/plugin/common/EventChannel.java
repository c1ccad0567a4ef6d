/*
 * Stand-in for Flutter's embedding (the host program), which no registry serves: only what this
 * plug-in calls. It is not Flutter's own code.
 */
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // Registers the handler unwrapped here; Flutter wraps it to decode listen and cancel
        // messages.
        messenger.setHandler(name, handler);
    }
}
