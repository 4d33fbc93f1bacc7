/*
 * Supplies Drawable.ConstantState for two forms. Kind 0 returns the same SharedStateDrawable from
 * every newDrawable call and reports no changing configurations. Kind 1 builds a new
 * WrappedDrawable around a fresh drawable from the inner state on each call, and delegates theme
 * and configuration queries to that inner state. The inner drawable's callback is pointed at the
 * wrapper's callback so its invalidations go through the wrapper.
 */
package app.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import drawable.WrappedDrawable;

public final class WrappedDrawableState extends Drawable.ConstantState {
    // 0: shares a single drawable instance, 1: wraps another constant state
    public final int kind;
    public final Object wrapped;

    public WrappedDrawableState(SharedStateDrawable base) {
        this.kind = 0;
        this.wrapped = base;
    }

    @Override
    public final Drawable newDrawable() {
        switch (this.kind) {
            case 0:
                // No copy is made, so every caller shares one instance and its state.
                return (SharedStateDrawable) this.wrapped;
            default:
                WrappedDrawable wrapperCompat;
                // The wrapper is built empty, and the inner drawable is attached afterwards with
                // its callback set to the wrapper's.
                wrapperCompat = new WrappedDrawable((Drawable) null);
                wrapperCompat.wrapped = ((Drawable.ConstantState) this.wrapped).newDrawable();
                ((Drawable) wrapperCompat.wrapped).setCallback(wrapperCompat.callback);
                return wrapperCompat;
        }
    }

    @Override
    public final int getChangingConfigurations() {
        switch (this.kind) {
            case 0:
                return 0;
            default:
                // Kind 1 reports the inner state's changing configurations instead of its own.
                return ((Drawable.ConstantState) this.wrapped).getChangingConfigurations();
        }
    }

    public WrappedDrawableState(Drawable.ConstantState wrappedState) {
        this.kind = 1;
        this.wrapped = wrappedState;
    }

    @Override
    public boolean canApplyTheme() {
        switch (this.kind) {
            case 1:
                return ((Drawable.ConstantState) this.wrapped).canApplyTheme();
            default:
                // Kind 0 uses the platform default for canApplyTheme.
                return super.canApplyTheme();
        }
    }

    @Override
    public Drawable newDrawable(Resources res) {
        switch (this.kind) {
            case 1:
                WrappedDrawable wrapperCompat;
                wrapperCompat = new WrappedDrawable((Drawable) null);
                wrapperCompat.wrapped = ((Drawable.ConstantState) this.wrapped).newDrawable(res);
                ((Drawable) wrapperCompat.wrapped).setCallback(wrapperCompat.callback);
                return wrapperCompat;
            default:
                // For kind 0, the platform default chains down to newDrawable(), so the shared
                // instance is still returned.
                return super.newDrawable(res);
        }
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        switch (this.kind) {
            case 1:
                WrappedDrawable wrapperCompat;
                wrapperCompat = new WrappedDrawable((Drawable) null);
                wrapperCompat.wrapped = ((Drawable.ConstantState) this.wrapped).newDrawable(res, theme);
                ((Drawable) wrapperCompat.wrapped).setCallback(wrapperCompat.callback);
                return wrapperCompat;
            default:
                // As with the single-argument form, kind 0 ends up returning the same shared
                // drawable.
                return super.newDrawable(res, theme);
        }
    }
}
