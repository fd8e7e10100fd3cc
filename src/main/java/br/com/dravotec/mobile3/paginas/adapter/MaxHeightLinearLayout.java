package br.com.dravotec.mobile3.paginas.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import br.com.dravotec.mobile3.R;
import br.com.dravotec.mobile3.validacoes.f;

/**
 * A LinearLayout whose height is capped at maxHeightDp, converted to pixels by f.convertDpToPixel.
 */
public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeightDp;


    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout, 0, 0);
        try {
            // An absent attribute gives 0. The finally returns the array even if reading throws.
            maxHeightDp = ta.getInteger(R.styleable.MaxHeightLinearLayout_maxHeightDp, 0);
        } finally {
            ta.recycle();
        }
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cap narrows the parent's height spec and never widens it. With maxHeightDp at 0
        // (the other constructors, or the attribute absent), the parent's spec is kept.
        int max = (int) f.convertDpToPixel(maxHeightDp);
        if (maxHeightDp > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > max)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeightDp(int max) {
        maxHeightDp = max;
        requestLayout();
        invalidate();
    }
}
