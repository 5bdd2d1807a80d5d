/*
 * Base for screens that show a list filled by one request. The type parameters tie the GET request
 * to the item-list type it returns and to the item type that list holds. onCreate has the subclass
 * build the list view and the adapter over the shared listItems, then sets up pull-to-refresh.
 * Each successful response replaces the contents of listItems with the filtered items and notifies
 * the adapter. It then calls the onPostRequestSuccess hook and reveals the content.
 */
package com.calvania.mysecurityV2.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.Item;
import com.calvania.mysecurityV2.datav2.ItemList;
import com.calvania.mysecurityV2.rest.HomeSysAbstractGetRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeSysAbstractListActivity <REQUEST extends HomeSysAbstractGetRequest <ITEMLIST>, ITEM extends Item <ITEMLIST>, ITEMLIST extends ItemList <ITEM>>
extends HomeSysAbstractRequestActivity <REQUEST, ITEMLIST>{
	protected ListView listView;
	/**
	 * This one list object is shared with the adapter; it is cleared and refilled in place rather
	 * than replaced, so the adapter sees each update.
	 */
	protected List<ITEM> listItems = new ArrayList<ITEM>();

	public HomeSysAbstractListActivity(Class<REQUEST> requestClass) {
		super(requestClass);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view must exist before the adapter is attached and before initPullToRefresh,
		// which returns early when listView is null.
		listView = initListView();
		listAdapter = initListAdapter(listItems);
		listView.setAdapter(listAdapter);
		initPullToRefresh();
	}

	@Override
	protected final void onRequestSuccess(ITEMLIST itemList, Object... objects) {
		listItems.clear();
		listItems.addAll(filterItems(itemList.getList()));
		// listAdapter is inherited; it is built here only if onCreate has not built it yet.
		if (listAdapter == null) {
			listAdapter = initListAdapter(listItems);
		} else {
			listAdapter.notifyDataSetChanged();
		}
		onPostRequestSuccess(itemList);
		// Reveals the content that the request base class hid during onCreate.
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}

	/**
	 * Use it if you need to filter items after a request success
	 */
	protected List<ITEM> filterItems(List<ITEM> items){
		return items;
	}

	/**
	 * 
	 * This method will be called after a request success.
	 * <br/> You can override it to add personal code.
	 */
	protected void onPostRequestSuccess(ITEMLIST itemList) {}

	@Override
	protected void initPullToRefresh() {
		if (listView == null) {
			return;
		}

		// Without a swipe_container in the layout, pull-to-refresh is simply not set up.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		if (swipeRefreshLayout == null) {
			return;
		}

		swipeRefreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh stays disabled unless the list sits at its very top; an empty
				// list has no children and so stays disabled.
				boolean enabled = false;

				if (listView != null && listView.getChildCount() > 0) {
					// first row is shown
					boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
					// scrolled all the way up
					boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() - listView.getPaddingTop() == 0;

					// For example, first visible position 0 with the first row's top equal to the
					// top padding enables it, while any scroll down disables it.
					enabled = firstItemVisible && topOfFirstItemVisible;
				}

				swipeRefreshLayout.setEnabled(enabled);
			}
		});
	}

	protected abstract BaseAdapter initListAdapter(List<ITEM> listItems);

	protected abstract ListView initListView();

}
