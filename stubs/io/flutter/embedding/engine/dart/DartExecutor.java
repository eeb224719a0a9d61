// Stand-in for the Flutter embedding's DartExecutor (io.flutter.embedding.engine.dart), which no
// registry serves: it hands out the in-process BinaryMessenger shared by the engine's channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
