package com.briberix.em.fragment;

import com.briberix.em.AppException;
import com.briberix.em.activity.MainActivity;
import com.briberix.em.api.ApiCallback;

/**
 * Clears loggingIn on both success and failure, so text edits can manage the login button again.
 */
class LoginFragment$1 implements ApiCallback {
    final LoginFragment fragment;

    LoginFragment$1(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object obj) {
        fragment.loggingIn = false;
        // getActivity is null once the fragment is detached, so the UI is touched only while
        // attached.
        if (fragment.getActivity() != null) {
            MainActivity.start(fragment.getActivity());
            // Finishing the host closes the login screen, so back from the main screen does not
            // return to it.
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onFail(AppException error) {
        fragment.loggingIn = false;
        if (fragment.getActivity() != null) {
            fragment.resetLoginButton();
        }
    }
}
