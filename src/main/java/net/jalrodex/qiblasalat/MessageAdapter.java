/*
 * Shows one list row per cursor record (columns "media", "title", "body"), rendering title and
 * body as HTML and, when a media URL is present, showing play, download and seek controls plus a
 * video surface for URLs ending in "4". Playback runs in the bound ServiceAudio and is driven
 * through a MediaControllerCompat that exists only once onServiceConnected has run. Its callback
 * maps session states into playbackState (0 none, 1 playing, 2 paused or stopped).
 * PlayClickListener and ProgressRunnable read and write this adapter's package fields directly, so
 * mediaUrl, fileName, localFile, playbackState and handler are shared scratch state across all
 * rows. Downloads go through DownloadManager into the public Podcasts directory, and bindView
 * checks that same path for an existing copy.
 */
package net.jalrodex.qiblasalat;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class MessageAdapter extends RecyclerView.Adapter
        implements ActivityCompat.OnRequestPermissionsResultCallback, TextureView.SurfaceTextureListener {

    /**
     * Source of all rows: getItemCount returns its size, and bindView moves it to the holder's
     * adapter position before reading columns.
     */
    private Cursor cursor;
    private String body;
    Context context;
    private Uri mediaUri;
    private long downloadId;
    /**
     * Overwritten by every bind and by every play or download click, so they hold whichever row
     * touched them last; onRequestPermissionsResult downloads using these last values.
     */
    String mediaUrl, title, fileName;
    /**
     * Row of the surface texture callback running now (set by the row's listener in bindView). The
     * callbacks use it to decide whether that row owns playback.
     */
    private int position;
    private boolean initialized = false;
    private String emptyText = "";
    /**
     * playbackState uses 0 for none, 1 for playing and 2 for paused or stopped, written both by
     * the controller callback and by PlayClickListener; slashIndex is the index of the last '/' in
     * mediaUrl.
     */
    int playbackState, slashIndex;
    private String downloadTag;
    /**
     * Expected local copy of the current media under the public Podcasts directory, rebuilt from
     * fileName before each existence check.
     */
    File localFile;
    private boolean pausedFlag = false;
    /**
     * True from onServiceConnected until onServiceDisconnected; code that uses audioService or
     * mediaController checks it (or a null audioService) first.
     */
    boolean serviceBound = false;
    String ownerKey;
    /**
     * Set by PlayClickListener; when true, mediaUrl has been replaced by the local file path so
     * playback can start without a network.
     */
    boolean hasLocalCopy = false;
    SurfaceTexture surfaceTexture;
    /**
     * Sent as "mRepeat" only when a paused or stopped session is replaced by a different row's
     * media.
     */
    boolean repeat = false;
    ServiceAudio audioService;
    /**
     * Replaced on every play click; ProgressRunnable reposts itself through whatever handler this
     * field holds at that moment.
     */
    Handler handler;
    /**
     * Null until the service connects; built from the service's session token.
     */
    MediaControllerCompat mediaController;
    private ServiceConnection serviceConnection;

    /**
     * The title argument labels the download, while the destination file name comes from the
     * fileName field. With mediaUrl ".../x/talk.mp3", fileName is "talk.mp3" and the file lands at
     * Podcasts/talk.mp3, the same path bindView and the click listeners test with exists().
     * Returns the DownloadManager id.
     */
    private long enqueueDownload(Uri uri, String title) {
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PODCASTS, fileName);
        return dm.enqueue(request);
    }

    /**
     * A null active network (no connection at all) yields false; otherwise the result is the
     * network's connected-or-connecting flag.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Looks up each row's widgets once when the row is inflated so that rebinding a recycled row
     * does not search the view tree again.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, bodyView;
        SeekBar seekBar;
        LinearLayout controlView;
        ImageButton downloadButton;
        ImageButton playButton = null;
        TextureView textureView;


        public MessageViewHolder(View itemView) {
            super(itemView);
            // Get the widgets reference from XML layout
            controlView = itemView.findViewById(R.id.controlView);
            titleView = itemView.findViewById(R.id.messageTitle);
            bodyView = itemView.findViewById(R.id.messageBody);
            seekBar = itemView.findViewById(R.id.seekBar);
            textureView = itemView.findViewById(R.id.audioVideo);
            downloadButton = itemView.findViewById(R.id.downloadButton);
            playButton = itemView.findViewById(R.id.playButton);
        }
    }

    /**
     * The row is read from holder.getAdapterPosition() rather than from pos, and the same call is
     * repeated inside the listeners so that they see the row's current position at event time.
     */
    public void bindView(MessageViewHolder holder, int pos) {

        // Set here for the binding pass; the surface listener below overwrites it just before
        // forwarding each callback.
        this.position = holder.getAdapterPosition();

        // Each row's surface callbacks run with that row's position, not the last row bound.
        holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                position = holder.getAdapterPosition();
                MessageAdapter.this.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                position = holder.getAdapterPosition();
                MessageAdapter.this.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return MessageAdapter.this.onSurfaceTextureDestroyed(surfaceTexture);
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        Intent serviceIntent = new Intent(context, ServiceAudio.class);

        // Bound with the adapter's single connection object on each bind; audioService and
        // mediaController are set only once onServiceConnected runs, so they may still be null
        // during this first bind.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
        // cursor must expose "media", "title" and "body".
        cursor.moveToPosition(holder.getAdapterPosition());
        mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("media"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        body = cursor.getString(cursor.getColumnIndexOrThrow("body"));

        // If either value is null, neither view is given new text; a markup error while parsing is
        // logged and the views keep whatever text they had before.
        if (title != null && body != null){
            try {
                // API 24 and later take the mode flag; earlier versions only have the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.titleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                    holder.bodyView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.titleView.setText(Html.fromHtml(title));
                    holder.bodyView.setText(Html.fromHtml(body));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A missing URL, the literal text "null" or an empty string all count as no media, so the
        // controls and seek bar are hidden.
        if (mediaUrl==null || mediaUrl.equals("null") || mediaUrl.equals("") ){
            holder.controlView.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.GONE);
        } else {
            holder.controlView.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.VISIBLE);

            // The URL and title travel on the views' tags because the shared mediaUrl and title
            // fields will have been overwritten by other rows before a click happens.
            holder.downloadButton.setTag(mediaUrl);
            holder.playButton.setTag(R.id.audioUrl, mediaUrl);
            holder.playButton.setTag(R.id.mTitle, title);

            // The pause icon and live progress show only when the service is bound, the state is
            // playing, and the service's owner check passes for this row and ownerKey. Progress is
            // in seconds, so 95000 ms becomes 95.
            if (serviceBound && playbackState == 1 && audioService.matchesOwner(holder.getAdapterPosition(),ownerKey,context)) {
                holder.playButton.setBackgroundResource(R.drawable.ic_pause);
                holder.seekBar.setProgress( audioService.getCurrentPosition() / 1000);
            } else {
                // A holder reused from another row may still show that row's pause and progress.
                holder.playButton.setBackgroundResource(R.drawable.ic_play);
                holder.seekBar.setProgress(0);
            }

            slashIndex = mediaUrl.lastIndexOf("/");
            try {
                fileName = mediaUrl.substring(slashIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Built the same way in three places; it has to match the destination that
            // enqueueDownload passes to DownloadManager, or existing downloads would not be found.
            String localUrl = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PODCASTS + "/" + fileName;
            localFile = new File(localUrl);
            mediaUri = Uri.parse(mediaUrl);
            if (localFile.exists()) {
                holder.downloadButton.setBackgroundResource(R.drawable.ic_download);
            }

            // Only user drags seek, and only for the row that owns playback; the bar works in
            // seconds, so progress 75 seeks to 75000 ms.
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (serviceBound) {
                        if (fromUser) {
                            if (audioService.matchesOwner(holder.getAdapterPosition(), ownerKey, context)) {
                                    mediaController.getTransportControls().seekTo(progress * 1000);
                            }
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            String lastChar = "";

            // The try only guards substring; the empty-URL case has already been routed to the
            // other branch.
            try {
                lastChar = mediaUrl.substring(mediaUrl.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any URL whose last character is '4', such as one ending in ".mp4", shows the video
            // surface; others such as ".mp3" hide it.
            if (lastChar.equals("4")) {
                holder.textureView.setVisibility(View.VISIBLE);
            } else {
                holder.textureView.setVisibility(View.GONE);
            }

            // A fresh listener per bind captures this holder so that clicks act on the row now
            // shown in it.
            holder.playButton.setOnClickListener(new PlayClickListener(this,holder));

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reads the URL from the tag and writes it into the shared field, which the
                    // permission callback may later use.
                    mediaUrl = (String) view.getTag();
                    slashIndex = mediaUrl.lastIndexOf("/");
                    Log.d("downloadButton", mediaUrl);
                    try {
                        fileName = mediaUrl.substring(slashIndex + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The permission request is asynchronous and does not stop this click;
                    // onRequestPermissionsResult matches request code 12 and enqueues again with
                    // the shared mediaUrl and fileName.
                    if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
                    }

                    String localUrl = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_PODCASTS + "/" + fileName;

                    localFile = new File(localUrl);

                    // An existing file is not downloaded again; the toast shows its full local
                    // path.
                    if (localFile.exists()) {
                        holder.downloadButton.setBackgroundResource(R.drawable.ic_download);
                        Toast toast = Toast.makeText(context, localUrl, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 25, 200);
                        toast.show();
                    } else {
                        // Without a network the click does nothing and shows no message; enqueue
                        // errors are only logged.
                        if (isNetworkAvailable(context)) {
                                mediaUri = Uri.parse(mediaUrl);
                                try {
                                    downloadId = enqueueDownload(mediaUri, fileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                }
            });
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemView = LayoutInflater.from(context).inflate(R.layout.messages, parent, false);
        // Return a new holder instance
        return new MessageViewHolder(itemView);
    }



    @Override
    public int getItemCount() {
        // One list item per cursor row.
        return cursor.getCount();
    }

    @Override
    public long getItemId(int pos) {
        // Ids equal positions, so an item's id changes if rows shift.
        return pos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindView((MessageViewHolder)holder, position);
    }

    /**
     * The context is cast to Activity for permission requests, so it must be one. Handler() binds
     * to the calling thread's looper, which is the thread ProgressRunnable later runs on.
     */
    MessageAdapter(Context context, Cursor cursor, String ownerKey) {
        this.context = context;
        this.cursor = cursor;
        this.ownerKey = ownerKey;
        handler = new Handler();

        serviceConnection =  new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // cast the IBinder and get ServiceAudio instance
                ServiceAudio.ServiceBinder binder = (ServiceAudio.ServiceBinder) service;
                audioService = binder.getService();
                serviceBound = true;
                // Playback commands from this adapter and PlayClickListener go through this
                // controller's transport controls rather than calling the service directly.
                mediaController = new MediaControllerCompat(context, audioService.getSessionToken());
                mediaController.registerCallback(new MediaControllerCompat.Callback() {
                    @Override
                    public void onPlaybackStateChanged(PlaybackStateCompat state) {
                        super.onPlaybackStateChanged(state);
                        // States other than none, stopped, paused and playing, such as buffering,
                        // leave playbackState unchanged.
                        switch (state.getState()) {
                            case PlaybackStateCompat.STATE_NONE:
                                playbackState = 0;
                                break;
                            case PlaybackStateCompat.STATE_STOPPED:
                            case PlaybackStateCompat.STATE_PAUSED:
                                playbackState = 2;
                                break;
                            case PlaybackStateCompat.STATE_PLAYING:
                                playbackState = 1;
                                break;
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                serviceBound = false;
                context.unbindService(serviceConnection);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only for request code 12 with the first permission granted, then downloads whatever
        // mediaUrl and fileName were last written, which are not necessarily the row whose click
        // asked for permission.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mediaUri = Uri.parse(mediaUrl);
            Log.d("download ", mediaUrl);
            try {
                downloadId = enqueueDownload(mediaUri, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The newest texture is kept, but it is attached to the player only if the row in position
        // passes the service's owner check.
        this.surfaceTexture = surfaceTexture;
        if (audioService != null){
            if (audioService.matchesOwner(position,ownerKey, context))
                audioService.setVideoSurface(surfaceTexture);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        if (audioService != null) {
            if (audioService.matchesOwner(position, ownerKey, context))
                audioService.setVideoSurface(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
