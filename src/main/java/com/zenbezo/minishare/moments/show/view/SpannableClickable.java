/*
 * A base for clickable text spans whose subclasses supply the click action. It draws its text in
 * one colour, with no underline and no shadow. When no colour is given, the colour comes from a
 * resource read through the app context.
 */
package com.zenbezo.minishare.moments.show.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.boot.AppContext;

import com.brivanix.zapyago.R;

public abstract class SpannableClickable extends ClickableSpan implements View.OnClickListener{
    /**
     * This is a resource id, not a colour value. Only the no-argument constructor turns it into a
     * colour.
     */
    public int defaultColor = R.color.color_8290AF;
    public int color;

    public SpannableClickable() {
        color = AppContext.app.getResources().getColor(defaultColor);
    }

    public SpannableClickable(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The paint is changed after the default link styling is applied, so the colour and the
        // removed underline take its place.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
