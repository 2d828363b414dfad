/*
 * Extends Android's CountDownTimer so that each tick and the finish are forwarded to a single
 * settable TimerCallback; with no callback set, both do nothing.
 */
package com.soltebex.eshop.cutdown;

import android.os.CountDownTimer;

public class ResultCountDownTimer extends CountDownTimer {

    public interface TimerCallback{
        void notice(long millisUntilFinished);
        void finish();
    }
    private TimerCallback callback;

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    /**
     * Both values are in milliseconds: the total run and the spacing between ticks.
     */
    public ResultCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(callback!=null)
            callback.notice(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if(callback!=null)
            callback.finish();
    }
}
