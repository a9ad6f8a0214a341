/*
 * Text view that takes its typeface from assets/fonts, preferring the font attribute set in XML
 * and otherwise using the font_robot string resource as the file name.
 */
package com.LorbeVex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.LorbeVex.R;

public class FontTextView extends AppCompatTextView {
    /**
     * Only this two-argument constructor is declared, so creating one from code needs an
     * AttributeSet argument, which may be null.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, context);
    }

    private void applyFont(AttributeSet attrs,Context context){

        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.defind_font);
            // An attribute value of a.ttf, for example, loads fonts/a.ttf.
            if(!TextUtils.isEmpty(typedArray.getString(0))){
                this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+typedArray.getString(0)));
            }else {
                this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+context.getString(R.string.font_robot)));
            }
            typedArray.recycle();
        }else {
            this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+context.getString(R.string.font_robot)));
        }
    }

}
