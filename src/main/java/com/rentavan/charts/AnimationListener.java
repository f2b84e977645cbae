package com.rentavan.charts;

/*package*/ interface AnimationListener {
    /*package*/ void onAnimationStart();
    /*package*/ void onAnimationUpdate(Animation animation);
    /*package*/ void onAnimationEnd();
    /*package*/ void onAnimationCancel();
}
