// Stand-in for the AWS SDK's Cognito credentials provider: no credentials are fetched (the stand-in
// Kinesis recorder posts to the local server unsigned).
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
