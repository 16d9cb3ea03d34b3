/*
 * Refreshes one row's play icon and seek bar about once per second while that row owns playback in
 * the service, rescheduling itself through the adapter's current handler. When the owner check
 * fails, it resets the row and returns without reposting, which is the only path that ends the
 * loop.
 */
package net.jalrodex.qiblasalat;

import android.view.View;

class ProgressRunnable implements Runnable {

    final PlayClickListener listener;
    final View view;

    ProgressRunnable(PlayClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    public void run() {

        // Another row now owns playback, so this row's controls go back to idle, with max reset to
        // 100 to suit the buffer-only display.
        if (!listener.adapter.audioService.matchesOwner(listener.holder.getAdapterPosition(), listener.adapter.ownerKey, listener.adapter.context)) {
            listener.holder.playButton.setBackgroundResource(R.drawable.ic_play);
            listener.holder.seekBar.setProgress(0);
            listener.holder.seekBar.setSecondaryProgress(0);
            listener.holder.seekBar.setMax(100);
            return;
        }

        if (!listener.adapter.audioService.isPlaying()) {
            // While not playing, only the buffer level is shown, scaled to the current max: 40%
            // with max 100 gives 40.
            listener.holder.seekBar.setSecondaryProgress(listener.adapter.audioService.getBufferPercentage() * listener.holder.seekBar.getMax() / 100);
        } else {
            view.setBackgroundResource(R.drawable.ic_pause);
            // Max and progress are in seconds: a 180000 ms track gives max 180, and 45500 ms gives
            // progress 45.
            listener.holder.seekBar.setMax(listener.adapter.audioService.getDuration() / 1000);
            listener.holder.seekBar.setProgress(listener.adapter.audioService.getCurrentPosition() / 1000);
            // Buffer percent converted to seconds of track: 50% of 180000 ms is 50 × 180000 / 100
            // / 1000 = 90.
            listener.holder.seekBar.setSecondaryProgress(listener.adapter.audioService.getBufferPercentage() * listener.adapter.audioService.getDuration() / 100 / 1000);

            if (listener.holder.textureView.getSurfaceTexture() != null) {
                listener.adapter.audioService.setVideoSurface(listener.holder.textureView.getSurfaceTexture());
            }

        }

        if (listener.adapter.playbackState == 1) {
            view.setBackgroundResource(R.drawable.ic_pause);
        } else if (listener.adapter.playbackState == 2) {
            view.setBackgroundResource(R.drawable.ic_play);
        }

        // A stopped service overrides the icon set above and marks the adapter state as paused or
        // stopped (2), so the next click goes down the resume or restart path.
        if(listener.adapter.audioService.isStopped()){
            view.setBackgroundResource(R.drawable.ic_play);
            listener.holder.seekBar.setProgress(0);
            listener.holder.seekBar.setSecondaryProgress(0);

            listener.adapter.playbackState = 2;
        }

        listener.adapter.handler.postDelayed(this, 1000);
    }
}
