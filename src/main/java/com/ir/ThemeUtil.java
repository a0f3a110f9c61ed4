/*
 * Static helpers for colours, drawables and dialogs that follow the current theme. Theme colours
 * are resolved from attributes through getColorByAttr, the shape helpers recolour a view's
 * GradientDrawable background in place, and both dialog helpers wrap the context in the
 * AlertDialogCustom style.
 */
package com.ir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.button.MaterialButton;

public class ThemeUtil {

    public static int getColorTextGrey() {
        // A fixed grey, independent of the theme.
        return Color.parseColor("#9197A3");
    }

    public static int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    public static void setNavBarColor(Activity activity) {
        // Returns early below Android 8.0 (API 26), where the light navigation bar flag does not
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        activity.getWindow().setNavigationBarColor(ThemeUtil.getColorPrimary(activity));
        // light buttons on the dark primary colour
        View decorView = activity.getWindow().getDecorView();
        // Clears only the light navigation bar flag and keeps the other system UI flags.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private static int getColorByAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // References are followed to the final value; if the theme lacks the attribute, black is
        // returned.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.data;
        }
        return Color.BLACK;
    }

    public static int getColorPrimary(Context context) {
        return getColorByAttr(context, R.attr.colorPrimary);
    }

    public static int getThemeAccentColor(final Context context) {
        return getColorByAttr(context, R.attr.colorAccent);
    }

    public static int getColorEditTextColor(final Context context) {
        return getColorByAttr(context, R.attr.editTextColor);
    }

    public static Drawable getDivider(final Context context) {
        int[] attrs = new int[] { android.R.attr.listDivider };
        TypedArray a = context.obtainStyledAttributes(attrs);
        Drawable drawable = a.getDrawable(0);
        // The TypedArray is recycled after reading, as Android expects, while the drawable stays
        // usable.
        a.recycle();

        return drawable;
    }

    /**
     * The view's background must be a GradientDrawable, such as a shape drawable, or the cast
     * throws ClassCastException.
     */
    public static void setStrokeColorForDrawableShape(View view, int width, int color) {
        ((GradientDrawable) view.getBackground()).setStroke(width, color);
    }

    public static void setBackgroundColorForDrawableShape(View view, int color) {
        ((GradientDrawable) view.getBackground()).setColor(color);
    }

    public static void setBackgroundTintList(View view, int color) {
        // A one-entry ColorStateList, so the view gets a single tint colour.
        int[][] state = new int[][]{new int[]{0}};
        int[] stateColor = new int[]{color};

        ColorStateList colorStateList = new ColorStateList(
                state,
                stateColor
        );
        view.setBackgroundTintList(colorStateList);
    }

    public static void setStrokeColor(MaterialButton view, int color) {
        int[][] state = new int[][]{new int[]{0}};
        int[] stateColor = new int[]{color};

        ColorStateList colorStateList = new ColorStateList(
                state,
                stateColor
        );
        view.setStrokeColor(colorStateList);
    }

    public static void setDrawableWithColorToImage(Context context, ImageView imageView, int drawableResId, int colorResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // Wrapped so DrawableCompat can apply the tint on every API level.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));
        imageView.setImageDrawable(drawable);
    }

    public static void setBackgroundColorForDrawableShapeToPrimary(View view) {
        setBackgroundColorForDrawableShape(view, ThemeUtil.getColorPrimary(view.getContext()));
    }

    public static void setBackgroundColorToPrimaryForDrawableShape(View view) {
        // Same result as setBackgroundColorForDrawableShapeToPrimary, written inline.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(ThemeUtil.getColorPrimary(view.getContext()));
    }

    public static AlertDialog createAlertDialog(Context context) {
        // Creates the dialog without showing it; callers set title, message and buttons and then
        // show it.
        return createAlertDialogBuilder(context).create();
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {

        // Dialogs built from this builder take the AlertDialogCustom style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AlertDialogCustom);
        return new AlertDialog.Builder(ctw);
    }
}
