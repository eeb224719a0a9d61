// Stand-in for the Flutter embedding's FlutterActivity (io.flutter.embedding.android), which no
// registry serves: an Activity whose onCreate builds a FlutterEngine and hands it to
// configureFlutterEngine. No Dart code runs; a driver plays the Dart side through the engine's
// BinaryMessenger (getFlutterEngine().getDartExecutor().getBinaryMessenger()).
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
