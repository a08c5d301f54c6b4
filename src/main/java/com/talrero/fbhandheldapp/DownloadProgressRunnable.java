/*
 * When run, replaces the given download task's downloadProgressUpdater with a Runnable whose run
 * method does nothing.
 */
package com.talrero.fbhandheldapp;

class DownloadProgressRunnable implements Runnable{
    final UpdateAPKActivity.DownloadAPKTask task;

    DownloadProgressRunnable(UpdateAPKActivity.DownloadAPKTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.downloadProgressUpdater = new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
