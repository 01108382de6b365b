/*
 * Plays the remote video named by the "VIDEOURL" extra in a VideoView, with the standard
 * MediaController for pause and seeking; playback starts as soon as the stream is prepared.
 */
package net.synero.baselibrary.scanner;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import net.synero.ws_baselibrary.R;

public class VideoActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        String videoUrl = getIntent().getStringExtra("VIDEOURL");
        // Without a URL nothing is played; a URL that cannot be played gets VideoView's own error
        // dialog.
        if (videoUrl == null) {
            return;
        }
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
