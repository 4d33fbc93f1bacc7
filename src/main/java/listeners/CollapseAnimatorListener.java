package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.selverel.zaldero.activities.MainActivity;

/**
 * Hides the FAB menu items once the collapse animation ends. The listener stays on the item's
 * animator, so the end of an opening animation is skipped by the fabMenuOpen test.
 */
public final class CollapseAnimatorListener extends AnimatorListenerAdapter {
    public final MainActivity activity;

    public CollapseAnimatorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.fabMenuOpen) {
            activity.addNoteMenuLayout.setVisibility(View.GONE);
            activity.addCheckListMenuLayout.setVisibility(View.GONE);
        }
    }
}
