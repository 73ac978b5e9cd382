/*
 * Drives the splash fragment. loadAd picks a random stored ad whose start and end times bracket
 * the current moment and loads its image on a background thread. On the main thread it then either
 * shows the ad with a countdown or schedules a delayed move on. The view must be the
 * SplashFragment, because the posted UI code and openAdUrl cast it. start and stop add and remove
 * the event listener, so they should be called in pairs.
 */
package splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import adsdk.data.AdDatabase;
import adsdk.data.AdInfo;
import adsdk.data.AdRepository;
import adsdk.data.MessageCallback;
import adsdk.net.http.HttpRequests;
import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.network.NetChecker;

import com.zenbezo.minishare.ui.activity.splash.SplashActivity;
import com.zenbezo.minishare.ui.activity.splash.SplashFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashPresenterImpl implements SplashPresenter {
    
    public SplashView view;
    /**
     * Registered with the event dispatcher in start and removed in stop.
     */
    public EventListener receiver=new EventListener()
    {
        @Override
        public void onIntent(Intent intent){
        }
    };
    
    public AdRepository repository;
    
    public SplashPresenterImpl(SplashView view) {
        this.view = view;
        // Binds itself to the view during construction, so the view can reach the presenter as
        // soon as the presenter exists.
        view.setPresenter(this);
    
        // Uses the shared repository instance; loadAd fetches the ad bitmap through its image
        // loader.
        repository = AdRepository.Holder.INSTANCE;
    }
    
    
    @Override
    public void start() {
        EventDispatcher.getInstance().addListener(receiver);
    }
    
    @Override
    public void stop() {
        EventDispatcher.getInstance().removeListener(receiver);
    }
    
    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        //1、数据库查询
        //success:引导页展示广告
        //success:延时跳转移除引导页
        
        //只用一个线程进行操作
        ExecutorService executorService= Executors.newSingleThreadExecutor();
        // The database query, date parsing and image loading all run on one background thread.
        // Each loadAd call creates a new single-thread executor.
        executorService.execute(new Runnable()
        {
            @Override
            public void run(){
    
                // Reads every stored ad; the time-window filter below decides which ones can be
                // shown.
                List<AdInfo> results = new AdDatabase(AppContext.app).queryAds();
                
                //可用的广告
                List<AdInfo> availables=new ArrayList<>();
                String format = "yyyy-MM-dd HH:mm:ss";
                // Start and end times must match this pattern, parsed in the default locale. An ad
                // whose time fails to parse is logged and skipped.
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                Calendar now = Calendar.getInstance();
                Calendar s = Calendar.getInstance();
                Calendar e = Calendar.getInstance();
                now.setTime(new Date());
                for (int i = 0; i < results.size(); i++) {
                    try {
                        //取出结果的开始状态和结束状态
                        Date sDate = dateFormat.parse(results.get(i).startTime);
                        Date eDate = dateFormat.parse(results.get(i).endTime);
                        s.setTime(sDate);
                        e.setTime(eDate);
                        // Both bounds are strict. With start 10:00:00 and end 12:00:00, the ad
                        // counts at 10:00:01 but not at the exact start or end instant.
                        if(now.before(e)&&now.after(s))
                        {
                            //判断是否在规定时间，是的话广告可用
                            availables.add(results.get(i));
                        }
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
                
                availables.size();
                int size = availables.size();
                // Picks one available ad uniformly at random: with three available, nextInt(3)
                // yields 0, 1 or 2. With none available, data is null.
                final AdInfo data = size > 0 ? availables.get(new Random().nextInt(availables.size())) : null;
                
                //主线程中可直接操作ui
                Handler uiHandler=new Handler(Looper.getMainLooper());
                if (data != null) {
                    String imageUrl = data.imageUrl;//图片路径
                    Bitmap bitmap = null;
                    try {
                        // A malformed image URL is logged and leaves the bitmap null, which sends
                        // control to the no-image branch.
                        bitmap = repository.imageLoader.loadBitmap(new URL(imageUrl));
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                    // Only a loaded bitmap shows the ad. Otherwise the flow is the same as when no
                    // ad is available.
                    if (bitmap != null) //网络图片
                    {
                        final Bitmap adBitmap = bitmap;
                        // The UI work is posted to the main looper because this code runs on the
                        // executor thread.
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run(){
                               SplashFragment fragment = (SplashFragment) view;
                               // Storing the ad on the fragment is what lets AdClickListener act
                               // on a later tap.
                               fragment.adapterHolder = data;
                               fragment.bottomLogo.setVisibility(View.INVISIBLE);
                               fragment.coverView.setVisibility(View.VISIBLE);
                               fragment.countDownWrapper.setVisibility(View.VISIBLE);
                               fragment.coverView.setImageBitmap(adBitmap);
                               // Starts the countdown at once; it requests navigation after its
                               // last tick.
                               fragment.handler.post(new CountdownTicker(fragment));
                            }
                        });
                    }
                    else
                    {
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run(){
                                SplashFragment fragment = (SplashFragment) view;
                                // Without an ad image, the splash stays for one second and then
                                // navigation is scheduled.
                                fragment.handler.postDelayed(new SplashDelayedFinish(fragment), 1000L);
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run(){
                            SplashFragment fragment = (SplashFragment) view;
                            // Uses the same one-second delay when no stored ad is inside its time
                            // window.
                            fragment.handler.postDelayed(new SplashDelayedFinish(fragment), 1000L);
                        }
                    });
                }}
            });
    }

    /**
     * 请求消息数据
     */
    @Override
    public void loadMessages(Context context) {
        //判断手机是否联网
        if(NetChecker.isConnected())
            //网络的操作
            HttpRequests.get(HttpRequests.buildUrl("/v3/message/show"), new MessageCallback(repository, context));
        
    }

    /**
     * 广告跳转
     */
    @Override
    public void openAdUrl(Activity activity, AdInfo data) {
        // Opens the link with whichever app handles ACTION_VIEW for that URI. If none does,
        // startActivity throws ActivityNotFoundException before the flag below is set.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data.linkUrl));
        activity.startActivity(intent);
    
        Fragment fragment = (SplashFragment) view;
        // Marks on the activity that the ad link was opened. This is skipped when the fragment is
        // detached.
        if (fragment.getActivity() != null) {
            ((SplashActivity) fragment.getActivity()).adLinkOpened = true;
        }
    }

    @Override
    public void installApk(Context context,AdInfo data) {
    }
    
    
}
