/*
 * Packs many small adapters into one class: the int kind set by each constructor decides how the
 * single wrapped object is read, and each method casts wrapped to the type its kind stored. The
 * typed constructors use kind 8 for a content-info builder, 9 for a built ContentInfo and 10 for a
 * GestureDetector. They use 12 for a window-controller holder, 14 for input content, 24 for
 * view-model provider state, and 25 and 26 for emoji helpers. The int-only constructors leave kind
 * and wrapped to the caller. Calling a method meant for another kind fails with
 * ClassCastException.
 */
package app.view;

import accessibility.ViewCommand;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContentInfo;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.P_2;
import androidx.lifecycle.S_2;
import androidx.lifecycle.T_2;
import androidx.lifecycle.U_2;

import alert.DialogParams;

import app.handlers.AboutFragment;
import app.handlers.SimpleDialogClickListener;

import com.selverel.zaldero.R;
import com.selverel.zaldero.activities.DonateActivity;
import com.selverel.zaldero.activities.MainActivity;
import com.selverel.zaldero.activities.RecycleBinActivity;
import com.selverel.zaldero.activities.SettingsActivity;
import com.google.android.gms.internal.play_billing.A_2;
import com.google.android.material.navigation.NavigationView;

import compat.ContentInfoBuilder;
import compat.ContentInfoHolder;
import compat.ContentInfoWrapper;
import compat.InsetsImpl;
import compat.InsetsListener;
import compat.KeyEventDispatchHelper;
import compat.WindowControllerImpl;
import compat.WindowInsetsWrapper;

import contentinfo.ContentInfoBuilders;

import coordinator.ChildLayoutParams;

import dialog.DialogBuilder;

import emojiedit.EditTextEmojiHelper;
import emojitext.TextViewEmojiHelper;

import extras.EmptyModelExtras;
import extras.ModelExtras;

import factory.DefaultModelFactory;

import fragment.FragmentHost;
import fragment.FragmentManager;

import gmsclient.ConnectionReportCallback;
import gmslistener.ConnectionFailedListener;
import gmsresult.ConnectionOutcome;

import graphics.EdgeInsets;

import inputcontent.InputContentApi25;

import listeners.DialogCallback;
import listeners.MainDialogListener;

import menu.MenuCallback;
import menu.MenuList;

import navigation.NavigationItemListener;

import zaldero.util.AppUtils;

import recycler.TouchGestureListener;

import reflect.fallback.KotlinClassRef;
import reflect.fallback.Reflection;

import runnables.DispatchRunnable;

import widget.InsetsFrameLayout;
import widget.NavMenuPresenter;
import widget.ThemedAttributes;

import java.util.HashMap;
import java.util.Objects;
import java.util.WeakHashMap;

public class CompatWrapper implements InsetsListener, MenuCallback, ContentInfoHolder, ContentInfoBuilder, ViewCommand, ConnectionReportCallback {
    // Selects which of the wrapped behaviours this instance provides.
    public int kind;

    /**
     * The target object, whose type depends on kind; it stays null when the single-int constructor
     * is used.
     */
    public Object wrapped;

    public CompatWrapper(int kind) {
        this.kind = kind;
    }

    public CompatWrapper(int kind, Object wrapped) {
        this.kind = kind;
        this.wrapped = wrapped;
    }

    @Override
    public void setExtras(Bundle bundle) {
        // Valid only for the builder form created by the ClipData constructor (kind 8).
        ContentInfoBuilders.setExtras((ContentInfo.Builder) this.wrapped, bundle);
    }

    @Override
    public boolean closeDrawer(View drawerView) {
        DrawerLayout drawer = (DrawerLayout) wrapped;
        // The drawer acts only when both checks pass, and the method reports true only after
        // calling c with true.
        if (DrawerLayout.o(drawerView) && drawer.j(drawerView) != 2) {
            drawer.c(drawerView, true);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Only kind 9 gets a custom form, "ContentInfoCompat{" plus the content's own string.
        // Every other kind falls back to Object's identity string.
        switch (this.kind) {
            case 9:
                return "ContentInfoCompat{" + wrapped + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public ContentInfo unwrap() {
        return (ContentInfo) this.wrapped;
    }

    @Override
    public boolean onNavigationItemSelected(MenuList menu, MenuItem item) {
        // Reads the NavigationView's field j. When it is set, it is cast to MainActivity below, so
        // any other listener type throws ClassCastException.
        NavigationItemListener onMenuItemClicked = ((NavigationView) wrapped).j;
        boolean b;

        if (onMenuItemClicked != null) {
            MainActivity activity = (MainActivity) onMenuItemClicked;
            Thread workerThread = activity.workerThread;
            b = true;
            // While a worker thread is alive, the selection only calls d on the drawer, yet still
            // returns true.
            if (workerThread != null && workerThread.isAlive()) {
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).d();
            } else {
                // The FAB menu collapses before any action runs. d is then called on the drawer
                // after every id, including ids matching no branch.
                activity.collapseFabMenu();
                int id = item.getItemId();
                if (id == R.id.m_recycle_bin) {
                    Intent intent = new Intent(activity, RecycleBinActivity.class);
                    activity.startActivity(intent);
                } else if (id == R.id.m_about) {
                    FragmentManager childFragmentManager = activity.getSupportFragmentManager();
                    AboutFragment aboutFragment = new AboutFragment();
                    aboutFragment.show(childFragmentManager, "about_dialog");
                } else if (id == R.id.m_donate) {
                    Intent intent = new Intent(activity, DonateActivity.class);
                    activity.startActivity(intent);
                } else if (id == R.id.m_settings) {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    // Settings is started through pickFileLauncher rather than startActivity, so
                    // its result reaches that launcher's registered callback.
                    activity.pickFileLauncher.launch(intent);
                } else if (id == R.id.m_help) {
                    // Builds a cancelable single-choice list dialog from a string array resource,
                    // with no item pre-checked (-1) and an OK button.
                    String[] whats_new_entries = activity.getResources().getStringArray(2130903040);
                    DialogBuilder h25 =
                            new DialogBuilder(activity, 2131951935);
                    DialogParams dialogHelper = (DialogParams) h25.params;
                    dialogHelper.cancelable = true;
                    dialogHelper.title =
                            activity.getString(2131886260);
                    String buttonText = activity.getString(android.R.string.ok);
                    MainDialogListener buttonClickListener = new MainDialogListener(activity, 0);
                    dialogHelper.positiveButtonText = buttonText;
                    dialogHelper.positiveButtonListener = buttonClickListener;
                    SimpleDialogClickListener it5 = new SimpleDialogClickListener(1);
                    dialogHelper.items = whats_new_entries;
                    dialogHelper.itemClickListener = it5;
                    dialogHelper.checkedItem = -1;
                    dialogHelper.singleChoice = true;
                    h25.create().show();
                } else if (id == R.id.m_lock) {
                    // A non-empty A_2.i leads to the confirm dialog. Otherwise a false A_2.s shows
                    // the checkbox dialog, and a true A_2.s goes straight to password creation.
                    String psw = A_2.i;
                    if (psw != null && !psw.isEmpty()) {
                        AppUtils.showConfirmDialog(activity, 2131886157, 2131886377, new MainDialogListener(activity, 3));
                    } else if (!A_2.s) {
                        AppUtils.showCheckboxDialog(activity, 2131886423, 2131886111, new MainDialogListener(activity, 2), null, new DialogCallback(1));
                    } else {
                        activity.showPasswordCreateDialog();
                    }
                }
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).d();
            }
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public void onMenuModeChanged(MenuList menu) {
    }

    @Override
    public void onConnectionResult(ConnectionOutcome connectionResult) {
        // Only status code 0 counts as success; any other code takes the failure path.
        boolean isOk = connectionResult.statusCode == 0;
        com.google.android.gms.common.internal.a_2 client = (com.google.android.gms.common.internal.a_2) this.wrapped;
        if (isOk) {
            // On success, calls i with null and the client's w field, then returns without
            // touching the failure listener.
            client.i(null, client.w);
            return;
        }
        // The client's o field is another CompatWrapper whose wrapped object is the failure
        // listener. When o is null, a failed result is dropped.
        CompatWrapper failedListener = client.o;
        if (failedListener != null) {
            ((ConnectionFailedListener) failedListener.wrapped).onConnectionFailed(connectionResult);
        }
    }

    public CompatWrapper(Context context, TouchGestureListener gestureListener) {
        this.kind = 10;
        // A null Handler makes the GestureDetector use the calling thread's Looper, so this must
        // run on a thread that has one.
        this.wrapped = (new GestureDetector(context, gestureListener, (Handler) null));
    }

    public void flushPending() {
        // Requires wrapped to be a FragmentHost; it calls M on that host's fragment manager.
        FragmentHost host = (FragmentHost) this.wrapped;
        FragmentManager fM = host.fragmentManager;
        fM.M();
    }

    public void requestEditorFocus() {
        View editor = (View) this.wrapped;
        if (editor == null) {
            return;
        }
        View view;
        // A text editor, or any view in edit mode, takes focus itself. For other views, whatever
        // currently holds focus in the window is used instead.
        if (!editor.isInEditMode() && !editor.onCheckIsTextEditor()) {
            view = editor.getRootView().findFocus();
        } else {
            editor.requestFocus();
            view = editor;
        }

        // Falls back to the window's content view when nothing holds focus.
        if (view == null) {
            view = editor.getRootView().findViewById(android.R.id.content);
        }

        // The DispatchRunnable is posted only while the chosen view's window has focus, and it
        // runs later on that view's message queue.
        if (view != null && view.hasWindowFocus()) {
            view.post(new DispatchRunnable(6, view));
        }
    }

    public CompatWrapper(View view) {
        this.kind = 12;
        // On API 30 and above the holder is a WindowControllerImpl bound to the view. Below that
        // it is a nested kind 11 CompatWrapper that keeps the view.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowControllerImpl implV30;
            implV30 = new WindowControllerImpl(11, view);
            implV30.view = view;
            wrapped = implV30;
        } else {
            wrapped = new CompatWrapper(11, view);
        }
    }

    @Override
    public int getFlags2() {
        // These three getters assume kind 9; on any other kind the ContentInfo cast throws.
        return ((ContentInfo) wrapped).getFlags();
    }

    @Override
    public int getSource2() {
        return ((ContentInfo) wrapped).getSource();
    }

    @Override
    public ClipData getClip2() {
        return ((ContentInfo) wrapped).getClip();
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoBuilders.setLinkUri((ContentInfo.Builder) wrapped, linkUri);
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoBuilders.setFlags((ContentInfo.Builder) wrapped, flags);
    }

    @Override
    public ContentInfoWrapper build2() {
        // Builds the platform ContentInfo and wraps it twice: a kind 9 CompatWrapper inside a
        // ContentInfoWrapper.
        return new ContentInfoWrapper(new CompatWrapper(((ContentInfo.Builder) wrapped).build()));
    }

    public P_2 getViewModel(Class modelClass) {
        // The lookup key comes from a Kotlin-style qualified name. Anonymous and local classes
        // have none, so they leave canonicalName null and reach the exception below.
        KotlinClassRef orCreateKotlinClass = Reflection.getOrCreateKotlinClass(modelClass);
        Class jClass = orCreateKotlinClass.jClass;
        String canonicalName = null;
        if (!jClass.isAnonymousClass() && !jClass.isLocalClass()) {
            boolean array = jClass.isArray();
            HashMap qualifiedNames = KotlinClassRef.qualifiedNames;
            // For a primitive component type, a name found in qualifiedNames gets "Array"
            // appended. Every other array, including unmapped primitives, becomes "kotlin.Array".
            if (array) {
                Class componentType = jClass.getComponentType();
                if (componentType.isPrimitive()) {
                    String simpleName = (String) qualifiedNames.get(componentType.getName());
                    if (simpleName != null) {
                        canonicalName = simpleName.concat("Array");
                    }
                }
                if (canonicalName == null) {
                    canonicalName = "kotlin.Array";
                }
            } else {
                // Non-array classes prefer the mapped name and otherwise fall back to the Java
                // canonical name.
                canonicalName = (String) qualifiedNames.get(jClass.getName());
                if (canonicalName == null) {
                    canonicalName = jClass.getCanonicalName();
                }
            }
        }
        if (canonicalName != null) {
            // For example, a class with canonical name com.x.NoteModel and no mapping yields the
            // key "androidx.lifecycle.ViewModelProvider.DefaultKey:com.x.NoteModel".
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName);
            return ((ThemedAttributes) wrapped).getModel(orCreateKotlinClass, key);
        } else {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString());
        }
    }

    public CompatWrapper(TextView textView) {
        this.kind = 26;
        A_2.g(textView, "textView cannot be null");
        this.wrapped = new TextViewEmojiHelper(textView);
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
        switch (this.kind) {
            case 1: {
                // Kind 1 handles insets for a CoordinatorLayout; every other kind treats wrapped
                // as the navigation frame.
                CoordinatorLayout layout = (CoordinatorLayout) wrapped;
                // Nothing is redone when the new insets equal those already stored in n.
                if (!Objects.equals(layout.n, insets)) {
                    layout.n = insets;
                    boolean drawSysBarBackground;
                    // Field o records whether there is a top inset. The layout skips drawing only
                    // when there is none and it has no background.
                    drawSysBarBackground = insets.top() > 0;
                    layout.o = drawSysBarBackground;
                    layout.setWillNotDraw(!drawSysBarBackground && layout.getBackground() == null);
                    InsetsImpl impl = insets.impl;
                    if (!impl.isConsumed()) {
                        int childCount = layout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = layout.getChildAt(i);
                            WeakHashMap viewStates = KeyEventDispatchHelper.viewStates;
                            if (child.getFitsSystemWindows()
                                    && ((ChildLayoutParams) child.getLayoutParams()).behavior != null
                                    && impl.isConsumed()) {
                                break;
                            }
                        }
                    }
                    layout.requestLayout();
                }
                // The insets are returned as received, so this path consumes nothing.
                return insets;
            }
            default: {
                InsetsFrameLayout frame = (InsetsFrameLayout) this.wrapped;
                // Creates the Rect on first use, then copies the four inset edges into it on every
                // call.
                if (frame.insets == null) {
                    frame.insets = new Rect();
                }

                frame.insets.set(insets.left(), insets.top(), insets.right(), insets.bottom());
                // The frame must also be a NavigationView, or this cast throws.
                NavMenuPresenter navigationMenuView = ((NavigationView) frame).i;
                navigationMenuView.getClass();
                int top = insets.top();
                if (navigationMenuView.topInset != top) {
                    navigationMenuView.topInset = top;
                    // Top padding takes the inset only when the header is empty and
                    // behindStatusBar is true. For example, a top inset of 24 with no header
                    // children gives 24, while any header child gives 0.
                    int listPaddingTop = navigationMenuView.headerLayout.getChildCount() > 0 || !navigationMenuView.behindStatusBar ? 0 : navigationMenuView.topInset;
                    View menuView = navigationMenuView.menuView;
                    menuView.setPadding(0, listPaddingTop, 0, menuView.getPaddingBottom());
                }
                View menuView = navigationMenuView.menuView;
                // The bottom inset always becomes the menu's bottom padding, and its current top
                // padding is kept.
                menuView.setPadding(0, menuView.getPaddingTop(), 0, insets.bottom());
                KeyEventDispatchHelper.dispatchApplyWindowInsets(navigationMenuView.headerLayout, insets);

                InsetsImpl impl = insets.impl;
                // Drawing stays enabled only when there is a non-zero system window inset and a
                // foreground to paint into it.
                frame.setWillNotDraw(impl.getSystemWindowInsets().equals(EdgeInsets.ZERO) || frame.insetForeground == null);
                frame.postInvalidateOnAnimation();
                // Unlike kind 1, this path returns the insets with system window insets consumed.
                return impl.consumeSystemWindowInsets();
            }
        }
    }

    public CompatWrapper(EditText editText) {
        this.kind = 25;
        A_2.g(editText, "editText cannot be null");
        this.wrapped = new EditTextEmojiHelper(editText);
    }

    public CompatWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 14;
        // API 25 and above use InputContentApi25. Older releases store the same three values in
        // ThemedAttributes with the extra argument 6.
        if (Build.VERSION.SDK_INT >= 25) {
            this.wrapped = new InputContentApi25(contentUri, description, linkUri);
        } else {
            this.wrapped = new ThemedAttributes(contentUri, description, linkUri, 6);
        }
    }

    public CompatWrapper(T_2 store, S_2 factory) {
        // The two-argument form supplies EmptyModelExtras as the default creation extras.
        this(store, factory, EmptyModelExtras.INSTANCE);
    }

    public CompatWrapper(T_2 store, S_2 factory, ModelExtras defaultCreationExtras) {
        this.kind = 24;
        this.wrapped = new ThemedAttributes(store, factory, defaultCreationExtras);
    }

    public CompatWrapper(U_2 owner) {
        // The store comes from owner.f(). When the owner is a j_2, its m() and a() supply the
        // factory and extras; otherwise the default factory and empty extras are used.
        this(owner.f(),
                owner instanceof androidx.lifecycle.j_2 ? ((androidx.lifecycle.j_2) owner).m() : DefaultModelFactory.INSTANCE,
                owner instanceof androidx.lifecycle.j_2 ? ((androidx.lifecycle.j_2) owner).a() : EmptyModelExtras.INSTANCE);
    }

    public CompatWrapper(WindowInsetsController insetsController) {
        this.kind = 12;
        // Unlike the View constructor, no view is attached here; only insetsController is set.
        WindowControllerImpl impl = new WindowControllerImpl(11, null);
        impl.insetsController = insetsController;
        this.wrapped = impl;
    }

    public CompatWrapper(ClipData clip, int source) {
        this.kind = 8;
        // setFlags, setLinkUri, setExtras and build2 all act on the builder stored here.
        this.wrapped = ContentInfoBuilders.newBuilder(clip, source);
    }

    public CompatWrapper(ContentInfo contentInfo) {
        this.kind = 9;
        // Rejects null at once, so the kind 9 getters never receive a null content.
        Objects.requireNonNull(contentInfo);
        this.wrapped = contentInfo;
    }
}
