/*
 * Describes one downloadable cut-out effect resource and installs it on disk. save() runs on the
 * background executor and writes the zip from a URL or from app assets into the cut effect
 * directory. downLoadSuccess then unzips it into a "_temp" folder, deletes the zip and renames the
 * folder to "_data". The StoreCallback gets down() or error() on the main thread and progress from
 * the loader. isContentExits treats a resource as installed only when both the data directory and
 * its config file exist.
 */
package com.quaverel.videomaker.cutouteffect.res;

import android.content.Context;
import android.text.TextUtils;

import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;
import com.quaverel.videomaker.net.ArtAsyncSourceLoader;
import com.quaverel.videomaker.utils.TZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;

public class ArtCutEffectRes implements Serializable {
	
	private String resId;

	private String resName;

	private String imgUrl;

	private String zipUrl;

	private String gname;

	private String type;

	private int position;

	/**
	 * Picks the zip source in save(). ONLINE downloads from zipUrl, and any other value, null
	 * included, reads zipUrl as an asset path.
	 */
	private ArtWBEffectResType resType;
	
	private String uniqueId;
	
	/**
	 * Both version bounds default to "1.0" until set.
	 */
	private String min_version = "1.0";

	private String max_version = "1.0";
	
	private int is_lock;

	private int is_new;
	
	private int is_hot;

	private int is_music;

	private int resVersion;
	
	private int resIsCutout;
	
	private int height;
	
	private int width;
	
	private String desc;
	
	private int sort_num;
	
	private String descripUrl;
	
	private String iconUrl;

	/**
	 * Defaults to an empty string, not null.
	 */
	private String rawimg = "";

	/**
	 * Caller-attached object that this class only stores and returns.
	 */
	private Object mTag;

	/**
	 * These static entry points forward to private instance methods and are called from the
	 * anonymous callbacks in save() and downLoadSuccess.
	 */
	public static void runDownLoadSuccess(ArtCutEffectRes res, String zipPath, String targetPath, String dataPath , StoreCallback callback)
	{
		res.downLoadSuccess(zipPath , targetPath , dataPath , callback);
	}
	
	public static ArtWBEffectResType resTypeOf(ArtCutEffectRes res)
	{
		return res.resType;
	}
	
	public static void notifyError(ArtCutEffectRes res , StoreCallback callback)
	{
		res.errorMethord(callback);
	}
	
	public static void renameDownloadedFile(ArtCutEffectRes res , String from, String to) {
		res.renameFile(from ,  to);
	}
	
	/**
	 * Runs on the background executor. The rename to dataPath comes last, so a data directory
	 * exists only after a full unzip. down() is posted to the main thread. error() is also
	 * posted to the main thread.
	 */
	private void downLoadSuccess(final String zipPath , final String targetPath, final String dataPath , final StoreCallback callback)
	{
		ArtAppExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					TZipUtil.unZip(zipPath , targetPath);
					
					//清除下载包
					clearDirectory(zipPath);
					//重命名文件 , 表示下载成功
	                renameDownloadedFile(ArtCutEffectRes.this, targetPath , dataPath);
	                
	                ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {

						@Override
						public void run() {
							if(callback != null)
							{
								callback.down();
							}
						}} );
	                
				} catch (Exception e) {
					// An exception from unzipping ends here and reports error() instead of down().
					e.printStackTrace();
					notifyError(ArtCutEffectRes.this ,callback);
				}
			}} );
	}
	
	/**
	 * A null callback is allowed, and the error is then dropped.
	 */
	private void errorMethord(final StoreCallback callback)
	{
		ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {

				@Override
				public void run() {
					if(callback != null)
					{
						callback.error();
					}
				}} );
	}
	
	private void renameFile(String from, String to) {
		// An empty source or target path does nothing.
		if (TextUtils.isEmpty(from))
			return;
		if (TextUtils.isEmpty(to))
			return;
        File f = new File(from);
        f.renameTo(new File(to));
    }
	
	/**
	 * Deletes children before the directory itself, since File.delete removes only empty
	 * directories. If listFiles returns null, as on an I/O error, the directory is left in place.
	 */
	public void deleteRecursive(File fileOrDirectory) {
	        if (!fileOrDirectory.exists())
	        {
	        	return;
	        }
	
	        if (fileOrDirectory.isFile())
	        {
	        	fileOrDirectory.delete();
	        }
	        else 
	        {
	        	File[] childFile = fileOrDirectory.listFiles();
	        	if(childFile == null)
                	return;
	            for (int i = 0; i < childFile.length; i++) {
	                deleteRecursive(childFile[i]);
	            }

	            fileOrDirectory.delete();
	        }
	}


	
	/**
	 * Empties a directory but keeps the directory, or deletes a plain file. Subdirectories go
	 * through deleteRecursive and files are deleted directly. Any exception is swallowed, so
	 * callers are not told of failures.
	 */
	public void clearDirectory(String dirPath)
	{
		try 
		{
			File file = new File(dirPath);
			if(file.isDirectory())
			{
				File[] childFile = file.listFiles();
	        	if(childFile == null || childFile.length == 0)
                	return;
	            for (int i = 0; i < childFile.length; i++)
	            {
	            	if(childFile[i].isDirectory())
	            	{
	            		deleteRecursive(childFile[i]);
	            	}
	            	else
	            	{
	            		childFile[i].delete();
	            	}
	            }
			}
			else
			{
				file.delete();
			}
		}
		catch (Exception e) 
		{
		}
	}

	public String getDesc() {
		return desc;
	}

	public String getDescripUrl() {
		return descripUrl;
	}

	public String getGname() {
		return gname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getImageHeight() {
		return height;
	}
	
	public int getImageWidth() {
		return width;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public int getIs_hot() {
		return is_hot;
	}
	
	/**
	 * 是否加锁
	 */
	public int getIs_lock() {
		return is_lock;
	}
	
	public int getIs_music(){
		return is_music;
	}
	
	/**
	 * 是否为新资源
	 */
	public int getIs_new() {
		return is_new;
	}
	
	public String getMax_version() {
		return max_version;
	}
	
	public String getMin_version() {
		return min_version;
	}
	
	public int getPosition() {
		return position;
	}
	
	public String getRawimg() {
		return rawimg;
	}
	
	public String getResId() {
		return resId;
	}
	
	public int getResIsCutout() {
		return resIsCutout;
	}
	
	public String getResName() {
		return resName;
	}
	
	public ArtWBEffectResType getResType() {
		return resType;
	}
	
	public int getResVersion() {
		return resVersion;
	}
	
	public int getSort_num() {
		return sort_num;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	
	public String getZipUrl() {
		return zipUrl;
	}
	
	/**
	 * A data directory without its config file counts as a broken install. Its contents are
	 * deleted (the directory itself stays) and false is returned.
	 */
	public boolean isContentExits(Context context)
	{
		String dataPath = FileConfig.getCutEffectResDataPath(context , this);
		File dataFile = new File(dataPath);
		
		String configPath = FileConfig.getCutEffectResConfigFilePathName(context , this);
		File configFile = new File(configPath);
		
		if(dataFile.exists() )
		{
			if(configFile.exists())
			{
				return true;
			}
			else
			{
				clearDirectory(dataPath);
			}
		}
		return false;
	}
	
	
	public void save(final Context context ,final StoreCallback callback)
	{
		final String cutEffectPath = FileConfig.getCutEffectPath(context);
		
		// A missing "is_first" flag means first run. The whole cut effect directory is emptied
		// once, and the flag is then saved so later calls skip this step.
		String is_first = PreferencesUtil.get(context, "cuteffect", "is_first");
		if(TextUtils.isEmpty(is_first))
		{
			clearDirectory(cutEffectPath);
			PreferencesUtil.save(context, "cuteffect", "is_first", "1");
		}
		
		final ArtAsyncSourceLoader loader = new ArtAsyncSourceLoader();
    	loader.setCacheDir(cutEffectPath);

		ArtAppExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				//下载
				if(!TextUtils.isEmpty(getZipUrl()))
				{
					try {
						String filePath = cutEffectPath;
						if(!filePath.endsWith(File.separator))
						{
							filePath += File.separator;
						}
						
						// Example: with cutEffectPath "/files/cut" and resName "heart", the paths
						// are "/files/cut/heart", "/files/cut/heart_temp/" and
						// "/files/cut/heart_data/".
						final String zipFilePath = filePath + getResName();
						final String targetPath = filePath + getResName() + "_temp" +  File.separator;
						final String dataPath = filePath + getResName() + "_data" + File.separator;
						
						// resName is spliced into the paths, so each one must resolve inside
						// filePath. A name such as "../x" gives "/files/x", fails the prefix test
						// and reports error() before any download starts.
						if(!isInsideDirectory(filePath, zipFilePath)
								|| !isInsideDirectory(filePath, targetPath)
								|| !isInsideDirectory(filePath, dataPath))
						{
							notifyError(ArtCutEffectRes.this ,callback);
							return;
						}
						
						ArtAsyncSourceLoader.SimpleCallback artCallBack = new ArtAsyncSourceLoader.SimpleCallback() {
							
							@Override
							public void downloadProgress(int arg1, int arg2) {
								// Progress is passed on as the loader gives it, without switching
								// to the main thread.
								if(callback != null)
								{
									callback.progress(arg1, arg2);
								}
							}
	
							@Override
							public void down() {
								runDownLoadSuccess(ArtCutEffectRes.this , zipFilePath , targetPath , dataPath , callback);
							}
						};
						
						if(resTypeOf(ArtCutEffectRes.this) == ArtWBEffectResType.ONLINE)
						{
							loader.saveToDiskFromUrl(getZipUrl(), zipFilePath , artCallBack );
						}
						else
						{
							loader.saveToDiskFromAsset(context, getZipUrl(), zipFilePath , artCallBack );
					    }
						
					} catch (Exception e) {
						e.printStackTrace();
						notifyError(ArtCutEffectRes.this ,callback);
					}
				}
			}} );
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The appended
	 * separator stops "/files/cutx" from matching base "/files/cut", and the length test requires
	 * something after the prefix. getCanonicalPath can throw IOException, which save() catches and
	 * turns into error().
	 */
	private static boolean isInsideDirectory(String dirPath, String path) throws IOException
	{
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix) && target.length() > prefix.length();
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setDescripUrl(String descripUrl) {
		this.descripUrl = descripUrl;
	}
	
	public void setGname(String gname) {
		this.gname = gname;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setImageHeight(int height) {
		this.height = height;
	}
	
	public void setImageWidth(int width) {
		this.width = width;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	
	
	public void setIs_lock(int is_lock) {
		this.is_lock = is_lock;
	}
	
	public void setIs_music(int is_music){
		this.is_music = is_music;
	}
	
	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}
	
	public void setMax_version(String max_version) {
		this.max_version = max_version;
	}
	
	public void setMin_version(String min_version) {
		this.min_version = min_version;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setRawimg(String rawimg) {
		this.rawimg = rawimg;
	}
	
	public void setResId(String resId) {
		this.resId = resId;
	}
	
	public void setResIsCutout(int resIsCutout) {
		this.resIsCutout = resIsCutout;
	}
	
	public void setResName(String resName) {
		this.resName = resName;
	}
	
	public void setResType(ArtWBEffectResType resType) {
		this.resType = resType;
	}
	
	public void setResVersion(int resVersion) {
		this.resVersion = resVersion;
	}
	
	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}
	
	public void setTag(Object tag) {
		this.mTag = tag;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}
	
	/**
	 * down() and error() arrive on the main thread through MainThreadExecutor. progress(cur,
	 * total) is passed on from the loader without a thread switch.
	 */
	public static interface StoreCallback
	{
		public void down();
		public void error();
		public void progress(int cur , int total);
	}	
}
