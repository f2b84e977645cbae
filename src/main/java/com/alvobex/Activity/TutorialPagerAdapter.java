/*
 * Supplies the tutorial pages: the page count is the size of the activity's image list, and each
 * page is inflated from one layout and filled from the activity's image, title and comment arrays
 * at its position. The first page hides its comment text, and the fifth page shows a button that
 * finishes the activity.
 */
package com.alvobex.Activity;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvobex.alvobex.R;

final class TutorialPagerAdapter extends PagerAdapter {

    final TutorialActivity tutorialActivity;

    private TutorialPagerAdapter(TutorialActivity activity) {
        super();
        this.tutorialActivity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    TutorialPagerAdapter(TutorialActivity activity, byte ignored) {
        this(activity);
    }

    public final int getCount() {
        return this.tutorialActivity.pageImages.size();
    }

    /**
     * instantiateItem returns the page view itself as the key, so identity comparison is enough
     * and destroyItem can cast the key back to remove it.
     */
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(this.tutorialActivity.getApplicationContext());
        // Each resource array must hold at least getCount entries, or indexing by position fails.
        View tutorissView = inflater.inflate(R.layout.viewpager_tutoris, container, false);
        ((ImageView)tutorissView.findViewById(R.id.iv_walkthrough)).setImageResource(this.tutorialActivity.imageResIds[position]);
        ((TextView)tutorissView.findViewById(R.id.tv_toturial_title)).setText(this.tutorialActivity.titleResIds[position]);
        TextView tutor = (TextView)tutorissView.findViewById(R.id.tv_toturial_content);
        if (position == 0) {
            tutor.setVisibility(View.GONE);
        } else {
            tutor.setVisibility(View.VISIBLE);
            tutor.setText(this.tutorialActivity.commentResIds[position]);
        }
        if (position == 4) {
            Button getStartBtn = (Button)tutorissView.findViewById(R.id.btn_get_start);
            getStartBtn.setVisibility(View.VISIBLE);
            getStartBtn.setOnClickListener(
                    new View.OnClickListener() {
                        public final void onClick(View v) {
                            tutorialActivity.finish();
                        }
                    }
            );
        }
        container.addView(tutorissView);
        return tutorissView;
    }
}
