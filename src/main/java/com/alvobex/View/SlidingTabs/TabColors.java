/*
 * Holds indicator and divider colour lists and cycles through each by position modulo its length,
 * so with colours {A, B} position 5 gets B. The setters must run before the getters.
 */
package com.alvobex.View.SlidingTabs;

public class TabColors {

    private int[] indicatorColors;
    private int[] dividerColors;

    public int getIndicatorColor (int position) {
        return indicatorColors[(position % indicatorColors.length)];
    }

    public int getDividerColor (int position) {
        return dividerColors[(position % dividerColors.length)];
    }

    TabColors () {
    }

    void setIndicatorColors (int... colors) {
        indicatorColors = colors;
    }

    void setDividerColors (int... colors) {
        dividerColors = colors;
    }

}
