/*
 * Callback through which a fragment passes a Bundle to its host.
 */
package com.torverix.community.fragment;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
	public void onFragmentInteraction(Bundle bundle);
}
