// Stands in for ShareSDK's share target (cn.sharesdk.framework.Platform); the app only passes it
// through the share callbacks.
package cn.sharesdk.framework;

public class Platform {
}
