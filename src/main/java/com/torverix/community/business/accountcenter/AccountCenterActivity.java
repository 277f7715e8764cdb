/*
 * Hosts the account center screen. On first creation it shows AccountCenterFragment. Later,
 * fragments call onFragmentInteraction with a bundle naming the trade detail or withdraw fragment,
 * and the activity swaps that fragment in.
 */
package com.torverix.community.business.accountcenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.fragment.AccountCenterFragment;
import com.torverix.community.fragment.OnFragmentInteractionListener;
import com.torverix.community.fragment.TradeDetailFragment;
import com.torverix.community.fragment.WithdrawFragment;

public class AccountCenterActivity extends BaseTitleBarActivity implements OnFragmentInteractionListener{
	private static final String TAG = AccountCenterActivity.class.getName();
	private Bundle bundle = null ;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTitle();
		// Runs only on a fresh start. After recreation the framework restores the existing
		// fragment, and adding another one here would stack a duplicate.
		if(savedInstanceState==null){
			bundle = getIntent().getExtras() ;
			AccountCenterFragment mAccountCenterFragment = AccountCenterFragment.newInstance(null);
			replaceFragment(mAccountCenterFragment, TAG, false);
		}
	}


	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.account_center);
	}


	/**
	 * Routes by the "target_fragment_name" string, which is compared with fully qualified class
	 * names. A null bundle, an empty name or an unmatched name does nothing.
	 */
	@Override
	public void onFragmentInteraction(Bundle bundle) {
		if(bundle!=null){
			String targetFragmentName = bundle.getString("target_fragment_name") ;
			if(!TextUtils.isEmpty(targetFragmentName)){
				if(targetFragmentName.equals(TradeDetailFragment.class.getName())){
					// The whole incoming bundle, routing key included, is handed to the new
					// fragment as its arguments source.
					TradeDetailFragment mTradeDetailFragment = TradeDetailFragment.newInstance(bundle);
					replaceFragment(mTradeDetailFragment, TAG, true);
				}else if(targetFragmentName.equals(WithdrawFragment.class.getName())){
					WithdrawFragment mWithdrawFragment = WithdrawFragment.newInstance(bundle);
					replaceFragment(mWithdrawFragment, TAG, true);
				}
			}
		}
	}
}
