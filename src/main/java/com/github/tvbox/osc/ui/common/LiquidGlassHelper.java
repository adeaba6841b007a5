/*
 * Static helpers that attach glass backgrounds to views through view tags and attach-state
 * listeners. applyStyle stores the style tag, adds a one-time listener that reruns applyGlass on
 * each attach, and applies at once if the view is attached; applyGlass either resets the view for
 * a FALSE tag or picks a backdrop and calls LiquidGlass.apply. bindScene puts a
 * BackdropSyncListener on a scene root, so global layouts, merged into one posted run, re-lay the
 * shared BackdropView and reapply glass across the subtree. The shared BackdropView sits in the
 * root's overlay and is cached in a tag on the root.
 */
package com.github.tvbox.osc.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.base.ThemeUtils;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

public final class LiquidGlassHelper {

    public static Activity getActivity(Context context) {
        // Walks down the base contexts until it finds an Activity, and stops if a wrapper returns
        // itself; it returns null when the chain ends without an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            Context next = ((ContextWrapper) context).getBaseContext();
            if (next == context) break;
            context = next;
        }
        return null;
    }

    public static void applyStyle(View target, LiquidGlass.GlassStyle style) {
        if (!LiquidGlass.isSupported() || target == null) return;
        LiquidGlass.setStyleTag(target, style);
        // The binding tag keeps repeated applyStyle calls from adding a second listener.
        if (target.getTag(R.id.liquid_glass_binding) == null) {
            View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    applyGlass(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            };
            target.setTag(R.id.liquid_glass_binding, listener);
            target.addOnAttachStateChangeListener(listener);
        }
        if (target.isAttachedToWindow()) applyGlass(target);
    }

    public static void applyGlass(View target) {
        Object tag = target.getTag(R.id.liquid_glass_style);
        if (Boolean.FALSE.equals(tag)) {
            LiquidGlass.reset(target);
            return;
        }
        if (!(tag instanceof LiquidGlass.GlassStyle)) return;
        Activity activity = getActivity(target.getContext());
        View rootView = target.getRootView();
        // The activity's decor view serves as backdrop only when the target sits under a different
        // root and the decor is attached; otherwise resolveSceneBackdrop chooses one.
        View backdrop = activity != null && activity.getWindow() != null
                && rootView != activity.getWindow().getDecorView() && activity.getWindow().getDecorView().isAttachedToWindow()
                ? activity.getWindow().getDecorView()
                : resolveSceneBackdrop(target);
        // A null backdrop, which happens when the root is not a ViewGroup, leaves the view without
        // glass.
        if (backdrop != null) {
            LiquidGlass.apply(target, backdrop, (LiquidGlass.GlassStyle) tag);
        }
    }

    public static void bindScene(View sceneRoot) {
        if (!LiquidGlass.isSupported() || sceneRoot == null
                || sceneRoot.getTag(R.id.liquid_glass_scene) != null) return;
        BackdropSyncListener listener = new BackdropSyncListener(sceneRoot);
        sceneRoot.setTag(R.id.liquid_glass_scene, listener);
        sceneRoot.addOnAttachStateChangeListener(listener);
        // The root is already attached, so the attach callback will not fire; the listener is
        // registered and run now instead.
        if (sceneRoot.isAttachedToWindow() && listener.globalObserver == null) {
            listener.globalObserver = sceneRoot.getViewTreeObserver();
            listener.globalObserver.addOnGlobalLayoutListener(listener);
            listener.onGlobalLayout();
        }
    }

    // Uses the layout's backdrop view unless the target lies inside it, else a shared overlay view on the root.
    private static View resolveSceneBackdrop(View target) {
        View activityBackdrop = target.getRootView().findViewById(R.id.liquid_glass_backdrop);
        // A backdrop that contains the target is skipped.
        if (activityBackdrop != null && activityBackdrop != target && !isInside(target, activityBackdrop)) return activityBackdrop;
        View rootView = target.getRootView();
        if (!(rootView instanceof ViewGroup)) return null;
        BackdropView backdropView = (BackdropView) rootView.getTag(R.id.liquid_glass_scene_backdrop);
        if (backdropView == null) {
            backdropView = new BackdropView(rootView.getContext());
            backdropView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Views in a ViewOverlay are not laid out by their parent, so this one is laid out to
            // the root's size by hand on every call and on every sync run.
            backdropView.setVisibility(View.INVISIBLE);
            ((ViewGroup) rootView).getOverlay().add(backdropView);
            rootView.setTag(R.id.liquid_glass_scene_backdrop, backdropView);
        }
        backdropView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
        return backdropView;
    }

    private static boolean isInside(View child, View possibleAncestor) {
        for (ViewParent p = child.getParent(); p != null; p = p.getParent()) {
            if (p == possibleAncestor) return true;
        }
        return false;
    }

    public static final class BackdropView extends View {
        public BackdropView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int color = getActivity(getContext()) instanceof DirectPlayActivity
                    ? 0xff000000
                    : ThemeUtils.backgroundColor(getContext());
            // Keeps the color's RGB and forces alpha to 0x80, so 0xff123456 becomes 0x80123456.
            canvas.drawColor(0x80000000 | (color & 0x00ffffff));
        }
    }

    public static final class BackdropSyncListener implements View.OnAttachStateChangeListener,
            ViewTreeObserver.OnGlobalLayoutListener, Runnable {
        public final View targetRoot;
        public ViewTreeObserver globalObserver;
        public boolean layoutPending;

        public BackdropSyncListener(View targetRoot) {
            this.targetRoot = targetRoot;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            if (globalObserver == null) {
                globalObserver = targetRoot.getViewTreeObserver();
                globalObserver.addOnGlobalLayoutListener(this);
                onGlobalLayout();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Clearing the observer, the pending callback and the flag lets a later attach
            // register and schedule again.
            if (globalObserver != null && globalObserver.isAlive()) globalObserver.removeOnGlobalLayoutListener(this);
            globalObserver = null;
            targetRoot.removeCallbacks(this);
            layoutPending = false;
        }

        @Override
        public void onGlobalLayout() {
            // Several layouts before the posted run executes lead to only one run.
            if (layoutPending) return;
            layoutPending = true;
            targetRoot.post(this);
        }

        @Override
        public void run() {
            layoutPending = false;
            // The root may have detached between posting and running.
            if (!targetRoot.isAttachedToWindow()) return;
            BackdropView backdropView = (BackdropView) targetRoot.getTag(R.id.liquid_glass_scene_backdrop);
            if (backdropView != null) backdropView.layout(0, 0, targetRoot.getWidth(), targetRoot.getHeight());
            applyToTree(targetRoot);
        }

        public void applyToTree(View view) {
            // GONE views and all their descendants are skipped; INVISIBLE ones are still visited.
            if (view.getVisibility() == View.GONE) return;
            Object tag = view.getTag(R.id.liquid_glass_style);
            // FALSE tags are passed on too, so views with glass turned off get reset.
            if (tag instanceof LiquidGlass.GlassStyle || Boolean.FALSE.equals(tag)) applyGlass(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) applyToTree(group.getChildAt(i));
            }
        }
    }

}
