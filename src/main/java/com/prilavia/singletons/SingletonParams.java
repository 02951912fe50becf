/*
 * Holds the signed-in user and a one-shot flag in a process-wide lazy singleton. setUser runs a
 * terms callback that was registered earlier, once the user has accepted the terms, and then drops
 * it so it runs at most once per registration. clear resets the user and flag but keeps any
 * registered callback.
 */
package com.prilavia.singletons;

import com.prilavia.network.response.ResponseUser;

public class SingletonParams {
    private static final String TAG = SingletonParams.class.getSimpleName();
    private static SingletonParams instance;
    private ResponseUser user;
    private boolean hasSecureDrivingMessageBeenShowed;

    public static SingletonParams getInstance() {
        if (instance == null) {
            instance = new SingletonParams();
        }
        return instance;
    }

    private SingletonParams() {
        hasSecureDrivingMessageBeenShowed = false;
    }

    public void clear() {
        user = null;
        hasSecureDrivingMessageBeenShowed = false;
    }

    public ResponseUser getUser() {
        return user;
    }

    public void setUser(ResponseUser user) {
        this.user = user;
        if(user.isTerms() && onTermsAndConditionsAccepted != null){
            onTermsAndConditionsAccepted.onAccepted();
            onTermsAndConditionsAccepted = null;
        }
    }

    public String getUserImage(){
        return user.getImage();
    }

    public interface OnTermsAndConditionsAccepted{
        void onAccepted();
    }

    private OnTermsAndConditionsAccepted onTermsAndConditionsAccepted;

    public void setOnTermsAndConditionsAccepted(OnTermsAndConditionsAccepted onTermsAndConditionsAccepted) {
        this.onTermsAndConditionsAccepted = onTermsAndConditionsAccepted;
    }

    /**
     * Reading the flag also sets it: the first call after creation or clear returns false, and
     * every later call returns true.
     */
    public boolean isHasSecureDrivingMessageBeenShowed() {
        if(!hasSecureDrivingMessageBeenShowed) {
            hasSecureDrivingMessageBeenShowed = true;
            return false;
        }
        return hasSecureDrivingMessageBeenShowed;
    }
}
