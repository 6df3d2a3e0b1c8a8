/*
 * Shows a draggable overlay window that lists logcat output as it arrives. onCreate builds the
 * window and its RecyclerView, then starts a worker thread that runs logcat and posts each line to
 * mainHandler. mainHandler parses the line into an EGLog and appends it on the main thread.
 * onDestroy removes the window and ends the logcat process, which ends the worker loop.
 */
package logview;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eg.international.idr285.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogService extends Service {
    private RecyclerView recyclerView;
    private LogAdapter logAdapter;
    private View logView;
    /**
     * Volatile because the worker thread sets it and onDestroy reads it on the main thread.
     */
    private volatile Process process;
    /**
     * Bound to the main looper so adapter and view updates run on the UI thread, in the order the
     * worker sent the lines.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String fullLogEntry = (String) msg.obj;
            // The split point is the third colon: for "a:b:c:d" nthIndexOf returns 5, so the meta
            // part is "a:b:c" and the content is "d".
            int index = nthIndexOf(fullLogEntry, ":", 3);

            if (index == -1) {
                return; // 如果没有找到第n个特定索引,直接返回
            }

            String logMeta = fullLogEntry.substring(0, index); // 分割出日志的属性部分
            String logContent = fullLogEntry.substring(index + 1); // 分割出日志的内容部分

            EGLog egLog = new EGLog();
            egLog.setContent(logContent);

            // 使用正则表达式来分割字符串
            String[] parts = logMeta.split("\\s+");

            // 确保数组足够长，以避免数组越界异常
            if (parts.length > 5) {
                // Needs at least six whitespace-separated fields: the first two are joined as the
                // time and the sixth is the tag. With fewer fields, the entry keeps only its
                // content.
                egLog.setTime(parts[0] + " " + parts[1]);
                egLog.setTag(parts[5]);
            }

            logAdapter.addLog(egLog);
            // Scrolls to the last index after the insert so the newest line stays in view.
            recyclerView.smoothScrollToPosition(logAdapter.getItemCount() - 1);

        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        int layoutFlag;
        int dpValue = 300;
        float density = getResources().getDisplayMetrics().density;
        // Height is 300dp, so 600px at density 2.0.
        int widthInPx = WindowManager.LayoutParams.MATCH_PARENT;
        int heightInPx = (int)(dpValue * density);

        // This overlay type needs the draw-over-other-apps permission, and FLAG_NOT_FOCUSABLE
        // keeps key input going to the app underneath.
        layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                widthInPx,
                heightInPx,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        logView = LayoutInflater.from(this).inflate(R.layout.log_view, null);
        recyclerView = logView.findViewById(R.id.recycler_view);
        logAdapter = new LogAdapter();
        recyclerView.setAdapter(logAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        logView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN records where the window and the finger started, and returns true so that
                // later MOVE events arrive. MOVE shifts the window by the finger's raw screen
                // offset: window x 0, touch at 100 and finger at 150 give x 50.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // 这里我们不做捕获，直接返回 false
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(logView, layoutParams);
                        return true;
                }
                return false;
            }

        });

        windowManager.addView(logView, layoutParams);

        startCaptureLog();
    }

    private void startCaptureLog() {
        new Thread(() -> {
            try {
                // Runs on its own thread because readLine blocks until logcat prints. The loop
                // ends when logcat's output closes, and an IOException is printed and ends the
                // thread.
                process = Runtime.getRuntime().exec("logcat");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Message message = mainHandler.obtainMessage();
                    message.obj = line; // 设置捕获的日志作为Message的对象
                    mainHandler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(logView);
        // Ends logcat, so the reader sees the end of its output and the thread returns.
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Finds the n-th occurrence by starting each search one past the last hit. Returns -1 if any
     * search fails, and also when n is 0 or less, since the loop never runs.
     */
    public static int nthIndexOf(String str, String needle, int n) {
        int index = -1;
        while (n-- > 0) {
            index = str.indexOf(needle, index + 1);
            if (index == -1) {
                return -1;
            }
        }
        return index;
    }
}
