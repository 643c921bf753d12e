// Stand-in for the AWS SDK's ClientConfiguration: retry count and timeouts (milliseconds).
package com.amazonaws;

public class ClientConfiguration {
    private int maxErrorRetry = -1;
    private int connectionTimeout = 15000;
    private int socketTimeout = 15000;

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}
