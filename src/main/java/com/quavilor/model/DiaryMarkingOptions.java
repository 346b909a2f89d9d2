package com.quavilor.model;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.quavilor.R;
import com.quavilor.customview.powermenu.IconMenuAdapter;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;

/**
 * The option sets a diary item can be marked with (portion, bowls, glasses, count) and the menu to pick one.
 * The type of each menu item is the index of its option set: 0 food, 1 bowl, 2 glass, 3 count.
 */
public class DiaryMarkingOptions {

    public static final String[] foodType = {"All", "Most", "Half", "Little", "None"};
    public static final String[] bowlType = {"1 Bowl", "3/4 Bowl", "1/2 Bowl", "1/4 Bowl", "None"};
    public static final String[] glassType = {"1 Glass", "3/4 Glass", "1/2 Glass", "1/4 Glass", "None"};
    public static final String[] countType = {"0", "1", "2", "3", "4", "5"};

    public static CustomPowerMenu getIconPowerMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener menuItemClickListener) {
        return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.junior_diary_food), 0, "Food"))
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.junior_diary_food), 1, "Bowl"))
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.junior_diary_food), 2, "Glass"))
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.junior_diary_food), 3, "Count"))
                .setLifecycleOwner(lifecycleOwner)
                .setOnMenuItemClickListener(menuItemClickListener)
                .setAnimation(MenuAnimation.FADE)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .build();
    }
}
