/*
 * Its font loading is a line-for-line copy of FontButton and FontTextView, so any change to the
 * lookup or the default must be made in all three.
 */
package com.LorbeVex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.LorbeVex.R;

/**
 * EditText that loads its typeface from assets/fonts: the XML-named font if given, otherwise the
 * default.
 */
public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context, AttributeSet attrs) {
        super(context,attrs);

        applyFont(attrs,context);
    }

    private void applyFont(AttributeSet attrs,Context context){

        if(attrs!=null){
            // Index 0 is the first attribute of R.styleable.defind_font; an empty value is treated
            // the same as an absent one.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.defind_font);
            if(!TextUtils.isEmpty(typedArray.getString(0))){
                this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+typedArray.getString(0)));
            }else {
                this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+context.getString(R.string.font_robot)));
            }
            // Recycled only on this path, because only here was the array obtained.
            typedArray.recycle();
        }else {
            this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/"+context.getString(R.string.font_robot)));
        }
     }

}
