/*
 * Registers page names against Activity classes and launches those classes by name. One shared
 * implementation, obtained from Factory, keeps the registrations in static fields keyed by a hash
 * of the name, so every instance sees the same table. registerPage has to run before startPage,
 * because it also records the application context that startPage uses to build and launch the
 * intent. A name that was never registered shows a toast instead.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

public interface IShouxinerPage {
    public static final String PAGE_USER_ACTIVITY_HOME = "user-activity-home";
    public static final String PAGE_GROUP_TOPIC_LIST = "group-topic-list";
    public static final String PAGE_USER_HOME = "user-home";
    public static final String PAGE_USER_VISITOR_HOME = "user-visitor-home";
    public static final String PAGE_USER_WENWEN_HOME = "user-wenwen-home";

    /**
     * Registering a name again replaces its earlier entry, since both map to the same key; each
     * registration is recorded at version 1.
     */
    public <T extends Activity> void registerPage(Context context, String pageName, Class<T> pageType);

    public void startPage(String pageName, CommandArgument args);

    public CommandInfo[] getPages();

    public static class Factory {
        private static IShouxinerPage mInstance;

        /**
         * Creates the implementation on the first call and returns that same object afterwards.
         */
        public static IShouxinerPage getInstance() {
            if (mInstance == null) {
                mInstance = new ShouxinerPageImpl();
            }
            return mInstance;
        }
    }

    static class ShouxinerPageImpl implements  IShouxinerPage {
        /**
         * Application context from the latest registerPage call; startPage needs it, so a page
         * must be registered before any start.
         */
        private static Context mContext;
        /**
         * Static table shared by every implementation, keyed by stringHashCode of the page name.
         */
        private static SparseArray<PageInfo> mPages;

        static {
            mPages = new SparseArray<PageInfo>();
        }

        @Override
        public <T extends Activity> void registerPage(Context context, String pageName, Class<T> pageType) {
            // Keeping the application context rather than the one passed in avoids holding an
            // Activity in a static field.
            mContext = context.getApplicationContext();
            int key = stringHashCode(pageName);
            PageInfo pi = new PageInfo();
            pi.commandName = pageName;
            pi.commandVersion = 1;
            pi.pageType = pageType;
            mPages.put(key, pi);
        }

        @Override
        public void startPage(String pageName, CommandArgument args) {
            int key = stringHashCode(pageName);
            PageInfo pi = mPages.get(key);
            if (pi != null) {
                Intent intent = new Intent(mContext, pi.pageType);
                // Needed because the intent is started from the application context, not from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("command_argument", args);
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "暂不支持", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public CommandInfo[] getPages() {
            // Entries come out in SparseArray key order, which is ascending hash and not
            // registration order; they are the stored PageInfo objects, not copies.
            CommandInfo[] ciRetn = new CommandInfo[mPages.size()];
            for(int i=0; i<mPages.size(); i++) {
                ciRetn[i] = mPages.valueAt(i);
            }
            return ciRetn;
        }

        // Page key: sum of the hash codes of the two halves of the name
        private static int stringHashCode(String str) {
            int keySize = str.length();
            int i = 0;
            // Example: "ab" gives "a".hashCode() + "b".hashCode() = 97 + 98 = 195, and "abc"
            // splits into "a" and "bc"; a one-character name uses its own hash, so "a" gives 97.
            if (keySize > 1) {
                String first = str.substring(0, keySize/2);
                String second = str.substring(keySize/2, keySize);
                i += first.hashCode() + second.hashCode();
            } else {
                i += str.hashCode();
            }
            return i;
        }

        /**
         * Adds the Activity class to launch, so the table entries also serve as the CommandInfo
         * items that getPages returns.
         */
        static class PageInfo extends CommandInfo {
            public Class<?> pageType;
        }
    }
}
