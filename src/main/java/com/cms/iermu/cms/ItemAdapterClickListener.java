/*
 * Click listener tied to a cmsMenu.ItemAdapter whose handler is empty, so clicks are accepted and
 * ignored.
 */
package com.cms.iermu.cms;

import android.view.View;

class ItemAdapterClickListener implements View.OnClickListener {
    final cmsMenu.ItemAdapter adapter;

    ItemAdapterClickListener(cmsMenu.ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {

    }
}
