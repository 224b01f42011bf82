/*
 * Keeps an ordered list of replaceable model entries: a pre-process label, a file name, and the
 * scene node that shows the file. Entries are found by index; lookups past the end return null,
 * and the asynchronous change updates both the entry and its image node under the renderer's
 * global lock.
 */
package com.norratec.sggl.core;

import app.scene.graph.GraphNode;
import app.scene.graph.ImageNode;

import java.util.ArrayList;

/**
 * 模型文件列表类
 * 
 */
public class SGModelList {
	/** 模型列表 */
	public ArrayList<ModelItem> models = new ArrayList<ModelItem>();
	public SGRenderer       renderer = null;
	
	/**
	 * An inner (non-static) class, so each item is tied to the enclosing list instance.
	 */
	public class ModelItem {
		public String preProcess = "";
		public String fileName = "";
		public GraphNode graph = null;

		public ModelItem(String preProcess,String fileName,GraphNode graph){
			this.preProcess = preProcess;
			this.fileName = fileName;
			this.graph = graph;
		}
	}
	
	/** 构造函数 */
	public SGModelList(SGRenderer renderer) {
		this.renderer = renderer;
	}
	
	/** 将模型加入到模型列表中
	 * @param fileName 模型文件
	 * @param imageGraph 模型对应的图片Graph */
	public void addModel(String preProcess,String fileName, GraphNode imageGraph) {
		models.add(new ModelItem(preProcess, fileName, imageGraph));
	}
	
	/** 根据index改变models列表中的模型文件 */
	public void changeModelAsyn(final int index, final String fileName, final SGWorkListener listener) {
		new Thread() {
			public void run() {
				boolean ret = false;
				String text = "";
				// Only the upper bound is checked before locking; a negative index reaches
				// models.get, throws, and is reported through the catch as failure text.
				if (index < models.size()) {
					renderer.lockGlobal();
					try {
						models.get(index).fileName    = fileName;
						// The node is cast to ImageNode, so a node of another type throws
						// ClassCastException and is reported as a failure; the file name was
						// already stored in the entry before the cast.
						ImageNode imageGraph = (ImageNode) models.get(index).graph ;
						if (null != imageGraph) {
							imageGraph.setImageFileName(fileName);
							ret  = true;
							text = "success";
						} else {
							text = "SGModelList" + " changeModel error! [imageGraph == null]";
						}
					} catch (Exception e) {
						text = "SGModelList changeModel exception!" + e.toString();
					} finally {
						renderer.unlockGlobal();
					}
				} else {
					text = "SGModelList"      + "changeModel error! index=" + index
                            + "modelListNum=" + models.size()  ;
				}
				// The listener is called on the worker thread with no null check, so callers must
				// pass one.
				listener.done(ret, text);
			}
		}.start();
	}
	
	//根据index获取models列表中的预处理方式
	public String getPreProcess(int index) {
		// Indices at or beyond the size give null; negative indices throw from ArrayList.get.
		if(index < models.size()) {
			return models.get(index).preProcess;
		}else {
			return null;
		}
	}
	
	//获取models列表中index对应的模型文件名
	public String getFileName(int index) {
		if (index < models.size()) {
			return models.get(index).fileName;
		}else { 
			return null;
		}
	}
	
	//获取models列表大小
	public int getModelNum() {
		return models.size();
	}

	public void clear()
	{
		models.clear();
	}
}
