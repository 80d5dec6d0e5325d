/*
 * Calls activity.saveUrl(path, url) on whatever thread runs it; an IOException is printed and not
 * rethrown, so the caller gets no failure signal.
 */
package ru.norvilio.norvilio.cook;

import java.io.IOException;

class SaveUrlRunnable implements Runnable {

    final MainActivity activity;
    final String path;
    final String url;

    SaveUrlRunnable(MainActivity activity, String path, String url) {
        this.activity = activity;
        this.path = path;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            activity.saveUrl(path, url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
