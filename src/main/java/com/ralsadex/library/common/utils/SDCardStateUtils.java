/*
 * Works out whether a removable SD card is present and how the system uses it, then checks whether
 * a directory on it can really be written and read back. On Android M and later,
 * getSdcardExistState reaches StorageManager's disk and volume lists through reflection. When
 * there is exactly one disk and it reports itself as SD, getSdcardState sorts it into
 * adopted-as-internal (with or without migrated data) or public. Below M, getLSdcardExistState
 * inspects volume paths containing "sdcard". Results are kept in static fields shared by all
 * calls, so the getters only hold current values after a detection call. getSdcardFinalState runs
 * detection, builds this app's cache directory under the chosen volume and passes it to isRWValid,
 * which writes a test file and compares what it reads back.
 */
package com.ralsadex.library.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.app.CacheDirectoryContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SDCardStateUtils {

    private static final String TAG = "SdCardTAG";

    /**
     * Last detected state. It stays null until a detection method reaches an assignment, and a
     * reflection exception leaves the previous value in place.
     */
    private static SdFinalState mSdFinalState;

    /**
     * Payload for the read/write test; isRWValid accepts the card only when the text read back
     * equals this exactly.
     */
    public final static String mContent = "sdTest";
    public final static String mFileName = "/rwTest.txt";

    /**
     * The emulated volume's internal path is compared to this with equals, and a match means user
     * data has not been moved to the card; PATH_EXPAND is matched with contains instead.
     */
    public final static String PATH_MEDIA = "/data/media";
    public final static String PATH_EXPAND = "/mnt/expand";

    /**
     * True only when exactly one disk exists and it reports itself as SD; getSdcardExistState
     * resets it to false after use.
     */
    private static boolean isSdcard = false;

    /**
     * These flags describe where the emulated volume's data lives. They are rewritten only when a
     * mounted emulated volume with an internal path is seen, so otherwise they keep values from an
     * earlier call.
     */
    private static boolean isMedia = false;
    private static  boolean isExpand = false;
    /**
     * Rewritten only for a volume whose disk id matches the SD disk, so without such a volume they
     * keep their earlier values.
     */
    private static boolean isSdAsPublic = false;
    private static boolean isSdAsInternal = false;

    /**
     * Holds the path of the last volume in the list that belongs to any disk, because it is
     * assigned before the disk id is compared.
     */
    private static String mSdVolumePath = null;
    /**
     * Set only when the emulated volume's internal path contains PATH_EXPAND; the MOVED_DATA
     * read/write test uses it.
     */
    private static String mPrimaryVolumePath = null;

    // 对应VolumeInfo中的类型值
    public final static int TYPE_PUBLIC = 0;
    public final static int TYPE_PRIVATE = 1;
    public final static int TYPE_EMULATED = 2;

    // 对应VolumeInfo中的挂载状态值
    public final static int STATE_MOUNTED = 2;

    /**
     * Set only below M, when a path containing "sdcard" is mounted; an unmounted result does not
     * clear it.
     */
    private static String mSecondPath = null;

    /**
     * Detection stores WRONG, MOVED_DATA, NOT_MOVED_DATA, PUBLIC or SECOND_MOUNTED in
     * mSdFinalState; the _RW values are returned only by getSdcardFinalState after a passing
     * read/write test.
     */
    public enum SdFinalState {

        WRONG,

        // 内部储存，已迁移数据
        MOVED_DATA,

        // 内部储存，没有迁移数据
        NOT_MOVED_DATA,

        // 外部储存
        PUBLIC,

        // 内部储存，已迁移数据，可读写
        MOVED_DATA_RW,

        // 外部储存，可读写
        PUBLIC_RW,

        // 第一张卡未mounted
        FIRST_NOT_MOUNTED,

        // 第二张卡mounted
        SECOND_MOUNTED,

        // 第二张卡可读写
        SECOND_RW,


    }

    /**
     * Only a single-disk setup is classified: with zero or several disks isSdcard stays false and
     * the state becomes WRONG. Any caught reflection exception is printed and leaves mSdFinalState
     * unchanged.
     */
    public static void getSdcardExistState(Context ctx){
        try {
            GlobalContext.getInstance();

            StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            Class<?> mClass = StorageManager.class;

            Method mGetDisks = mClass.getMethod("getDisks");

            mGetDisks.setAccessible(true);
            Object mDiskInfoList = mGetDisks.invoke(mStorageManager);

            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) mDiskInfoList;

            Log.d(TAG, "Disk Info list " + list.toString());

            Class<?> mDiskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Method mIsSd = mDiskInfoClass.getMethod("isSd");
            mIsSd.setAccessible(true);

            // 只有一个disk时才判断它是否是sd卡
            if (list.size() == 1) {
                isSdcard = (Boolean) mIsSd.invoke(list.get(0));
                Log.d(TAG, "is sdcard " + isSdcard);
            }

            if (isSdcard) {
                getSdcardState(ctx, list.get(0));
                // Cleared so that a later call seeing several disks does not reuse a true value
                // from this call.
                isSdcard = false;
            } else {
                // 不是sd卡，mSdFinalState重置为WRONG
                mSdFinalState = SdFinalState.WRONG;
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 低于6.0的系统通过卷路径判断第二张卡的状态
    public static void getLSdcardExistState(Context ctx){

        try {
            Log.d(TAG, "getLSdcardExistState");
            GlobalContext.getInstance();

            StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            Class<?> mClass = StorageManager.class;

            Method mGetVolumePaths = mClass.getMethod("getVolumePaths");
            mGetVolumePaths.setAccessible(true);
            Method mGetVolumeState = mClass.getMethod("getVolumeState", String.class);
            mGetVolumeState.setAccessible(true);

            String[] volumePaths = (String[])mGetVolumePaths.invoke(mStorageManager);
            for(String path : volumePaths){
                if(path.contains("sdcard")){
                    String state = (String)mGetVolumeState.invoke(mStorageManager, path);
                    Log.d(TAG, "second sdcard state: " + state);
                    if(Environment.MEDIA_MOUNTED.equals(state)){
                        mSdFinalState = SdFinalState.SECOND_MOUNTED;
                        mSecondPath = path;
                        Log.d(TAG, "L sd final state: " + SdFinalState.SECOND_MOUNTED);

                    } else {
                        mSdFinalState = SdFinalState.WRONG;
                        Log.d(TAG, "L sd final state: " + SdFinalState.WRONG);
                    }
                }
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks each VolumeInfo once, updating the static flags. The mounted emulated volume shows
     * whether data sits in /data/media or under /mnt/expand, and the volume on mDiskInfoObj's disk
     * shows whether the card is mounted private or public. Example: an adopted card with migrated
     * data has a mounted private volume on the SD disk and an emulated volume whose internal path
     * contains /mnt/expand, which gives MOVED_DATA.
     */
    public static void getSdcardState(Context ctx, Object mDiskInfoObj){

        try {
            Log.d(TAG, "get sdcard final state");
            GlobalContext.getInstance();
            StorageManager mStorageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);

            Class<?> mClazz = StorageManager.class;
            Method mGetVolumes = mClazz.getMethod("getVolumes");
            mGetVolumes.setAccessible(true);

            Object mResult = mGetVolumes.invoke(mStorageManager);

            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) mResult;

            Class<?> mVolumeInfoClass = Class.forName("android.os.storage.VolumeInfo");

            Method mGetPrimaryVolume = mClazz.getMethod("getPrimaryVolume");

            Method mGetType = mVolumeInfoClass.getMethod("getType");

            Method mGetState = mVolumeInfoClass.getMethod("getState");
            Method mGetPath = mVolumeInfoClass.getMethod("getPath");

            Method mGetInternalPath = mVolumeInfoClass.getMethod("getInternalPath");
            Method mGetDisk = mVolumeInfoClass.getMethod("getDisk");



            // getPrimaryVolume returns a StorageVolume, whose getPath is cast to String, unlike
            // VolumeInfo.getPath, which gives a File.
            Method mGetPrimaryPath = Class.forName("android.os.storage.StorageVolume").getMethod("getPath");


            Method mGetId = Class.forName("android.os.storage.DiskInfo").getMethod("getId");

            for (Object info : list) {
                // 获取VolumeInfo的状态
               int type = (Integer) mGetType.invoke(info);
               int state = (Integer) mGetState.invoke(info);
                // 转向InternalPath去获取PRIVATE路径
               File path = (File) mGetPath.invoke(info);
               File priPath = (File) mGetInternalPath.invoke(info);

                // 获取VolumeInfo属于哪个disk
               Object disk = mGetDisk.invoke(info);

                // Volumes with no internal path take no part in the data-location check.
                if(priPath != null){

                        if(type == TYPE_EMULATED && state == STATE_MOUNTED){
                            if(priPath.toString().equals(PATH_MEDIA)){
                                isMedia = true; // 代表未迁移
                                isExpand = false;

                                Log.d(TAG, "primary path :" + mPrimaryVolumePath);

                            } else if(priPath.toString().contains(PATH_EXPAND)){
                                isExpand = true; // 代表迁移数据了
                                isMedia = false;

                                // The primary volume path is recorded only in the migrated case,
                                // where the read/write test needs it.
                                Object mPrimaryVolume = mGetPrimaryVolume.invoke(mStorageManager);

                                mPrimaryVolumePath = (String)mGetPrimaryPath.invoke(mPrimaryVolume);
                                Log.d(TAG, "primary path :" + mPrimaryVolumePath);

                            } else{
                                isMedia = false;
                                isExpand = false;
                            }
                        }

                }

                if(disk != null){
                    // 属于某个disk的VolumeInfo，记录它的path
                    mSdVolumePath = path != null ? path.toString() : null;

                    // The SD disk's id is looked up again for each volume; it must be non-null,
                    // since equals is called on it.
                    String sdDiskId = (String) mGetId.invoke(mDiskInfoObj);
                    String volumeDiskId = (String) mGetId.invoke(disk);
                    Log.d(TAG, "sdDiskId : " + sdDiskId + "volumeDiskId : " + volumeDiskId);

                    // 如果VolumeInfo的diskId与sd卡的diskId相等，那么可以说明该VolumeInfo相对应的就是sd卡
                    if(sdDiskId.equals(volumeDiskId)){
                        // A mounted private volume means the card is adopted as internal storage,
                        // and a mounted public one means portable storage; any other type or state
                        // clears both flags.
                        if(type == TYPE_PRIVATE && state == STATE_MOUNTED){
                            isSdAsInternal = true;
                            isSdAsPublic = false;
                        } else if(type == TYPE_PUBLIC && state == STATE_MOUNTED) {
                            isSdAsPublic = true;
                            isSdAsInternal = false;
                        } else{
                            isSdAsInternal = false;
                            isSdAsPublic = false;
                        }
                    }
                }

            }

            // Checked in priority order: adopted with data still in /data/media, adopted with
            // migrated data, then public. An adopted card whose emulated volume matched neither
            // path ends as WRONG.
            if(isSdAsInternal && isMedia){
                mSdFinalState = SdFinalState.NOT_MOVED_DATA;

            }else if(isSdAsInternal && isExpand){
                mSdFinalState = SdFinalState.MOVED_DATA;

            }else if(isSdAsPublic) {
                mSdFinalState = SdFinalState.PUBLIC;

            } else{
                mSdFinalState = SdFinalState.WRONG;
            }

        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 返回最近一次检测得到的sd卡状态
     */
    public static SdFinalState getSdFinalState(){

        return mSdFinalState;
    }

    /**
     * 返回sd卡所在卷的路径
     */
    public static String getSdVolumePath(){

        return mSdVolumePath;
    }

    /**
     * 返回数据迁移后主卷的路径
     */
    public static String getDefaultVolumePath(){

        return mPrimaryVolumePath;
    }

    /**
     * 返回第二张卡路径
     */
    public static String getSecondPath(){

        return mSecondPath;
    }

    /**
     * 检测sd卡状态，并对可用的卡做读写测试
     */
    public static SdFinalState getSdcardFinalState(Context context){
        // Both branches only update static state, which is read back on the next line.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SDCardStateUtils.getLSdcardExistState(context);
        } else {
            SDCardStateUtils.getSdcardExistState(context);
        }

        // A null state, left when no detection has ever assigned one, matches no branch and
        // reaches the final WRONG.
        SdFinalState mSdFinalState = SDCardStateUtils.getSdFinalState();

        if(mSdFinalState == SdFinalState.WRONG){
            return SdFinalState.WRONG;

        } else if(mSdFinalState == SdFinalState.NOT_MOVED_DATA){
            // No read/write test is run when data has not been migrated.
            return SdFinalState.NOT_MOVED_DATA;

        }else if(mSdFinalState == SdFinalState.PUBLIC){
            // A public card is tested under its own volume path, for example /storage/ABCD
            // becoming /storage/ABCD/Android/data/<package>/cache.
            String rwDirPath = getRWDirPath(context, SDCardStateUtils.getSdVolumePath());
            boolean isRWValid = isRWValid(context, rwDirPath, SDCardStateUtils.mContent);

            // 可读写，所以更新为可读写状态
            if(isRWValid){
                return SdFinalState.PUBLIC_RW;
                // 不可读写
            } else {
                return SdFinalState.PUBLIC;
            }
        } else if(mSdFinalState == SdFinalState.MOVED_DATA){
            // Migrated data is tested on the primary volume path recorded by getSdcardState, not
            // on the SD volume path.
            String rwDirPath = getRWDirPath(context, SDCardStateUtils.getDefaultVolumePath());
            boolean isRWValid = isRWValid(context, rwDirPath, SDCardStateUtils.mContent);
            // 可读写
            if(isRWValid){
                return SdFinalState.MOVED_DATA_RW;
                // 不可读写
            }else{
                return SdFinalState.MOVED_DATA;
            }

        }else if(mSdFinalState == SdFinalState.SECOND_MOUNTED){
            // Below M the second card's mounted path from getLSdcardExistState is tested.
            String rwDirPath = getRWDirPath(context, SDCardStateUtils.getSecondPath());
            boolean isRWValid = isRWValid(context, rwDirPath, SDCardStateUtils.mContent);
            if(isRWValid){
                return SdFinalState.SECOND_RW;
            } else{
                return SdFinalState.SECOND_MOUNTED;
            }
        }
        return SdFinalState.WRONG;
    }

    // 返回该卷下本应用的cache目录路径
    public static String getRWDirPath(Context context, String volumePath){
        // Example: volume "/storage/ABCD" and package "com.example" give
        // "/storage/ABCD/Android/data/com.example/cache". A null volumePath becomes the text
        // "null" at the start.
        String dirPath = volumePath + File.separator + "Android" + File.separator + "data" +
                File.separator + context.getPackageName() + File.separator + "cache";

        return dirPath;
    }

    // 判断卡是否可读写
    public static boolean isRWValid(Context context, String dirPath, String content) {
        File cacheDir = new File(dirPath);

        if(!cacheDir.exists()){
            // Called only for its side effect and its return value is ignored; the directory's
            // existence is checked again below.
            context.getExternalCacheDir();
        }

        // 文件夹已存在
        if(cacheDir.exists()){
            writeToSdcard(dirPath, content);
            String str = readSdcard(dirPath);
            Log.d(TAG, "path is :" + dirPath + "\nread content is :" + str);

            // readSdcard returns "" when the file cannot be read, so a failed write or read makes
            // this comparison false instead of throwing.
            if(str.equals(content)){
                return true;
            }

            // 文件夹不存在
        } else{
            // If the directory still does not exist, init builds it through DirectoryManager, and
            // the test runs only when that reports success.
            if(init(dirPath)){
                boolean value = cacheDir.exists();
                Log.d(TAG, "init dirpath exist? " + value);

                writeToSdcard(dirPath, content);
                String str = readSdcard(dirPath);
                Log.d(TAG, "path is :" + dirPath + "\nread content is :" + str);

                if(str.equals(content)){
                    return true;
                }
            }
        }

        return false;
    }

    public static void writeToSdcard(String dirPath, String content){
        try {
            // Any earlier test file is deleted first, so the append-mode writer below leaves only
            // the new content in it.
            File file1 = new File(dirPath + "/rwTest.txt");

            if (file1.exists()){
                file1.delete();
            }

            boolean isCreated = file1.createNewFile();
            Log.d(TAG, "isCreated :" + isCreated);

            FileWriter fw = new FileWriter(file1.getAbsolutePath(), true);
            fw.write(content);

            fw.flush();
            fw.close();
        } catch(SecurityException e){
            Log.d(TAG, "security exception " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "write IOException " + e.getMessage());
            e.printStackTrace();
        }

    }

    public static String readSdcard(String dirPath) {
        String fileName = dirPath + "/rwTest.txt";

        // sb stays null when opening the file fails, and that case is returned as the empty
        // string.
        StringBuilder sb = null;
        try{
            FileInputStream fis = new FileInputStream(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            sb = new StringBuilder("");

            String lin;
            // Lines are joined without separators, so a multi-line payload would not compare equal
            // to its original text.
            while ((lin = br.readLine()) != null){
                sb.append(lin);
            }
            br.close();
        } catch (IOException e){
            e.printStackTrace();
        }

        return sb != null ? sb.toString() : "";
    }

    /**
     * Checks primary external storage through Environment and does not use the state stored by the
     * reflective detection.
     */
    public static boolean isFirstSdcardMounted(){
        Log.d(TAG, "first sd card state " + Environment.getExternalStorageState());

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean init(String testDirpath) {
        DirectoryManager manager = new DirectoryManager(new CacheDirectoryContext(testDirpath));
        // buildAndClean's boolean result is returned unchanged, and isRWValid runs its test only
        // when it is true.
        boolean bRet = manager.buildAndClean();

        Log.d(TAG, "init test dir ok ? " + bRet);
        return bRet;
    }
}
