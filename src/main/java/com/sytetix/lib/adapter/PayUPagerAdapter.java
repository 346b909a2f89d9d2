/*
 * Builds the pages of a tabbed payment screen. Each tab title decides which fragment getItem
 * creates. The two PayuResponse objects supply the option lists and status data packed into that
 * fragment's arguments. Each created fragment is kept by position in mPageReference so that
 * getFragment can return it later, and a position has an entry only after getItem has run for it.
 * getCount follows the title list and returns 0 when it is null.
 */
package com.sytetix.lib.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sytetix.lib.Fragment.CreditDebitFragment;
import com.sytetix.lib.Fragment.LazyPayFragment;
import com.sytetix.lib.Fragment.NetBankingFragment;
import com.sytetix.lib.Fragment.PayuMoneyFragment;
import com.sytetix.lib.Fragment.UPIFragment;
import com.payu.india.Model.PayuResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class PayUPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mTitles;
	private PayuResponse payuResponse;
	private PayuResponse valueAddedResponse;

	/**
	 * Keyed by page position; a fragment created again for the same position replaces the older
	 * entry.
	 */
	private HashMap<Integer, Fragment> mPageReference = new HashMap<Integer, Fragment>();
	private HashMap<String, String> oneClickCardTokens;

	public PayUPagerAdapter(FragmentManager fm, ArrayList<String> titles,
			PayuResponse payuResp, PayuResponse valueAddedResp,
			HashMap<String, String> oneClickTokens) {
		super(fm);
		this.mTitles = titles;
		this.payuResponse = payuResp;
		this.valueAddedResponse = valueAddedResp;
		this.oneClickCardTokens = oneClickTokens;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public Fragment getItem(int position) {

		Bundle bundle;
		// The exact title text picks the page type; a title that matches no branch makes getItem
		// return null.
		String checkType = mTitles.get(position);

		if (checkType.equals("Credit/Debit Cards")) {
			CreditDebitFragment fragCreditCard = new CreditDebitFragment();

			bundle = new Bundle();

			bundle.putParcelableArrayList("creditcard",
					payuResponse.getCreditCard());

			bundle.putParcelableArrayList("debitcard",
					payuResponse.getDebitCard());

			bundle.putSerializable("Value Added Services",
					valueAddedResponse.getIssuingBankStatus());
			// Only the card page receives its own page position in its arguments.
			bundle.putInt("Position", position);

			fragCreditCard.setArguments(bundle);
			mPageReference.put(position, fragCreditCard);

			return fragCreditCard;
		}

		else if (checkType.equals("Net Banking")) {

			NetBankingFragment fragNetbanking = new NetBankingFragment();
			bundle = new Bundle();

			bundle.putParcelableArrayList("netbanking",
					payuResponse.getNetBanks());
			bundle.putSerializable("Value Added Services",
					valueAddedResponse.getNetBankingDownStatus());

			fragNetbanking.setArguments(bundle);
			mPageReference.put(position, fragNetbanking);

			return fragNetbanking;
		}

		else if (checkType.equals("UPI")) {

			UPIFragment fragUPIbanking = new UPIFragment();
			bundle = new Bundle();

			// The UPI page is given the same net-banking list and down-status, under the same
			// "netbanking" and "Value Added Services" keys, as the Net Banking page.
			bundle.putParcelableArrayList("netbanking",
					payuResponse.getNetBanks());
			bundle.putSerializable("Value Added Services",
					valueAddedResponse.getNetBankingDownStatus());

			fragUPIbanking.setArguments(bundle);
			mPageReference.put(position, fragUPIbanking);

			return fragUPIbanking;
		}

		else if (checkType.equals("PayU Money")) {

			PayuMoneyFragment fragPaisaWallet = new PayuMoneyFragment();
			bundle = new Bundle();

			bundle.putParcelableArrayList("PAYU_MONEY",
					payuResponse.getPaisaWallet());

			fragPaisaWallet.setArguments(bundle);
			mPageReference.put(position, fragPaisaWallet);

			return fragPaisaWallet;
		}

		else if (checkType.equals("Lazy Pay")) {

			LazyPayFragment fragLazyWallet = new LazyPayFragment();
			bundle = new Bundle();

			bundle.putParcelableArrayList("lazypay",
					payuResponse.getLazyPay());
			fragLazyWallet.setArguments(bundle);
			mPageReference.put(position, fragLazyWallet);

			return fragLazyWallet;
		}

		return null;
	}

	@Override
	public int getCount() {

		return (mTitles != null) ? mTitles.size() : 0;
	}

	/**
	 * Returns null for any position whose fragment getItem has not yet created.
	 */
	public Fragment getFragment(int key) {
		return mPageReference.get(key);
	}
}
