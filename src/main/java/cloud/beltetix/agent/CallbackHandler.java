/*
 * Android Handler that passes incoming messages to two Runnables set by the caller. A message with
 * what 1 and arg1 3 runs the success callback, what 6 runs the error callback, and every other
 * combination is ignored.
 */
package cloud.beltetix.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the success or the error callback depending on the received message.
 */
public class CallbackHandler extends Handler {

    private Runnable successCallback;
    private Runnable errorCallback;

    public CallbackHandler(Context context){
    }

    public void setSuccessCallback(Runnable successCallback){
        this.successCallback = successCallback;
    }

    public void setErrorCallback(Runnable errorCallback){
        this.errorCallback = errorCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Callbacks run on the thread of the Looper this handler was created on.
        switch (msg.what){
            case 1:
                switch(msg.arg1) {
                    case 2:
                        break;
                    case 3:
                        successCallback.run();
                        break;
                }
                break;
            case 5:
                break;
            case 6:
                errorCallback.run();
                break;
        }
    }
}
