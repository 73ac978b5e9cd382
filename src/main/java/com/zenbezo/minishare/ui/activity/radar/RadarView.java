package com.zenbezo.minishare.ui.activity.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import app.transfer.SdkCore;
import app.connection.DeviceHolder;
import app.ui.weak.WeakHandler;
import app.ui.radar.ScaleAnimatorListener;
import app.screen.ScreenMetrics;
import user.account.TaskEntry;
import user.account.UserSession;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Custom view that draws three expanding rings from the center and, once measured, lays out the
 * local user plus six placeholder peers around it.
 */
public class RadarView extends View {

    /**
     * Each frame grows every ring by this many pixels, so the ring speed depends on screen density
     * and on the 16 ms frame rate.
     */
    public static final int RING_STEP = ScreenMetrics.dpToPx(1f);
    public static final int RING_MAX_RADIUS = ScreenMetrics.dpToPx(80f);

    /**
     * Guards the frame loop: the handler keeps reposting only while this is true, and onMeasure
     * starts the loop only when it is false.
     */
    public boolean running = false;

    public Random random;

    public Point center;

    public Point viewSize;

    /**
     * 用户信息列表
     */
    public List<RadarPeer> peers;

    /**
     * 备选的位置
     */
    public List<Point> candidatePoints;

    public Handler frameHandler;

    public RadarRing rippleFirst;
    public RadarRing rippleSecond;
    public RadarRing rippleThird;

    public RadarCallback radarCallback;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        random = new Random();
        // Synchronized because the peer list is shared with the fragment and may be read while the
        // view is adding peers.
        peers = Collections.synchronizedList(new ArrayList<RadarPeer>());
        candidatePoints = new ArrayList<>(6);
        frameHandler = new InvalidateHandler(this);
    }

    /**
     * Every invalidate also steps all rings by one frame, so any extra invalidate call from
     * elsewhere speeds up the animation.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (rippleFirst != null) {
            rippleFirst.advance();
        }
        if (rippleSecond != null) {
            rippleSecond.advance();
        }
        if (rippleThird != null) {
            rippleThird.advance();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleFirst != null) {
            rippleFirst.draw(canvas);
        }
        if (rippleSecond != null) {
            rippleSecond.draw(canvas);
        }
        if (rippleThird != null) {
            rippleThird.draw(canvas);
        }
    }


    /**
     * 获取用户可以放置点
     *
     * @return Point
     */
    private Point getPoint() {
        // Both offsets come from the width, so the area stays square; the view needs to be wider
        // than twice 35 dp or nextInt throws.
        int posX = random.nextInt((viewSize.x / 2) - ScreenMetrics.dpToPx(35));
        int posY = random.nextInt((viewSize.x / 2) - ScreenMetrics.dpToPx(35));
        // The sign of each offset is picked from its parity, so X and Y use opposite parity rules.
        return new Point(
                center.x - (posX % 2 == 0 ? -posX : posX),
                center.y - (posY % 2 == 1 ? -posY : posY)
        );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Setup runs only on the first measure; later measure passes keep the first size even if
        // the view is resized.
        if (this.viewSize != null) {
            return;
        }
        viewSize = new Point(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
        center = new Point(viewSize.x / 2, viewSize.y / 2);
        // Rings start at radius 0, -x/6 and -x/3 and share the same max radius, so they stay
        // evenly spaced one sixth of the width apart.
        rippleFirst = new RadarRing(Color.argb(0, 44, 173, 199), 0, viewSize.x / 2, 0, new Point(viewSize.x / 2, viewSize.y / 2));
        rippleSecond = new RadarRing(Color.argb(0, 44, 173, 199), 0, viewSize.x / 2, -viewSize.x / 6, new Point(viewSize.x / 2, viewSize.y / 2));
        rippleThird = new RadarRing(Color.argb(0, 44, 173, 199), 0, viewSize.x / 2, -viewSize.x / 3, new Point(viewSize.x / 2, viewSize.y / 2));
        // 初始化peer及备选点位
        {
            // 点位候选位置
            int posX = viewSize.x * 3 / 10 - random.nextInt(viewSize.x / 10);
            // The Y offset is also based on the width, not the height, so the first point lies
            // about 0.2 to 0.3 of the width from the center on each axis.
            int posY = viewSize.x * 3 / 10 - random.nextInt(viewSize.x / 10);

            candidatePoints.add(new Point(
                    center.x - (random.nextInt(10) % 2 == 0 ? -posX : posX),
                    center.y - (random.nextInt(10) % 2 == 0 ? -posY : posY)
            ));
            // 备选位置：依次旋转60度
            for (int ii = 0; ii < 5; ii++) {
                // Each new point is the previous one rotated 60 degrees about the center, so the
                // six points form an even hexagon; casting to int makes small rounding drift build
                // up.
                Point existedPoint = candidatePoints.get(candidatePoints.size() - 1);
                candidatePoints.add(new Point(
                        (int) ((existedPoint.x - center.x) * Math.cos(Math.PI / 3) - (existedPoint.y - center.y) * Math.sin(Math.PI / 3)) + center.x,
                        (int) ((existedPoint.x - center.x) * Math.sin(Math.PI / 3) + (existedPoint.y - center.y) * Math.cos(Math.PI / 3)) + center.y
                ));
            }
            // The callback is checked only on this first measure; a callback set after that never
            // places peers or starts the loop.
            if (radarCallback != null) {
                // The cast assumes the callback is always the RadarFragment that owns this view.
                RadarFragment fragment = (RadarFragment) radarCallback;
                RadarView radarView = fragment.radarView;
                // Place the current user in the center
                Objects.requireNonNull(SdkCore.getInstance());
                String userId = DeviceHolder.instance.localUser.userId;
                Bitmap avatar = UserSession.getInstance().getAvatar();
                Bitmap selfAvatar = avatar == null
                        ? BitmapFactory.decodeResource(radarView.getResources(), R.mipmap.zapya_sidebar_head_default) : avatar;
                RadarPeer self = new RadarPeer(selfAvatar, radarView.center, userId);
                // The local user gets an 80 dp slot and peers get 60 dp slots, so the center
                // avatar appears larger.
                self.size = new Point(ScreenMetrics.dpToPx(80.0F), ScreenMetrics.dpToPx(80.0F));
                radarView.peers.add(self);
                View selfView = fragment.selfView = fragment.createPeerView(self);
                fragment.peerContainer.addView(selfView);
                // 随机分配peer到点位上
                for (int i = 0; i < 6; i++) {
                    RadarView view = fragment.radarView;
                    Point point = view.candidatePoints.remove(view.random.nextInt(view.candidatePoints.size()));
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(view.getResources(),
                            R.mipmap.zapya_sidebar_head_default);
                    RadarPeer peer = new RadarPeer(defaultAvatar, point, (TaskEntry) null);
                    peer.size = new Point(ScreenMetrics.dpToPx(60.0F), ScreenMetrics.dpToPx(60.0F));
                    view.peers.add(peer);
                    fragment.peers.add(peer);
                }
                RadarView view = fragment.radarView;
                if (!view.running) {
                    view.running = true;
                    // What 1 means is defined by InvalidateHandler, which only reacts to that
                    // value.
                    view.frameHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    public void setRadarCallback(RadarCallback radarCallback) {
        this.radarCallback = radarCallback;
    }

    public static class RadarPeer {

        /** 头像bitmap */
        public Bitmap avatar;
        /** 位置 */
        public Point position;
        /** user info */
        public TaskEntry info;

        public Point size;
        /** user id */
        public String userId;
        public View view;

        public RadarPeer(Bitmap avatar, Point point, TaskEntry info) {
            this.avatar = avatar;
            this.position = point;
            this.info = info;
            if (info != null) {
                this.userId = info.name;
            }
        }

        public RadarPeer(Bitmap avatar, Point point, String userId) {
            this.avatar = avatar;
            this.position = point;
            this.userId = userId;
        }
    }

    public interface RadarCallback {

    }

    /**
     * A ring whose radius grows each frame, fades as it grows, and wraps back to initialRadius
     * after it passes maxRadius.
     */
    public class RadarRing {
        public int color;
        public Paint paint;
        public int initialRadius;
        public int maxRadius;
        public int radius;
        public Point center;
        public boolean animationStarted = false;

        /**
         * @param color         环圈颜色
         * @param initialRadius 初始半径
         * @param maxRadius     最大半径
         * @param radius        圈圈半径
         * @param center        中心坐标
         */
        public RadarRing(int color, int initialRadius, int maxRadius, int radius, Point center) {
            this.color = color;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setColor(this.color);

            this.initialRadius = initialRadius;
            this.maxRadius = maxRadius;
            this.radius = radius;
            this.center = center;
        }

        public void draw(Canvas canvas) {
            // A negative radius is the start delay: the ring stays hidden until advance has raised
            // it to zero.
            if (this.radius < 0) {
                return;
            }
            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        public void advance() {
            radius += RING_STEP;
            // Once per cycle, when the ring passes about half of RING_MAX_RADIUS minus 30 px, the
            // center avatar plays a short scale pulse.
            if (radius > (RING_MAX_RADIUS / 2) - 30 && !animationStarted) {
                if (radarCallback != null) {
                    RadarFragment fragment = (RadarFragment) radarCallback;
                    View selfView = fragment.selfView;
                    if (selfView != null) {
                        selfView.animate().cancel();
                        fragment.selfView.animate().scaleX(0.95F).scaleY(0.95F).setDuration(300L)
                                .setInterpolator(new AnticipateOvershootInterpolator())
                                .setListener(new ScaleAnimatorListener(fragment))
                                .start();
                    }
                }
                animationStarted = true;
            }
            // On wrap-around the pulse flag is cleared so the next cycle can fire the pulse again.
            if (radius > maxRadius) {
                radius = initialRadius;
                animationStarted = false;
            }
            if (radius >= 0) {
                // Alpha falls in a straight line from 255 at radius 0 to 0 at maxRadius; for
                // example, half of maxRadius gives 127.
                int computedAlpha = (int) (255 * (1 - ((radius * 1.0) / maxRadius)));
                color = Color.argb(computedAlpha, Color.red(color), Color.green(color), Color.blue(color));
                paint.setColor(color);
            }
        }
    }

    /**
     * Holds the view weakly and redraws about every 16 ms (roughly 60 fps) until running becomes
     * false.
     */
    public static class InvalidateHandler extends WeakHandler<RadarView> {
        public InvalidateHandler(RadarView t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && ((RadarView) get2()).running) {
                get2().invalidate();
                sendEmptyMessageDelayed(1, 16);
            }
        }
    }
}
