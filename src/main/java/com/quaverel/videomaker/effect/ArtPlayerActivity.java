/*
 * Plays a single video whose URI arrives in the intent extra preview_path, with standard media
 * controls and a back button that closes the screen. An empty or unusable path shows a toast and
 * finishes the activity.
 */
package com.quaverel.videomaker.effect;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quaverel.videomaker.R;

public class ArtPlayerActivity
  extends AppCompatActivity
{
  /**
   * Key of the intent extra that holds the video URI; onCreate reads the same literal key.
   */
  public static final String PATH = "preview_path";
  
  public ArtPlayerActivity() {}
  
  @Override
  public void onCreate(@Nullable Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_art_player);
    findViewById(R.id.btn_back).setOnClickListener(paramView -> finish());
    VideoView localVideoView = (VideoView)findViewById(R.id.player);
    try
    {
      // If the extra is absent, getStringExtra returns null and equals throws, which lands in the
      // catch below with the same toast.
      if ((getIntent() != null) && (!getIntent().getStringExtra("preview_path").equals("")))
      {
        localVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("preview_path")));
        localVideoView.setMediaController(new MediaController(this));
        localVideoView.requestFocus();
        // Playback starts once the player is prepared.
        localVideoView.setOnPreparedListener(paramMediaPlayer -> paramMediaPlayer.start());
        return;
      }
      Toast.makeText(this, "video file path error!", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Toast.makeText(this, "video file path error!", Toast.LENGTH_SHORT).show();
      finish();
    }
  }
}
