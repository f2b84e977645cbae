/*
 * Shows a five-page swipe-through walkthrough with a row of five dots that marks the current page.
 * onCreate builds one ImageView per background drawable and hands them, through
 * TutorialPagerAdapter, to the ViewPager. The pager's DotsPageChangeListener then moves the
 * focused dot and records the page. Both result handling and receiver registration are empty, so
 * the screen stores no receiver for TBBaseActivity.onDestroy to unregister.
 */
package com.alvobex.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public class TutorialActivity extends TBBaseActivity {

    ViewPager vp;
    /**
     * Indexed by page position, so it must hold one view for every page.
     */
    ArrayList<View> dots;

    ArrayList<ImageView> pageImages;
    int currentPage = 0;
    /**
     * Page that PendingPageHandler moves the pager to; onPageSelected keeps it equal to
     * currentPage.
     */
    int pendingPage;

    /**
     * Each of the three arrays holds five entries, one for each page index from 0 to 4.
     */
    int[] imageResIds = {
            R.drawable.bg_walkthroug_1,
            R.drawable.bg_walkthroug_2,
            R.drawable.bg_walkthroug_3,
            R.drawable.bg_walkthroug_4,
            R.drawable.bg_walkthroug_5,

    };

    int[] titleResIds = {
            R.string.title_tutorial_title_1,
            R.string.title_tutorial_title_2,
            R.string.title_tutorial_title_3,
            R.string.title_tutorial_title_4,
            R.string.title_tutorial_title_5
    };

    int[] commentResIds = {
            R.string.title_tutorial_comment_1,
            R.string.title_tutorial_comment_2,
            R.string.title_tutorial_comment_3,
            R.string.title_tutorial_comment_4,
            R.string.title_tutorial_comment_5
    };

    private TutorialPagerAdapter adp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.dot_0));
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));
        dots.add(findViewById(R.id.dot_3));
        dots.add(findViewById(R.id.dot_4));

        pageImages = new ArrayList<ImageView>();
        // One view per drawable, with the drawable set as the view's background.
        for (int i = 0; i < imageResIds.length; i++) {

            ImageView temp = new ImageView(this);
            temp.setBackgroundResource(imageResIds[i]);
            pageImages.add(temp);
        }


        vp = (ViewPager) findViewById(R.id.vp);
        adp = new TutorialPagerAdapter(this, (byte) 0);
        vp.setAdapter(adp);
        vp.addOnPageChangeListener(new DotsPageChangeListener(this));
    }


    public TutorialActivity() {

        new PendingPageHandler(this);
    }


    @Override
    protected final void handleResult(int requestType, ApiResponse result) {
    }

    @Override
    protected final void registerActionReceiver() {
    }

    static final class DotsPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrollStateChanged(int pPosition) {

        }

        @Override
        public final void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int pPosition) {

            // The old dot is reset before currentPage is overwritten; for example, moving from
            // page 1 to page 3 unfocuses dots[1] and focuses dots[3]. A position of 5 or more
            // throws IndexOutOfBoundsException.
            activity.dots.get(activity.currentPage).setBackgroundResource(R.drawable.dot_normal);
            activity.dots.get(pPosition).setBackgroundResource(R.drawable.dot_focused);
            activity.currentPage = pPosition;
            activity.pendingPage = pPosition;
        }

        private TutorialActivity activity;

        DotsPageChangeListener(TutorialActivity activity) {

            this.activity = activity;
        }
    }

    static final class PendingPageHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {

            // Any message moves the pager to pendingPage; the message's what and contents are
            // ignored.
            activity.vp.setCurrentItem(activity.pendingPage);
        }

        private TutorialActivity activity;

        PendingPageHandler(TutorialActivity activity) {

            this.activity = activity;
        }
    }
}
