/*
 * Lays out a chart legend as two side-by-side vertical columns, one of symbol views and one of
 * text labels, with row i of each column taken from the i-th LegendEntry. Entries must all be
 * added before applyStyle, which styles only the rows already present and then places the columns
 * in this layout according to symbol visibility and alignment. onMeasure measures the labels
 * first, then sizes each symbol to one line of label text. Its margins centre the symbol on its
 * label row, so the symbol still lines up when a label spans more lines.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*package*/ class LegendLayout extends LinearLayout {

    private final LinearLayout symbolColumn;
    private final LinearLayout labelColumn;
    /**
     * Used to convert the style's sizes and margins to pixels.
     */
    private final float density;

    public LegendLayout(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setOrientation(LinearLayout.HORIZONTAL);

        // Neither column becomes a child of this layout until arrangeColumns runs inside
        // applyStyle.
        symbolColumn = new LinearLayout(context);
        LinearLayout.LayoutParams symbolLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        symbolColumn.setLayoutParams(symbolLayoutParams);
        symbolColumn.setOrientation(LinearLayout.VERTICAL);

        labelColumn = new LinearLayout(context);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelColumn.setLayoutParams(labelLayoutParams);
        labelColumn.setOrientation(LinearLayout.VERTICAL);
    }

    void addEntry(LegendEntry legendEntry) {
        SymbolView symbolView = legendEntry.getSymbol();
        // The 0×0 size is a placeholder: styleSymbols sets the width and onMeasure sets the
        // height.
        symbolView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        symbolColumn.addView(symbolView);

        TextView label = legendEntry.getLabel();
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        labelColumn.addView(label);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        labelColumn.measure(widthMeasureSpec, heightMeasureSpec);

        // With no entries there is no label to take a line height from, so only the label column's
        // size is reported.
        if (labelColumn.getChildAt(0) == null) {
            setMeasuredDimension(
                    View.resolveSize(LayoutUtils.getTotalWidth(labelColumn), widthMeasureSpec),
                    View.resolveSize(LayoutUtils.getTotalHeight(labelColumn), heightMeasureSpec));
            return;
        }

        // Height of one line of label text, including the label's padding.
        int labelHeight = (int) Math.ceil(((TextView) labelColumn.getChildAt(0))
                .getPaint().getFontMetrics().bottom - ((TextView) labelColumn.getChildAt(0))
                .getPaint().getFontMetrics().top) + ((TextView) labelColumn.getChildAt(0))
                .getPaddingTop() + ((TextView) labelColumn.getChildAt(0))
                .getPaddingBottom();
        // Stays 0 when symbols are hidden, so the layout is then as wide as the labels.
        int symbolColumnWidth = 0;

        if (symbolColumn.getVisibility() == VISIBLE) {
            for (int i = 0; i < symbolColumn.getChildCount(); i++) {
                MarginLayoutParams layoutSymbolParams = (MarginLayoutParams)
                        symbolColumn.getChildAt(i).getLayoutParams();
                // The one-line height comes from the first label. styleLabels gives every label
                // the same typeface and size.
                layoutSymbolParams.height = labelHeight;

                // If the symbol's height does not match the label text's height,
                // we adjust the margins of the symbol's height to that of the label text's.
                MarginLayoutParams layoutLabelParams = (MarginLayoutParams)
                        labelColumn.getChildAt(i).getLayoutParams();

                // For example, a label measured at 61 px against a 40 px line gives a difference
                // of 21: the top margin gets 10 and the bottom margin gets 11, on top of the
                // label's own margins, so the symbol sits centred in the label's row.
                int heightDifference = labelColumn.getChildAt(i).getMeasuredHeight() - labelHeight;
                int floatHeightDifference = (int) Math.floor(heightDifference / 2.0);
                int ceilHeightDifference = (int) Math.ceil(heightDifference / 2.0);
                int topMargin = floatHeightDifference + layoutLabelParams.topMargin;
                int bottomMargin = ceilHeightDifference + layoutLabelParams.bottomMargin;
                // A label shorter than one line would give a negative margin, so the margin is
                // held at 0.
                topMargin = topMargin < 0 ? 0 : topMargin;
                bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
                layoutSymbolParams.topMargin = topMargin;
                layoutSymbolParams.bottomMargin = bottomMargin;
            }

            // The symbol column is measured only after the height and margins have changed, so its
            // width reflects them.
            symbolColumn.measure(widthMeasureSpec, heightMeasureSpec);
            symbolColumnWidth = LayoutUtils.getTotalWidth(symbolColumn);
        }

        setMeasuredDimension(
                View.resolveSize(LayoutUtils.getTotalWidth(labelColumn)
                        + symbolColumnWidth, widthMeasureSpec),
                View.resolveSize(LayoutUtils.getTotalHeight(labelColumn), heightMeasureSpec));
    }

    /**
     * Order matters: visibility must be set before arrangeColumns reads it. arrangeColumns also
     * adds the columns as children, so applyStyle is meant to run once, because adding a view that
     * already has a parent throws.
     */
    void applyStyle(LegendStyle legendStyle) {
        setSymbolsVisible(legendStyle.areSymbolsShown());
        // Half the row margin goes on each side of a row, so two neighbouring rows are separated
        // by the full margin. A margin of 10 gives 5 + 5.
        int verticalMarginPixels =
                LayoutUtils.toPixels(density, legendStyle.getRowVerticalMargin() / 2);
        applyGap(legendStyle.getSymbolAlignment(), legendStyle.getSymbolLabelGap());

        styleSymbols(
                verticalMarginPixels,
                LayoutUtils.toPixels(density, legendStyle.getSymbolWidth()),
                legendStyle.getSymbolCornerRadius());

        styleLabels(
                verticalMarginPixels,
                legendStyle.getTypeface(),
                legendStyle.getTextSize(),
                legendStyle.getTextColor(),
                legendStyle.getTextAlignment());

        arrangeColumns(legendStyle.getSymbolAlignment());
    }

    private void setSymbolsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        symbolColumn.setVisibility(visibility);
    }

    private void applyGap(Legend.SymbolAlignment symbolAlignment, float gap) {
        // Each column gets half the gap on the side facing the other column, so the full gap lies
        // between them. A gap of 8 gives 4 on each side before pixel conversion.
        int halfGap = LayoutUtils.toPixels(density, gap / 2);

        // With LEFT the symbols come first, so the symbol column has its margin on the right.
        // Otherwise the sides are mirrored.
        if (symbolAlignment == Legend.SymbolAlignment.LEFT) {
            ((LayoutParams) symbolColumn.getLayoutParams())
                    .setMargins(0, 0, halfGap, 0);
            ((LayoutParams) labelColumn.getLayoutParams())
                    .setMargins(halfGap, 0, 0, 0);
        } else {
            ((LayoutParams) labelColumn.getLayoutParams())
                    .setMargins(0, 0, halfGap, 0);
            ((LayoutParams) symbolColumn.getLayoutParams())
                    .setMargins(halfGap, 0, 0, 0);
        }
    }

    private void styleLabels(int marginPixels, Typeface typeface, float textSize,
                             int textColor, int textAlignment) {
        for (int i = 0, childCount = labelColumn.getChildCount(); i < childCount; i++) {
            View view = labelColumn.getChildAt(i);
            styleLabel(view, typeface, textSize, textColor, textAlignment);

            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            // Sets the label's position inside its column, while setGravity in styleLabel sets the
            // text within the label.
            layoutParams.gravity = textAlignment;

            // The first row has no top margin and the last row has no bottom margin, so the
            // margins fall only between rows.
            layoutParams.topMargin = i > 0 ? marginPixels : 0;
            layoutParams.bottomMargin = i < childCount - 1 ? marginPixels : 0;
        }
    }

    private void styleSymbols(int marginPixels, int symbolWidth, float cornerRadius) {
        for (int i = 0, childCount = symbolColumn.getChildCount(); i < childCount; i++) {
            View view = symbolColumn.getChildAt(i);

            applyCornerRadius(view, cornerRadius);

            LayoutParams params = (LayoutParams) view.getLayoutParams();
            // Only the width is set here, because onMeasure sets each symbol's height to the label
            // line height.
            params.width = symbolWidth;

            params.topMargin = i > 0 ? marginPixels : 0;
            params.bottomMargin = i < childCount - 1 ? marginPixels : 0;
        }
    }

    private void styleLabel(View view, Typeface typeface, float textSize,
                            int textColor, int textAlignment) {
        if (view instanceof TextView) {
            TextView labelView = (TextView) view;

            labelView.setTypeface(typeface);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            labelView.setTextColor(textColor);
            labelView.setGravity(textAlignment);
        }
    }

    /**
     * Only symbols drawn with a GradientDrawable can show rounded corners. Any other symbol is
     * left as it is.
     */
    private void applyCornerRadius(View view, float cornerRadius) {
        if (view instanceof SymbolView) {
            SymbolView symbolView = (SymbolView) view;

            Drawable drawable = symbolView.getSymbolDrawable();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;

                gradientDrawable.setCornerRadius(cornerRadius);
            }
        }
    }

    private void arrangeColumns(Legend.SymbolAlignment alignment) {
        // Hidden symbols are left out altogether, so the label column is the only child.
        if (symbolColumn.getVisibility() != VISIBLE) {
            addView(labelColumn);
        } else if (alignment == Legend.SymbolAlignment.LEFT) {
            addView(symbolColumn);
            addView(labelColumn);
        } else {
            addView(labelColumn);
            addView(symbolColumn);
        }
    }
}
