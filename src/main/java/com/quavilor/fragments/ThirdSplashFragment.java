package com.quavilor.fragments;

/**
 * The third splash page of JuniorLoadingActivity: the same page as SecondSplashFragment.
 */
public class ThirdSplashFragment extends SecondSplashFragment {
}
