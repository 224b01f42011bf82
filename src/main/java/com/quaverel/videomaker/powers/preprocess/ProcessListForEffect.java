/*
 * Ordered list of per-model step lists for one effect, where position i holds the steps for model
 * i.
 */
package com.quaverel.videomaker.powers.preprocess;

import java.util.ArrayList;

//效果处理list
public class ProcessListForEffect {
    private ArrayList<ProcessListForModel> mProcessList = new ArrayList<ProcessListForModel >();

    public void addEffectProcessList(int i, ProcessListForModel processList){
        // add(i, …) needs i to be no larger than the current size, so callers fill it in ascending
        // order from 0.
        mProcessList.add(i,processList);
    }

    public void setProcessList(ArrayList<ProcessListForModel> processList) {
        this.mProcessList = processList;
    }

    public ArrayList<ProcessListForModel> getProcessList() {
        return mProcessList;
    }
    public int getSize() {
        // Guarded because setProcessList may store null; 0 is returned then.
        return mProcessList!=null?mProcessList.size():0;
    }

    public ProcessListForModel getProcessBeanFromProcessList(int i) {
        return mProcessList.get(i);
    }

    public void clearList(){
        if (mProcessList != null){
            mProcessList.clear();
        }
    }


}
