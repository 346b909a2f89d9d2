/*
 * Builds a wheel adapter whose items are the decimal strings of each integer in an inclusive
 * range, generated once when the adapter is made.
 */
package com.quavilor.customview.wheel.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, numbers(minValue, maxValue));
    }

    private static List<String> numbers(int minValue, int maxValue) {
        List<String> numbers = new ArrayList<String>();
        // Both ends are inclusive: 3 to 5 gives "3", "4", "5", and a minValue above maxValue gives
        // an empty list.
        for (int value = minValue; value <= maxValue; value++) {
            numbers.add(String.valueOf(value));
        }
        return numbers;
    }
}
