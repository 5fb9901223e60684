/*
 * Drives a media-control panel: it shows the track that a notification listener reports, sends
 * play/pause, previous and next through one of three interchangeable controllers, and binds a seek
 * bar to the music stream volume. All timing goes through one main-looper handler. Its messages
 * poll the real playing state after taps, flip the cover between artwork and a logo, and start or
 * pause a spinning disc. The panel packs into a short row when more than one notification is
 * counted and expands again at one. The flags isPlaying, pendingPlayState, isFlipped and isPacked
 * tie these paths together, and onFinishInflate must run before any track info or count arrives,
 * because it finds the views and sizes.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager.NotificationListener;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.util.AnimatorTracker;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

/**
 * Acts as the click listener for the six transport buttons of both layouts; onClick tells them
 * apart by view id.
 */
public class MusicControlFrame extends LinearLayout implements View.OnClickListener {

    /**
     * Becomes true only when a pack animation's 440 ms callback runs, so it is still false while
     * packing is under way; unpacking checks it.
     */
    private boolean isPacked = false;
    /**
     * Starts at 1, so the first count above one packs the panel; setNotificationCount compares
     * each new count with this previous value.
     */
    private int notificationCount = 1;
    private boolean isPlaying = false;

    /**
     * Holds the state a tap is expected to reach. The poll (message 100) compares the real state
     * with it, and playPause toggles it instead of isPlaying while a poll is queued, so two quick
     * taps cancel out.
     */
    private boolean pendingPlayState = false;
    /**
     * Set when a flip starts, not when it ends, so duplicate 200/300 messages during the animation
     * are ignored.
     */
    private boolean isFlipped = false;
    /**
     * True between the start and the end of a drag, so that system volume updates do not move the
     * thumb under the finger.
     */
    private boolean isVolumeTouching = false;

    /**
     * Panel, image-container and cover heights for the expanded and packed layouts, in pixels, set
     * in onFinishInflate; the pack animations interpolate between each pair.
     */
    private int expandedHeight;
    private int packedHeight;
    private int expandedImageHeight;
    private int packedImageHeight;
    private int expandedCoverHeight;
    private int packedCoverHeight;
    /**
     * Seek-bar progress at ten units per stream volume step; the stream level is volumeLevel / 10.
     */
    private int volumeLevel = 0;

    /**
     * Time in ms of the last accepted tap. Taps within 500 ms after it are dropped, and new track
     * info resets it to 0 so that the next tap always passes.
     */
    private long lastClickTime = 0;

    private AudioManager audioManager;
    private MusicInfo musicInfo;
    /**
     * Chooses which MediaController class createController builds; initControlMode sets it, and a
     * track's own controlType replaces it when present.
     */
    private ControlMode controlMode;
    private MediaController mediaController;
    /**
     * Created lazily by updateRotation and then reused, so pausing keeps the disc at its current
     * angle.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Background of the image layout; it stays fully transparent while expanded and fades to
     * opaque while packed.
     */
    private Drawable coverBackground;
    private ImageView coverView;
    private View imageContainer;
    private SettingsObserver settingsObserver;

    private SeekBar volumeSeekBar;
    private UnpackViews unpackViews;
    private PackViews packViews;

    // 100: poll the playing state, 200/300: flip the cover to the logo and back,
    // 400/500: start/stop the disc rotation
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler runs on the main looper, so every case below can touch views and the
            // shared flags directly.
            switch (msg.what) {
                case 100:
                    // This local shadows the field and holds the state the system reports right
                    // now.
                    boolean isPlaying = AppUtils.isMusicPlaying(AppContextHolder.getContext());
                    // arg1 counts the retries left. A mismatch with the expected state schedules
                    // another check with one fewer, and a match commits the state and ends the
                    // chain. Trace: a tap posts arg1 10 for 1 s later; if the state never matches,
                    // checks with 10 down to 1 run at 1 to 10 s, and the one with 0 runs at 11 s
                    // in the else branch.
                    if (msg.arg1 > 0) {
                        if (isPlaying != pendingPlayState) {
                            scheduleRetry(msg);
                        } else {
                            updatePlayingState(isPlaying);
                        }
                    } else if (msg.arg1 <= 0) {
                        // With the retries used up, the real state wins; pendingPlayState is
                        // overwritten so that later taps toggle from what is actually playing.
                        Logger.warn("Music cannot control, change priority");
                        pendingPlayState = isPlaying;
                        updatePlayingState(isPlaying);
                    }
                    break;
                case 200:
                    // Drops any other queued flip-to-logo so it is not replayed later.
                    handler.removeMessages(200);
                    if (!isFlipped) {
                        animateFlip(true);
                    }
                    break;
                case 300:
                    // Clearing the queued 300s also cancels the 10-second flip back that
                    // onCoverClick scheduled, once the cover has already turned back for another
                    // reason.
                    handler.removeMessages(300);
                    if (isFlipped) {
                        animateFlip(false);
                    }
                    break;
                case 400:
                    // updateRotation starts the spin only while isPlaying is true, so a late 400
                    // after playback stopped pauses the spin instead.
                    updateRotation(true);
                    break;
                case 500:
                    updateRotation(false);
                    break;
            }
        }
    };

    /**
     * Any change under Settings.System, including changes unrelated to volume, makes it re-read
     * the music stream level; callbacks run on the main-looper handler passed in.
     */
    private class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.verbose("Settings change detected");
            syncVolumeFromSystem();
        }
    }

    /**
     * Strategies for sending transport commands; createController maps each one to a single
     * MediaController class.
     */
    public enum ControlMode {
        AUDIO_MANAGER_MEDIA_KEY, MEDIA_BUTTON_WITH_PACKAGE_NAME, NOTIFICATION_PENDING_INTENT
    }

    /**
     * Forwards track updates from NotificationListManager; it is installed only while the panel is
     * attached to a window.
     */
    private NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onMusicInfo(MusicInfo info) {
            setMusicNotificationInfo(info);
        }
    };

    public MusicControlFrame(Context context) {
        this(context, null);
    }

    public MusicControlFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The observer posts onto the same main-looper handler that carries the messages.
        settingsObserver = new SettingsObserver(handler);
        // Picks a default mode by API level and builds its controller, so mediaController is
        // non-null once construction ends.
        initControlMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listener and observer are registered here and removed in onDetachedFromWindow, so a
        // detached panel gets no track or settings callbacks.
        NotificationListManager.getInstance().setNotificationListener(notificationListener);
        getContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationListManager.getInstance().setNotificationListener(null);
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(this);
        // Fixed dp sizes are converted once here; setNotificationCount and both pack animations
        // use these pixel values.
        expandedHeight = DisplayUtils.dpToPx(getContext(), 350);
        packedHeight = DisplayUtils.dpToPx(getContext(), 63);
        expandedImageHeight = DisplayUtils.dpToPx(getContext(), 190);
        packedImageHeight = DisplayUtils.dpToPx(getContext(), 47);
        expandedCoverHeight = DisplayUtils.dpToPx(getContext(), 94);
        packedCoverHeight = DisplayUtils.dpToPx(getContext(), 22.8f);
    }

    /**
     * Finds the child views, wires the listeners and seeds the volume bar from the current stream
     * level. It is called from onFinishInflate, so every view field is null before that.
     */
    protected void initViews(View rootView) {
        imageContainer = findViewById(R.id.music_image_container);
        // A camera distance of eight screen heights flattens the perspective of the Y-axis flip,
        // so the disc does not seem to bulge toward the viewer mid-turn.
        imageContainer.setCameraDistance(8 * DisplayUtils.getScreenHeight(getContext()));
        ImageView disc = (ImageView) rootView.findViewById(R.id.music_image_disc);
        coverView = (ImageView) rootView.findViewById(R.id.music_image_cover);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.music_volume_seekbar);

        // The disc, not the cover, takes the tap that flips between artwork and logo.
        disc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClick();
                ResultReporter.reportResult(543, "", true);
            }
        });

        View imageLayout = findViewById(R.id.music_image_layout);
        coverBackground = getContext().getResources().getDrawable(
                R.drawable.background_white_corner_alpha_20);
        // Starts transparent to match the expanded layout; packControls fades it to 255 and
        // unpackControls fades it back to 0.
        coverBackground.setAlpha(0);
        imageLayout.setBackgroundDrawable(coverBackground);

        // Both helpers wire their buttons to this panel's onClick.
        unpackViews = new UnpackViews(rootView);
        packViews = new PackViews(rootView);

        // Progress runs ten to one against stream steps for a finer drag. With a stream maximum of
        // 15 the bar runs 0..150, and progress 87 sets level 87 / 10 = 8.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
        volumeSeekBar.setProgress(volumeLevel);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Progress at the start of the current drag; it is compared at the end to name the
            // direction.
            int lastProgress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isVolumeTouching = false;
                Logger.debug("Music stop volume == " + seekBar.getProgress());
                try {
                    // Sets the final level again on release; the report says Lower only when the
                    // drag ended below where it began.
                    int streamLevel = seekBar.getProgress() / 10;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamLevel, 0);

                    int newProgress = seekBar.getProgress();
                    ResultReporter.reportResult(542, lastProgress > newProgress ? "Lower" : "Louder", true);
                } catch (SecurityException se) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isVolumeTouching = true;
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume. setProgress calls from syncVolumeFromSystem
                // arrive with fromUser false, so they do not echo back into AudioManager.
                if (fromUser) {
                    volumeLevel = progress;
                    try {
                        // Volume follows the thumb live, but the stream level changes only when
                        // progress crosses a multiple of ten.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 10, 0);
                    } catch (SecurityException se) {
                    }
                }
            }
        });
    }

    /**
     * Called with each reported track and ignores null. The controller is rebuilt when there is no
     * mode, no earlier track or a different package, so commands go to the app that now owns the
     * notification.
     */
    public void setMusicNotificationInfo(MusicInfo info) {
        Logger.debug("Music setInfo == " + info);
        if (info == null) {
            return;
        }
        // The main page keeps the frame hidden until a music app's notification arrives; the
        // refresh request lets the notification panel tell the shown frame its count.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
        }

        if (controlMode == null || musicInfo == null
                || !TextUtils.equals(musicInfo.packageName, info.packageName)) {
            // A track's own controlType wins; without one, the current mode is kept.
            controlMode = info.controlType != null ? info.controlType : controlMode;
            createController();
        }
        musicInfo = info;
        // Resetting the debounce lets the first tap on new track info through at once.
        lastClickTime = 0;

        // Artwork shows only while playing and facing front, trying album art first, then the
        // notification's large icon, then the logo. When paused or flipped, the logo shows.
        if (isPlaying && !isFlipped) {
            if (info.albumArt != null) {
                coverView.setImageBitmap(info.albumArt);
            } else if (info.notification.largeIcon != null) {
                coverView.setImageBitmap(info.notification.largeIcon);
            } else {
                coverView.setImageResource(R.drawable.music_logo);
            }
        } else {
            coverView.setImageResource(R.drawable.music_logo);
        }
        // Both layouts are bound, so switching between packed and expanded never shows stale text.
        unpackViews.bindInfo(info);
        packViews.bindInfo(info);

        // Reads the real state now, which also starts or stops the spin and the flip if the state
        // changed.
        updatePlayingState(AppUtils.isMusicPlaying(getContext()));
        // With no tap awaiting its poll, the state a tap starts from is the real one.
        if (!handler.hasMessages(100)) {
            pendingPlayState = isPlaying;
        }
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // A tap counts only if more than 500 ms have passed since the last counted one. With taps
        // at 1000, 1400 and 1600 ms, the second is dropped (400 ms) and the third passes (600 ms
        // after 1000).
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            String action = "";

            switch (v.getId()) {
                case R.id.music_control_pack_prev: {
                    action = "Previous";
                    previous();
                    break;
                }
                case R.id.music_control_pack_next: {
                    action = "Next";
                    next();
                    break;
                }
                case R.id.music_control_pack_playpause: {
                    // The label is read before playPause runs, so it names what the tap asked for.
                    action = isPlaying ? "Pause" : "Play";
                    playPause();
                    break;
                }
                case R.id.music_control_unpack_playpause: {
                    action = isPlaying ? "Pause" : "Play";
                    playPause();
                    break;
                }
                case R.id.music_control_unpack_prev: {
                    action = "Previous";
                    previous();
                    break;
                }
                case R.id.music_control_unpack_next: {
                    action = "Next";
                    next();
                    break;
                }
            }
            // Every counted tap, not just play/pause, starts a ten-retry poll of the playing state
            // one second later.
            scheduleRetry(null);
            ResultReporter.reportResult(544, action, true);
        }
    }

    /**
     * Sends the toggle, then predicts the new state and shows its icon at once instead of waiting
     * for the poll.
     */
    private void playPause() {
        if (mediaController.isAvailable()) {
            mediaController.playPause();
        }
        // onClick calls this before posting the tap's own poll, so a queued 100 here belongs to an
        // earlier tap whose effect isPlaying may not show yet. Example: while playing, tap 1
        // predicts paused; tap 2 before the poll predicts playing again.
        pendingPlayState = !(handler.hasMessages(100) ? pendingPlayState : isPlaying);

        if (pendingPlayState) {
            // it's pause
            packViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
        } else {
            // it's play
            packViews.playPauseButton.setImageResource(R.drawable.music_control_play);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_play);
        }

    }

    /**
     * Does nothing when the controller reports no target.
     */
    private void previous() {
        if (mediaController.isAvailable()) {
            mediaController.previous();
        }
    }

    private void next() {
        if (mediaController.isAvailable()) {
            mediaController.next();
        }
    }

    // Re-checks the playing state a second later, up to 10 times
    private void scheduleRetry(Message msg) {
        Message retry = Message.obtain();
        retry.what = 100;
        if (msg == null) {
            retry.arg1 = 10;
        } else {
            // Decrements the handled message's count and carries it into the new message, so the
            // chain ends once arg1 reaches 0; a null message starts a new chain at 10.
            retry.arg1 = --msg.arg1;
        }
        handler.sendMessageDelayed(retry, 1000);
    }

    /**
     * The icons always follow the given state, even when it is unchanged, which overwrites any
     * predicted icon from playPause; the spin and flip react only to a real change.
     */
    private void updatePlayingState(boolean isPlaying) {
        Logger.debug("Music isPlaying == " + isPlaying);
        if (isPlaying) {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
        } else {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_play);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_play);
        }
        // Returning here keeps repeated polls with the same answer from re-posting flip and spin
        // messages.
        if (this.isPlaying == isPlaying) {
            return;
        }
        this.isPlaying = isPlaying;

        if (this.isPlaying) {
            // Starting playback flips the cover to artwork and starts the spin after 10 ms, or
            // after 640 ms when the cover shows its logo side, giving the flip back time to play
            // first.
            long delay = 10;
            if (isFlipped) {
                delay += 630;
            }
            handler.sendEmptyMessage(300);
            handler.sendEmptyMessageDelayed(400, delay);
        } else {
            // Stopping cancels a pending flip back, pauses the spin and turns the cover to the
            // logo after 10 ms.
            handler.removeMessages(300);
            handler.sendEmptyMessage(500);
            handler.sendEmptyMessageDelayed(200, 10);
        }
    }

    /**
     * Skipped during a drag. The comparison is in stream steps, so a thumb between steps is not
     * snapped: volumeLevel 87 and stream 8 match and nothing moves, while stream 9 sets progress
     * to 90.
     */
    private void syncVolumeFromSystem() {
        if (audioManager != null && volumeSeekBar != null && !isVolumeTouching) {
            int streamVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (streamVol != volumeLevel / 10) {
                volumeLevel = streamVol * 10;
                volumeSeekBar.setProgress(volumeLevel);
            }
        }
    }

    /**
     * Packs on a change from exactly 1 to more, unpacks on a change from more to exactly 1, and
     * otherwise only snaps the height to the current layout's size. Examples: 1 to 3 packs, 3 to 5
     * adjusts the height only, 3 to 1 unpacks, and 0 to 2 adjusts the height only.
     */
    public void setNotificationCount(int count) {
        Logger.debug("doPack old == " + notificationCount + "  new == " + count + "  isPacked == "
                + isPacked + "  h == " + getHeight());
        if (notificationCount == 1 && count > 1 && !isPacked) {
            packControls();
        } else if (notificationCount > 1 && count == 1 && isPacked) {
            unpackControls();
        } else {
            // Applies the height that isPacked calls for; while a pack is still animating isPacked
            // is false, so this branch applies the expanded height.
            if (isPacked && getHeight() != packedHeight) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                Logger.debug("doPack old h == " + lp.height);
                lp.height = packedHeight;
                setLayoutParams(lp);
                requestLayout();
                Logger.debug("doPack new h == " + getHeight());
            } else if (!isPacked && getHeight() != expandedHeight) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                Logger.debug("doPack old h == " + lp.height);
                lp.height = expandedHeight;
                setLayoutParams(lp);
                requestLayout();
                Logger.debug("doPack new h == " + getHeight());
            }
        }
        // Stored even when no animation ran, so the next call compares against the latest count;
        // the pack callback also reads it.
        notificationCount = count;
    }

    /**
     * With no mode yet, it picks AUDIO_MANAGER_MEDIA_KEY from API 19 and
     * MEDIA_BUTTON_WITH_PACKAGE_NAME below that. With a mode set, it moves on: media button to
     * pending intent, pending intent to the API-level default, audio manager to media button.
     */
    private void initControlMode() {
        if (controlMode == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                controlMode = ControlMode.AUDIO_MANAGER_MEDIA_KEY;
            } else {
                controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
            }
        } else {
            switch (controlMode) {
                case MEDIA_BUTTON_WITH_PACKAGE_NAME:
                    controlMode = ControlMode.NOTIFICATION_PENDING_INTENT;
                    break;
                case NOTIFICATION_PENDING_INTENT:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        controlMode = ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                    } else {
                        controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                    }
                    break;
                case AUDIO_MANAGER_MEDIA_KEY:
                    controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                    break;
            }
        }
        Logger.debug("toggle control is " + mediaController);
        createController();
    }

    /**
     * Replaces the controller with a new instance for controlMode; the controllers keep no fields
     * of their own and read musicInfo when a command is sent.
     */
    private void createController() {
        switch (controlMode) {
            case MEDIA_BUTTON_WITH_PACKAGE_NAME:
                mediaController = new MediaButtonController();
                break;
            case NOTIFICATION_PENDING_INTENT:
                mediaController = new PendingIntentController();
                break;
            case AUDIO_MANAGER_MEDIA_KEY:
                mediaController = new AudioManagerController();
                break;
        }
    }

    /**
     * The spin is one linear 0 to 360 degree turn every 15 s, repeated forever. A start request
     * while not playing falls through to the stop branch.
     */
    private void updateRotation(boolean start) {
        if (start && isPlaying) {
            if (rotationAnimator == null) {
                rotationAnimator = AnimatorTracker.createAnimator(imageContainer,
                        PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));
                rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setDuration(15000);
            }
            // From API 19 a paused spin resumes from its angle, whereas start() would begin again
            // from 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (rotationAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    rotationAnimator.start();
                }
            } else {
                rotationAnimator.start();
            }
        } else {
            if (rotationAnimator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (rotationAnimator.isRunning()) {
                        rotationAnimator.pause();
                    }
                } else {
                    // Below API 19 there is no pause, so end() jumps the disc to 360 degrees,
                    // which looks the same as 0.
                    rotationAnimator.end();
                }
            }
        }
    }

    /**
     * From the logo side, it flips back now and restarts the spin 640 ms later, replacing any
     * queued spin start. From the artwork side, it pauses the spin, flips to the logo, flips back
     * after 10 s and restarts the spin at 10.64 s; the spin restarts only if music is playing
     * then.
     */
    private void onCoverClick() {
        if (isFlipped) {
            handler.sendEmptyMessage(300);
            handler.removeMessages(400);
            handler.sendEmptyMessageDelayed(400, 640);
        } else {
            handler.sendEmptyMessage(500);
            handler.sendEmptyMessage(200);
            handler.sendEmptyMessageDelayed(300, 10000);
            handler.sendEmptyMessageDelayed(400, 10640);
        }
    }

    /**
     * With poke true, the image container turns from 0 to 180 degrees around Y with a dip to 80%
     * size; with false, it turns back from 180 to 0. Each is a shrink-and-turn-out set followed in
     * sequence by a grow-and-turn-in set.
     */
    private void animateFlip(final boolean poke) {
        if (poke) {
            // scale down disk
            Animator scaleDown = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f));
            scaleDown.setDuration(280);
            scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());

            // rotate out
            Animator rotateOut = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 0, 90));
            rotateOut.setStartDelay(80);
            rotateOut.setDuration(200);
            rotateOut.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet rotateAndScaleDown = new AnimatorSet();
            rotateAndScaleDown.playTogether(rotateOut, scaleDown);
            // Giving a set a duration sets that length on each of its animators, so both parts of
            // this half run for 280 ms.
            rotateAndScaleDown.setDuration(280);

            // rotate in
            Animator rotateIn = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 90, 180));
            rotateIn.setDuration(280);
            rotateIn.setInterpolator(new AccelerateDecelerateInterpolator());

            // scale up it
            Animator scaleUp = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f));
            scaleUp.setDuration(360);
            scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet rotateAndScaleUp = new AnimatorSet();
            rotateAndScaleUp.playTogether(rotateIn, scaleUp);
            rotateAndScaleUp.setDuration(360);

            AnimatorSet rotateAndScale = new AnimatorSet();
            rotateAndScale.playSequentially(rotateAndScaleDown, rotateAndScaleUp);
            rotateAndScale.start();

            // At 280 ms, the length given to the first half, the cover gets its own half-turn and
            // the logo image, so the swap happens partway through the flip rather than at either
            // end.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverView.setRotationY(180);
                    coverView.setImageResource(R.drawable.music_logo);
                }
            }, 280);
        } else {
            // scale down disk
            Animator scaleDown = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f));
            scaleDown.setDuration(280);
            scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());

            // rotate out
            Animator rotateOut = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 180, 90));
            rotateOut.setStartDelay(80);
            rotateOut.setDuration(200);
            rotateOut.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet rotateAndScaleDown = new AnimatorSet();
            rotateAndScaleDown.playTogether(rotateOut, scaleDown);
            rotateAndScaleDown.setDuration(280);

            // rotate in
            Animator rotateIn = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 90, 0));
            rotateIn.setDuration(280);
            rotateIn.setInterpolator(new AccelerateDecelerateInterpolator());

            // scale up it
            Animator scaleUp = AnimatorTracker.createAnimator(imageContainer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f));
            scaleUp.setDuration(360);
            scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet rotateAndScaleUp = new AnimatorSet();
            rotateAndScaleUp.playTogether(rotateIn, scaleUp);
            rotateAndScaleUp.setDuration(360);

            AnimatorSet rotateAndScale = new AnimatorSet();
            rotateAndScale.playSequentially(rotateAndScaleDown, rotateAndScaleUp);
            rotateAndScale.start();

            // Midway through the flip, the cover's own turn is undone and the album art restored;
            // without album art the logo stays, even when the notification has a large icon.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverView.setRotationY(0);
                    if (musicInfo != null && musicInfo.albumArt != null) {
                        coverView.setImageBitmap(musicInfo.albumArt);
                    }
                }
            }, 280);
        }
        // Set at the start of the animation; the 200/300 handlers rely on this to skip duplicate
        // flips.
        isFlipped = poke;
    }

    /**
     * Runs five animations together: the image slides left and shrinks, the panel collapses to
     * packedHeight, the volume row fades and the image background turns opaque. The expanded
     * controls fade out and the packed ones slide in at the same time.
     */
    private void packControls() {
        if (!isPacked) {
            // 84 / 2 is integer 42, so the slide is 42 dp minus half the screen width. On a 1080
            // px screen at 3 px per dp, that is 126 - 540 = -414 px.
            int offset =
                    DisplayUtils.dpToPx(getContext(), 84 / 2) - DisplayUtils.getScreenWidth(getContext()) / 2;
            final int delay = 40;

            final View container = findViewById(R.id.music_image_container);
            Animator hideLeft = AnimatorTracker.createAnimator(container,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, offset));
            hideLeft.setInterpolator(new AccelerateDecelerateInterpolator());

            ValueAnimator shrinkContainer = ValueAnimator.ofFloat(1, 0);
            shrinkContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // fraction runs from 1 to 0 and mixes the two sizes linearly. At 0.5 the
                    // container is halfway between 190 dp and 47 dp (118.5 dp), and the cover is
                    // halfway between 94 dp and 22.8 dp (58.4 dp).
                    float fraction = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.height =
                            (int) ((fraction * (expandedImageHeight - packedImageHeight)) + packedImageHeight);
                    container.setLayoutParams(lp);

                    ViewGroup.LayoutParams imageLP = coverView.getLayoutParams();
                    imageLP.height =
                            (int) ((fraction * (expandedCoverHeight - packedCoverHeight)) + packedCoverHeight);
                    coverView.setLayoutParams(imageLP);

                }
            });
            shrinkContainer.setInterpolator(new AccelerateDecelerateInterpolator());

            final View volumeLayout = findViewById(R.id.music_volume_layout);
            ValueAnimator fadeOutVolume = ValueAnimator.ofFloat(1, 0);
            fadeOutVolume.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (Float) valueAnimator.getAnimatedValue();
                    volumeLayout.setAlpha(alpha);
                }

            });
            fadeOutVolume.setDuration(delay * 3);

            // The volume row leaves the layout at 80 ms, before the set ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeLayout.setVisibility(View.GONE);
                }
            }, delay * 2);

            ValueAnimator opaqueBackground = ValueAnimator.ofInt(0, 255);
            opaqueBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    coverBackground.setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            // Collapses the panel itself from expandedHeight to packedHeight by rewriting its
            // layout height on every frame.
            ValueAnimator collapseContainer = ValueAnimator.ofInt(expandedHeight, packedHeight);
            collapseContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = (Integer) valueAnimator.getAnimatedValue();
                    setLayoutParams(lp);
                }
            });

            AnimatorSet animators = new AnimatorSet();
            animators.playTogether(fadeOutVolume, hideLeft, collapseContainer, shrinkContainer,
                    opaqueBackground);
            // This duration is set on each of the five animators, so all of them run for 360 ms.
            animators.setDuration(360);
            animators.start();

            // The final height and isPacked are committed at 440 ms, 80 ms after the animation, so
            // the panel ends at exactly packedHeight whatever the last animated value was.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("doPack setHeight, before == " + getHeight() + "  to == " + packedHeight);
                    isPacked = true;
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = packedHeight;
                    setLayoutParams(lp);
                    // A drop back to one notification while packing is applied once packing ends.
                    if (notificationCount == 1) {
                        unpackControls();
                    }
                }
            }, 440);

            // Volume input is off while packed, and the two button sets swap; each hide or show
            // also toggles the clickability of its three buttons.
            volumeSeekBar.setEnabled(false);
            unpackViews.hide();
            packViews.show();
        }
    }

    /**
     * Mirrors packControls over 400 ms and commits the expanded height and isPacked = false at 480
     * ms; it runs only when the panel is fully packed.
     */
    private void unpackControls() {
        if (isPacked) {
            int offset =
                    DisplayUtils.dpToPx(getContext(), 84 / 2) - DisplayUtils.getScreenWidth(getContext()) / 2;

            final View container = findViewById(R.id.music_image_container);
            ObjectAnimator showLeft = AnimatorTracker.createAnimator(container,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offset, 0));

            ValueAnimator expandContainer = ValueAnimator.ofFloat(0, 1);
            expandContainer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    lp.height =
                            (int) ((fraction * (expandedImageHeight - packedImageHeight)) + packedImageHeight);
                    container.setLayoutParams(lp);

                    ViewGroup.LayoutParams imageLP = coverView.getLayoutParams();
                    imageLP.height =
                            (int) ((fraction * (expandedCoverHeight - packedCoverHeight)) + packedCoverHeight);
                    coverView.setLayoutParams(imageLP);

                }
            });

            final View volumeLayout = findViewById(R.id.music_volume_layout);
            // Packing left the volume row GONE, so it must be made visible at alpha 0 before it
            // can fade in.
            volumeLayout.setVisibility(View.VISIBLE);
            volumeLayout.setAlpha(0);

            ValueAnimator fadeInVolume = ValueAnimator.ofFloat(0, 1);
            fadeInVolume.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    volumeLayout.setAlpha(alpha);
                }

            });

            ValueAnimator transparentBackground = ValueAnimator.ofInt(255, 0);
            transparentBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    coverBackground.setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            // Grows the whole panel from packedHeight to expandedHeight, while expandContainer
            // grows the image and the cover as fraction goes from 0 to 1.
            ValueAnimator expandContainer2 = ValueAnimator.ofInt(packedHeight, expandedHeight);
            expandContainer2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(lp);
                }
            });

            AnimatorSet animators = new AnimatorSet();
            animators.playTogether(showLeft, fadeInVolume, expandContainer2, expandContainer,
                    transparentBackground);
            animators.setDuration(400);
            animators.start();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("doPack setHeight, before == " + getHeight() + "  to == "
                            + expandedHeight);
                    // isPacked stays true until this runs, so packControls ignores calls during
                    // the expand animation.
                    isPacked = false;
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    lp.height = expandedHeight;
                    setLayoutParams(lp);
                }
            }, 480);

            volumeSeekBar.setEnabled(true);
            unpackViews.show();
            packViews.hide();
        }
    }

    /**
     * Holds the expanded layout's transport buttons and text; hide and show fade the layouts and
     * turn clickability off or on, so only the visible set takes taps.
     */
    private class UnpackViews {
        ImageView playPauseButton;
        View prevButton;
        View nextButton;
        TextView titleView;
        TextView textView;

        /**
         * The root view passed in is used only to look up the child views.
         */
        UnpackViews(View weatherZoneLayout) {
            playPauseButton =
                    (ImageView) weatherZoneLayout.findViewById(R.id.music_control_unpack_playpause);
            prevButton = weatherZoneLayout.findViewById(R.id.music_control_unpack_prev);
            nextButton = weatherZoneLayout.findViewById(R.id.music_control_unpack_next);

            titleView = (TextView) weatherZoneLayout.findViewById(R.id.music_content_unpack_title);
            textView = (TextView) weatherZoneLayout.findViewById(R.id.music_content_unpack_text);

            playPauseButton.setOnClickListener(MusicControlFrame.this);
            prevButton.setOnClickListener(MusicControlFrame.this);
            nextButton.setOnClickListener(MusicControlFrame.this);
        }

        void hide() {
            View contentLayout = findViewById(R.id.music_content_unpack_layout);
            ObjectAnimator fadeOutContent = AnimatorTracker.createAnimator(contentLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));

            View controlLayout = findViewById(R.id.music_control_unpack_layout);
            ObjectAnimator fadeOutControl = AnimatorTracker.createAnimator(controlLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));

            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeOutContent, fadeOutControl);
            set.setDuration(120);
            set.start();

            final View finalContentLayout = contentLayout;
            final View finalControlLayout = controlLayout;
            // The layouts go GONE at 120 ms, when the fade has finished, so they stop taking space
            // only after they are invisible.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalContentLayout.setVisibility(View.GONE);
                    finalControlLayout.setVisibility(View.GONE);
                }
            }, 120);

            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);
        }

        /**
         * Rebinds the current track first, since the text may have changed while hidden; both
         * layouts then fade in from 0 after 40 ms over 400 ms.
         */
        void show() {
            View contentLayout = findViewById(R.id.music_content_unpack_layout);
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.setAlpha(0);
            bindInfo(musicInfo);

            ObjectAnimator fadeInContent = AnimatorTracker.createAnimator(contentLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));

            View controlLayout = findViewById(R.id.music_control_unpack_layout);
            controlLayout.setVisibility(View.VISIBLE);
            controlLayout.setAlpha(0);

            ObjectAnimator fadeInControl = AnimatorTracker.createAnimator(controlLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));

            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeInContent, fadeInControl);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setStartDelay(40);
            set.setDuration(400);
            set.start();

            playPauseButton.setClickable(true);
            prevButton.setClickable(true);
            nextButton.setClickable(true);
        }

        /**
         * Null leaves the previous text in place.
         */
        void bindInfo(MusicInfo info) {
            if (info == null) {
                return;
            }
            titleView.setText(info.title);
            textView.setText(info.text);
        }

    }

    /**
     * Holds the packed layout's transport buttons and text, shown and hidden opposite to
     * UnpackViews.
     */
    private class PackViews  {
        ImageView playPauseButton;
        View prevButton;
        View nextButton;
        TextView titleView;
        TextView textView;

        PackViews(View weatherZoneLayout) {
            playPauseButton = (ImageView) weatherZoneLayout.findViewById(R.id.music_control_pack_playpause);
            prevButton = weatherZoneLayout.findViewById(R.id.music_control_pack_prev);
            nextButton = weatherZoneLayout.findViewById(R.id.music_control_pack_next);
            titleView = (TextView) weatherZoneLayout.findViewById(R.id.music_content_pack_title);
            textView = (TextView) weatherZoneLayout.findViewById(R.id.music_content_pack_text);

            playPauseButton.setOnClickListener(MusicControlFrame.this);
            prevButton.setOnClickListener(MusicControlFrame.this);
            nextButton.setOnClickListener(MusicControlFrame.this);
            // The buttons become clickable only in show(), because the panel starts expanded with
            // isPacked false.
            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);

        }

        /**
         * Content and controls slide in 103 dp from the right over 280 ms. Meanwhile title, text,
         * previous, play/pause and next fade in one after another, 40 ms apart (40 to 200 ms), and
         * the whole set starts after 40 ms.
         */
        void show() {
            View contentLayout = findViewById(R.id.music_content_pack_layout);
            contentLayout.setAlpha(1);
            contentLayout.setVisibility(View.VISIBLE);
            // The parent layouts are made opaque while the children start at 0, so the staggered
            // child fades are what shows.
            titleView.setAlpha(0);
            textView.setAlpha(0);
            bindInfo(musicInfo);

            ObjectAnimator slideInContent = AnimatorTracker.createAnimator(contentLayout,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                            DisplayUtils.dpToPx(getContext(), 86 + 17), 0));
            slideInContent.setDuration(280);

            View controlLayout = findViewById(R.id.music_control_pack_layout);
            controlLayout.setAlpha(1);
            controlLayout.setVisibility(View.VISIBLE);
            prevButton.setAlpha(0);
            playPauseButton.setAlpha(0f);
            nextButton.setAlpha(0);

            ObjectAnimator slideInControl = AnimatorTracker.createAnimator(controlLayout,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                            DisplayUtils.dpToPx(getContext(), 86 + 17), 0));
            slideInControl.setDuration(280);

            ObjectAnimator fadeInTitle = AnimatorTracker.createAnimator(titleView,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            fadeInTitle.setDuration(200);
            fadeInTitle.setStartDelay(40);

            ObjectAnimator fadeInText = AnimatorTracker.createAnimator(textView,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            fadeInText.setDuration(200);
            fadeInText.setStartDelay(40 * 2);

            ObjectAnimator fadeInPrev = AnimatorTracker.createAnimator(prevButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            fadeInPrev.setDuration(200);
            fadeInPrev.setStartDelay(40 * 3);

            ObjectAnimator fadeInPlayPause = AnimatorTracker.createAnimator(playPauseButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            fadeInPlayPause.setDuration(200);
            fadeInPlayPause.setStartDelay(40 * 4);

            ObjectAnimator fadeInNext = AnimatorTracker.createAnimator(nextButton,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            fadeInNext.setDuration(200);
            fadeInNext.setStartDelay(40 * 5);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(slideInContent, slideInControl, fadeInTitle, fadeInText, fadeInPrev,
                    fadeInPlayPause, fadeInNext);
            set.setStartDelay(40);
            set.start();

            playPauseButton.setClickable(true);
            prevButton.setClickable(true);
            nextButton.setClickable(true);
        }

        void hide() {
            final View contentLayout = findViewById(R.id.music_content_pack_layout);
            ObjectAnimator fadeOutContent = AnimatorTracker.createAnimator(contentLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
            fadeOutContent.setDuration(120);

            final View controlLayout = findViewById(R.id.music_control_pack_layout);
            ObjectAnimator fadeOutControl = AnimatorTracker.createAnimator(controlLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
            fadeOutControl.setDuration(120);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeOutContent, fadeOutControl);
            set.start();

            // The layouts go GONE when the 120 ms fade ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                }
            }, 120);

            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);
        }

        void bindInfo(MusicInfo info) {
            if (info == null) {
                return;
            }
            titleView.setText(info.title);
            textView.setText(info.text);
        }
    }

    /**
     * Each command is skipped when isAvailable() returns false; the controller chosen by
     * controlMode implements these.
     */
    interface MediaController {
        boolean isAvailable();

        void playPause();

        void previous();

        void next();
    }

    /**
     * Sends media-button broadcasts, aimed at the track's package when a name is known.
     */
    private class MediaButtonController implements MediaController {

        @Override
        public boolean isAvailable() {
            // Needs track info, because every command reads musicInfo.packageName.
            return musicInfo != null;
        }

        @Override
        public void playPause() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, musicInfo.packageName);
        }

        @Override
        public void previous() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS, musicInfo.packageName);
        }

        @Override
        public void next() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT, musicInfo.packageName);
        }

        /**
         * A press is a down event then an up event, each in its own ordered broadcast; with an
         * empty or null package, the broadcasts are not limited to one app.
         */
        private void sendMediaButton(int keyCode, String pkgName) {
            Logger.debug("Music MEDIA_BUTTON pkgName == " + pkgName);
            Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            intentDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            if (!TextUtils.isEmpty(pkgName)) {
                intentDown.setPackage(pkgName);
            }
            getContext().sendOrderedBroadcast(intentDown, null);

            Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            intentUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
            if (!TextUtils.isEmpty(pkgName)) {
                intentUp.setPackage(pkgName);
            }
            getContext().sendOrderedBroadcast(intentUp, null);
        }

    }

    /**
     * Fires the PendingIntents carried in the track info; a command whose intent is missing does
     * nothing.
     */
    private class PendingIntentController implements MediaController {

        @Override
        public boolean isAvailable() {
            return musicInfo != null;
        }

        @Override
        public void playPause() {
            // While playing, toggleIntent is tried first and playPauseIntent second; while paused,
            // the order is reversed.
            if (isPlaying) {
                // it's play
                if (musicInfo.toggleIntent != null) {
                    sendPendingIntent(musicInfo.toggleIntent);
                } else if (musicInfo.playPauseIntent != null) {
                    sendPendingIntent(musicInfo.playPauseIntent);
                }
            } else {
                // it's pause
                if (musicInfo.playPauseIntent != null) {
                    sendPendingIntent(musicInfo.playPauseIntent);
                } else if (musicInfo.toggleIntent != null) {
                    sendPendingIntent(musicInfo.toggleIntent);
                }
            }
        }

        @Override
        public void previous() {
            if (musicInfo.previousIntent != null) {
                sendPendingIntent(musicInfo.previousIntent);
            }
        }

        @Override
        public void next() {
            if (musicInfo.nextIntent != null) {
                sendPendingIntent(musicInfo.nextIntent);
            }
        }

        /**
         * Any exception from send(), such as a cancelled intent, is logged and not rethrown, so a
         * failed command leaves the panel running.
         */
        private void sendPendingIntent(PendingIntent pendingIntent) {
            Logger.debug("Music pending action == " + pendingIntent);
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    Logger.error("Music pending");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches media key events through AudioManager; it always reports itself available and
     * sends nothing below API 19.
     */
    private class AudioManagerController implements MediaController {

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void playPause() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // sendKeyEvent turns PAUSE into PLAY_PAUSE, so this command toggles in both
                // directions.
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
            }
        }

        @Override
        public void previous() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
        }

        @Override
        public void next() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void sendKeyEvent(int keyCode) {
            // PLAY and PAUSE both collapse to PLAY_PAUSE, making the key a toggle.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            }
            // Down and up share one timestamp; the up event is built first, but down is dispatched
            // first.
            long now = System.currentTimeMillis();
            KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);

            Logger.debug("Music audioMgr keyevent");
            // Uses the application context's AudioManager, not the panel's own field.
            AudioManager audioManager =
                    (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(down);
            audioManager.dispatchMediaKeyEvent(up);
        }
    }
}
