package com.quavilor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavilor.R;

/**
 * A splash page of JuniorLoadingActivity after FirstSplashFragment: the same page with the app's
 * logo and name, without the school's logo.
 */
public class ThirdSplashFragment extends Fragment{
	ImageView schoolLogoImage;
	ImageView appLogo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.splash_fragment1, container, false);
		schoolLogoImage = (ImageView) rootView.findViewById(R.id.school_logo_Image);
		appLogo = (ImageView) rootView.findViewById(R.id.triangle_image);
		schoolLogoImage.setVisibility(View.GONE);
		appLogo.setImageResource(R.drawable.junior_login_triangle);
		return rootView;
	}
}
