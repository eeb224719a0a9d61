// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.embedding.engine), which no
// registry serves: it runs no Dart code and only holds the DartExecutor whose messenger carries
// the channels' calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
