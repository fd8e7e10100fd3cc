// Stand-in for the expandable-layout library: a FrameLayout shown when expanded, hidden when collapsed.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private boolean expanded;

    public ExpandableLayout(Context context) { this(context, null); }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean inicial = attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "el_expanded", false);
        setExpanded(inicial);
    }

    public boolean isExpanded() { return expanded; }

    public void expand() { setExpanded(true); }

    public void collapse() { setExpanded(false); }

    private void setExpanded(boolean expandir) {
        expanded = expandir;
        setVisibility(expandir ? View.VISIBLE : View.GONE);
    }
}
