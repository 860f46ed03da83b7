package com.peldavia.v7pelletburner;

/**
 * Asks for all shown controller data to be fetched again.
 */
public interface UpdateDataListener {
    void updateData();
}
