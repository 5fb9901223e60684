/*
 * Runs a four-digit PIN pad built from an inflated layout with ten digit keys, a delete key and
 * four dots. Each click appends the key's tag to input or removes its last character, then
 * updateDots repaints the affected dots. The fourth digit triggers checkPassword, which salts and
 * hashes the PIN. It reports a new PIN, or verifies against the stored hash and shakes the dots on
 * mismatch, then clears input 200 ms later. state gates both digit entry and delete.
 */
package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.listener.PasswordListener;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

public class LockPinView extends LinearLayout implements View.OnClickListener {
    /**
     * Same settings prefix as Lock9View, so a PIN is salted the same way as a pattern.
     */
    private static final String salt = LockScreenSettings.getPasswordPrefix();

    /**
     * Dot i is checked once at least i + 1 digits are entered.
     */
    private ImageView[] dots;
    private LinearLayout dotContainer;
    private StringBuilder input = new StringBuilder();
    private PasswordListener resultListener;
    private Vibrator vibrator;
    private String password;
    /**
     * setInputEnabled switches between NORMAL and DISABLE; any state other than DISABLE accepts
     * input.
     */
    private PinState state = PinState.NORMAL;

    /**
     * Posted after each complete PIN. Until it runs, input holds four digits, so further digits
     * are ignored.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            clearInput();
        }
    };

    public LockPinView(Context context) {
        this(context, null);
    }

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LockPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LockPinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Clears existing children before inflating the pad, so the lookups below resolve inside this
     * layout. Every constructor reaches here, the one-argument one through the two-argument one.
     */
    private void initViews() {
        removeAllViews();
        addView(inflate(getContext(), R.layout.layout_pin_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        dots = new ImageView[4];
        dots[0] = (ImageView) findViewById(R.id.pin_passwd_1);
        dots[1] = (ImageView) findViewById(R.id.pin_passwd_2);
        dots[2] = (ImageView) findViewById(R.id.pin_passwd_3);
        dots[3] = (ImageView) findViewById(R.id.pin_passwd_4);

        dotContainer = (LinearLayout) findViewById(R.id.pin_passwd);

        TextView one = (TextView) findViewById(R.id.one);
        one.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        one.setOnClickListener(this);
        TextView two = (TextView) findViewById(R.id.two);
        two.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        two.setOnClickListener(this);
        TextView three = (TextView) findViewById(R.id.three);
        three.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        three.setOnClickListener(this);
        TextView four = (TextView) findViewById(R.id.four);
        four.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        four.setOnClickListener(this);
        TextView five = (TextView) findViewById(R.id.five);
        five.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        five.setOnClickListener(this);
        TextView six = (TextView) findViewById(R.id.six);
        six.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        six.setOnClickListener(this);
        TextView seven = (TextView) findViewById(R.id.seven);
        seven.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        seven.setOnClickListener(this);
        TextView eight = (TextView) findViewById(R.id.eight);
        eight.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        eight.setOnClickListener(this);
        TextView nine = (TextView) findViewById(R.id.nine);
        nine.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        nine.setOnClickListener(this);
        TextView zero = (TextView) findViewById(R.id.zero);
        zero.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        zero.setOnClickListener(this);

        findViewById(R.id.delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
                if (PinState.DISABLE != state) {
                    // Digits beyond the fourth are dropped, and the fourth triggers verification
                    // immediately.
                    if (input.length() < 4) {
                        // The digit comes from the key's tag, not its id, so each key in the
                        // layout needs its digit as tag.
                        input.append(v.getTag().toString());
                        vibrate(30);
                        if (4 == input.length()) {
                            // Verify
                            checkPassword();
                        }
                    }
                }
                break;

            case R.id.delete:
                if (PinState.DISABLE != state) {
                    // Delete on empty input neither changes anything nor vibrates.
                    if (input.length() > 0) {
                        input.delete(input.length() - 1, input.length());
                        vibrate(30);
                    }
                }
                break;
        }
        // Runs after every click, including clicks that changed nothing.
        updateDots();
    }

    /**
     * Only the dots around the current length are repainted: dot len is emptied and dot len-1
     * checked. Deleting from 3 digits to 2 empties dot 2 and keeps dot 1 checked. At 4 digits only
     * dot 3 is touched, as there is no dot 4.
     */
    private void updateDots() {
        int len = input.length();
        if (len < 4) {
            dots[len].setImageResource(R.drawable.setting_pin_white_circle);
        }
        if (len > 0) {
            dots[len-1].setImageResource(R.drawable.setting_pin_white_circle_checked);
        }
    }

    /**
     * A null or empty stored hash means setup, so the hash goes to onPasswordEntered with no
     * shake. Otherwise the match goes to onPasswordVerified with code 1. A mismatch first shakes
     * the dot row by 0.2 of its width and vibrates for 60 ms.
     */
    private void checkPassword() {
        if (4 == input.length()) {
            String md5 = hashPassword(input.toString());

            if (TextUtils.isEmpty(password)) {
                if (null != resultListener) {
                    resultListener.onPasswordEntered(md5);
                }
            } else {
                boolean match = md5.equals(password);
                if (!match) {
                    dotContainer.startAnimation(createShakeAnimation(0.2f));
                    vibrate(60);
                }
                if (null != resultListener) {
                    resultListener.onPasswordVerified(match, 1);
                }
            }

            // The fourth dot stays checked for 200 ms before clearInput empties all four.
            postDelayed(resetTask, 200);
        }
    }

    /**
     * Digits already typed are kept either way.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            if (PinState.NORMAL != state) {
                state = PinState.NORMAL;
            }
        } else {
            if (PinState.DISABLE != state) {
                state = PinState.DISABLE;
            }
        }
    }

    /**
     * Resets all four dots, not just the neighbours updateDots handles, so it also works when
     * called from outside.
     */
    public void clearInput() {
        input.delete(0, input.length());
        for (int i = 0; i < 4; ++i) {
            dots[i].setImageResource(R.drawable.setting_pin_white_circle);
        }
    }

    public void setResultListener(PasswordListener listener) {
        resultListener = listener;
    }

    /**
     * Expects the form hashPassword produces; null or empty makes the next complete PIN a new
     * entry.
     */
    public void setPasswordToVerify(String password) {
        this.password = password;
    }

    private String hashPassword(String p) {
        return AppUtils.md5(salt + p);
    }

    /**
     * Skipped when settings disable vibration; the service is fetched once and cached.
     */
    private void vibrate(long ms) {
        if (!LockScreenSettings.isVibrateEnabled()) {
            return;
        }

        if (null == vibrator) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(ms);
    }

    /**
     * Same two-part shake as Lock9View with shorter 200 and 300 ms durations. The amplitude is a
     * fraction of the animated view's width.
     */
    private Animation createShakeAnimation(float amplitude) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0 - amplitude, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        a.setDuration(200);
        a.setInterpolator(new DecelerateInterpolator());
        Animation b = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0 + amplitude, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        b.setDuration(300);
        b.setInterpolator(new BounceInterpolator());
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(a);
        as.addAnimation(b);
        return as;
    }

    private enum PinState {
        NORMAL,
        FAILURE,
        SUCCESS,
        DISABLE
    }
}
