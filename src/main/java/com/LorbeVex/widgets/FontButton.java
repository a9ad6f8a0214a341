/*
 * Button that loads its typeface from the fonts folder in assets. It uses the file named by the
 * font attribute in XML when present, otherwise the file named by the font_robot string resource.
 */
package com.LorbeVex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.LorbeVex.R;

public class FontButton extends AppCompatButton {
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, context);
    }

    /**
     * Each call reads the font file from assets again; a name that matches no asset file makes
     * createFromAsset throw, which fails the view's creation.
     */
    private void applyFont(AttributeSet attrs, Context context){

        if(attrs!=null){
            // Index 0 is the first attribute in R.styleable.defind_font. The array is recycled
            // on both paths.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.defind_font);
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
