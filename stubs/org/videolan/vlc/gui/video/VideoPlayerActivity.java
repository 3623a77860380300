// Stands in for VLC's video player screen (org.videolan.vlc.gui.video.VideoPlayerActivity): no
// player here, it shows the title passed in "itemTitle" and nothing else.
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("itemTitle"));
        setContentView(title);
    }
}
