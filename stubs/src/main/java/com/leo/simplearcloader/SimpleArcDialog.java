// Stand-in for com.leo.simplearcloader's SimpleArcDialog (no registry serves it): a dialog with
// the turning arcs and the configured text. Only the members the app and the polls module call.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private ArcConfiguration configuration;

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configuration = new ArcConfiguration(context);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void show() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new SimpleArcLoader(getContext(), configuration));
        TextView text = new TextView(getContext());
        text.setText(configuration.getText());
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);
        super.show();
    }
}
