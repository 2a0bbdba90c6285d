/*
 * Callback that receives the bytes transferred so far and the total size.
 */
package com.lanvaria.jxpx253778.volley;

/**
 * 下载进度监听
 * 
 * 
 */
public interface ProgressListener {

    public void onProgress(long transferredBytes, long totalSize);
    
}
