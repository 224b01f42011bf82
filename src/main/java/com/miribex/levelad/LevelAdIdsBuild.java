/*
 * Holds one ad placement's test groups, built from config by LevelTestGroupUtils through
 * creatLevelAdisBuild. It picks one group's level-ordered list of ad ids at random, weighted by
 * each group's rate. TestGroupInfo carries a group's rate, bottom-fill flag and IdsInfo entries,
 * and each IdsInfo is one level's ad type and id.
 */
package com.miribex.levelad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelAdIdsBuild {
	/**
	 * The group_count read from config; it can exceed the number of groups actually added if
	 * parsing stopped partway.
	 */
	private int testGroupCount;

	private List<TestGroupInfo> testGroupInfos = new ArrayList<TestGroupInfo>();
	/**
	 * Returns a build with no groups when no config JSON is available, so getIdlist on it returns
	 * null.
	 */
	public static LevelAdIdsBuild creatLevelAdisBuild(Context ctx, String partAdName)
	{
		return LevelTestGroupUtils.getIntPartAdLevelBuild(ctx, partAdName);
	}

	public void addTestGroupInfo(TestGroupInfo info)
	{
		testGroupInfos.add(info);
	}
	
	/**
	 * Weighted pick over cumulative rates. Rates 20, 30 and 50 give bounds 20, 50 and 100; rn is
	 * drawn from [0, 100), so rn = 35 selects the second group. A group with rate 0 adds no range
	 * and is never chosen. Only groups that were parsed are counted.
	 */
	public List<IdsInfo> getIdlist()
	{
		int tgc = Math.min(getTestGroupCount(), testGroupInfos.size());
		List<Integer> tugrate = new ArrayList<Integer>();
		int tsum = 0;
		for(int i=0; i<tgc; i++)
		{
			tsum += testGroupInfos.get(i).getGroupRate();
			tugrate.add(tsum);
		}
		// Covers no groups and rates summing to zero or less; Random.nextInt needs a positive
		// bound and would throw otherwise.
		if(tsum<=0)
		{
			return null;
		}
		Random rnd = new Random();
		int rn = rnd.nextInt(tsum);
		for(int i=0; i<tugrate.size(); i++)
		{
			if(rn < tugrate.get(i))
			{
				return testGroupInfos.get(i).getIdsInfos();
			}
		}
		return null;
	}
	
	private String partAdName;
	
    public LevelAdIdsBuild(String partAdName) {
		super();
		this.partAdName = partAdName;
	}

	public String getPartAdName() {
		return partAdName;
	}

	public int getTestGroupCount() {
		return testGroupCount;
	}

	public void setTestGroupCount(int testGroupCount) {
		this.testGroupCount = testGroupCount;
	}

	public static class IdsInfo
	{
		/**
		 * Group and level are 1-based, as set by the parser.
		 */
		private int testGroup;
		private int level;
		private String id;
		private String adtype;
		private boolean isBottomfill;
		
		public IdsInfo(String id, int level, int testgroup, boolean isbf)
		{
			this.id = id;
			this.level = level;
			this.testGroup = testgroup;
			isBottomfill = isbf;
		}
		
		/**
		 * Leaves isBottomfill false and adtype null.
		 */
		public IdsInfo(String id,int level, int testgroup)
		{
			this.id = id;
			this.level = level;
			this.testGroup = testgroup;
		}
		
		/**
		 * Used by the parser, which fills every field through setters.
		 */
		public IdsInfo() {
			super();
		}

		public String getAdtype() {
			return adtype;
		}
		public String getId() {
			return id;
		}
		public int getLevel() {
			return level;
		}
		public int getTestGroup() {
			return testGroup;
		}
		public boolean isBottomfill() {
			return isBottomfill;
		}
		public void setAdtype(String adtype) {
			this.adtype = adtype;
		}
		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public void setTestGroup(int testGroup) {
			this.testGroup = testGroup;
		}
		
		
	}
	
	public static class TestGroupInfo
	{
		private int groupRate;
		private boolean isBottomfill;
		
		/**
		 * 1-based, matching the "groupN" key it came from.
		 */
		private int groupIndex;
		
		public int getGroupIndex() {
			return groupIndex;
		}
		public void setGroupIndex(int groupIndex) {
			this.groupIndex = groupIndex;
		}
		public int getGroupRate() {
			return groupRate;
		}
		public List<IdsInfo> getIdsInfos() {
			return idsInfos;
		}
		public int getLevelCount() {
			return levelCount;
		}
		public boolean isBottomfill() {
			return isBottomfill;
		}
		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}
		public void setGroupRate(int groupRate) {
			this.groupRate = groupRate;
		}
		public void setLevelCount(int levelCount) {
			this.levelCount = levelCount;
		}
		private List<IdsInfo> idsInfos = new ArrayList<IdsInfo>();
		public void addidsinfo(IdsInfo ids)
		{
			idsInfos.add(ids);
		}
		/**
		 * Count declared in config; idsInfos holds the entries actually parsed, in level order.
		 */
		private int levelCount;
	}
}
