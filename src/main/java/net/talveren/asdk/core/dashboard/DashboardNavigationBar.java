/*
 * A plain LinearLayout subclass with only the inflation constructor, so it can only be created
 * from layout XML, where its child buttons are declared.
 */
package net.talveren.asdk.core.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dashboard's navigation bar; its buttons come from the layout.
 */
public class DashboardNavigationBar extends LinearLayout {

    public DashboardNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
