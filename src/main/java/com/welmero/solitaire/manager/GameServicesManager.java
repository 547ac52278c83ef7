/*
 * Connects the script side to Play Games achievements through one shared instance: it signs in,
 * caches the loaded achievement list, and sends queued updates one at a time. achieveUp,
 * getArchieveMentsAll and showAchievements check the signed flag and otherwise go through sign(),
 * whose outcome reaches every listener waiting in sign_listener. sendToSrv works through
 * achievements_pend head first; once the queue is empty, a delayed runnable drops the cache and
 * reloads it, and sendAchieveMentsAll posts the list to JsbBridge.
 */
package com.welmero.solitaire.manager;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welmero.solitaire.JsbBridge;
import com.welmero.solitaire.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GameServicesManager {

    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static GameServicesManager inst;
    private Activity activity = null;
    private GamesSignInClient signInClient = null;
    private boolean isInitialized = false;
    /**
     * Set only by sign() outcomes; a failed explicit sign-in resets it to false, so the public
     * entry points try sign-in again on their next call.
     */
    private boolean signed = false;
    private final List<AchievementInfo> achievements_all = new ArrayList<>();
    /**
     * Same entries keyed by Play Games id; sendToSrv takes the type from here, not from the
     * script's JSON, and treats an empty map as not yet loaded.
     */
    private final Map<String, AchievementInfo> achievements_map = new HashMap<>();
    /**
     * Updates from achieveUp in arrival order; only the head is in flight, and its completion
     * callback removes it whether the Play Games call succeeded or not.
     */
    private final List<PendingAchievement> achievements_pend = new ArrayList<>();
    private PendingAchievement sendData = null;
    /**
     * Callers waiting for a sign-in outcome; one outcome notifies and removes all of them,
     * including listeners added by other sign() calls still in progress.
     */
    List<OnSignInResultListener> sign_listener = new ArrayList<>();
    public interface OnSignInResultListener {
        void onSignInSuccess();
        void onSignInFailed(String statusCode);
    }

    /**
     * Every path ends in sendAchieveMentsAll, at once or after the load, so the script side always
     * gets an answer, an empty payload when nothing is cached.
     */
    private void _getArchieveMentsAll() {
        if (activity == null) {
            sendAchieveMentsAll();
            return;
        }
        if (!achievements_all.isEmpty()) {
            sendAchieveMentsAll();
            return;
        }

        PlayGames.getAchievementsClient(activity)
                .load(false) // true 表示强制刷新本地缓存
                .addOnSuccessListener(data -> {
                    // Refills both caches; the flush below requires a non-empty queue because
                    // sendToSrv on an empty one posts another refresh, which would reload and land
                    // here again.
                    parseAchievements(data);
                    // Released only after parsing, since every field has been copied into
                    // AchievementInfo and the buffer entries are no longer read.
                    Objects.requireNonNull(data.get()).release();
                    sendAchieveMentsAll();
                    // Updates queued before the list was loaded go out now.
                    if (!achievements_pend.isEmpty() && !achievements_map.isEmpty()) sendToSrv();
                })
                .addOnFailureListener(e -> {
                    sendAchieveMentsAll();
                    Log.d("kkk", "getAchievementsClient error:" + e.getMessage());
                });
    }

    private void _showAchievements() {
        if (activity == null) {
            return;
        }

        // 获取成就列表Intent并启动
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    Log.e("kkk", "打开成就界面");
                    activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                })
                .addOnFailureListener(e -> {
                    Log.e("kkk", "无法打开成就界面", e);
                });
    }

    /**
     * One update from achieveUp's JSON array; gid must match a Play Games achievement id, and for
     * incremental achievements step is the total to reach, not an increment.
     */
    class PendingAchievement {
        @SerializedName("aid")
        String localAchievementId;
        @SerializedName("gid")
        String achievementId;
        @SerializedName("name")
        String name;
        @SerializedName("type")
        int type;
        @SerializedName("step")
        int steps;
        @SerializedName("time_stamp")
        String timeStamp;
    }

    private void achievements_remove_all() {
        if (!achievements_pend.isEmpty()) {
            synchronized (achievements_pend) {
                achievements_pend.clear();
            }
        }
    }

    /**
     * Called from the completion callbacks to drop the entry just sent; an empty queue is left
     * alone.
     */
    private void achievements_remove_first() {
        if (!achievements_pend.isEmpty()) {
            synchronized (achievements_pend) {
                achievements_pend.remove(0);
            }
        }
    }

    /**
     * Removing any pending post first means several drains within the delay give one reload, not
     * several.
     */
    private void delayGetAchieveMentsAll(int delayMillis) {
        handlerDestroy();
        handler.postDelayed(delayedRunnable, delayMillis);

    }

    public static GameServicesManager getInst() {
        if (inst == null) inst = new GameServicesManager();
        return inst;
    }

    /**
     * setStepsImmediate raises progress to at least step rather than adding it. Without an
     * activity the whole queue is dropped, not only this entry.
     */
    private void incrementAchievement(String achievementId, int step) {
        if (activity == null) {
            achievements_remove_all();
            return;
        }
        // The listener runs on failure too, so a failed update is discarded, not retried, and the
        // next entry still goes out.
        PlayGames.getAchievementsClient(activity)
                .setStepsImmediate(achievementId, step)
                .addOnCompleteListener(task -> {
                    Log.d("kkk", "增量结束");
                    achievements_remove_first();
                    sendToSrv();
                });
    }

    /**
     * Rebuilds both caches from empty; if reading one entry throws, entries before it stay and the
     * rest are skipped. The return value is the live achievements_all list.
     */
    private List<AchievementInfo> parseAchievements(AnnotatedData<AchievementBuffer> data) {
        achievements_all.clear();
        achievements_map.clear();
        AchievementBuffer buffer = data.get();
        if (buffer != null) {
            try {
                for (int i = 0; i < buffer.getCount(); i++) {
                    Achievement achievement = buffer.get(i);
                    String achievementId = achievement.getAchievementId();
                    int type = achievement.getType();
                    int curStep = 0;
                    int totalStep = 1;
                    // 增量成就
                    if (type == 1) {
                        curStep = achievement.getCurrentSteps();
                        totalStep = achievement.getTotalSteps();
                    }
                    AchievementInfo info = new AchievementInfo(
                            achievementId,
                            achievement.getName(),
                            achievement.getDescription(),
                            achievement.getState(),
                            type,
                            curStep,
                            totalStep,
                            achievement.getLastUpdatedTimestamp()
                    );
                    achievements_all.add(info);
                    achievements_map.put(achievementId, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("kkk", "parseAchievements exception e:" + e.getMessage());
            }
        }
        return achievements_all;
    }

    /**
     * Explicit sign-in, used when the silent check fails; the listener gets one callback, whose
     * text is the exception message, the result's toString, or a fixed text if no exception is
     * given.
     */
    private void performSignIn(OnSignInResultListener listener) {
        if (signInClient == null) {
            listener.onSignInFailed("signInClient is null!");
            return;
        }
        signInClient.signIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                AuthenticationResult result = task.getResult();
                if (result.isAuthenticated()) {
                    listener.onSignInSuccess();
                } else {
                    listener.onSignInFailed(result.toString());
                }
            } else {
                Throwable t = task.getException();
                String errorMsg = (t != null) ? t.getMessage() : "未知错误";
                listener.onSignInFailed(errorMsg);
            }
        });
    }

    /**
     * Sends only the head entry; the completion callbacks call back here for the next one. An id
     * missing from a loaded achievements_map is dropped so the entries behind it go on; before a
     * load, the list is loaded and the queue is sent after it; for another type, it sends nothing
     * and leaves the queue as it is. An empty queue schedules a refresh after 5 ms so the script
     * side gets the updated states.
     */
    private void sendToSrv() {
        // Example: queue [X step 3, Y] with X of type 1 in the map calls setStepsImmediate(X, 3);
        // its completion removes X and re-enters here for Y, and after Y the empty queue posts the
        // refresh.
        if (!achievements_pend.isEmpty()) {
            sendData = achievements_pend.get(0);
            if (sendData != null) {
                AchievementInfo info = achievements_map.get(sendData.achievementId);
                if (info != null) {
                    if (info.type == 0) {
                        // 无增量
                        unlockAchievement(sendData.achievementId);
                    } else if (info.type == 1) {
                        // 增量
                        incrementAchievement(
                                sendData.achievementId, sendData.steps);
                    }
                } else if (!achievements_map.isEmpty()) {
                    achievements_remove_first();
                    sendToSrv();
                } else {
                    _getArchieveMentsAll();
                }
            }
        } else
            delayGetAchieveMentsAll(5);
    }

    private void signListenerCall(String cmd, String err) {
        if (cmd.equals("succ")) {
            for (OnSignInResultListener l : sign_listener) {
                if (l != null) {
                    l.onSignInSuccess();
                }
            }
        } else if (cmd.equals("fail")) {
            for (OnSignInResultListener l : sign_listener) {
                if (l != null) {
                    l.onSignInFailed(err);
                }
            }
        }
        sign_listener.clear();
    }

    private void unlockAchievement(String achievementId) {
        if (activity == null) {
            achievements_remove_all();
            return;
        }
        PlayGames.getAchievementsClient(activity)
                .unlockImmediate(achievementId)
                .addOnCompleteListener(task -> {
                    Log.d("kkk", "解锁结束");
                    achievements_remove_first();
                    sendToSrv();
                });
    }

    /**
     * Malformed JSON leaves the queue unchanged, but the sign-in check still runs. When not signed
     * in, the queued updates are taken out and sent once sign-in succeeds; if it fails, they are
     * discarded.
     */
    public void achieveUp(String data) {
        try {
            Type listType = new TypeToken<PendingAchievement[]>() {
            }.getType();
            // Expects a JSON array of objects keyed as in PendingAchievement; a lone object or
            // malformed text throws and is caught below, and an empty string yields null, so
            // nothing is added.
            PendingAchievement[] achieveArray = new Gson().fromJson(data, listType);
            if (achieveArray != null && achieveArray.length > 0) {
                for (PendingAchievement p : achieveArray) {
                    synchronized (achievements_pend) {
                        achievements_pend.add(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!signed || activity == null) {
            // 未登录或activity为空时取出待发送成就并尝试登录，登录成功后再发送
            PendingAchievement[] taken = new PendingAchievement[achievements_pend.size()];
            if (!achievements_pend.isEmpty()) {
                for (int i = 0; i < taken.length; i++) {
                    taken[i] = achievements_pend.get(i);
                }
                achievements_remove_all();
            }
            // Success appends the copies behind anything queued meanwhile, then starts sending.
            sign(new OnSignInResultListener() {
                @Override
                public void onSignInSuccess() {
                    if (taken.length > 0) {
                        synchronized (achievements_pend) {
                            Collections.addAll(achievements_pend, taken);
                        }
                        sendToSrv();
                    }
                }

                @Override
                public void onSignInFailed(String statusCode) {

                }
            });
        } else {
            // 发送成就
            sendToSrv();
        }
    }

    /**
     * When not signed it calls init first, which does nothing if an activity is already held, then
     * signs in; on failure the script side gets the cached, possibly empty, list.
     */
    public void getArchieveMentsAll() {
        if (signed) {
            _getArchieveMentsAll();
            return;
        }
        // If no activity was held yet, init starts its own sign(); the first outcome then answers
        // both waiting listeners.
        init(MainActivity.context);
        sign(new OnSignInResultListener() {
            @Override
            public void onSignInSuccess() {
                Log.d("kkk", "getArchieveMentsAll----onSignInSuccess");
                _getArchieveMentsAll();
            }

            @Override
            public void onSignInFailed(String statusCode) {
                Log.d("kkk", "getArchieveMentsAll----onSignInFailed:" + statusCode);
                sendAchieveMentsAll();
            }
        });
    }

    public void handlerDestroy() {
        handler.removeCallbacks(delayedRunnable);
    }

    /**
     * Only the first non-null activity is kept and later calls are ignored. initialize must run
     * first and the sign-in client must exist before sign(), which calls isAuthenticated on it.
     */
    public void init(Activity activity) {
        if (activity != null && this.activity == null) {
            this.activity = activity;

            // 初始化SDK
            initialize();

            // 执行登录
            signInClient = PlayGames.getGamesSignInClient(activity);
            sign(new OnSignInResultListener() {
                @Override
                public void onSignInSuccess() {
                    Log.d("KKK", "Play Games onSignInSuccess");

                }

                @Override
                public void onSignInFailed(String statusCode) {
                    Log.d("KKK", "Play Games onSignInFailed");
                }
            });
        }
    }

    /**
     * Runs the SDK setup once, and only after init has stored an activity; until then
     * isInitialized stays false and sign() fails at once.
     */
    public void initialize() {
        if (!isInitialized && activity != null) {
            PlayGamesSdk.initialize(activity.getApplicationContext());
            isInitialized = true;
            Log.d("KKK", "Play Games SDK 初始化完成");
        }
    }

    /**
     * The message is "getAchieveMentsAll|" plus the JSON array of cached entries, e.g.
     * "getAchieveMentsAll|[{"achievementId":"a1",...}]", or nothing after the bar when the cache
     * is empty.
     */
    public void sendAchieveMentsAll() {
        String jString = "";
        if (!achievements_all.isEmpty())
            jString = new Gson().toJson(achievements_all);
        JsbBridge.send("getAchieveMentsAll|" + jString);
    }

    public void showAchievements() {
        if (signed) {
            _showAchievements();
            return;
        }
        sign(new OnSignInResultListener() {
            @Override
            public void onSignInSuccess() {
                Log.d("kkk", "showAchievements----onSignInSuccess");
                _showAchievements();
            }

            @Override
            public void onSignInFailed(String statusCode) {
                Log.d("kkk", "showAchievements----onSignInFailed:" + statusCode);
            }
        });

    }

    /**
     * The listener is added before any check so even the immediate failure reports to it; without
     * an activity the SDK cannot initialize and every waiting listener gets a failure.
     */
    public void sign(OnSignInResultListener signOnListen) {
        sign_listener.add(signOnListen);
        // 1. 确保SDK已初始化
        initialize();
        if (!isInitialized) {
            signListenerCall("fail", "isInitialized is not!");
            return;
        }
        // 2. 检查登录状态
        signInClient.isAuthenticated()
                .addOnCompleteListener(task -> {
                    // Silent check first; only a failed task or an unauthenticated result leads to
                    // performSignIn.
                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        Log.d("kkk", "用户已经登录");
                        signed = true;
                        signListenerCall("succ", null);
                    } else {
                        // 3. 执行登录
                        performSignIn(new OnSignInResultListener() {
                            @Override
                            public void onSignInSuccess() {
                                signed = true;
                                Log.d("kkk", "Play Games 登录成功");
                                signListenerCall("succ", null);
                            }

                            @Override
                            public void onSignInFailed(String statusCode) {
                                signed = false;
                                Log.d("kkk", "Play Games 登录失败，状态码:" + statusCode);
                                signListenerCall("fail", statusCode);
                            }
                        });
                    }
                });
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the instance, the first getInst
     * caller, so that thread needs a Looper and the refresh runs there.
     */
    private Handler handler = new Handler();

    // 延迟执行的Runnable
    private Runnable delayedRunnable = new Runnable() {
        // If signed is false when this runs, getArchieveMentsAll signs in before loading, and a
        // failure sends an empty payload because the caches were just cleared.
        @Override
        public void run() {
            // Dropping the list held makes getArchieveMentsAll load the updated states.
            achievements_all.clear();
            achievements_map.clear();
            getArchieveMentsAll();
        }
    };
}
