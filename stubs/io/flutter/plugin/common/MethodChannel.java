/*
 * Stand-in for Flutter's embedding (the host program), which no registry serves: only what this
 * plug-in calls. It is not Flutter's own code.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        // Sends the call unencoded here, where Flutter encodes it with the channel's codec.
        messenger.send(name, new MethodCall(method, arguments));
    }
}
