/*
 * Records an alarm item's checkbox state: each toggle stores the new value in the shared static
 * cmsMenu.m_bAlmSel array, at the position fixed when the listener is built.
 */
package com.cms.iermu.cms;

import android.widget.CompoundButton;

class ItemAdapterAlmCheckListener implements CompoundButton.OnCheckedChangeListener {
    final cmsMenu.ItemAdapterAlm adapter;
    private final int position;

    ItemAdapterAlmCheckListener(cmsMenu.ItemAdapterAlm adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The position must be a valid index into m_bAlmSel, or this write throws.
        cmsMenu.m_bAlmSel[position] = isChecked;
    }
}
