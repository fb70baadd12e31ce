/*
 * Static helpers that build Android views in code: gradient backgrounds, a styled button, a white
 * scroll container, and a 56dp toolbar with a centred title and a back button that closes the
 * activity. All sizes are converted from dp or sp through the system display metrics. The button
 * and toolbar backgrounds both come from getButtonDraw. A reflection helper recolours an EditText
 * cursor and silently does nothing when the private fields it reads cannot be reached.
 */
package com.solnonia.login.constant;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.login.BackButtonView;
import com.solnonia.login.utils.L;

import java.lang.reflect.Field;

public class Translator {

    /**
     * Builds a vertical gradient running from topColor at the top to bottomColor at the bottom;
     * with useRadus the corners get a 4dp radius, which is 8px at density 2.0.
     */
    public static GradientDrawable getButtonDraw(boolean useRadus,int topColor,int bottomColor)
    {

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor,bottomColor});
        if(useRadus)
        drawable.setCornerRadius(Translator.dptopx(4));
        return  drawable;
    }

    /**
     * Input-box background with a white fill and a 1dp grey border; the 4dp rounding is added only
     * when useRound is true.
     */
    public static GradientDrawable getEditTextDraw(boolean useRound)
    {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(Translator.dptopx(1),Color.parseColor("#A7A7A7"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        if(useRound)
        gradientDrawable.setCornerRadius(Translator.dptopx(4));
        return gradientDrawable;

    }


    /**
     * The caller supplies the layout params and the id, while the text colour, the 14sp size and
     * the rounded gradient background are fixed.
     */
    public static Button createButton(Activity activity,String title,ViewGroup.LayoutParams layoutParams,int id,int topColor, int bottomColor){

        Button button = new Button(activity);
        button.setLayoutParams(layoutParams);
        button.setId(id);
        button.setText(title);
        button.setTextColor(Color.parseColor("#363636"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Clearing the transformation method removes any all-caps transformation the theme
        // applies, so the title keeps its own casing.
        button.setTransformationMethod(null);
        button.setBackgroundDrawable(getButtonDraw(true,topColor,bottomColor));

        return button;

    }

    /**
     * These params are FrameLayout params, so their gravity only takes effect when the scroll
     * view's parent is a FrameLayout.
     */
    public static ScrollView createScrollView(Activity activity) {

        ScrollView baseLayer = new ScrollView(activity);
        FrameLayout.LayoutParams frameLayout =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

        frameLayout.gravity = Gravity.CENTER_HORIZONTAL;

        baseLayer.setLayoutParams(frameLayout);
        baseLayer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        baseLayer.setForegroundGravity(Gravity.CENTER);
        return baseLayer;
    }

    /**
     * The toolbar is a RelativeLayout 56dp high. At density 2.0 it is 112px high, and the back
     * button is 112*8/10 = 89px square after integer division.
     */
    public static View createToolBarView(
            final Activity activity,String title,int currentID){
        int toolBarHeight =56;
        L.d("toolBar height is "+dptopx(toolBarHeight));

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dptopx(toolBarHeight));

        RelativeLayout toolBar = new RelativeLayout(activity);

        // Passing false to getButtonDraw keeps the toolbar's corners square, while buttons get the
        // rounded version.
        toolBar.setBackgroundDrawable(Translator.getButtonDraw(false, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c")));
        toolBar.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView mainTitle = new TextView(activity);
        mainTitle.setLayoutParams(titleLayoutParams);
        mainTitle.setTextColor(Color.parseColor("#363636"));
        mainTitle.setText(title);
        mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        mainTitle.setGravity(Gravity.CENTER);

        // The full-width title is added first, so the back button added after it is drawn on top
        // and receives touches over its area before the title does.
        toolBar.addView(mainTitle);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutParams.height=dptopx(toolBarHeight)*8/10;
        backLayoutParams.width=dptopx(toolBarHeight)*8/10;

        View backButton = new BackButtonView(activity,dptopx(toolBarHeight));
        backButton.setLayoutParams(backLayoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        toolBar.addView(backButton);

        // Setting currentID lets sibling views in a RelativeLayout position themselves against the
        // toolbar, for example below it.
        toolBar.setId(currentID);

        return toolBar;
    }


    /**
     * Uses Resources.getSystem(), so the density is the system's default display metrics rather
     * than a per-context value. The result is truncated, so at density 2.0, 1.5dp gives 3 and
     * 0.4dp gives 0.
     */
    public static int dptopx(float dp){
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,Resources.getSystem().getDisplayMetrics());
    }
    /**
     * Works like dptopx, except the sp unit scales by the system font scale as well as by density.
     */
    public static int sptopx(float sp){
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,Resources.getSystem().getDisplayMetrics());
    }


    /**
     * Reads TextView's private cursor resource id and loads two drawables from it. Each is tinted
     * with color in SRC_IN mode, so only the opaque pixels take the colour, and both are stored as
     * the editor's cursor drawable array. Any failure, such as a field missing on the running
     * platform, is caught and ignored, which leaves the default cursor.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {}
    }
}
