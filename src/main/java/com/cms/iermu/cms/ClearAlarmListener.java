/*
 * Asks for confirmation and then deletes the selected alarm records of one device from the local
 * database, reloading the list afterwards. It works on state held statically in cmsMenu: the
 * current rows in m_alminfoRows and the parallel selection flags in m_bAlmSel, which must have at
 * least as many entries as the rows list.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.cms.iermu.cmsUtils;
import com.evvaNix.WebCamViewer.database.AlminfoRow;
import com.evvaNix.WebCamViewer.database.WebCamCamerasDb;

import java.util.ArrayList;

class ClearAlarmListener implements View.OnClickListener {
	private final Context appContext;
	private final WebCamCamerasDb dbHelper;
	private final ListView lstAlminfo;
	private final String strDevID;
	
	ClearAlarmListener(Context appContext, WebCamCamerasDb dbHelper, ListView lstAlminfo, String strDevID) {
		this.appContext = appContext;
		this.dbHelper = dbHelper;
		this.lstAlminfo = lstAlminfo;
		this.strDevID = strDevID;
	}
	
	@Override
	public void onClick(View v) {
		// With no rows loaded there is nothing to delete, so no dialog is shown.
		if (cmsMenu.m_alminfoRows == null || cmsMenu.m_alminfoRows.size() == 0)
			return;
		
		AlertDialog dlgAlert = new AlertDialog.Builder(appContext)
	    	.setTitle(cmsUtils.getRes(appContext, "app_name", "string"))
	    	.setMessage(cmsUtils.getRes(appContext, "tip_del_alm_rec_all", "string"))
	        .setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	        	@Override
	            public void onClick(DialogInterface dialog, int whichButton) { 
	        		// Only rows whose flag at the same index is set are deleted, by their _id;
	        		// unselected rows stay in the table.
	        		for (int i = 0; i < cmsMenu.m_alminfoRows.size(); i++)
	            		if (cmsMenu.m_bAlmSel[i])
	            			dbHelper.deleteRow(cmsMenu.m_alminfoRows.get(i)._id, WebCamCamerasDb.TABLE_ALM_INFO);
	        		
	        		if (cmsMenu.m_alminfoRows != null) {
	        			cmsMenu.m_alminfoRows.clear();
	        			cmsMenu.m_alminfoRows = null;
	        		}
	        		
	        		// The list is rebuilt from the database rather than edited in place, so it
	        		// shows what remains; the same selection array is handed to the new adapter.
	        		cmsMenu.m_alminfoRows = (ArrayList<AlminfoRow>) dbHelper.fetchAlminfoRowByNatID(strDevID);
	        		lstAlminfo.setAdapter(new cmsMenu.ItemAdapterAlm(appContext, cmsMenu.m_alminfoRows, cmsMenu.m_bAlmSel));
	        	}
	        }).setNeutralButton(cmsUtils.getRes(appContext, "btn_cam_cancel", "string"), null).create();
			
	    dlgAlert.show();
	}
}
