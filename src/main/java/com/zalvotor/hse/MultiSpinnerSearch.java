package com.zalvotor.hse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner for choosing several items from a searchable list; the screens keep a field of this type.
 */
public class MultiSpinnerSearch extends Spinner {

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
