/*
 * Base for the ad fragments: whoever creates one sets the listener and monitor URL before adding
 * it. onCreate captures the host activity, which destroy later uses to remove the fragment.
 */
package com.melritec.tvad.ad.adview;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.melritec.tvad.ad.listener.OnSpotListerner;

public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    public ParamInfo params;
    protected OnSpotListerner onSpotListerner;
    protected String monitorUrl;


    public void setMonitorUrl(String monitorUrl) {
        this.monitorUrl = monitorUrl;
    }

    public void setOnSpotListerner(OnSpotListerner onSpotListerner) {
        this.onSpotListerner = onSpotListerner;
    }

    public BaseFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in the constructor because getActivity is null until the fragment
        // is attached.
        mActivity = getActivity();
    }


    /**
     * Does nothing if called before onCreate, since mActivity is still null.
     */
    public void destroy() {
        if (mActivity != null) {
            FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
            transaction.remove(this);
            // Allows state loss so removal still works after the activity has saved its state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
