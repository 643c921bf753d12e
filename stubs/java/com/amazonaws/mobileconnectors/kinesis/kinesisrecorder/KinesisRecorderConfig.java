// Stand-in for the AWS SDK's KinesisRecorderConfig: the client configuration of a recorder.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.ClientConfiguration;

public class KinesisRecorderConfig {
    private final ClientConfiguration clientConfiguration = new ClientConfiguration();

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }
}
