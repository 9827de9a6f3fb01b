// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.NavigationChannel: keeps the
// route the engine's page opens at.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute = "/";

    /**
     * Only stores it; Flutter's sends setInitialRoute to Dart.
     */
    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public String getInitialRoute() {
        return initialRoute;
    }
}
