// Stand-in for the SimpleArcLoader widget (com.leo.simplearcloader), which no registry serves: a
// view that draws arcs in the configured colours and turns them at the configured speed.
// Only the members the app and the polls module call.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SimpleArcLoader extends View {

    public enum STYLE { SIMPLE_ARC }

    public static final int SPEED_MEDIUM = 5;

    private final ArcConfiguration configuration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle = 0;

    public SimpleArcLoader(Context context, ArcConfiguration configuration) {
        super(context);
        this.configuration = configuration;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = configuration.getColors();
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float sweep = 360f / (colors.length * 2);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(box, angle + i * 2 * sweep, sweep, false, paint);
        }
        angle = (angle + configuration.getAnimationSpeed()) % 360;
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
