/*
 * Base class for the app's fragments. It stores the host activity on attach and passes that
 * activity's Firebase Analytics instance to the screen and event logging helpers. Its two switch
 * methods change child fragments inside a container through the child fragment manager and
 * remember the fragment they opened. Permission results that arrive here are then passed on to
 * that fragment. The host must be a BaseActivity.
 */
package com.quavivel.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavivel.activities.BaseActivity;

import java.util.List;

public class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    /**
     * The fragment last passed to either switch method, or null. It receives the forwarded
     * permission results.
     */
    private BaseFragment mLastOpenFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity. Every helper below reads
        // mActivity, so none of them can run before attach.
        mActivity = (BaseActivity) context;
    }

    public FirebaseAnalytics getFbAnalytics(){
      return  mActivity.getFbAnalytics();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void replaceFragment(BaseFragment baseFragment, int container, boolean anim) {
        // This is set before the finishing check, so it changes even when no transaction is
        // committed.
        mLastOpenFragment = baseFragment;
        if (mActivity.isFinishing()) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        // Child fragments are tagged with their simple class name, so each class has at most one
        // child instance here.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(baseFragment.getClass().getSimpleName());
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Every existing child is hidden first, so only the fragment shown or added below stays
        // visible. Null entries are skipped.
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment f : fragments){
            if( f != null){
                ft.hide(f);
            }
        }

        // If a fragment of the same class is already present, it is shown again and the passed
        // instance is not added.
        if (fragmentByTag != null) {
            ft.show(fragmentByTag);
        } else {
            ft.add(container, baseFragment, baseFragment.getClass().getSimpleName()).addToBackStack(baseFragment.getClass().getSimpleName());
        }
        // This commits even after state is saved, so the change can be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss();


    }

    public void replaceWithAnimation(BaseFragment baseFragment, int container, int enterAnim, int exitAnim, boolean anim) {
        if (mActivity.isFinishing()) return;
        mLastOpenFragment = baseFragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim);
        // Replace removes whatever is in the container. Every fragment added here uses the same
        // fixed tag.
        ft.replace(container, baseFragment, "Tag");
        // The transaction goes on the back stack either way. The flag only picks whether the entry
        // is named after the class or left unnamed.
        if (anim)
            ft.addToBackStack(baseFragment.getClass().getSimpleName());
        else
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

    }

    public void setCurrentScreen (String screenName, String screenClass){
        getFbAnalytics().setCurrentScreen(mActivity, screenName, screenClass);
    }

    public void logScreenEnter (String event, String screenName){
        Bundle bundle = new Bundle();
        // With a null screenName the event is logged with an empty bundle.
        if(screenName != null){
            bundle.putString("entered", ""+screenName);
        }
        getFbAnalytics().logEvent(event, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the default handling so the child opened last also gets the result.
        if (mLastOpenFragment != null){
            mLastOpenFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
