/*
 * Groups scanned images into albums keyed by bucket id and orders the albums for display. The scan
 * calls addMediaItem once per image, and addAllItem once per image for the combined album.
 * getBucketList then sorts the album entries in place by a weight from getBucketWeight, so
 * getLisetName positions match that order only after the sort. save and get are small
 * SharedPreferences helpers.
 */
package org.cyvirix.photoselector.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.cyvirix.photoselector.R;

/**
 * 媒体资源管理器，将所有图片资源存放在HashMap中，并指定了一个key值
 */
public class MediaBucket {

  /**
   * Bucket id to its images in the order they were added; the combined album uses the key
   * String.valueOf(Long.MAX_VALUE).
   */
  private HashMap<String, List<ImageMediaItem>> buketItem;

  /**
   * One entry per distinct key, added when the key is first seen; getBucketList reorders it.
   */
  private List<ImageNameID> imageNameIDS;

  /**
   * Holds the display name of the most recent item added under each key.
   */
  private HashMap<String, String> buketMapName;

  private HashMap<String, Date> buketLastDate;

  public static void save(Context context, String preFade, String tag,
      String value) {
    // preFade names the preferences file; commit writes synchronously on the calling thread.
    SharedPreferences preferences = context.getSharedPreferences(preFade,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(tag, value);
    editor.commit();
  }

  public static String get(Context context, String preFade, String tag) {
    SharedPreferences preferences = context.getSharedPreferences(preFade,
        Context.MODE_PRIVATE);
   
    // Gives null when the tag was never saved.
    return preferences.getString(tag, null);
  }

  /**
   * 构造函数
   */
  public MediaBucket(Context context) {
    this.context = context;
    buketItem = new HashMap<String, List<ImageMediaItem>>();
    imageNameIDS = new ArrayList<MediaBucket.ImageNameID>();
    buketMapName = new HashMap<String, String>();
    buketLastDate = new HashMap<String, Date>();
  }

  public Context context;

  public static long bucketWeight(MediaBucket bucket, String bucketId) {
    return bucket.getBucketWeight(bucketId);
  }

  /**
   * 相册排序权重：相机相册排在前面（DCIM下的更靠前），全部图片相册最高，
   * 其余按最后添加时间；时间为0的相册排在最后
   */
  private long getBucketWeight(String bucketId) {
    // The newest dateAdded in the album is the default weight, so albums with recent photos sort
    // first.
    long weight = getBucketLastAddedTime(bucketId);
    String path = getBucketPath(bucketId);
    if (path == null) {
      return weight;
    }
    if (path.contains("Camera")) {
      try {
        String[] files = path.split("/");
        // Only a folder whose last segment is exactly Camera qualifies:
        // "/storage/emulated/0/DCIM/Camera" gets ...799 because it also contains DCIM, while
        // "/x/CameraRoll" keeps its time weight.
        if (files != null && files.length != 0 && "Camera".equals(files[files.length - 1])) {
          weight = 9223372036854775798L;
          if (path.contains("DCIM")) {
            weight = 9223372036854775799L;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The combined album key always outranks everything, including camera folders.
    if (String.valueOf(Long.MAX_VALUE).equals(bucketId)) {
      weight = Long.MAX_VALUE;
    }
    // A weight of 0 means no item had a positive dateAdded; mapping it to -Long.MAX_VALUE sends
    // such albums to the end.
    return weight == 0L ? -9223372036854775807L : weight;
  }

  /**
   * 将图片资源添加到全部图片的相册中
   * 
   * @param mediaItem
   */
  public void addAllItem(ImageMediaItem mediaItem) {
    String id = String.valueOf(Long.MAX_VALUE);
    if (buketItem.get(id) == null) {
      LinkedList<ImageMediaItem> mediaItems = new LinkedList<ImageMediaItem>();
      buketItem.put(id, mediaItems);
      mediaItems.add(mediaItem);
      // The combined album takes its title from a string resource rather than from any item's
      // bucket name.
      ImageNameID nameID = new ImageNameID(context.getResources().getString(R.string.lib_album_collage), id);
      imageNameIDS.add(nameID);
      try {
        String path = getBucketPath(id);
        if (path != null && path.contains("DCIM")) {
          String[] files = path.split("/");
          if (files != null && files.length != 0) {
            String lastPath = files[files.length - 1];
            "Camera".equals(lastPath);
            "DCIM".equals(lastPath);
            "100ANDROID".equals(lastPath);
          }
        }
        
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      List<ImageMediaItem> mediaItems = buketItem.get(id);
      mediaItems.add(mediaItem);
    }
    // The combined album's entry here is overwritten by each item's own bucket name, so it ends as
    // the last item's name.
    buketMapName.put(id, mediaItem.getBuketDisplayName());
    if (mediaItem.isCamera()) {
      mediaItem.getBuketId();
    }

  }

  /**
   * 将媒体库信息添加到Map里面
   * 
   * @param mediaItem
   */
  public void addMediaItem(ImageMediaItem mediaItem) {
    String id = mediaItem.getBuketId();
    if (buketItem.get(id) == null) {
      LinkedList<ImageMediaItem> mediaItems = new LinkedList<ImageMediaItem>();
      buketItem.put(id, mediaItems);
      mediaItems.add(mediaItem);
      ImageNameID nameID = new ImageNameID(mediaItem.getBuketDisplayName(), id);
      imageNameIDS.add(nameID);

    } else {
      List<ImageMediaItem> mediaItems = buketItem.get(id);
      mediaItems.add(mediaItem);
    }
    buketMapName.put(id, mediaItem.getBuketDisplayName());
    if (mediaItem.isCamera()) {
      mediaItem.getBuketId();
    }

  }

  /**
   * 根据媒体库ID来获取媒体库中最后一张图片的添加时间，也就是时间最大的一张
   * 
   * @param BucketId
   * @return
   */
  public long getBucketLastAddedTime(String BucketId) {
    // Starts at 0, so an unknown id or items whose dateAdded is never positive give 0.
    long la = 0;
    try {
      List<ImageMediaItem> imageMediaItems = buketItem.get(BucketId);
      if (imageMediaItems != null) {
        for (ImageMediaItem imageMediaItem : imageMediaItems) {
          if (imageMediaItem.getDateAdded() > la) {
            la = imageMediaItem.getDateAdded();
          }
        }
      }
    } catch (Exception e) {

      e.printStackTrace();
    }

    return la;
  }

  /**
   * 根据相册的排序权重进行排序，从大到小的排序方式
   * 
   * @return
   */
  public List<List<ImageMediaItem>> getBucketList() {
    List<List<ImageMediaItem>> mediaList = new ArrayList<List<ImageMediaItem>>();
    // The comparator recomputes both weights on each comparison, scanning every item in both
    // albums, and puts larger weights first.
    Collections.sort(imageNameIDS, new Comparator<ImageNameID>() {

      @Override
      public int compare(ImageNameID lhs, ImageNameID rhs) {
        try {
          long time1 = bucketWeight(MediaBucket.this, lhs.getId());
          long time2 =  bucketWeight(MediaBucket.this, rhs.getId());

          return Long.valueOf(time2).compareTo(Long.valueOf(time1));
        } catch (Exception e) {
          e.printStackTrace();
        }
        return 0;
      }
    });
    
    for (ImageNameID id : imageNameIDS) {
      // Returns the very lists held in buketItem, so changes to them change this bucket.
      mediaList.add(buketItem.get(id.getId()));
    }
    return mediaList;
  }

  /**
   * 获取媒体库图片路径
   * 
   * @param path
   * @return
   */
  public String getBucketPath(String path) {
    String str = null;
    List<ImageMediaItem> list = buketItem.get(path);
    // Uses only the first item's path: "/a/b/c.jpg" yields "/a/b"; a path with no slash gives
    // index -1 and so null.
    if (list != null && list.size() > 0) {
      // 获取相册路径
      str = list.get(0).getData();
      if (str == null) {
        return null;
      }
      int index = str.lastIndexOf("/");
      if (index >= 0 && index < str.length()) {
        return str.substring(0, index);
      }
    }
    return null;
  }

  /**
   * 获取相册名字
   * 
   * @return
   */
  public String getLisetName(int postion) {
    String name = "";
    try {
      name = imageNameIDS.get(postion).getName();
    } catch (Exception e) {
      e.printStackTrace();
      
      // Out-of-range positions fall back to the combined album's title.
      name = context.getResources().getString(R.string.lib_album_collage);
    }

    return name;
  }

  /**
   * 图片id类
   */
  public class ImageNameID {
    /**
     * Pairs an album's display name with its key in buketItem; being an inner class, each instance
     * holds a reference to its MediaBucket.
     */
    public String name = "";

    public String id;

    /**
     * 构造函数
     * 
     * @param name
     * @param id
     */
    public ImageNameID(String name, String id) {
      this.name = name;
      this.id = id;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setName(String name) {
      this.name = name;
    }

  }

}
