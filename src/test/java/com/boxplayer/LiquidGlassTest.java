/*
 * Robolectric tests check that the liquid-glass helpers give views LiquidGlassDrawable
 * backgrounds, on a phone and on a TV configuration. The shared check builds a 300 by 300 panel
 * holding a capsule button, an edit text and an opted-out view, each 150 by 60, and applies the
 * CONTROL style to each child. It then gives the panel its background and asserts each view's
 * resulting style, both through the drawable's style and through the liquid_glass_style tag.
 * Finally it draws the window into a bitmap to sample pixels and checks the glass style and dim
 * amount of a StyledDialog.
 */
package com.boxplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.ThemeUtils;

import com.github.tvbox.osc.ui.common.GlassDrawables;
import com.github.tvbox.osc.ui.common.LiquidGlass;
import com.github.tvbox.osc.ui.common.LiquidGlassDrawable;
import com.github.tvbox.osc.ui.common.LiquidGlassHelper;
import com.github.tvbox.osc.ui.common.StyledDialog;
import com.github.tvbox.osc.ui.common.TextStyles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiquidGlassTest {

    @Test
    public void glassButtonPanelAndDialogDrawOnPhone() {
        check(false);
    }

    @Test
    @Config(qualifiers = "+television")
    public void glassButtonPanelAndDialogDrawOnTv() {
        check(true);
    }

    private static void check(boolean tv) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The TV qualifier on the second test is what makes isTvMode return true here.
        assertEquals(tv, ThemeUtils.isTvMode(activity));
        LinearLayout panel = new LinearLayout(activity);
        Button button = new Button(activity);
        button.setText("播放");
        GlassDrawables.applyCapsule(button);
        EditText field = new EditText(activity);
        TextView optedOut = new TextView(activity);
        // Reset before styling marks this view as opted out, so applying CONTROL below leaves it
        // without glass.
        LiquidGlass.reset(optedOut);
        for (View child : new View[]{button, field, optedOut}) {
            panel.addView(child, new LinearLayout.LayoutParams(150, 60));
            LiquidGlassHelper.applyStyle(child, LiquidGlass.GlassStyle.CONTROL);
        }
        TextStyles.applyPanelBackground(panel, activity.getResources().getDisplayMetrics().density);
        activity.setContentView(panel, new LinearLayout.LayoutParams(300, 300));
        ShadowLooper.idleMainLooper();

        assertGlass(panel, LiquidGlass.GlassStyle.PANEL);
        // A capsule background keeps CONTROL from downgrading it.
        assertGlass(button, LiquidGlass.GlassStyle.CAPSULE);
        // Text fields and opted-out views never get glass.
        assertFalse(field.getBackground() instanceof LiquidGlassDrawable);
        assertFalse(optedOut.getBackground() instanceof LiquidGlassDrawable);

        // The wrapped panel background shows through the glass drawable.
        View root = activity.getWindow().getDecorView();
        // The LinearLayout is horizontal by default, so the children fill only the top 60 pixels.
        // The point (150, 280) therefore shows only the panel background, which must be dark (red
        // below 0x30). The point (75, 30), the middle of the button, must differ from it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        int panelPixel = bitmap.getPixel(at[0] + 150, at[1] + 280);
        // The pixel's hex value is the failure message, so a failed run shows the colour that was
        // found.
        assertTrue(Integer.toHexString(panelPixel), Color.red(panelPixel) < 0x30);
        assertNotEquals(panelPixel, bitmap.getPixel(at[0] + 75, at[1] + 30));

        StyledDialog dialog = new StyledDialog(activity);
        TextView content = new TextView(activity);
        content.setText("下载管理");
        dialog.setContentView(content);
        dialog.show();
        ShadowLooper.idleMainLooper();
        // Showing the dialog gives its content view the PANEL style.
        assertGlass(content, LiquidGlass.GlassStyle.PANEL);
        // Phones dim what lies behind the dialog by 0.48; TV keeps its window as it is.
        assertEquals(!tv, dialog.getWindow().getAttributes().dimAmount == 0.48f);
        dialog.dismiss();
    }

    private static void assertGlass(View view, LiquidGlass.GlassStyle style) {
        // Both the drawable's own style and the view tag must name the expected style.
        assertTrue(view.getBackground() instanceof LiquidGlassDrawable);
        assertEquals(style, ((LiquidGlassDrawable) view.getBackground()).style);
        assertEquals(style, view.getTag(R.id.liquid_glass_style));
    }
}
