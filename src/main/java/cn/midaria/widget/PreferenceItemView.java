/*
 * A clickable settings-row view that inflates one of two layouts, horizontal or vertical, into
 * itself, with setters for its icon, title, description, prompt and background. The three-argument
 * constructor reads the PreferenceItemView styleable. It picks the layout first so the child views
 * exist, then applies each attribute that is present through the same public setters. Text, color
 * and icon setters keep the value in a field and update the child view when it was found; the
 * prompt and description visibility setters use the views directly.
 */
package cn.midaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;

public class PreferenceItemView extends FrameLayout {
    /**
     * Values of the layout-mode attribute at index 2.
     */
    public static final  int    MODE_HORIZONTAL = 0x00;
    public static final  int    MODE_VERTICAL   = 0x01;

    private ImageView iconView;

    private TextView titleView;

    private TextView descriptionView;

    private TextView promptView;

    private Drawable         prefIcon;

    private Drawable         background;

    private CharSequence     title;

    private int              titleColor;

    private CharSequence     description;

    private int              descriptionColor;

    private int              layoutMode      = MODE_HORIZONTAL;


    public PreferenceItemView(Context context){
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs){
        // Uses the theme's preferenceItemViewStyle as the default style, so a theme can style
        // every item.
        this(context, attrs, R.attr.preferenceItemViewStyle);
    }

    public PreferenceItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView, defStyleAttr, 0);
        // -1 marks an absent attribute, leaving the horizontal default.
        int layoutModeTemp = ta.getInt(2, -1);
        if (layoutModeTemp >= 0) {
            layoutMode = layoutModeTemp;
        }
        // The layout must be inflated before any setter below, since they write into the inflated
        // child views.
        switch (layoutMode) {
            case MODE_HORIZONTAL:
                inflateHorizontalLayout();
                break;
            case MODE_VERTICAL:
                inflateVerticalLayout();
                break;
        }

        Drawable backgrounDrawable = ta.getDrawable(5);
        if (backgrounDrawable != null) {
            setBg(backgrounDrawable);
        }

        // Without an icon the icon view is GONE, so it takes no space in the row.
        Drawable prefIconDrawable = ta.getDrawable(6);
        if (prefIconDrawable != null) {
            setPrefIcon(prefIconDrawable);
            iconView.setVisibility(View.VISIBLE);
        }else {
            iconView.setVisibility(View.GONE);
        }

        CharSequence titleTemp = ta.getText(3);
        // An empty or missing title leaves the layout's own text.
        if (!TextUtils.isEmpty(titleTemp)) {
            setTitle(titleTemp);
        }

        if (ta.hasValue(1)) {
            // 0xf000 is only a fallback; hasValue has already checked that a color is set.
            int titleColorTemp = ta.getColor(1, 0xf000);
            setTitleColor(titleColorTemp);
        }

        if (ta.hasValue(0)) {
            // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
            // second time.
            setTitleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(0, 15));
        }

        CharSequence descriptionTemp = ta.getText(7);
        if (!TextUtils.isEmpty(descriptionTemp)) {
            setDescription(descriptionTemp);
        }

        if (ta.hasValue(8)) {
            int descriptionColorTemp = ta.getColor(8, 0xf000);
            setDescriptionColor(descriptionColorTemp);
        }

        if (ta.hasValue(9)) {
            setDescriptionTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(9, 15));
        }

        // Recycled last, after every attribute has been read.
        ta.recycle();
    }
    /**
     * Both layouts must define the same four view ids; a missing id leaves its field null, and
     * setters that check for null skip it.
     */
    private void inflateHorizontalLayout() {
        inflate(getContext(), R.layout.view_common_preference_item_layout, this);
        setClickable(true);
        iconView = (ImageView) findViewById(R.id.iv_pref_icon);
        titleView = (TextView) findViewById(R.id.tv_pref_title);
        descriptionView = (TextView) findViewById(R.id.tv_description_text);
        promptView=(TextView)findViewById(R.id.tv_prompt);
    }

    private void inflateVerticalLayout() {
        inflate(getContext(), R.layout.view_common_preference_item_vertical_layout, this);
        setClickable(true);
        iconView = (ImageView) findViewById(R.id.iv_pref_icon);
        titleView = (TextView) findViewById(R.id.tv_pref_title);
        descriptionView = (TextView) findViewById(R.id.tv_description_text);
        promptView = (TextView) findViewById(R.id.tv_prompt);

    }

    public void setPrefIcon(Drawable prefIcon) {
        this.prefIcon = prefIcon;
        if (iconView != null) {
            iconView.setImageDrawable(this.prefIcon);
        }

    }

    public void setTitle(int titleTemp) {
        // Resolves a string resource id, then applies it as a CharSequence title.
        String title = getResources().getString(titleTemp);
        setTitle(title);
    }

    public void setTitle(CharSequence title1) {
        this.title = title1;
        if (titleView != null) {
            titleView.setText(this.title);
        }

    }

    public void setTitleColor(@ColorInt int titleColorTemp) {
        this.titleColor = titleColorTemp;
        if (titleView != null) {
            titleView.setTextColor(titleColorTemp);
        }

    }

    /**
     * The unit is scaled pixels, as TextView.setTextSize(float) uses; the attribute path passes
     * pixels instead.
     */
    public void setTitleTextSize(float textSize) {
        if (titleView != null) {
            titleView.setTextSize(textSize);
        }
    }

    private void setTitleTextSizeWithUnit(int unit, float textSize) {
        if (titleView != null) {
            titleView.setTextSize(unit, textSize);
        }
    }

    public void setDescription(int descriptionTemp) {
        String description = getResources().getString(descriptionTemp);
        setDescription(description);
    }

    public void setDescription(CharSequence descriptionTemp) {
        this.description = descriptionTemp;
        if (descriptionView != null) {
            descriptionView.setText(this.description);
        }

    }

    public void setDescriptionColor(@ColorInt int descriptionTempColor) {
        this.descriptionColor = descriptionTempColor;
        if (descriptionView != null) {
            descriptionView.setTextColor(descriptionColor);
        }

    }

    public void setDescriptionTextSize(float textSize) {
        if (descriptionView != null) {
            descriptionView.setTextSize(textSize);
        }
    }

    private void setDescriptionTextSizeWithUnit(int unit, float textSize) {
        if (descriptionView != null) {
            descriptionView.setTextSize(unit, textSize);
        }
    }

    public void setPrompVisibility(int visibility) {
        promptView.setVisibility(visibility);
    }

    public void setDescriptionVisibility(int visibility) {
        descriptionView.setVisibility(visibility);
    }

    public void setBg(final Drawable bg) {
        this.background = bg;
        // setBackground exists from API 16; older devices use setBackgroundDrawable with the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            //noinspection deprecation
            this.setBackgroundDrawable(background);
        }
    }
}
