/*
 * Handles a row's play button by choosing, from the adapter's playbackState and the service's
 * owner check, whether to start new media, pause, or resume. It takes the URL and title from the
 * button's tags and prefers a local copy under the public Podcasts directory. It then records this
 * row with the service through setOwner and starts a ProgressRunnable that refreshes the row every
 * second.
 */
package net.jalrodex.qiblasalat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

class PlayClickListener implements View.OnClickListener {
    final MessageAdapter.MessageViewHolder holder;
    final MessageAdapter adapter;

    PlayClickListener(MessageAdapter adapter, MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View v) {

        adapter.mediaUrl = (String) v.getTag(R.id.audioUrl);
        adapter.title = (String) v.getTag(R.id.mTitle);

        // Derives fileName the same way bindView does, so that the local path built below matches
        // the download destination.
        adapter.slashIndex = adapter.mediaUrl.lastIndexOf("/");
        try {
            adapter.fileName = adapter.mediaUrl.substring(adapter.slashIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localUrl = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PODCASTS + "/" + adapter.fileName;

        adapter.localFile = new File(localUrl);

        // When a local copy exists, mediaUrl is swapped for its path so that playback reads the
        // file instead of the network; the permission request is asynchronous and does not wait
        // for an answer.
        if (adapter.localFile.exists()) {
            if (ContextCompat.checkSelfPermission(adapter.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) adapter.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
            }
            adapter.mediaUrl = localUrl;
            adapter.hasLocalCopy = true;
        } else {
            adapter.hasLocalCopy = false;
        }

        // Before the service connects, clicks are ignored, because mediaController and
        // audioService are still null.
        if (!adapter.serviceBound) {
            return;
        }

        // Playing needs either a network or a local file; with neither, the click does nothing.
        if (!adapter.isNetworkAvailable(adapter.context) && !adapter.hasLocalCopy) {
            return;
        }

        Bundle bundle = new Bundle();

        // For state 0, new media always starts. For state 1, a different row starts its own media
        // while the owning row pauses. For state 2, the owning row resumes, and any other row
        // starts fresh with the repeat flag.
        switch (adapter.playbackState) {
            case 0:
                bundle.putString("mTitle", adapter.title);
                adapter.mediaController.getTransportControls().playFromUri(Uri.parse(adapter.mediaUrl), bundle);
                v.setBackgroundResource(R.drawable.ic_pause);
                adapter.playbackState = 1;
                // The surface is attached only if the TextureView already has one; otherwise
                // onSurfaceTextureAvailable attaches it later, if the owner check passes.
                if (holder.textureView.getSurfaceTexture() != null) {
                    adapter.audioService.setVideoSurface(holder.textureView.getSurfaceTexture());
                }
                break;
            case 1:
                if (!adapter.audioService.matchesOwner(holder.getAdapterPosition(), adapter.ownerKey, adapter.context)) {
                    bundle.putString("mTitle", adapter.title);
                    adapter.mediaController.getTransportControls().playFromUri(Uri.parse(adapter.mediaUrl), bundle);
                    v.setBackgroundResource(R.drawable.ic_pause);
                    adapter.playbackState = 1;
                    if (holder.textureView.getSurfaceTexture() != null) {
                        adapter.audioService.setVideoSurface(holder.textureView.getSurfaceTexture());
                    }

                    break;
                }
                adapter.mediaController.getTransportControls().pause();
                v.setBackgroundResource(R.drawable.ic_play);
                adapter.playbackState = 2;
                break;
            case 2:
                if (adapter.audioService.matchesOwner(holder.getAdapterPosition(), adapter.ownerKey, adapter.context)) {
                    adapter.mediaController.getTransportControls().play();
                    v.setBackgroundResource(R.drawable.ic_pause);
                    adapter.playbackState = 1;
                    if (holder.textureView.getSurfaceTexture() != null) {
                        adapter.audioService.setVideoSurface(holder.textureView.getSurfaceTexture());
                    }
                } else {
                    bundle.putString("mTitle", adapter.title);
                    bundle.putBoolean("mRepeat", adapter.repeat);
                    adapter.mediaController.getTransportControls().playFromUri(Uri.parse(adapter.mediaUrl), bundle);
                    v.setBackgroundResource(R.drawable.ic_pause);
                    adapter.playbackState = 1;
                    if (holder.textureView.getSurfaceTexture() != null) {
                        adapter.audioService.setVideoSurface(holder.textureView.getSurfaceTexture());
                    }
                }
                break;


        }
        // Called after the switch, so every owner check inside the switch compares against the
        // previous owner.
        adapter.audioService.setOwner(holder.getAdapterPosition(), adapter.ownerKey, adapter.context);
        // A new handler replaces the adapter's field, and the new runnable begins its updates at
        // once.
        adapter.handler = new Handler();
        adapter.handler.post(new ProgressRunnable(this, v));

    }
}
