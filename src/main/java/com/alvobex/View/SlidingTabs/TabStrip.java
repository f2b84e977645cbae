/*
 * Lays the tab views out in a row and draws the decoration under and between them: a coloured
 * selection indicator, a thin bottom border and vertical dividers. SlidingTabLayout passes in the
 * current page and scroll fraction through setScrollPosition, which stores both and redraws.
 * onDraw then interpolates the indicator between the current tab and the next. Colours come from a
 * TabColors set up once in the constructor, with the border and divider colours derived from the
 * theme's foreground colour.
 */
package com.alvobex.View.SlidingTabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class TabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final float dividerHeight;
    private final Paint dividerPaint;
    private final int borderColor;

    private final TabColors colorScheme;

    /**
     * Tab index the indicator starts from, paired below with the fraction of the way toward the
     * next tab; setScrollPosition sets both.
     */
    private int selectedPosition;
    private float positionOffset;

    TabStrip (Context context) {
        this(context, null);
    }

    private TabStrip(Context context, AttributeSet attrs) {
        super(context, null);
        // A ViewGroup skips onDraw by default; this turns drawing on so the indicator, border and
        // dividers appear.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // Keeps the theme foreground's RGB but swaps in a low alpha, so the border is a
        // translucent version of that colour.
        this.borderColor = withAlpha(themeForegroundColor, (byte) 0x26);

        this.colorScheme = new TabColors();
        // With a single indicator colour, every position maps to it, so the blend step in onDraw
        // never runs.
        this.colorScheme.setIndicatorColors(0xff39528a);
        this.colorScheme.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        this.bottomBorderThickness = (int) (2 * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(borderColor);

        this.selectedIndicatorThickness = (int) (2 * density);
        this.selectedIndicatorPaint = new Paint();

        // Fraction of the strip height that each divider spans; onDraw clamps it to the range 0 to
        // 1.
        this.dividerHeight = 0.5f;
        this.dividerPaint = new Paint();
        // A stroke width of 0 makes Paint draw one-pixel hairlines.
        this.dividerPaint.setStrokeWidth((int) (0 * density));

    }

    final void setScrollPosition (final int position, final float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected final void onDraw (final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // For example, a height of 96 gives dividers 48px tall, centred with separatorTop at 24.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final TabColors tabColors = colorScheme;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            int color = tabColors.getIndicatorColor(selectedPosition);

            // Blending only happens partway through a scroll and only when a next tab exists to
            // blend toward.
            if ((positionOffset > 0f) && (selectedPosition < (getChildCount() - 1))) {
                final int nextColor = tabColors.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blend colors
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                final View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs: an offset of 0.25 from left 0 toward
                // a next tab at 200 gives 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator sits one thickness above the bottom edge, clear of the bottom border,
            // which uses the same 2dp thickness.
            canvas.drawRect(left, height - selectedIndicatorThickness * 2, right,
                    height - selectedIndicatorThickness, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Puts one divider at the right edge of each tab except the last, so n tabs get n - 1
        // dividers.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            dividerPaint.setColor(tabColors.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop
                    + dividerHeightPx, dividerPaint);
        }

    }

    /**
     * Weights color1 by ratio and color2 by the rest on each RGB channel, and the result is fully
     * opaque: ratio 0.25 with reds of 200 and 0 gives 50.
     */
    private static int blendColors (final int color1, final int color2, final float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Keeps the RGB channels and replaces the alpha; byte values up to 0x7F stay positive when
     * widened to int.
     */
    private static int withAlpha(final int color, final byte alpha)
    {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

}
