/*
 * Shows a list of FMenu entries in a popup below an anchor view. PopupMenuAdapter reads
 * mMenuArrayList directly. The methods that change the list only mark it dirty, and the adapter is
 * told of the changes when showAsDropDown(View) runs. Tapping a row dismisses the popup and then
 * runs the listener that its FMenuItemView took from the menu.
 */
package com.torverix.community.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torverix.community.R;
import com.torverix.community.util.Util;

import java.util.ArrayList;

public class FPopupMenuWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private PopupMenuAdapter mMenuAdapter;
    private ArrayList<FMenu> mMenuArrayList = new ArrayList<FMenu>();
    /**
     * Set by each list change and cleared when the adapter is notified. Only the one-argument
     * showAsDropDown checks it.
     */
    private boolean mIsDirty;

    public FPopupMenuWindow(Context context) {
        this(context, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public FPopupMenuWindow(Context context, int width, int height) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside the popup or the back key close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(mLayoutInflater.inflate(R.layout.widget_fpopupwindow, null));
        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.lv_menus);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, so the popup is gone before the menu's action runs.
                dismiss();
                view.performClick();
                // The cast holds because PopupMenuAdapter only ever returns FMenuItemView rows.
                FMenuItemView menuItemView = (FMenuItemView) view;
                View.OnClickListener onClickListener = menuItemView.getOnClickListener();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
        mMenuAdapter = new PopupMenuAdapter();
        mListView.setAdapter(mMenuAdapter);
    }

    /**
     * Copies the items into the popup's own list, so later changes to the caller's list don't
     * reach it. A null list is ignored and keeps the current items.
     */
    public void setMenuArrayList(ArrayList<FMenu> menuArrayList) {
        if (menuArrayList != null) {
            mMenuArrayList.clear();
            mMenuArrayList.addAll(menuArrayList);
            mIsDirty = true;
        }
    }

    public void clearMenuArrayList() {
        // Clearing a list that is already empty doesn't mark it dirty.
        if (!mMenuArrayList.isEmpty()) {
            mMenuArrayList.clear();
            mIsDirty = true;
        }
    }

    public void addMenu(FMenu menu) {
        if (menu != null) {
            mMenuArrayList.add(menu);
            mIsDirty = true;
        }
    }

    public FMenu getMenu(int position) {
        if (position >= 0 && position < mMenuArrayList.size()) {
            return mMenuArrayList.get(position);
        }
        return null;
    }

    /**
     * Like the other changes, removing an item sets mIsDirty. An out-of-range position returns
     * null.
     */
    public FMenu removeMenu(int position) {
        if (position >= 0 && position < mMenuArrayList.size()) {
            mIsDirty = true;
            return mMenuArrayList.remove(position);
        }
        return null;
    }

    private void populateMenus() {
        mIsDirty = false;
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (mIsDirty) {
            populateMenus();
        }
        // Measures with unspecified specs so the popup's natural width is known before it is
        // shown.
        getContentView().measure(0, 0);
        // Places the popup's right edge 10dp inside the anchor's right edge. For example, a 300 px
        // anchor, 200 px of content and 10dp = 30 px give x = 70.
        int x = anchor.getWidth() - getContentView().getMeasuredWidth() - Util.dpToPx(10);
        showAsDropDown(anchor, x, 0);
    }

    class PopupMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when items are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FMenu menu = mMenuArrayList.get(position);
            // Reused rows are reset through setupMenu, which also hides any parts the new menu
            // lacks.
            if (convertView == null) {
                convertView = new FMenuItemView(mContext, menu, true);
            } else {
                FMenuItemView menuItemView = (FMenuItemView) convertView;
                menuItemView.setupMenu(menu, true);
            }
            return convertView;
        }
    }

}
