// Stand-in for Firebase Instance ID's InstanceIdResult: the install's id and token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
