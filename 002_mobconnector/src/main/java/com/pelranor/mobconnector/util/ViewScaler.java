/*
 * Multiplies a view's pixel sizes, margins, padding and text size by given factors, such as those
 * from ScreenUtil. Only positive values are scaled, so MATCH_PARENT, WRAP_CONTENT and zero stay
 * unchanged, and every result rounds half up through the +0.5f before truncation. Each call
 * multiplies the current values again, so a view scaled twice grows twice.
 */
package com.pelranor.mobconnector.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * View缩放工具类
 */
public final class ViewScaler {

    /**
     * 缩放View尺寸（宽、高、边距、内边距）
     */
    public static void scaleLayout(View view, float widthScale, float heightScale) {
        // Only scaleLayout and scaleWidth accept a null view. The other methods need a view that
        // is not null.
        if (view == null) {
            return;
        }

        // The view must already have layout params. getLayoutParams returns null for a view that
        // was never given any, and the next line would then throw.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 缩放宽度
        if (layoutParams.width > 0) {
            // 100 px × 1.5 gives 150. 33 px × 1.5 = 49.5, plus 0.5, truncates to 50.
            layoutParams.width = (int) (layoutParams.width * widthScale + 0.5f);
        }
        // 缩放高度
        if (layoutParams.height > 0) {
            layoutParams.height = (int) (layoutParams.height * heightScale + 0.5f);
        }
        // Applied before the margins so size changes take effect even when the params have no
        // margins. The margin block sets the same object again.
        view.setLayoutParams(layoutParams);

        // 缩放边距
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Left and right margins follow the width scale, and top and bottom follow the height
            // scale.
            if (marginParams.leftMargin > 0) {
                marginParams.leftMargin = (int) (marginParams.leftMargin * widthScale + 0.5f);
            }
            if (marginParams.rightMargin > 0) {
                marginParams.rightMargin = (int) (marginParams.rightMargin * widthScale + 0.5f);
            }
            if (marginParams.topMargin > 0) {
                marginParams.topMargin = (int) (marginParams.topMargin * heightScale + 0.5f);
            }
            if (marginParams.bottomMargin > 0) {
                marginParams.bottomMargin = (int) (marginParams.bottomMargin * heightScale + 0.5f);
            }
            view.setLayoutParams(marginParams);
        }

        // 缩放内边距
        scalePadding(view, widthScale, heightScale);

        // 缩放文字大小（Button/TextView）
        if (view instanceof Button) {
            // Text follows only the width scale in both branches, since a Button is also a
            // TextView.
            scaleTextSize(view, widthScale);
        } else if (view instanceof TextView) {
            scaleTextSize(view, widthScale);
        }
    }

    /**
     * 仅缩放宽度
     */
    public static void scaleWidth(View view, float scale) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams.width > 0) {
                layoutParams.width = (int) (layoutParams.width * scale + 0.5f);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 仅缩放高度
     */
    public static void scaleHeight(View view, float scale) {
        // Needs a view with layout params. Only the height changes.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.height > 0) {
            layoutParams.height = (int) (layoutParams.height * scale + 0.5f);
        }
        view.setLayoutParams(layoutParams);
    }

    public static void scale(View view, float widthScale, float heightScale) {
        scaleLayout(view, widthScale, heightScale);
    }

    public static void scaleView(View view, float widthScale, float heightScale) {
        scaleLayout(view, widthScale, heightScale);
    }

    public static void scaleMargins(View view, float widthScale, float heightScale) {
        // Same as scaleMargin.
        scaleMargin(view, widthScale, heightScale);
    }

    /**
     * 仅缩放外边距
     */
    public static void scaleMargin(View view, float widthScale, float heightScale) {
        // Params without margins, such as plain ViewGroup.LayoutParams, are left untouched.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (marginParams.leftMargin > 0) {
                marginParams.leftMargin = (int) (marginParams.leftMargin * widthScale + 0.5f);
            }
            if (marginParams.rightMargin > 0) {
                marginParams.rightMargin = (int) (marginParams.rightMargin * widthScale + 0.5f);
            }
            if (marginParams.topMargin > 0) {
                marginParams.topMargin = (int) (marginParams.topMargin * heightScale + 0.5f);
            }
            if (marginParams.bottomMargin > 0) {
                marginParams.bottomMargin = (int) (marginParams.bottomMargin * heightScale + 0.5f);
            }
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * 同时缩放宽高
     */
    public static void scaleSize(View view, float widthScale, float heightScale) {
        // Same size step as scaleLayout, with no null check and no change to margins, padding or
        // text.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.width > 0) {
            layoutParams.width = (int) (layoutParams.width * widthScale + 0.5f);
        }
        if (layoutParams.height > 0) {
            layoutParams.height = (int) (layoutParams.height * heightScale + 0.5f);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * 缩放内边距
     */
    public static void scalePadding(View view, float widthScale, float heightScale) {
        int leftPadding = view.getPaddingLeft();
        // Each side is read, scaled only if positive, and then all four are set in one setPadding
        // call.
        leftPadding = leftPadding > 0 ? (int) (view.getPaddingLeft() * widthScale + 0.5f) : leftPadding;

        int topPadding = view.getPaddingTop();
        topPadding = topPadding > 0 ? (int) (view.getPaddingTop() * heightScale + 0.5f) : topPadding;

        int rightPadding = view.getPaddingRight();
        rightPadding = rightPadding > 0 ? (int) (view.getPaddingRight() * widthScale + 0.5f) : rightPadding;

        int bottomPadding = view.getPaddingBottom();
        bottomPadding = bottomPadding > 0 ? (int) (view.getPaddingBottom() * heightScale + 0.5f) : bottomPadding;

        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * 缩放文字大小
     */
    public static void scaleTextSize(View view, float scale) {
        if (view instanceof Button) {
            // getTextSize returns pixels, so setting the size back in COMPLEX_UNIT_PX scales the
            // exact size, e.g. 20 px × 1.5 becomes 30 px. Setting it without a unit would apply
            // the density a second time.
            float textSize = ((Button) view).getTextSize();
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
        } else if (view instanceof TextView) {
            float textSize = ((TextView) view).getTextSize();
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
        }
    }
}
