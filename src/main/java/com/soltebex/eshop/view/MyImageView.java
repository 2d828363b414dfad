/*
 * ImageView that fixes one side from the other during measuring, using ratio as height divided by
 * width. The ratio comes from index 0 of the MyImageView styleable attributes, defaults to 0, and
 * can be replaced through setRatio.
 */
package com.soltebex.eshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soltebex.eshop.R;

public class MyImageView extends ImageView {

    private float ratio;// 宽高比

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyImageView);
        ratio = a.getFloat(0, 0.0f);
    }

    //设置宽高比
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //宽度精确，高度不精确，使用宽高比
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0.0f) {
            // Example: exact width 480, ratio 0.625 gives 480 * 0.625 + 0.5 = 300.5, truncated to
            // 300; the added 0.5 rounds to the nearest pixel.
            height = (int) (width * ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        //宽度不精确，高度精确，使用宽高比
        else if (widthMode != MeasureSpec.EXACTLY & heightMode == MeasureSpec.EXACTLY & ratio != 0.0f) {
            // Example: exact height 300, ratio 0.625 gives 300 / 0.625 + 0.5 = 480.5, truncated to
            // 480.
            width = (int) (height / ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // Reached when both sides are exact, neither is exact, or ratio is 0; measuring then
            // throws.
            throw new RuntimeException("无法设定宽高比");
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
