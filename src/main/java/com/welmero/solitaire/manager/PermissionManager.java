/*
 * Checks and requests storage and notification permissions through static state shared by every
 * caller: init stores the activity, and a request stores one callback, answered at once when no
 * system dialog is needed. When a dialog is shown, its outcome must be passed to
 * onRequestPermissionsResult, which answers and clears the stored callback. Below Android 13
 * notifications cannot be requested by dialog, so the user is sent to a settings page and no
 * callback is made.
 */
package com.welmero.solitaire.manager;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.welmero.solitaire.MainActivity;

/**
 * 权限管理类，用于统一处理各种权限申请
 */
public class PermissionManager {
    // 权限请求码
    private static final int REQUEST_STORAGE_PERMISSION = 1001;
    /**
     * Both codes are answered the same way in onRequestPermissionsResult; any other code is
     * ignored there.
     */
    private static final int REQUEST_PUSH_PERMISSION = 1002;
    
    /**
     * Until init sets this, every check returns false and every request returns without a
     * callback.
     */
    private static Activity mActivity;
    /**
     * One slot: a new request replaces a callback still waiting for a dialog result, and that
     * earlier callback is never answered.
     */
    private static PermissionCallback mCallback;
    
    /**
     * 权限请求回调接口
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }
    
    /**
     * 初始化权限管理器
     * @param activity Activity上下文
     */
    public static void init(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * 检查是否已授予自身数据存储权限
     * @return 是否有自身数据存储权限
     */
    public static boolean hasStoragePermission() {
        if (mActivity == null) {
            return false;
        }
        
        // Android 10及以上不需要WRITE_EXTERNAL_STORAGE权限也能写入应用私有目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 检查是否已授予推送消息权限
     * @return 是否有推送消息权限
     */
    public static boolean hasPushPermission() {
        // Only the Android 13+ branch reads mActivity; the older branches query
        // MainActivity.context, yet all of them need init to have run.
        if (mActivity == null) {
            return false;
        }
        
        // Android 13及以上需要POST_NOTIFICATIONS权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) 
                    == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0至Android 12.x通过NotificationManager检查
            NotificationManager notificationManager = (NotificationManager) 
                    MainActivity.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing NotificationManager counts as not permitted.
            return notificationManager != null && notificationManager.areNotificationsEnabled();
        } else {
            // Android 7.x及以下通过NotificationManagerCompat检查
            return NotificationManagerCompat.from(MainActivity.context)
                    .areNotificationsEnabled();
        }
    }
    
    /**
     * 申请自身数据存储权限
     * @param callback 权限申请结果回调
     */
    public static void requestStoragePermission(PermissionCallback callback) {
        // With no activity or callback it returns before storing anything, so the caller gets no
        // answer.
        if (mActivity == null || callback == null) {
            return;
        }
        
        mCallback = callback;
        
        // Android 10及以上不需要WRITE_EXTERNAL_STORAGE权限也能写入应用私有目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onPermissionGranted();
            return;
        }
        
        // 检查是否已有权限，如果有则直接回调成功
        if (hasStoragePermission()) {
            callback.onPermissionGranted();
            return;
        }
        
        // 申请存储权限
        ActivityCompat.requestPermissions(
                mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION
        );
    }
    
    /**
     * 申请推送消息权限
     * @param callback 权限申请结果回调
     */
    public static void requestPushPermission(PermissionCallback callback) {
        // Same preconditions as requestStoragePermission; only on Android 13+ does an answer
        // arrive later, through onRequestPermissionsResult with REQUEST_PUSH_PERMISSION.
        if (mActivity == null || callback == null) {
            return;
        }
        
        mCallback = callback;
        
        // 检查是否已有权限，如果有则直接回调成功
        if (hasPushPermission()) {
            callback.onPermissionGranted();
            return;
        }
        
        // Android 13及以上需要动态申请POST_NOTIFICATIONS权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The dialog result is delivered to the activity's onRequestPermissionsResult, so it
            // reaches the stored callback only if the activity passes it on here.
            ActivityCompat.requestPermissions(
                    mActivity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_PUSH_PERMISSION
            );
        } else {
            // Android 12.x及以下没有动态权限，需要引导用户去设置页面
            try {
                Intent intent = new Intent();
                
                // Android 8.0及以上使用通知渠道设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, 
                            MainActivity.context.getPackageName());
                } 
                // Android 8.0以下使用应用详情页面
                else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", 
                            MainActivity.context.getPackageName(), null));
                }
                
                // Needed for startActivity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.context.startActivity(intent);
                
                // 跳转设置页面后此处不回调，权限状态需由调用方重新检查
            } catch (Exception e) {
                e.printStackTrace();
                // 如果跳转设置页面失败，尝试打开应用详情页
                openAppSettings();
            }
        }
    }
    
    /**
     * 处理权限申请结果
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is read because each request asks for one permission; an empty
        // array, as when the dialog is interrupted, counts as denied.
        if (requestCode == REQUEST_STORAGE_PERMISSION || requestCode == REQUEST_PUSH_PERMISSION) {
            if (mCallback != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallback.onPermissionGranted();
                } else {
                    mCallback.onPermissionDenied();
                }
                // Cleared so each stored callback is answered once; a later result with the same
                // code finds nothing to call.
                mCallback = null;
            }
        }
    }
    
    /**
     * 检查是否应该显示权限申请说明
     * @return 是否应该显示权限申请说明
     */
    public static boolean shouldShowRequestPermissionRationale() {
        // Checks only WRITE_EXTERNAL_STORAGE, never the notification permission; without an
        // activity it returns false.
        if (mActivity == null) {
            return false;
        }
        
        // 检查是否应该显示权限申请说明（用户之前拒绝过但未选择"不再询问"）
        return ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }
    
    /**
     * 打开应用设置页面
     */
    private static void openAppSettings() {
        // Fallback when the notification settings page cannot be opened; if this fails too, the
        // error is printed and no page appears.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", MainActivity.context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
