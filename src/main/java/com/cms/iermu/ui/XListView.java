/*
 * Tracks each touch gesture from down to up by its raw vertical distance. A pull of more than
 * PULL_DISTANCE pixels downward while position 0 (the header) is visible calls onRefresh, and one
 * upward while the last row is visible calls onLoadMore. m_bRefreshing and m_bLoading block
 * repeats until the owner calls stopRefresh or stopLoadMore. The header TextView shows a hint
 * string, looked up by resource name, and the last refresh time.
 */
package com.cms.iermu.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.iermu.cmsUtils;

/**
 * A ListView that reloads when pulled down from its top (onRefresh) and loads more when pulled up
 * at its end (onLoadMore). A header line tells the state and the last refresh time.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int	PULL_DISTANCE = 100;
	private IXListViewListener	m_listener;
	private final TextView	m_tvHeader;
	private boolean	m_bRefreshEnable = true;
	private boolean	m_bLoadEnable = true;
	private boolean	m_bRefreshing = false;
	private boolean	m_bLoading = false;
	private float	m_fDownY = -1;
	private String	m_strTime = "";

	public XListView(Context context) {
		super(context);
		m_tvHeader = new TextView(context);
		m_tvHeader.setPadding(10, 10, 10, 10);
		// Added as a non-selectable header, it takes adapter position 0, which the pull-to-refresh
		// check relies on.
		addHeaderView(m_tvHeader, null, false);
		showHeader("xlistview_header_hint_normal");
	}

	public void setPullRefreshEnable(boolean enable) {
		m_bRefreshEnable = enable;
		// Only hides the header; it still counts as position 0.
		m_tvHeader.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		m_bLoadEnable = enable;
	}

	public void stopRefresh() {
		m_bRefreshing = false;
		showHeader("xlistview_header_hint_normal");
	}

	public void stopLoadMore() {
		m_bLoading = false;
	}

	public void setRefreshTime(String time) {
		m_strTime = time;
		showHeader(m_bRefreshing ? "xlistview_header_hint_loading" : "xlistview_header_hint_normal");
	}

	public void setXListViewListener(IXListViewListener l) {
		m_listener = l;
	}

	private void showHeader(String hint) {
		// Two lines: the hint, then the last-time label followed by m_strTime, which is empty
		// until setRefreshTime is called.
		m_tvHeader.setText(getContext().getString(cmsUtils.getRes(getContext(), hint, "string")) + "\n"
				+ getContext().getString(cmsUtils.getRes(getContext(), "xlistview_header_last_time", "string")) + m_strTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// -1 marks that no ACTION_DOWN was seen, which gives dy 0 so nothing fires. Example:
			// down at 300 and up at 450 gives dy 150 > 100, a refresh; up at 150 gives -150, a
			// load.
			float dy = m_fDownY < 0 ? 0 : ev.getRawY() - m_fDownY;
			m_fDownY = -1;
			if (m_listener == null) {
				break;
			}
			if (dy > PULL_DISTANCE && m_bRefreshEnable && !m_bRefreshing && getFirstVisiblePosition() == 0) {
				m_bRefreshing = true;
				showHeader("xlistview_header_hint_loading");
				m_listener.onRefresh();
			} else if (dy < -PULL_DISTANCE && m_bLoadEnable && !m_bLoading && getLastVisiblePosition() >= getCount() - 1) {
				m_bLoading = true;
				m_listener.onLoadMore();
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work after a pull.
		return super.onTouchEvent(ev);
	}
}
