/*
 * Runs a one-second count-down per group-buy item on its terminalTime. It stores the milliseconds
 * left back into the item and passes the item to countDownObservable on each tick, then once more
 * with 0 at the end. addData starts a timer immediately, while setDatas only prepares unstarted
 * timers. startCountDown rebuilds and starts all timers from the stored terminalTime values;
 * stopCountDown cancels them, and clearTimers also empties the timer list.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.GroupBuy;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购的倒计时管理类
 */
public class ToGroupBuyCountDownTimerManager {
    boolean iscanstart=false;
    private static ToGroupBuyCountDownTimerManager countDownTimerManager;

    //维护了一个 CountDownTimer 的List
    private ArrayList<ResultCountDownTimer> timers = new ArrayList<ResultCountDownTimer>();
    /**
     * The caller's GroupBuy objects are kept by reference, so their terminalTime changes in place.
     */
    private ArrayList<GroupBuy> datas = new ArrayList<GroupBuy>();


    ///申明骗了被观察者对象
    public GroupBuyCountDownObservable countDownObservable;

    private static final int countDownInterval = 1000; // 时间间隔 1秒


    private ToGroupBuyCountDownTimerManager() {
        countDownObservable = new GroupBuyCountDownObservable();
    }

    /**
     * Builds the instance on the first call, and later calls return the same one.
     */
    public static ToGroupBuyCountDownTimerManager getInstance() {
        if (countDownTimerManager == null) {
            countDownTimerManager = new ToGroupBuyCountDownTimerManager();
        }
        return countDownTimerManager;
    }

    StringBuilder sb;
    public void addData(GroupBuy item){
        boolean canadd=true;

        // An equal refreshGroupBuyid on any stored item prevents the add; the stored id must not
        // be null, since equals is called on it.
        for (int i=0;i<datas.size();i++){
            GroupBuy mitem=datas.get(i);
            if(mitem.refreshGroupBuyid.equals(item.refreshGroupBuyid))
                canadd=false;
        }

        if(canadd) {
            // terminalTime is taken as milliseconds left; 3000 gives ticks near 3000, 2000 and
            // 1000, then finish.
            ResultCountDownTimer timer=new ResultCountDownTimer(item.terminalTime,countDownInterval);
            timer.setCallback(new ResultCountDownTimer.TimerCallback() {
                @Override
                public void notice(long millisUntilFinished) {
                    // Storing the time left is what makes a resume after stopCountDown continue
                    // from this tick.
                    item.terminalTime=(int)millisUntilFinished;
                    countDownObservable.notifyChanged(item);
                }

                @Override
                public void finish() {
                    item.terminalTime = 0;
                    countDownObservable.notifyChanged(item);
                }
            });
            timers.add(timer);
            timer.start();
            iscanstart=true;
            datas.add(item);
        }
    }


    //当列表的数据发生改变的时候，重新设置数据
    public void setDatas(List<GroupBuy> datas) {
        // Because this.datas is cleared before the copy, startCountDown passes a separate copy of
        // it.
        this.datas.clear();
        clearTimers();
        this.datas.addAll(datas);
        for (int i = 0; i < this.datas.size(); i++) {
            final GroupBuy item = datas.get(i);
            ResultCountDownTimer timer=new ResultCountDownTimer(item.terminalTime,countDownInterval);
            timer.setCallback(new ResultCountDownTimer.TimerCallback() {
                @Override
                public void notice(long millisUntilFinished) {
                    item.terminalTime=(int)millisUntilFinished;
                    countDownObservable.notifyChanged(item);
                }

                @Override
                public void finish() {
                    item.terminalTime = 0;
                    countDownObservable.notifyChanged(item);
                }
            });
            // Not started here; startCountDown rebuilds and starts these timers.
            timers.add(timer);
            iscanstart=true;
        }
    }

    // 开始进入循环执行
    public synchronized void startCountDown() {
        // Timers are built again from the time last written into each item, so calling this
        // after stopCountDown goes on from where the count stopped.
        setDatas(new ArrayList<GroupBuy>(datas));
        for (int i = 0; i < timers.size(); i++) {
            ResultCountDownTimer timer = timers.get(i);
            timer.start();
        }
    }

    /**
     退出的时候停止所有的 Timers
     */
    public synchronized void stopCountDown() {
        // Cancels only; nothing is removed from timers or datas.
        for (int i = 0; i < timers.size(); i++) {
            ResultCountDownTimer timer = timers.get(i);
            timer.cancel();
        }
    }

    /**
     清空所有的Timer
     */
    public synchronized void clearTimers() {
        // Only timers are dropped; datas stays for the next startCountDown.
        stopCountDown();
        timers.clear();
    }
}
