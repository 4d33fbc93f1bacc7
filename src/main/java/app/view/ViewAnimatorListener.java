/*
 * Animation listener for three target types, chosen by constructor: a FabController, a plain View
 * or a ScrollBarController. For the FAB it makes the view visible, sets animState 2 and records
 * the running animator at start, then clears both at end. For a plain view it shows the view at
 * start when flag is true and hides it at end when flag is false. For the scroll bar, flag marks a
 * cancel so that the following end call is skipped once.
 */
package app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import recycler.ScrollBarController;

public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    // 0: FAB controller target, 1: plain view target, 2: scroll bar controller target
    public final int kind;
    public final Object target;
    /**
     * For kinds 0 and 1 this is the show direction. For kind 2 it records that a cancel happened.
     */
    public boolean flag;

    public ViewAnimatorListener(FabController owner, boolean show) {
        this.kind = 0;
        this.target = owner;
        this.flag = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (this.kind) {
            case 0:
                FabController owner = (FabController) this.target;
                // Visibility 0 is View.VISIBLE, so the view appears before the animation runs.
                owner.view.setVisibilityInternal(0, this.flag);
                owner.animState = 2;
                owner.currentAnimator = animation;
                break;
            case 1:
                if (this.flag) {
                    ((View) this.target).setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onAnimationStart(animation);
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (this.kind) {
            case 2:
                // The platform calls onAnimationEnd after a cancel, so this flag makes that end
                // call only reset the flag.
                this.flag = true;
                break;
            default:
                super.onAnimationCancel(animation);

        }

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 0:
                FabController owner = (FabController) this.target;
                owner.animState = 0;
                owner.currentAnimator = null;
                break;
            case 1:
                if (!this.flag) {
                    ((View) this.target).setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (this.flag) {
                    this.flag = false;
                } else {
                    ScrollBarController controller = (ScrollBarController) this.target;
                    // After an end that was not cancelled, an animated value of 0.0 means fully
                    // hidden, so the state resets to 0. Any other value sets state 2 and redraws
                    // the RecyclerView.
                    if (((Float) controller.showHideAnimator.getAnimatedValue()).floatValue() == 0.0F) {
                        controller.animationState = 0;
                        controller.setState(0);
                    } else {
                        controller.animationState = 2;
                        controller.recyclerView.invalidate();
                    }
                }
        }

    }

    public ViewAnimatorListener(View view, boolean show) {
        this.kind = 1;
        this.flag = show;
        this.target = view;
    }

    public ViewAnimatorListener(ScrollBarController owner) {
        this.kind = 2;
        this.target = owner;
        this.flag = false;
    }
}
