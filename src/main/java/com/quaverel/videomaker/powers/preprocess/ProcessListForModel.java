/*
 * Ordered list of the preprocessing steps for one model, kept in the order the JSON gives them.
 */
package com.quaverel.videomaker.powers.preprocess;

import java.util.ArrayList;

//效果对应模板  process list
public class ProcessListForModel {
    public ArrayList<ProcessBean>processBeans = new ArrayList<ProcessBean>();
    public void addProcessBeanForProcessList(int i, ProcessBean processBean){
        // Inserting at i needs 0 ≤ i ≤ size, which holds when entries are added from 0 upward.
        processBeans.add(i,processBean);
    }

    public void setProcessList(ArrayList<ProcessBean> processBeans) {
        this.processBeans = processBeans;
    }

    public ArrayList<ProcessBean> getProcessList() {
        return processBeans;
    }
    public int getSize() {
        return processBeans != null?processBeans.size():0;
    }
    public ProcessBean getProcessBeanFromProcessList(int i) {
        return processBeans.get(i);
    }

}
