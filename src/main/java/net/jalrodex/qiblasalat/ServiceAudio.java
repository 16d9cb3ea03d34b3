/*
 * Plays one audio stream at a time from a URI through a MediaPlayer created on first use. Playback
 * is driven by a MediaSessionCompat callback, by start commands sent from the notification button,
 * by audio-focus changes and by an audio-becoming-noisy receiver. onPlayFromUri sets the session
 * title, loads the URI and prepares asynchronously, and onPrepared then starts playback. Most
 * transitions publish a playback state to the session and repost one notification, whose single
 * button carries the next PLAY or PAUSE action back to onStartCommand. The stopped and prepared
 * flags record the player's phase for getDuration and isStopped; onCreate sets up the session and
 * the noisy receiver, and onDestroy releases them.
 */
package net.jalrodex.qiblasalat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import java.io.IOException;
import java.util.Random;

public class ServiceAudio extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener, MediaController.MediaPlayerControl  {

    /**
     * Created by the first onPlayFromUri and reused after that; it is null before then, so each
     * user of it checks for null.
     */
    MediaPlayer player = null;
    private MediaSessionCompat mediaSession;
    private MediaSessionCompat.Token sessionToken;
    /**
     * Every notification uses this id, so each showNotification replaces the last one and
     * cancelNotification removes it.
     */
    public static int NOTIFICATION_ID = 2523;
    private boolean wasStarted = false;
    /**
     * Read only when a URI is loaded in onPlayFromUri, so REPEAT and REPEAT_OFF take effect from
     * the next loaded item.
     */
    private boolean repeatEnabled = false;
    /**
     * Set when playback stops, completes or fails, and cleared when it starts; getDuration returns
     * 0 while it is set.
     */
    private boolean stopped;
    private int playbackPosition;
    /**
     * False from the loading of a URI until onPrepared.
     */
    private boolean prepared;
    /**
     * The owner fields are set together by setOwner and compared by matchesOwner.
     */
    private int ownerId;
    private String ownerTag;
    private Context ownerContext;
    /**
     * Last percentage reported by onBufferingUpdate, returned by getBufferPercentage.
     */
    private int bufferPercentage;
    private final IBinder binder = new ServiceBinder();
    private final Random random = new Random();
    private boolean videoSurfaceSet;
    private String prefsName = "MyPrefs";

    @Override
    public void onCreate() {
        // The session is created first because onStartCommand passes each intent to it.
        initMediaSession();
        registerNoisyReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents become session callback calls; the checks below then handle this
        // service's own actions.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        try {
            // PLAY starts a player that must already be prepared. With no player, PLAY matches
            // none of the branches and nothing happens.
            if (intent.getAction().equals("net.jalrodex.qiblasalat.action.PLAY") && player != null) {
                player.start();
                showNotification("net.jalrodex.qiblasalat.action.PAUSE", getString(R.string.pause));
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } else if (intent.getAction().equals("net.jalrodex.qiblasalat.action.PAUSE")) {
                // PAUSE updates the notification and the session state even when no player exists
                // or nothing is playing.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
                showNotification("net.jalrodex.qiblasalat.action.PLAY", getString(R.string.play));
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            } else if (intent.getAction().equals("net.jalrodex.qiblasalat.action.REPEAT")) {
                repeatEnabled = true;
                Log.d("Repeat", intent.getAction());
            } else if (intent.getAction().equals("net.jalrodex.qiblasalat.action.REPEAT_OFF")) {
                repeatEnabled = false;
            }
        } catch (NullPointerException e) {
            // A missing action throws from getAction().equals, and that ends the service.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop comes before release because a released player cannot be stopped; the notification
        // that stopPlayback posts is then cancelled.
        if (player != null) {
            stopPlayback();
            player.release();

        }
        cancelNotification();
        // Pairs with registerNoisyReceiver in onCreate.
        unregisterReceiver(noisyReceiver);
        // The session goes with the service, so media buttons no longer reach it.
        mediaSession.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives clients bound in the same process the service object itself, so they call its methods
     * directly.
     */
    public class ServiceBinder extends Binder {
        ServiceAudio getService() {
            return ServiceAudio.this;
        }
    }

    /**
     * Posts the media notification with one button. action is what the button sends back to
     * onStartCommand and title is its label. The content title is read from the metadata that
     * onPlayFromUri sets.
     */
    void showNotification(String action, String title) {

        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        Intent intent = new Intent(this, ServiceAudio.class);
        Intent intentOpenApp = new Intent(getApplicationContext(), InfoTab.class);

        intent.setAction(action);
        // The same intent also goes out as an app-wide broadcast announcing the action the button
        // now offers.
        getApplicationContext().sendBroadcast(intent);
        PendingIntent pendingIntent, openAppIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The button's PendingIntent targets this service, so a tap arrives in onStartCommand
            // with the action.
            pendingIntent = PendingIntent.getService(this, 0, intent,  PendingIntent.FLAG_MUTABLE);
            openAppIntent = PendingIntent.getActivity(this, 0, intentOpenApp, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            openAppIntent = PendingIntent.getActivity(this, 0, intentOpenApp, PendingIntent.FLAG_IMMUTABLE);
        }

        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon;

        boolean playbackIsPaused = false;

        // A PLAY button means playback is paused or stopped, so the play icon shows and the
        // notification can be dismissed. Any other action means playback is running, and
        // setOngoing(true) keeps the notification from being swiped away.
        if (action.equals("net.jalrodex.qiblasalat.action.PLAY")) {
            icon = R.drawable.ic_play;
            playbackIsPaused = false;
        } else {
            icon = R.drawable.ic_pause;
            playbackIsPaused = true;
        }

        int notificationColor = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationColor = getResources().getColor(R.color.colorPrimary, null);
        } else {
            notificationColor = getResources().getColor(R.color.colorPrimary);
        }

        // Notification channels exist from Android O; the channel id here is the one passed to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Islam.ms Message Player";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Islam.ms Message Player",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription("Islam.ms Message Player");

            mNotificationManager.createNotificationChannel(channel);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Islam.ms Message Player")
                .setSmallIcon(R.drawable.ic_kaba)
                .setLargeIcon(largeIcon)
                .setColor(notificationColor)
                .setOngoing(playbackIsPaused)
                .setContentTitle(description.getTitle())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(icon, title, pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(openAppIntent);

        // Index 0 shows the single action in the collapsed view, and the session token links the
        // notification to the system media controls.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.getSessionToken()));

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The first call creates the player and sets this service as each of its listeners. Later
     * calls reset the existing player to the idle state that setDataSource needs.
     */
    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            // Keeps the CPU awake while playing, which needs the WAKE_LOCK permission.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnInfoListener(this);
            player.setVolume(1F,1F);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());

        } else {
            player.reset();
        }
    }

    /**
     * Session for transport controls and media buttons; the PendingIntent routes button presses to
     * MediaButtonReceiver. The session is made active at once, so it receives buttons before any
     * playback.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

        mediaSession = new MediaSessionCompat(getApplicationContext(), "QiblaMediaSession", mediaButtonReceiver, null);

        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                mediaButtonIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);

        mediaSession.setMediaButtonReceiver(pendingIntent);
        mediaSession.setActive(true);

        sessionToken = mediaSession.getSessionToken();
        setSessionToken(sessionToken);
    } //InitMediaSession

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    // Publishes the given state with the transport actions allowed in it
    private void updatePlaybackState(int state) {

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Example: STATE_STOPPED from onCompletion or onError matches no branch, so it is
        // published with no actions.
        if( state == PlaybackStateCompat.STATE_PLAYING ) {

            stateBuilder.setActions( PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        } else if( state == PlaybackStateCompat.STATE_PAUSED ){
            stateBuilder.setActions( PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO);
        } else if (state == PlaybackStateCompat.STATE_NONE) {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_FROM_URI | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO);
        } else if (state == PlaybackStateCompat.STATE_BUFFERING) {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_FROM_URI | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        }
        // The position is 0 when no player exists.
        // A speed of 1.0 lets controllers extrapolate the position from the time of this update.
        stateBuilder.setState(state, getCurrentPosition(), 1.0f);

        mediaSession.setPlaybackState(stateBuilder.build());

    }

    /**
     * Pauses when audio becomes noisy, such as when headphones are unplugged. Only the session
     * state changes here, not the notification.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
            }
        }
    };

    public MediaSessionCompat.Token getSessionToken() {
        return sessionToken;
    }

    /**
     * Does nothing before a player exists. An IllegalStateException from a player in the wrong
     * state is swallowed, and the position is saved only when playback was actually running.
     */
    public void pausePlayback(){
        try {
            if(player != null && player.isPlaying()){
                player.pause();
                showNotification("net.jalrodex.qiblasalat.action.PLAY", getString(R.string.play));
                playbackPosition = player.getCurrentPosition();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        } catch (IllegalStateException ignored) {
            ignored.printStackTrace();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Receives the calls that media buttons and controllers make on the session.
     */
    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            super.onPause();
            // PAUSED is published even when nothing is playing; pausePlayback publishes it again
            // only if the player was playing.
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            pausePlayback();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            mediaSession.setActive(true);
            // Nothing is loaded before the first play-from-URI, so there is nothing to start. The
            // player must already be prepared, because start is called on it directly.
            if (player == null) return;
            player.start();
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification("net.jalrodex.qiblasalat.action.PAUSE", getString(R.string.pause));
            stopped = false;
        }

        // The title comes from the mTitle extra, so extras must not be null. Metadata is set
        // before loading because the notification posted in onPrepared reads its title from it.
        // prepareAsync returns at once and the state stays BUFFERING until onPrepared starts
        // playback. A data source that fails stops the service.
        @Override
        public void onPlayFromUri(Uri mediaUri, Bundle extras) {
            super.onPlayFromUri(mediaUri, extras);

            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, extras.getString("mTitle"))
                    .build();

            mediaSession.setMetadata(metadata);

            initPlayer();
            prepared = false;

            try {
                player.setDataSource(String.valueOf(mediaUri));
                // Loops only while the REPEAT action is in force; otherwise the end of the stream
                // reaches onCompletion.
                player.setLooping(repeatEnabled);
                player.prepareAsync();
                updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            } catch (IOException e) {
                e.printStackTrace();
                stopSelf();
            }

        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // Positions are milliseconds cast to int.
            if (player != null) player.seekTo((int) pos);
        }
    };

    public void cancelNotification() {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Records which caller owns the playback, for matchesOwner to check later.
     */
    public void setOwner(int id, String title, Context context) {
        this.ownerId = id;
        this.ownerTag = title;
        this.ownerContext = context;
    }

    /**
     * True only when the context is equal, the id is equal and the stored tag is null or equal.
     * For example, after setOwner(3, null, ctx), matchesOwner(3, "x", ctx) is true, while any call
     * with another context is false.
     */
    public boolean matchesOwner(int ownerId, String ownerTag, Context ownerContext) {
        return this.ownerContext != null && this.ownerContext.equals(ownerContext) && (this.ownerTag == null || this.ownerTag.equals(ownerTag)) && this.ownerId == ownerId;
    }

    /**
     * Has no effect before a player exists; each call wraps the texture in a new Surface.
     */
    public void setVideoSurface(SurfaceTexture surfaceTexture) {
        if(player != null) {
            this.videoSurfaceSet = true;
            player.setSurface(new Surface(surfaceTexture));
        }
    }

    public void setSessionToken(MediaSessionCompat.Token token) {
        this.sessionToken = token;
    }

    /**
     * A stopped player must be prepared again before it can start, and stopped makes getDuration
     * return 0. A player in a state that cannot stop throws IllegalStateException, which is
     * caught.
     */
    public void stopPlayback() {
        if(player == null) return;

        try {
            player.stop();
            showNotification("net.jalrodex.qiblasalat.action.PLAY", getString(R.string.play));
            stopped = true;
        } catch (IllegalStateException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Called once prepareAsync finishes: playback starts at once and the button switches to PAUSE.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        mediaPlayer.start();
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        prepared = true;
        stopped = false;
        showNotification("net.jalrodex.qiblasalat.action.PAUSE", getString(R.string.pause));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    /**
     * While looping is on, the player does not reach this callback. Completion ends in STOPPED
     * with no transport actions and removes the notification.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        stopped = true;
        cancelNotification();
    }

    /**
     * These MediaPlayerControl answers report no pause or seek support, and getAudioSessionId
     * reports 0.
     */
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return this.bufferPercentage;
    }

    /**
     * Also used as the position in each published playback state.
     */
    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {

        // Returns 0 until the loaded media is prepared, and after it is stopped.
        return player != null && prepared && !stopped ? player.getDuration() : 0;
    }

    /**
     * The player's isPlaying throws IllegalStateException in some states, and that case reports
     * false.
     */
    @Override
    public boolean isPlaying() {

        boolean state;

        if(player == null) {
            return false;
        }

        try {

            state = player.isPlaying();

        } catch (IllegalStateException ignored) {

            return false;
        }

        return state;
    }


    @Override
    public void pause() {

    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public void start() {

    }

    /**
     * Full loss pauses if needed, then always shows PLAY and publishes PAUSED. Transient loss acts
     * only while playing, and other focus changes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                try {

                    if(player != null) {
                        if(player.isPlaying()){
                            player.pause();
                        }
                    }
                    showNotification("net.jalrodex.qiblasalat.action.PLAY", getString(R.string.play));
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    if(player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                            showNotification("net.jalrodex.qiblasalat.action.PLAY", getString(R.string.play));
                            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                        }
                    }
                } catch (IllegalStateException ignored) {
                    ignored.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferPercentage = percent;
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion, which
     * repeats these steps.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        stopped = true;
        cancelNotification();
        return false;
    }
}
