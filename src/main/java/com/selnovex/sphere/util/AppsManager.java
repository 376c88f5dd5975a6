/*
 * Queries the package manager for installed apps and their icons, labels and sizes, and totals
 * file sizes on disk. Static helpers take a Context on each call, while the instance methods use
 * the Context passed to the constructor. Package size is read asynchronously: getAppPackageSize
 * invokes the hidden getPackageSizeInfo by reflection. The inner PackageStatsObserver receives the
 * stats later and, if it was given a TextView, posts a KiB summary to it.
 */
package com.selnovex.sphere.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * AppsManager
 *
 */
public class AppsManager {
	private static final String TAG = "AppsManager";
	
	private Context mContext;
	
	public AppsManager(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Any package the package manager can resolve counts as installed; only NameNotFoundException
	 * is caught, so that is the only case that yields false.
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return false;
	}
	
	/**
	 * 获取已安装应用程序的包名
	 */
	public static List<String> getInstalledPackages(Context context) {
		// Resolving launcher activities limits the result to apps with a launcher entry. One name
		// is added per matching activity, so an app with two launcher activities appears twice.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
		List<String> packageNames = new ArrayList<String>();
		
		for (ResolveInfo res : appList) {
			ActivityInfo activity = res.activityInfo;
			// 非系统程序
			if(!isSystemPackage(res)) {
				packageNames.add(activity.applicationInfo.packageName);
			}
		}
		
		return packageNames;
	}
	
	
	/**
	 * Builds the same list as getInstalledPackages but joined with commas, for example "a.b,c.d".
	 * It is empty when no non-system app matches, and on any exception the names gathered so far
	 * are returned.
	 */
	public static String getInstalledPackageNames(Context context) {
		String packageNames = "";
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
			
			for (ResolveInfo res : appList) {
				ActivityInfo activity = res.activityInfo;
				
				if(!isSystemPackage(res)) {
					
					if(!packageNames.isEmpty()) {
						packageNames = packageNames + ",";
					}
					
					packageNames = packageNames + activity.applicationInfo.packageName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return packageNames;
	}
	
    public static boolean isSelfAppPackage(Context context, String packageName) {
        String selfPackageName = context.getPackageName();
        if (selfPackageName.equals(packageName)) {
            return true;
        }
        return false;
    }
    
    /**
     * True when the owning application has the FLAG_SYSTEM bit set in its flags.
     */
    public static boolean isSystemPackage(ResolveInfo resInfo) {
        return (resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
	
    /**
     * 根据包名获取App的Icon
     * @param context 上下文
     * @param packageName 包名
     */
    public static Drawable getAppIconByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		// Stays null when the package is not found, so callers must check the result before use.
		Drawable d = null;
		try {
			d = pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return d;
	}
    
    /**
     * 根据包名获取applicationLabel
     * @param packageName 包名
     */
    public String getApplicationLabelByPackageName(String packageName) {
    	PackageManager pm = mContext.getPackageManager();
    	// Returned unchanged when the package cannot be resolved.
    	String label = "Unknown";
		try {
			
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			if (info != null) {
				label = (String)pm.getApplicationLabel(info);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
    }
    
    /**
     * 获取应用程序的包大小
     * @param packageName 包名
     */
    public String getApkSize(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        String apkSize = "";
        
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                String sourceDir = info.sourceDir;
                // Integer division truncates to whole MiB: a 5,500,000-byte APK gives "5Mb"
                // because 5,500,000 / 1,048,576 is about 5.2, and anything under 1,048,576 bytes
                // gives "0Mb". An empty string means the package was not found.
                apkSize = new File(sourceDir).length() / (1024 * 1024) + "Mb";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return apkSize;
    }
    
    /**
     * 获取应用程序的包大小
     * @param packageName 包名
     */
    public String getAppPackageSize(String packageName) {
        return getAppPackageSize(packageName, null);
    }
    
    /**
     * Always returns the empty string, because the size arrives later through the observer's
     * callback. The only place the result is shown is the optional TextView, which receives the
     * formatted summary.
     */
    public String getAppPackageSize(String packageName, TextView updateView) {
        IPackageStatsObserver.Stub statsObserver = new PackageStatsObserver(updateView);
        try {
            PackageManager pm = mContext.getPackageManager();
            // getPackageSizeInfo is looked up by reflection on the runtime PackageManager class.
            // If it is absent, the NoSuchMethodException is printed and nothing is reported.
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            
            // 调用 PackageManager 的 getPackageSizeInfo 方法获取指定应用程序的大小
            method.invoke(pm, packageName, statsObserver);
            
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Binder callback that keeps the last successful PackageStats. The size getters and toString
     * read that field, which stays null until a successful onGetStatsCompleted.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {
        private TextView  mUpdateView;
        private PackageStats packageStats;
        
        public PackageStatsObserver() {
            
        }
        
        public PackageStatsObserver(TextView updateView) {
            this.mUpdateView = updateView;
        }
        
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            // Failed or null results are ignored, leaving any earlier stats in place.
            if (pStats != null && succeeded) {
                this.packageStats = pStats;
                LogUtil.d(TAG, pStats.toString());
                if (mUpdateView != null) {
                    // Binder callbacks arrive off the UI thread, so the text update is posted to
                    // the view's thread.
                    mUpdateView.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mUpdateView.setText(PackageStatsObserver.this.toString());
                            
                        }
                    });
                }
            }
        }
        
        public long getCodeSize() {
            // Each size getter adds the internal and external parts of the same category.
            return packageStats.codeSize + packageStats.externalCodeSize;
        }
        
        public long getDataSize() {
            return packageStats.dataSize + packageStats.externalDataSize;
        }
        
        public long getCacheSize() {
            return packageStats.cacheSize + packageStats.externalCacheSize;
        }
        
        public float sizeinMega(long size) {
            return size / (1024 * 1024f);
        }
        
        public long sizeinKilo(long size) {
            return size / 1024;
        }
        
        private String formateFileSize(long size) {
            return Formatter.formatFileSize(mContext, size);
        }
        
        @Override
        public String toString() {
            // Sizes are shown in whole KiB and zero categories are skipped. For example, 2048
            // bytes of code, no data and 5000 bytes of cache give "code=2k cache=4k", since 5000 /
            // 1024 truncates to 4.
            StringBuilder builder = new StringBuilder();
            if (getCodeSize() != 0) {
                builder.append("code=");
                builder.append(sizeinKilo(getCodeSize()));
                builder.append("k");
            }
            if (getDataSize() != 0) {
                builder.append(" data=");
                builder.append(sizeinKilo(getDataSize()));
                builder.append("k");
            }
            if (getCacheSize() != 0) {
                builder.append(" cache=");
                builder.append(sizeinKilo(getCacheSize()));
                builder.append("k");
            }
            return builder.toString();
        }
        
        
    }
    
    /**
     * Returns the byte length of a plain file, or for a directory the summed lengths of everything
     * beneath it; a null or missing path gives 0.
     */
    public static long getFileSize(File f) {
		long size = 0;
		if (f != null && f.exists()) {
			if (!f.isDirectory()){
				size = f.length();
			} else {
				List<File> files = new LinkedList<File>();
				files.add(f);
				File tmp = null;
				// Breadth-first walk using the list as a queue: each directory taken from the
				// front has its children's lengths added, directories included, and its
				// subdirectories are appended to the back.
				while (!files.isEmpty()) {
					tmp = files.remove(0);
					if (tmp.exists()) {
						File[] subFiles = tmp.listFiles();
						// listFiles can return null, for example for an unreadable directory, and
						// such directories add nothing.
						if (null != subFiles && subFiles.length != 0) {
							for (File subFile : subFiles) {
								size += subFile.length();
								if (subFile.isDirectory()) {
									files.add(subFile);
								}
							}
						}
					}
				}
			}
		}
		return size;
	}
	
	
}
