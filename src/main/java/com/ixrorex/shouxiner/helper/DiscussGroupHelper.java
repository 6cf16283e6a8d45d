package com.ixrorex.shouxiner.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ixrorex.common.AsyncCallbackHelper;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.List;

/**
 * 讨论组（群聊）的默认名称和头像：名称是前几个成员的名字，
 * 头像是前四个成员头像拼成的方格图（取不到头像的成员用名字的第一个字）。
 */
public class DiscussGroupHelper {
    private static final int MAX_NAME_USERS = 4;
    private static final int MAX_ICON_USERS = 4;
    private static final int ICON_SIZE = 200;
    private static final int CELL_SIZE = ICON_SIZE / 2;

    /**
     * 成员名字用“、”连接，超过四人时加“等”
     */
    public static String generateName(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users == null)
            return "";
        int count = 0;
        for (User user : users) {
            if (user == null || TextUtils.isEmpty(user.userName))
                continue;
            if (count >= MAX_NAME_USERS) {
                sb.append("等");
                break;
            }
            if (sb.length() > 0)
                sb.append("、");
            sb.append(user.userName);
            count++;
        }
        return sb.toString();
    }

    /**
     * 生成头像，保存为临时文件后回调
     */
    public static void generateIconAsync(List<User> users, IAsyncCallback<File> callback) {
        generateIconAsync(LocalStorageHelper.createTempFile(".jpg"), users, callback);
    }

    /**
     * 生成讨论组 jid 的头像，回调头像文件的路径
     */
    public static void generateIconAsync(String jid, List<User> users, final AsyncCallbackWrapper<String> callback) {
        generateIconAsync(LocalStorageHelper.createChatImageFile(jid), users, new IAsyncCallback<File>() {
            @Override
            public void onComplete(File file) {
                callback.onComplete(file.getAbsolutePath());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }

    private static void generateIconAsync(final File file, List<User> users, final IAsyncCallback<File> callback) {
        final int count = users != null ? Math.min(users.size(), MAX_ICON_USERS) : 0;
        final User[] members = new User[count];
        final Bitmap[] avatars = new Bitmap[count];
        final int[] pending = {count};
        if (count == 0) {
            composeAsync(file, members, avatars, callback);
            return;
        }
        for (int i = 0; i < count; i++) {
            members[i] = users.get(i);
            final int index = i;
            String icon = members[i] != null ? members[i].icon : null;
            if (TextUtils.isEmpty(icon)) {
                onAvatarLoaded(file, members, avatars, pending, callback);
                continue;
            }
            ImageManager.getImageAsync(AttachHelper.getLogomUrl(icon), new ImageSize(CELL_SIZE, CELL_SIZE),
                    new IAsyncCallback<Bitmap>() {
                        @Override
                        public void onComplete(Bitmap bitmap) {
                            avatars[index] = bitmap;
                            onAvatarLoaded(file, members, avatars, pending, callback);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            onAvatarLoaded(file, members, avatars, pending, callback);
                        }
                    });
        }
    }

    private static void onAvatarLoaded(File file, User[] members, Bitmap[] avatars, int[] pending,
                                       IAsyncCallback<File> callback) {
        synchronized (pending) {
            if (--pending[0] > 0)
                return;
        }
        composeAsync(file, members, avatars, callback);
    }

    private static void composeAsync(final File file, final User[] members, final Bitmap[] avatars,
                                     final IAsyncCallback<File> callback) {
        CachedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                canvas.drawColor(Color.rgb(0xdd, 0xdd, 0xdd));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(CELL_SIZE / 2);
                for (int i = 0; i < members.length; i++) {
                    int left = (i % 2) * CELL_SIZE;
                    int top = (i / 2) * CELL_SIZE;
                    if (members.length == 1) {
                        left = CELL_SIZE / 2;
                        top = CELL_SIZE / 2;
                    }
                    Rect dst = new Rect(left + 2, top + 2, left + CELL_SIZE - 2, top + CELL_SIZE - 2);
                    if (avatars[i] != null) {
                        canvas.drawBitmap(avatars[i], null, dst, paint);
                    } else {
                        paint.setColor(Color.rgb(0x5c, 0xb8, 0x5c));
                        canvas.drawRect(dst, paint);
                        String name = members[i] != null && !TextUtils.isEmpty(members[i].userName)
                                ? members[i].userName.substring(0, 1) : "?";
                        paint.setColor(Color.WHITE);
                        canvas.drawText(name, dst.centerX(), dst.centerY() + CELL_SIZE / 6, paint);
                    }
                }
                if (ImageUtil.saveBitmapToFile(icon, file.getAbsolutePath(), 90, true))
                    AsyncCallbackHelper.setOnComplete(callback, file);
                else
                    AsyncCallbackHelper.setOnError(callback, new IAsyncCallback.ErrorInfo(
                            new RuntimeException("不能保存头像：" + file.getAbsolutePath())));
            }
        });
    }
}
