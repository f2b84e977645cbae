package com.alvobex.Activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvobex.alvobex.R;

final class TutorialActivity$1 implements ViewPager.OnPageChangeListener {

    @Override
    public final void onPageScrollStateChanged(int pPosition) {

    }

    @Override
    public final void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int pPosition) {

        activity.dots.get(activity.currentPage).setBackgroundResource(R.drawable.dot_normal);
        activity.dots.get(pPosition).setBackgroundResource(R.drawable.dot_focused);
        activity.currentPage = pPosition;
        activity.pendingPage = pPosition;
    }

    private TutorialActivity activity;

    TutorialActivity$1(TutorialActivity activity) {

        this.activity = activity;
    }
}
