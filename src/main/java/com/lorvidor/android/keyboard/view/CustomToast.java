/*
 * Shows a guide toast along the bottom of the screen in which a hand image demonstrates either
 * turning on a switch or ticking a checkbox, then replays it until it has been shown three times.
 * showCustomToast chooses which controls are visible, and a chain of animator callbacks and
 * handler posts carries on from there. The hand drops and rises, then either slides right while
 * the switch turns on or the checkbox ripples and gets its ticked image. cancelAlertDelay then
 * either re-shows the toast or cancels it. The handler and runnable fields hold only the latest
 * pending step, and each posting stage removes the previous one before posting its own.
 */
package com.lorvidor.android.keyboard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.view.rippleview.RippleView;

public class CustomToast extends Toast {
    private String toastContent;
    private Context context;
    private ImageView toastCheckbox;
    private ImageView toastHandLeft;
    private ImageView toastHand;

    private SwitchCompat toastSwitch;
    private TextView toastTextView;
    private View toastView;
    /**
     * Static, so all CustomToast instances share one Toast; each constructor replaces it with a
     * new one, and show and cancel act on whichever was created last.
     */
    private static Toast toast;

    private final int WHAT = 100;
    private boolean isHasCheckbox = false;

    /**
     * Set only by cancelCurrentAlert and checked before every show and re-show; only the
     * constructor clears it, so a canceled instance never shows again.
     */
    private boolean isCanceled = false;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
        toastView = LayoutInflater.from(context).inflate(R.layout.custom_setting_guide_toast, null);
        toastSwitch = toastView.findViewById(R.id.toast_switch);
        toastHand = toastView.findViewById(R.id.toast_hand);
        toastTextView = toastView.findViewById(R.id.toast_text);
        toastRippleView = toastView.findViewById(R.id.toast_ripple);
        toastCheckbox = toastView.findViewById(R.id.toast_checkbox);
        toastHandLeft = toastView.findViewById(R.id.toast_hand_left);
        Drawable handDrawable = ContextCompat.getDrawable(context, R.drawable.guide_cursor_move_icon_hand);
        toastHand.setImageDrawable(handDrawable);
        setToastCheckboxUncheckedImage();
        isCanceled = false;
        toast = new Toast(context);
    }

    /**
     * Counts shows of this instance; cancelAlertDelay re-shows while it is below 3, so counts 1
     * and 2 lead to a replay and count 3 ends with a cancel, giving three plays in all.
     */
    private int toastNum = 0;
    public void showCustomToast(boolean isHasCheckbox, String content) {
        if (isCanceled) {
            return;
        }
        toastNum ++;
        // Kept together with the content so cancelAlertDelay can replay the same variant and text.
        this.isHasCheckbox = isHasCheckbox;
        toastContent = content;
        // Each branch resets its control to the unchecked or off state, because the previous round
        // left the checkbox ticked or the switch on.
        if (isHasCheckbox) {
            toastCheckbox.setVisibility(View.VISIBLE);
            toastHandLeft.setVisibility(View.VISIBLE);
            toastSwitch.setVisibility(View.GONE);
            toastHand.setVisibility(View.GONE);
            setToastCheckboxUncheckedImage();
        }else {
            toastCheckbox.setVisibility(View.GONE);
            toastHandLeft.setVisibility(View.GONE);
            toastSwitch.setVisibility(View.VISIBLE);
            toastSwitch.setChecked(false);
            toastHand.setVisibility(View.VISIBLE);
        }

        if (isHasCheckbox) {
            handMoveAnimationYDown(toastHandLeft, true);
        }else {
            handMoveAnimationYDown(toastHand, false);
        }

        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toastTextView.setText(content);
        // The same inflated view is attached on every show, so the visibility and state changes
        // above carry into each replay.
        toast.setView(toastView);
        toast.show();

    }

    private void setToastCheckboxUncheckedImage() {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_choose_kiwi);
        toastCheckbox.setImageDrawable(drawable);
    }

    private Handler handler;
    private Runnable runnable;
    private RippleView toastRippleView;

    /**
     * Hides the hand, then on the next message-loop pass animates it from its current offset to 50
     * dp down over 200 ms; only when that ends does it become visible again and move back up. Any
     * earlier pending step is removed first so a replay cannot run two chains at once.
     */
    private void handMoveAnimationYDown(final ImageView hand, final boolean isHasCheckbox) {
        hand.setVisibility(View.INVISIBLE);
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(hand, "translationY",
                        hand.getTranslationY(),
                        ScreenUtil.dip2px(context, 50));
                animator.setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hand.setVisibility(View.VISIBLE);
                        handMoveAnimationYup(hand, isHasCheckbox);
                    }
                });
                animator.start();

            }
        };

        handler.post(runnable);
    }

    /**
     * Returns the hand to translationY 0 over 300 ms, then branches: the switch variant goes on to
     * the sideways slide, the checkbox variant to the tick.
     */
    private void handMoveAnimationYup(final ImageView hand, final boolean isHasCheckbox) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(hand, "translationY",
                hand.getTranslationY(),
                0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isHasCheckbox) {
                    handMoveAnimationX();
                }else {
                    setToastCheckboxChecked();
                }


            }
        });
        animator.start();
    }

    /**
     * After 400 ms, plays the ripple with 20 dp and 10 dp, requests the ticked checkbox image
     * (which appears a further 300 ms later), hides the left hand and starts the replay-or-cancel
     * step.
     */
    private void setToastCheckboxChecked() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                toastRippleView.animateRipple(ScreenUtil.dip2px(context, 20),
                        ScreenUtil.dip2px(context, 10));
                checkboxChecked();
                setToastHandInvisible(toastHandLeft);
                cancelAlertDelay();
            }
        };
        handler.postDelayed(runnable, 400);
    }

    /**
     * After 400 ms, slides the right hand 20 dp to the right over 250 ms and turns the switch on
     * as the slide starts; when the slide ends it starts the replay-or-cancel step and hides the
     * hand.
     */
    private void handMoveAnimationX() {
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        toastSwitch.setChecked(false);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(toastHand, "translationX",
                        toastHand.getTranslationX(),
                        ScreenUtil.dip2px(context, 20));
                animator.setDuration(250);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        cancelAlertDelay();
                        setToastHandInvisible(toastHand);
                    }
                });
                animator.start();
                toastSwitch.setChecked(true);
            }
        };
        handler.postDelayed(runnable, 400);
    }

    public void checkboxChecked() {
        // Uses its own Handler rather than the shared field, so cancelCurrentAlert cannot remove
        // this pending image change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.toast_switch_selected);
                toastCheckbox.setImageDrawable(drawable);
            }
        }, 300);
    }

    public void setToastHandInvisible(View hand) {
        hand.setVisibility(View.INVISIBLE);
    }

    public void cancelAlertDelay() {
        // Slides toastHand back to translationX 0 over 250 ms in both variants, undoing
        // handMoveAnimationX before the next round.
        ObjectAnimator animator = ObjectAnimator.ofFloat(toastHand, "translationX",
                toastHand.getTranslationX(),
                0);
        animator.setDuration(250);
        animator.start();

        if (toastNum < 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time because cancelCurrentAlert cannot remove this
                    // separately posted callback.
                    if (!isCanceled) {
                        showCustomToast(isHasCheckbox, toastContent);
                    }
                }
            }, 500);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelCurrentAlert();
                }
            }, 600);
        }

    }

    public void cancelCurrentAlert() {
        // Only the step held in handler and runnable is removed; once isCanceled is set, later
        // re-show callbacks and showCustomToast return without showing.
        if (null != handler && null != runnable) {
            handler.removeCallbacks(runnable);
        }
        if (toastView != null) {
            isCanceled = true;
            toast.cancel();
        }
    }
}
