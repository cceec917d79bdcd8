/*
 * Holds upload tuning values with defaults: 4 MiB chunks, 2 retries, 10 s connect and 30 s read
 * for chunk requests, and 10 s each for the init and offset requests. Every setter that takes a
 * number checks it before storing it and throws on an out-of-range value. NOSUpload reads the
 * chunk values on each chunk and the lbs pair on its init and offset queries.
 */
package io.dcloud.shortvideo.upload;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

/**
 * Settings of NOSUpload. Times are in milliseconds. A setter that refuses a value keeps the
 * earlier one.
 */
public class AcceleratorConfig {

    /**
     * This is 4,194,304 bytes. It is also the size of the buffer that each upload allocates.
     */
    public static final int MAX_CHUNK_SIZE = 4 * 1024 * 1024;

    private int chunkSize = MAX_CHUNK_SIZE;
    /**
     * This counts extra attempts, not total attempts: 2 allows up to 3 requests per chunk.
     */
    private int chunkRetryCount = 2;
    private int connectionTimeout = 10000;
    private int soTimeout = 30000;
    private int lbsConnectionTimeout = 10000;
    private int lbsSoTimeout = 10000;

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        // The valid range is 1 to MAX_CHUNK_SIZE inclusive.
        if (chunkSize <= 0 || chunkSize > MAX_CHUNK_SIZE) {
            throw new InvalidChunkSizeException("chunk size must be from 1 to " + MAX_CHUNK_SIZE);
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int chunkRetryCount) throws InvalidParameterException {
        // Zero is refused, so a stored retry count is always at least one.
        this.chunkRetryCount = checkPositive(chunkRetryCount, "chunkRetryCount");
    }

    public void setConnectionTimeout(int connectionTimeout) throws InvalidParameterException {
        this.connectionTimeout = checkPositive(connectionTimeout, "connectionTimeout");
    }

    public void setSoTimeout(int soTimeout) throws InvalidParameterException {
        this.soTimeout = checkPositive(soTimeout, "soTimeout");
    }

    public void setLbsConnectionTimeout(int lbsConnectionTimeout) throws InvalidParameterException {
        this.lbsConnectionTimeout = checkPositive(lbsConnectionTimeout, "lbsConnectionTimeout");
    }

    public void setLbsSoTimeout(int lbsSoTimeout) throws InvalidParameterException {
        this.lbsSoTimeout = checkPositive(lbsSoTimeout, "lbsSoTimeout");
    }

    /** This client asks no address service, so the refresh interval is only checked. */
    public void setRefreshInterval(long refreshInterval) throws InvalidParameterException {
        // The result is thrown away, so the int cast in checkPositive never reaches a field for
        // this long value.
        checkPositive(refreshInterval, "refreshInterval");
    }

    /** This client sends no monitor reports, so the interval is only checked. */
    public void setMonitorInterval(long monitorInterval) throws InvalidParameterException {
        checkPositive(monitorInterval, "monitorInterval");
    }

    /** This client sends no monitor reports. */
    public void setMonitorThread(boolean monitorThread) {
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getChunkRetryCount() {
        return chunkRetryCount;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public int getLbsConnectionTimeout() {
        return lbsConnectionTimeout;
    }

    public int getLbsSoTimeout() {
        return lbsSoTimeout;
    }

    /**
     * It takes a long so the interval setters can share it. Only the int setters store the cast
     * result.
     */
    private static int checkPositive(long value, String name) throws InvalidParameterException {
        if (value <= 0) {
            throw new InvalidParameterException(name + " must be above 0");
        }
        return (int) value;
    }
}
