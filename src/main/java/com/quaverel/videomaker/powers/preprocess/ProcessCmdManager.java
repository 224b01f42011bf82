/*
 * Keeps one shared set of preprocessing steps for the current effect, built from the JSON text
 * that an SGModelList gives for each model. setEffectProcessList clears the old set, then for each
 * model index parses that model's JSON into a ProcessListForModel and stores it at the same index.
 * getModelProcessList later hands back the list for one model by that index. Parse failures are
 * caught, so a bad model string yields an empty or partial step list instead of an exception.
 */
package com.quaverel.videomaker.powers.preprocess;

import com.norratec.sggl.core.SGModelList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessCmdManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private  static volatile ProcessCmdManager instance;
    private ProcessListForEffect mProcessListForEffect = new ProcessListForEffect();
    public static ProcessCmdManager getInstance(){
        if (instance == null) {
            synchronized ( ProcessCmdManager.class) {
                if (instance == null) {
                    instance = new ProcessCmdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the "process_list" array and turns each entry into a ProcessBean at the same position;
     * "type" and "name" are required per entry, so a missing one throws and ends the loop.
     */
    private  ProcessListForModel parsePreProcessJson(String jsonProcess) {
        ProcessListForModel modelProcess = new ProcessListForModel();
        try {
            JSONObject jsonObject = new JSONObject(jsonProcess);
            JSONArray jsonArray = jsonObject.getJSONArray("process_list");

            //遍历所有的子json对象
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                ProcessBean process = new ProcessBean();
                process.setType(obj.getString("type"));
                process.setName(obj.getString("name"));
                // "value" is optional, so the bean keeps null when it is absent.
                if(obj.has("value"))
                {
                    process.setValue(obj.getString("value"));
                }
                modelProcess.addProcessBeanForProcessList(i,process);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  modelProcess;
    }


    public ProcessListForEffect getEffectProcessList(){
        return mProcessListForEffect;
    }

    /**
     * Gives null for any index at or past the number of models last loaded.
     */
    public ProcessListForModel getModelProcessList(int index){
        //index from 0
        if (mProcessListForEffect != null && mProcessListForEffect.getSize() > index){
            return mProcessListForEffect.getProcessBeanFromProcessList(index);
        }else {
            return null;
        }
    }

    /**
     * The old lists are cleared first so that insertion at index i starts from an empty list;
     * indexes 0, 1, 2 then each land at the end in model order.
     */
    public void setEffectProcessList(SGModelList modellist){
        if (mProcessListForEffect != null){
            mProcessListForEffect.clearList();
        }
        for (int i=0;i<modellist.getModelNum();i++){
            ProcessListForModel processBeanList;
            String modelJson = modellist.getPreProcess(i);
            processBeanList = parsePreProcessJson(modelJson);
            mProcessListForEffect.addEffectProcessList(i,processBeanList);
        }
    }

}
