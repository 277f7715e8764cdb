/*
 * Renders one FMenu as a row in the popup menu list, showing or hiding the icon and text
 * containers. It stores the menu's click listener without attaching it to itself. FPopupMenuWindow
 * reads that listener through getOnClickListener after a row is tapped.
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

public class FMenuItemView extends LinearLayout {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private ImageView imageView;
    private TextView textView;

    public FMenuItemView(Context context) {
        // Starts with no menu, so setupMenu leaves the inflated layout as it is.
        this(context, null, false);
    }

    public FMenuItemView(Context context, FMenu item, boolean showTitle) {
        super(context);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_fmenuitem, this);

        imageView = (ImageView) findViewById(R.id.ivMenuIcon);
        textView = (TextView) findViewById(R.id.tvMenuText);
        setupMenu(item, showTitle);
    }

    /**
     * The icon and text containers are shown when the menu has them and hidden otherwise, so a
     * recycled row keeps nothing of the menu it showed before.
     */
    public void setupMenu(FMenu item, boolean showTitle) {
        if (item != null) {
            View.OnClickListener clickListener = item.getOnClickListener();
            Drawable icon = item.getMenuIcon();
            String title = item.getMenuText();

            if (icon != null) {
                imageView.setImageDrawable(icon);
                ((View) imageView.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) imageView.getParent()).setVisibility(View.GONE);
            }
            // With showTitle, the text depends only on the title. Without it, the text appears
            // only as a fallback when there is no icon; a menu with both an icon and a title then
            // shows just the icon.
            if (showTitle) {
                if (!TextUtils.isEmpty(title)) {
                    textView.setText(title);
                    ((View) textView.getParent()).setVisibility(VISIBLE);
                } else {
                    ((View) textView.getParent()).setVisibility(GONE);
                }
            } else if (icon == null && !TextUtils.isEmpty(title)) {
                textView.setText(title);
                ((View) textView.getParent()).setVisibility(VISIBLE);
            } else {
                ((View) textView.getParent()).setVisibility(GONE);
            }
            // Overwritten even with null, so a reused row never keeps the previous menu's action.
            onClickListener = clickListener;
        }
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
