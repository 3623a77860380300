// Stands in for ShareSDK's share and sign-in target (cn.sharesdk.framework.Platform). The app passes
// it through the share callbacks and asks it to authorize a QQ or Sina login; with no sign-in
// service here, authorize() reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private PlatformActionListener listener;

    public Platform() {
        this(null);
    }

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException("no sign-in service for " + name));
        }
    }
}
