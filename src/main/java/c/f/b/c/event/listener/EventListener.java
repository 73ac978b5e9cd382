/*
 * Base class with empty callbacks for every event kind, so subclasses override only what they
 * need; EventDispatcher calls onStateChanged, onMessage, onDataChanged, onResult and
 * onProgressText.
 */
package c.f.b.c.event.listener;

import android.content.Intent;

import org.json.JSONObject;

public class EventListener {

    public void onStateChanged(int event) {
    }

    public void onMessage(int event, Object message) {
    }


    public void onDataChanged(int event, Object obj) {
    }

    public void onResult(long event, boolean succeed, JSONObject params) {
    }

    public void onIntent(Intent data) {
    }

    public void onCancel() {
    }

    public void onFinish() {
    }

    public void onProgressText(long event, String text, boolean current) {
    }

    public void onStart() {
    }

    public void onProgress(long current, long total) {
    }

}
