/*
 * Builds the first splash screen: it refreshes the database helper, picks an app logo from the
 * running package name, and, when a profile name exists, shows a school logo read from the
 * database. The school logo comes from the stored school ID if one is set, otherwise from the
 * general logo lookup, and its bytes are drawn with Glide. The status text is hidden only when
 * logo bytes are found, and is made visible if the lookup throws.
 */
package com.quavilor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.SchoolLogo;
import com.quavilor.util.DBUtil;

import java.sql.SQLException;

public class FirstSplashFragment extends Fragment{
	ImageView schoolLogoImage;
	ImageView appLogo;
	TextView appName;
	TextView status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.splash_fragment1, container, false);
		// Runs before the DBUtil logo lookups later in this method.
		DBUtil.updateDatabaseHelper(getActivity().getApplicationContext());
		schoolLogoImage = (ImageView) rootView.findViewById(R.id.school_logo_Image);
		appLogo = (ImageView) rootView.findViewById(R.id.triangle_image);
		appName = (TextView) rootView.findViewById(R.id.triangle_text);
		status = (TextView) rootView.findViewById(R.id.status);
		try {
		    int im;
		    // Two specific package names each get their own logo drawable; any other package falls
		    // back to the default triangle drawable.
		    if (getContext().getPackageName().equals("com.liltriangle.hxlc")) {
            im = R.drawable.hxlc_logo;
            } else {
                im = getContext().getPackageName().equals("com.liltriangle.adigurukul") ?
                        R.drawable.adigurukul_logo : R.drawable.junior_login_triangle;
            }
			appLogo.setImageResource(im);
		} catch (Exception e) {
			e.printStackTrace();
			// INVISIBLE rather than GONE, so the layout keeps the logo's space.
			appLogo.setVisibility(View.INVISIBLE);
		}

		if(JuniorBaseActivity.juniorPreferences.getProfileName() == null) {
			// Newly created user has no profile name so no need to update logo
			schoolLogoImage.setVisibility(View.GONE);
		} else {
			try {
				SchoolLogo logo;
				// A stored school ID selects that school's logo; without one the general lookup
				// decides.
				if (JuniorBaseActivity.juniorPreferences.getSchoolID() != null) {
					logo = DBUtil.getLogoForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
				}else {
					logo = DBUtil.getLogo();
				}
	
				if (logo != null )  {
					schoolLogoImage.setVisibility(View.VISIBLE);
					byte[] image = logo.getLogoImage();
					if(image != null) {
						// Hide the status text once the logo is available
						status.setVisibility(View.GONE);
						Glide.with(this).load(image).into(schoolLogoImage);
					} else {
						// The logo image is not in database
						schoolLogoImage.setVisibility(View.GONE);
					}
				} else {
					schoolLogoImage.setVisibility(View.GONE);
				}
				// Visibility is VISIBLE here only when logo bytes existed, because every other
				// branch set it to GONE; for one package the school logo then replaces the app
				// name and logo.
				if(schoolLogoImage.getVisibility() == View.VISIBLE && getContext().getPackageName().equalsIgnoreCase("com.liltriangle.hxlc")){
                    appName.setVisibility(View.GONE);
                    appLogo.setVisibility(View.INVISIBLE);
                }
	
			} catch (SQLException e) {
				e.printStackTrace();
				// Both failure paths only reveal the status text; the school logo keeps whatever
				// visibility it had last.
				status.setVisibility(View.VISIBLE);
			} catch (Exception e1) {
				e1.printStackTrace();
				status.setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}
}
