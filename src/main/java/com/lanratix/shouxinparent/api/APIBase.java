/*
 * Gives the API classes two shared services: a query of the current network status, and a small
 * cache that stores a Serializable object in a named file in the app's private storage. saveObject
 * and readObject take the same file name, so a subclass builds one name per cached item and passes
 * it to both. A read returns null when the file is missing or can't be read, and callers must
 * handle that null.
 */
package com.lanratix.shouxinparent.api;

import android.content.Context;

import com.lanratix.shouxinparent.App;
import com.lanratix.util.NetWorkObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class APIBase {
	
	public final static int NO_REFRESH = 0;
	public final static int REFRESH = 1;
	public final static int TRY_REFRESH = 2;
	
	/**
	 * 返回值小于0表示网络断开
	 */
	protected static int getNewtorkStatus() {
		return NetWorkObserver.getInstance().getNetWorkStatus();
	}
	
    /**
     * Returns true only when opening, writing and flushing all succeed; any exception on that path
     * is printed and gives false.
     */
    public static boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any file of the same name, so each save overwrites the
            // previous cache.
            fos = App.getInstance().openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If opening failed, oos or fos is still null; the empty catch blocks absorb that, as
            // well as any failure from close itself.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public static Serializable readObject(String file) {
        // Checking first means a missing file returns null without trying to open it.
        if (!isExistDataCache(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = App.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 缓存类版本不兼容时删除旧缓存文件
            if (e instanceof InvalidClassException) {
            	File data = App.getInstance().getFileStreamPath(file);
            	data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        // Reached after any caught exception, so every read failure gives null.
        return null;
    }
    
    private static boolean isExistDataCache(String cachefile) {
    	boolean exist = false;
    	// getFileStreamPath resolves the name in the same files directory that openFileOutput and
    	// openFileInput use.
    	File data = App.getInstance().getFileStreamPath(cachefile);
        if (data.exists())
        	exist = true;
        return exist;
    }
	
	
}
