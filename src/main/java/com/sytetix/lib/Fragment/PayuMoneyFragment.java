/*
 * A page of the tabbed payment screen that PayUPagerAdapter creates; it gets its option list in its arguments.
 */
package com.sytetix.lib.Fragment;

import androidx.fragment.app.Fragment;

public class PayuMoneyFragment extends Fragment {
}
