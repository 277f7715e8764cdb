/*
 * Hosts the property hall screen inside a titled activity and swaps in a new instance of
 * CommunityPropertyHallFragmment when the fragment asks for one. The fragment reaches this
 * activity through onFragmentInteraction, sending a bundle that names the target fragment along
 * with that fragment's arguments.
 */
package com.torverix.community.business.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.fragment.OnFragmentInteractionListener;

public class CommunityPropertyHallActivity extends BaseTitleBarActivity implements OnFragmentInteractionListener {

    private static final String TAG = CommunityPropertyHallActivity.class.getName();

    @ViewInject(R.id.ll_head)
    RelativeLayout ll_head;
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle();
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one it already had, so none is added again.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
            CommunityPropertyHallFragmment mCommunityPropertyHallFragment = CommunityPropertyHallFragmment.newInstance(null);
            replaceFragment(mCommunityPropertyHallFragment, TAG, false);
        }
    }

    private void setAppTitle() {
        getTitleBar().showBackIcon(true);
        getTitleBar().setTitle(R.string.community_propertyhall);
    }


    @Override
    public void onFragmentInteraction(Bundle bundle) {
        if (bundle != null) {
            String targetFragmentName = bundle.getString("target_fragment_name");
            // Only requests naming this exact fragment class are honoured. They create a new
            // instance with the bundle as its arguments and replace the current one, passing true
            // where the first creation passes false.
            if (!TextUtils.isEmpty(targetFragmentName) && targetFragmentName.equals(CommunityPropertyHallFragmment.class.getName())) {
                CommunityPropertyHallFragmment mCommunityPropertyHallFragment = CommunityPropertyHallFragmment.newInstance(bundle);
                replaceFragment(mCommunityPropertyHallFragment, TAG, true);
            }
        }

    }
}
