/*
 * Click handler for the cancel-admin icon of an AdminUserView row. It shows that row's loading
 * bar, then calls AsyncApi.deleteItem with the source id, the clicked icon's tag and "71".
 */
package com.alvobex.View.circle;

import android.view.View;

import com.alvobex.network.AsyncApi;

final class CancelAdminClickListener implements View.OnClickListener {

    private AdminUserView adminUserView;
    private String source;

    CancelAdminClickListener(AdminUserView adminUserView1, String sourceId) {
        this.adminUserView = adminUserView1;
        source = sourceId;
    }

    @Override
    public void onClick(final View view) {
        // The loading bar is package-private in CircleUserHolder, which is why this listener lives
        // in the same package.
        adminUserView.loadingBar.setVisibility(View.VISIBLE);
        AsyncApi.deleteItem("" + source, String.valueOf(view.getTag()), "71");
    }
}
