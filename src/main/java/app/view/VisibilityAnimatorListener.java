/*
 * Tracks a FabController's animation: at start it makes the view visible, sets animState 1 and
 * records the animator. At end it clears both and applies the final visibility, unless the
 * animation was cancelled.
 */
package app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import widget.VisibilityAwareButton;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final FabController owner;
    public boolean cancelled;
    public final boolean show;

    public VisibilityAnimatorListener(FabController owner, boolean show) {
        this.owner = owner;
        this.show = show;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // The platform calls onAnimationEnd after a cancel, so this stops that call from applying
        // the final visibility.
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        FabController owner = this.owner;
        owner.animState = 0;
        owner.currentAnimator = null;
        if (!this.cancelled) {
            VisibilityAwareButton view = owner.view;
            boolean show = this.show;
            // The final visibility is View.GONE (8) when show is true and View.INVISIBLE (4)
            // otherwise.
            view.setVisibilityInternal(show ? 8 : 4, show);
        }

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        FabController owner = this.owner;
        owner.view.setVisibilityInternal(0, this.show);
        owner.animState = 1;
        owner.currentAnimator = animator;
        // Resetting here keeps a reused listener from carrying a cancel over from an earlier run.
        this.cancelled = false;
    }
}
