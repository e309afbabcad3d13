package com.ai.privatephone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    //add fragment over the current one in the activity's fragment container
    public static void switchFragmentAdd(FragmentActivity activity, Fragment fragment, boolean isAddToBackStack,
                                         boolean isAnimate) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (isAnimate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.add(R.id.fragment_container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    //go back: pops the top fragment, or closes the activity when none is left
    public static void onBackPressed(FragmentActivity activity) {
        activity.onBackPressed();
    }
}
