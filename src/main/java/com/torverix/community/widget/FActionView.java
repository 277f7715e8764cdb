/*
 * Displays one FMenu as an action view showing its icon and its text, each hidden when the menu
 * lacks it. The whole view is made clickable with the menu's listener, which getOnClickListener
 * also returns.
 */
package com.torverix.community.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverix.community.R;

public class FActionView extends LinearLayout {

    private Context mContext;

    private View.OnClickListener onClickListener;
    private ImageView imageView;
    private TextView tvMenuRight;

    public FActionView(Context context) {
        // Passes a null menu, which setupMenu ignores, so nothing is configured until setupMenu is
        // called with a menu.
        this(context, null);
    }

    public FActionView(Context context, FMenu item) {
        super(context);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_factionview, this);

        imageView = (ImageView) findViewById(R.id.ivMenuIcon);
        tvMenuRight = (TextView) findViewById(R.id.tvMenuRight);
        setupMenu(item);
    }

    public void setupMenu(FMenu item) {
        if (item != null) {
            View.OnClickListener clickListener = item.getOnClickListener();
            Drawable icon = item.getMenuIcon();
            String title = item.getMenuText();

            if (icon != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(icon);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                tvMenuRight.setVisibility(View.VISIBLE);
                tvMenuRight.setText(title);
            } else {
                tvMenuRight.setVisibility(View.GONE);
            }
            // A menu without a listener leaves any earlier listener in place, both on the view and
            // in the field.
            if (clickListener != null) {
                setOnClickListener(clickListener);
                onClickListener = clickListener;
            }
        }
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
