// Stand-in for the tooltips library (com.tomergoldst.tooltips), see ToolTip: shows a tooltip as a
// text view in its view group, beside its anchor on the side its position names, closes it when
// it is tapped, and closes all it has shown on dismissAll. Only the members the app calls.
package com.tomergoldst.tooltips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ToolTipsManager {
    private final List<View> shown = new ArrayList<>();

    public View show(ToolTip tip) {
        final TextView view = new TextView(tip.context);
        if (tip.textAppearance != 0) {
            view.setTextAppearance(tip.textAppearance);
        }
        view.setText(tip.message);
        view.setBackgroundColor(tip.backgroundColor);
        int pad = (int) (8 * tip.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> dismiss(v));
        tip.root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shown.add(view);
        view.post(() -> place(view, tip));
        return view;
    }

    public void dismissAll() {
        for (View view : new ArrayList<>(shown)) {
            dismiss(view);
        }
    }

    private void dismiss(View view) {
        shown.remove(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Places the tip beside the anchor, in the root's coordinates.
    private void place(View view, ToolTip tip) {
        int[] anchorAt = new int[2];
        int[] rootAt = new int[2];
        tip.anchor.getLocationOnScreen(anchorAt);
        tip.root.getLocationOnScreen(rootAt);
        float x = anchorAt[0] - rootAt[0];
        float y = anchorAt[1] - rootAt[1];
        switch (tip.position) {
            case ToolTip.POSITION_ABOVE:
                y -= view.getHeight();
                break;
            case ToolTip.POSITION_BELOW:
                y += tip.anchor.getHeight();
                break;
            case ToolTip.POSITION_LEFT_TO:
                x -= view.getWidth();
                break;
            default:
                x += tip.anchor.getWidth();
                break;
        }
        view.setX(x);
        view.setY(y);
    }
}
