/*
 * Acts as the BinaryMessenger the plug-in registers on. registerWith stores handlers through
 * setHandler, keyed by channel name, and the tests then invoke them directly with call, listen and
 * cancel. What the plug-in sends back arrives through send and the event sink, and is appended to
 * calls and events for the tests to inspect.
 */
package card.reader.ble;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Dart's end of the plug-in's channels, as the Flutter host joins them, and keeps what
 * reaches it: the methods the plug-in invokes and the events on the event channel.
 */
class Dart implements BinaryMessenger {
    final List<MethodCall> calls = new ArrayList<>();
    final List<Object> events = new ArrayList<>();
    /**
     * Filled by setHandler. call, listen and cancel look handlers up by channel name, so they
     * throw NullPointerException until registerWith has run.
     */
    private final Map<String, Object> handlers = new HashMap<>();
    private final boolean print;

    Dart(boolean print) {
        this.print = print;
    }

    /** What the host hands CardReaderPlugin.registerWith. */
    PluginRegistry.Registrar registrar(final Activity activity) {
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return Dart.this;
            }
        };
    }

    @Override
    public void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (print) {
            System.out.println("Dart <- " + call.method);
        }
        calls.add(call);
    }

    /** Calls a plug-in method; gives "success" or "notImplemented", as the plug-in answered. */
    String call(String method, Object arguments) {
        // An array, so the anonymous Result can store the answer; it stays null if the handler
        // answers neither way.
        final String[] answer = new String[1];
        ((MethodChannel.MethodCallHandler) handlers.get("card.reader.ble/methods")).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success";
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /**
     * Must run after registerWith; from then on, every event the connection emits is added to
     * events.
     */
    void listen() {
        ((EventChannel.StreamHandler) handlers.get("card.reader.ble/events")).onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                if (print) {
                    System.out.println("Dart <- event \"" + event + "\"");
                }
                events.add(event);
            }
        });
    }

    /**
     * After this, later events from the connection no longer reach events, as
     * sendApduAnswersReachDartOnlyWhileItListens checks.
     */
    void cancel() {
        ((EventChannel.StreamHandler) handlers.get("card.reader.ble/events")).onCancel(null);
    }
}
