/*
 * Runs the long-poll loop on the calling thread: it submits a FetchMessagesTask to a single-thread
 * executor and waits for it, round after round, while running is true. Each outcome adjusts
 * failureCount, which picks the sleepMillis delay before the next round. A missing IM token
 * triggers a sign-in instead of polling. A 401 clears the token and ends the loop, after which the
 * executor is shut down and busy is cleared.
 */
package app.im.sync;

import android.text.TextUtils;

import com.zenbezo.minishare.manager.im.ImApi;

import device.identity.NetworkUtil;
import app.text.StringUtils2;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 长轮询处理类，循环拉取消息，失败次数增多时按退避算法延长等待时间
 */
public class LongPollWorker implements Runnable {
    public long failureCount;
    public Future<Boolean> pendingFetch;
    /**
     * Delays in milliseconds: 120000, 240000, 600000, 1200000 and 3600000.
     */
    public static long backoffStepOne = 1L * 120000L;
    public static long backoffStepTwo = 2L * 120000L;
    public static long backoffStepFive = 5L * 120000L;
    public static long backoffStepTen = 10L * 120000L;
    public static long backoffMax = 30L * 120000L;
    public ExecutorService executor;
    /**
     * 睡眠值（毫秒），退避处理机制使用，失败次数越多等待越久，最多增加到 backoffMax
     */
    public long sleepMillis;
    public boolean running = true;

    public boolean busy = false;

    public LongPollWorker() {
        failureCount = 0;
        sleepMillis = 0;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void run() {
        String imToken = ImManager.getInstance().getImToken();
        boolean needReSign = TextUtils.isEmpty(imToken);
        if (needReSign) {
            ImManager.getInstance().signIn();
            return;
        }
        if (busy) {
            return;
        }
        busy = true;
        running = true;
        while (running) {
            // 判断网络是否可用
            if (!NetworkUtil.isNetworkAvailable()) {
                // With no network no fetch is made; sleepMillis becomes 120000 if it was zero, so
                // the network check repeats after each wait.
                if (sleepMillis == 0) {
                    sleepMillis = backoffStepOne;
                }
            } else {
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                pendingFetch = executor.submit(new FetchMessagesTask(this, true));
                if (pendingFetch != null) {
                    try {
                        pendingFetch.get(315L, TimeUnit.SECONDS);
                    } catch (InterruptedException | TimeoutException e) {
                        // A timeout or interrupt resets both counters so the next round polls
                        // without delay; outside the constructor, this is the only place they
                        // return to zero.
                        failureCount = 0;
                        sleepMillis = 0;
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            StringUtils2.builder("ImWork getMessage e:").append(e.getCause()).toString();
                            if (cause instanceof ConnectException
                                    || cause instanceof UnknownHostException
                                    || cause instanceof SocketException) {
                                failureCount += 1;
                            }
                            if (cause instanceof ImApi.ServerException) {
                                // A 401 clears the stored token and stops the loop; any other
                                // server status counts as one failure.
                                if (((ImApi.ServerException) cause).code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    ImManager.getInstance().saveImToken(null);
                                    running = false;
                                } else {
                                    failureCount += 1;
                                }
                            }
                        }
                    } catch (Exception e) {
                        failureCount += 1;
                    }
                }
            }
            // 如果执行失败多于3次，就开始退避等待

            if (failureCount > 3 && failureCount < 5 && sleepMillis < backoffStepFive) {
                sleepMillis = backoffStepTwo;
            } else if (failureCount >= 5 && failureCount < 10 && sleepMillis < backoffStepTen) {
                sleepMillis = backoffStepFive;
            } else if (failureCount > 20 && sleepMillis < backoffMax) {
                sleepMillis = backoffMax;
            }
            if (sleepMillis > 0) {
                // wait needs this monitor; a notify on this worker ends the sleep early, and an
                // interrupt is ignored.
                synchronized (this) {
                    try {
                        this.wait(sleepMillis);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        executor.shutdown();
        busy = false;
    }
}
