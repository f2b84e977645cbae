package com.alvobex.Activity;

final class ToolbarActivity$1 implements Runnable {

    @Override
    public final void run() {

        activity.getToolbar().setTitle(r);
    }

    private ToolbarActivity activity;
    private int r;

    ToolbarActivity$1(ToolbarActivity activity, int r) {

        this.activity = activity;
        this.r = r;
    }
}
