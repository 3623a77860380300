// Stands in for ShareSDK's one-key share dialog (cn.sharesdk.onekeyshare.OnekeyShare): with no
// sharing service here, the share content is accepted and show() opens nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setComment(String comment) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setLatitude(float latitude) {
    }

    public void setLongitude(float longitude) {
    }

    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
    }

    public void setCallback(PlatformActionListener callback) {
    }

    public void show(Context context) {
    }
}
