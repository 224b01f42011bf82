/*
 * Holds the test groups of ad units for one ad placement and picks one group's list of ad ids by a
 * weighted random draw. Each TestGroupInfo carries a weight and a list of IdsInfo entries.
 * getIdlist sums the weights of the first testGroupCount groups and returns the ids of the group
 * the draw lands in. The count is stored apart from the list, so whoever builds the object must
 * set it to match the groups added.
 */
package com.quaverel.videomaker.levelpart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelAdIdsBuild
{
  private String partAdName;
  /**
   * Number of groups that getIdlist reads; addTestGroupInfo does not change it, and it must not
   * exceed the number of groups added.
   */
  private int testGroupCount;
  private List<TestGroupInfo> testGroupInfos = new ArrayList();
  
  public LevelAdIdsBuild(String paramString)
  {
    this.partAdName = paramString;
  }
  
  public static LevelAdIdsBuild creatLevelAdisBuild(Context paramContext, String paramString)
  {
    // Building from context data is done by LevelTestGroupUtils.getIntPartAdLevelBuild.
    return LevelTestGroupUtils.getIntPartAdLevelBuild(paramContext, paramString);
  }
  
  public void addTestGroupInfo(TestGroupInfo paramTestGroupInfo)
  {
    this.testGroupInfos.add(paramTestGroupInfo);
  }
  
  // picks one test group at random, weighted by group rate
  public List<IdsInfo> getIdlist()
  {
    int j = getTestGroupCount();
    ArrayList localArrayList = new ArrayList();
    int i = 0;
    int k = 0;
    while (i < j)
    {
      // localArrayList holds running totals, so rates 30 and 70 give [30, 100].
      k += ((TestGroupInfo)this.testGroupInfos.get(i)).getGroupRate();
      localArrayList.add(Integer.valueOf(k));
      i++;
    }
    // With no groups, or a total weight of zero, there is nothing to draw from and null is
    // returned.
    if (k <= 0) {
      return null;
    }
    // The draw is uniform from 0 to total minus 1, and the first running total above it picks the
    // group; with [30, 100], draws 0 to 29 pick group 0 and 30 to 99 pick group 1.
    j = new Random().nextInt(k);
    i = 0;
    while (i < localArrayList.size())
    {
      if (j < ((Integer)localArrayList.get(i)).intValue()) {
        return ((TestGroupInfo)this.testGroupInfos.get(i)).getIdsInfos();
      }
      i++;
    }
    return null;
  }
  
  public String getPartAdName()
  {
    return this.partAdName;
  }
  
  public int getTestGroupCount()
  {
    return this.testGroupCount;
  }
  
  public void setTestGroupCount(int paramInt)
  {
    this.testGroupCount = paramInt;
  }
  
  /**
   * One ad-unit entry: its id, level, owning test group and bottom-fill flag; adtype is set only
   * through its setter.
   */
  public static class IdsInfo
  {
    private String adtype;
    private String id;
    private boolean isBottomfill;
    private int level;
    private int testGroup;
    
    public IdsInfo() {}
    
    public IdsInfo(String paramString, int paramInt1, int paramInt2)
    {
      this.id = paramString;
      this.level = paramInt1;
      this.testGroup = paramInt2;
    }
    
    public IdsInfo(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
    {
      this.id = paramString;
      this.level = paramInt1;
      this.testGroup = paramInt2;
      this.isBottomfill = paramBoolean;
    }
    
    public String getAdtype()
    {
      return this.adtype;
    }
    
    public String getId()
    {
      return this.id;
    }
    
    public int getLevel()
    {
      return this.level;
    }
    
    public int getTestGroup()
    {
      return this.testGroup;
    }
    
    public boolean isBottomfill()
    {
      return this.isBottomfill;
    }
    
    public void setAdtype(String paramString)
    {
      this.adtype = paramString;
    }
    
    public void setBottomfill(boolean paramBoolean)
    {
      this.isBottomfill = paramBoolean;
    }
    
    public void setId(String paramString)
    {
      this.id = paramString;
    }
    
    public void setLevel(int paramInt)
    {
      this.level = paramInt;
    }
    
    public void setTestGroup(int paramInt)
    {
      this.testGroup = paramInt;
    }
  }
  
  /**
   * One test group: groupRate is its weight in getIdlist, and idsInfos holds its ad units.
   */
  public static class TestGroupInfo
  {
    private boolean isBottomfill;
    private int levelCount;
    private int groupRate;
    private int groupIndex;
    private List<LevelAdIdsBuild.IdsInfo> idsInfos = new ArrayList();
    
    public TestGroupInfo() {}
    
    public void addidsinfo(LevelAdIdsBuild.IdsInfo paramIdsInfo)
    {
      this.idsInfos.add(paramIdsInfo);
    }
    
    public int getGroupIndex()
    {
      return this.groupIndex;
    }
    
    public int getGroupRate()
    {
      return this.groupRate;
    }
    
    public List<LevelAdIdsBuild.IdsInfo> getIdsInfos()
    {
      // Returns the group's own list, so changes made by the caller affect this group.
      return this.idsInfos;
    }
    
    public int getLevelCount()
    {
      return this.levelCount;
    }
    
    public boolean isBottomfill()
    {
      return this.isBottomfill;
    }
    
    public void setBottomfill(boolean paramBoolean)
    {
      this.isBottomfill = paramBoolean;
    }
    
    public void setGroupIndex(int paramInt)
    {
      this.groupIndex = paramInt;
    }
    
    public void setGroupRate(int paramInt)
    {
      this.groupRate = paramInt;
    }
    
    public void setLevelCount(int paramInt)
    {
      this.levelCount = paramInt;
    }
  }
}
