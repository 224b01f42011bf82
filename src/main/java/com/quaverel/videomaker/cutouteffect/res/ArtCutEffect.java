/*
 * Keeps cut-out effect groups and their resource lists as two parallel lists, where index i of one
 * belongs to index i of the other. Both add methods insert into both lists at the same spot. Every
 * reader first checks that both lists exist and have equal sizes, and returns null or -1
 * otherwise. copyItem makes a shallow copy: fresh lists that hold the same element references.
 */
package com.quaverel.videomaker.cutouteffect.res;

import com.quaverel.videomaker.utils.FlurryEventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Description：抠图特效
 */
public class ArtCutEffect {
    private List<ArtCutEffectResGroup> resGroups;
    private List<List<ArtCutEffectRes>> resList;

    public ArtCutEffect() {
    }

    /**
     * A null list or a size mismatch counts as illegal. After clear() both lists are null, so
     * size() then gives -1, not 0.
     */
    private boolean illegalData() {
        return resGroups == null || resList == null || resGroups.size() != resList.size();
    }

    public void addItem(ArtCutEffectResGroup group, List<ArtCutEffectRes> cutList) {
        // A null argument adds nothing to either list, which keeps the two aligned.
        if (group == null || cutList == null)
            return;

        if (resGroups == null)
            resGroups = new ArrayList<>();
        resGroups.add(group);

        if (resList == null)
            resList = new ArrayList<>();
        resList.add(cutList);
    }

    public void addItemFirst(ArtCutEffectResGroup group, List<ArtCutEffectRes> cutList) {
        if (group == null || cutList == null)
            return;

        if (resGroups == null)
            resGroups = new ArrayList<>();
        resGroups.add(0, group);

        if (resList == null)
            resList = new ArrayList<>();
        resList.add(0, cutList);
    }

    public void clear() {
        if (resList != null) {
            resList.clear();
            resList = null;
        }

        if (resGroups != null) {
            resGroups.clear();
            resGroups = null;
        }
    }

    /**
     * 遍历，复制effect里的数据
     * group和cutList里的元素只拷贝持有的引用
     **/
    public ArtCutEffect copyItem() {
        ArtCutEffect copy_effect = new ArtCutEffect();
        if (resGroups == null)
            return copy_effect;

        // size() is -1 when the lists disagree, so the loop does not run and an empty copy is
        // returned.
        int count = size();
        for (int i = 0; i < count; i++) {
            ArtCutEffectResGroup group = getGroup(i);

            List<ArtCutEffectRes> cutList = getCutResList(i);
            // A missing list is reported with the group's name and that index is skipped, so the
            // copy can hold fewer groups than this instance.
            if (cutList == null) {
                if (group != null) {
                    FlurryEventUtils.sendFlurryEvent("Exception", "ResGroupException", group.getName());
                }
                continue;
            }

            List<ArtCutEffectRes> new_cutList = new ArrayList<>();
            for (int j = 0; j < cutList.size(); j++) {
                ArtCutEffectRes cut = cutList.get(j);
                new_cutList.add(cut);
            }
            copy_effect.addItem(group, new_cutList);
        }

        return copy_effect;
    }

    public ArtCutEffectRes getCutRes(int groupIndex, int resIndex) {
        if (illegalData())
            return null;

        // illegalData has already made both sizes equal, so this bound also covers resList.get.
        if (groupIndex < 0 || groupIndex >= resGroups.size())
            return null;

        List<ArtCutEffectRes> group = resList.get(groupIndex);
        if (group == null || resIndex < 0 || resIndex >= group.size())
            return null;

        return group.get(resIndex);
    }

    public List<ArtCutEffectRes> getCutResList(int index) {
        if (illegalData())
            return null;
        if (index < 0 || index >= resList.size())
            return null;
        return resList.get(index);
    }

    /**
     * Compares against groups from index 1 on and returns the index minus one, so a match at index
     * 3 gives 2 and group 0 is never compared. A null resGroups or gname throws, and the catch
     * turns that into -1.
     */
    public int getEffectGroupByRes(ArtCutEffectRes resource) {
        if (resource == null)
            return -1;

        try {
            for (int i = 1; i < resGroups.size(); i++) {
                if (resource.getGname().equals(resGroups.get(i).getName()))
                    return i - 1;
            }
        } catch (Exception e) {
            return -1;
        }

        return -1;
    }

    public ArtCutEffectResGroup getGroup(int index) {
        if (illegalData())
            return null;
        if (index < 0 || index >= resGroups.size())
            return null;

        return resGroups.get(index);
    }

    /**
     * Returns the live list, so changes made by the caller show up in this instance.
     */
    public List<ArtCutEffectResGroup> getResGroups() {
        if (illegalData()) return null;

        return resGroups;
    }

    public int size() {
        if (illegalData()) return -1;

        return resGroups.size();
    }
}
