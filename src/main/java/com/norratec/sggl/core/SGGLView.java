/*
 * Hosts an OpenGL ES 2.0 surface that renders a scene graph through an SGRenderer and lets touch
 * gestures move, scale and rotate the node under the finger. Scene access goes through the
 * renderer's global lock: every method that reads or changes the graph takes render.lockGlobal()
 * and releases it with unlockGlobal(), mostly in a finally block. Loading and saving run on their
 * own worker threads and report through an SGWorkListener. In edit mode a touch-down hit-tests the
 * scene to pick render.selectedGraph. Later move events transform that node against a snapshot
 * taken when the gesture starts, held in startMatrix, gestureMatrix, firstPoint and secondPoint.
 */
package com.norratec.sggl.core;

import geometry.Matrix3;
import geometry.Point2;
import app.gl.Viewport;
import app.scene.graph.ClipInfo;
import app.scene.graph.GlobalGraph;
import app.scene.graph.GraphNode;
import app.scene.graph.ImageNode;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 场景图渲染绘制类
 * 
 */
public class SGGLView extends GLSurfaceView{
	public static String sdkLicense               = "";
	
	/** 模式:浏览模式 */
	public static final int OPERATION_BROWSE = 0;
	/** 模式:编辑模式 */
	public static final int OPERATION_EDIT = 1;

	public static final int OPERATION_DRAW = 2;

	//渲染到view上的类
	public SGRenderer               render;

	/**
	 * Views start in edit mode, so touches select and transform nodes unless the mode is changed.
	 */
	public int operationMode = OPERATION_EDIT;

	// gestureMatrix 记录多指手势展开效果的矩阵
	public Matrix3     startMatrix      = null;
	/**
	 * Holds the inverse of the selected node's full local-to-screen matrix, frozen at gesture
	 * start, so that later finger positions map into the same node-local frame.
	 */
	public Matrix3     gestureMatrix    = null;
	// firstPoint,secondPoint 记录多指手势展开的方式,是移动、旋转还是缩放
	public Point2      firstPoint       = null;
	public Point2      secondPoint      = null;
	// 记录多指手势状态,结束、缩放、平移还是无状态
	public int         gestureState     = GESTURE_STATE_NONE;
	/**
	 * gestureState tells a fresh gesture from an ongoing one: any move whose finger count does not
	 * match the stored state retakes the snapshot.
	 */
	private static final int GESTURE_STATE_NONE      = 0;
	private static final int GESTURE_STATE_ONE       = 1;
	private static final int GESTURE_STATE_TWO       = 2;
	
	/**
	 * Set only by loadAsyn, on its worker thread, while the global lock is held.
	 */
	public GlobalGraph loadedGraph  = null;
	
	public SGGLView(Context context) {
		super(context);
		init(context);
	}

	public SGGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The client version must be set before setRenderer so that the GL context is created as ES
	 * 2.0; the renderer also owns the player manager and model list returned below.
	 */
	public final void init(Context context) {
		this.setEGLContextClientVersion(2);
		render = new SGRenderer(context);
		this.setRenderer(render);
	}

	public SGPlayerManager getPlayManager() {
		return render.playerManager;
	}

	public SGModelList getModelList() {
		return render.modelList;
	}

	/**
	 * Releases the global graph's resources; the unlock sits in finally so a failing dispose
	 * cannot leave the lock held.
	 */
	public void finish() {
		try {
			GlobalGraph graph = render.lockGlobal();
			if (graph != null) {
				graph.dispose();
			}
		} finally {
			render.unlockGlobal();
		}
	}

	/**
	 * 根据path设置特效,并回调传递异步消息
	 * @param path 特效的path
	 */
	public void loadAsyn(final String path, final SGWorkListener listener) {
		// Loading runs on a worker thread and holds the global lock while the model list is
		// cleared and loadedGraph is replaced. The listener is called after unlock, on this worker
		// thread, with false and the exception text on any failure.
		new Thread() {
			public void run() {
				boolean ret = false;
				String text = "";
				try {
					render.lockGlobal();
					render.modelList.clear();
					loadedGraph = GlobalGraph.load(path);
					loadedGraph.attachRenderer(render);
					ret = true;
					text = "load success!";
				} catch (Throwable e) {
					text = "SGGLView" + "loadAsyn()" + e.toString();
				} finally {
					render.unlockGlobal();
				}
				if (null != listener) {
					listener.done(ret, text);
				}
			}
		}.start();
	}

	/**
	 * Computes effectRect from the children's bounds only when none was set and the graph is not
	 * empty, so the saved file keeps any explicit rectangle. The listener is called
	 * unconditionally after unlock, so it must not be null here.
	 */
	public void saveJsonAsyn(final String path,final SGWorkListener listener){
		new Thread(){
			public void run() {
				boolean ret = false;
				String text = "save success";
				try {
					GlobalGraph global = render.lockGlobal();
					if (global.exporter.effectRect == null && global.children.size() > 0) {
						global.exporter.effectRect = global.computeBounds();
					}
					global.saveToFile(path);
					ret = true;
				} catch (Exception e) {
					text = "SGGLView" + "saveJsonAsyn()" + e.toString();
				}finally {
					render.unlockGlobal();
				}
				listener.done(ret, text);
			}
		}.start();
	}

	public void close() {
	}

	@Override
	public void onDetachedFromWindow() {
		try {
			// super.onDetachedFromWindow sits in finally, so it runs even when the renderer's
			// finish throws; an SGException from finish is discarded.
			render.finish();
		}  catch (SGException e) {
			e.toString();
		} finally {
			super.onDetachedFromWindow();
		}
	}
	/** 调整视图到合适尺寸 */
	public void portFitSmart() {
		
		try {
			// Fits the viewport to the whole global graph, under the lock because the graph's
			// bounds are read; nothing happens when the renderer has no viewport yet.
			GlobalGraph global = render.lockGlobal();
			
			Viewport viewport = render.viewport;
			if (viewport != null) {
				viewport.setFromLayer(global);
			}
		} finally {
			render.unlockGlobal();
		}
	}

	public String getEffectPath(){
		try {
			// Reads the graph without the lock and fails with SGException if there is no graph or
			// its directory path is empty; sneakyThrow rethrows that checked exception without a
			// throws clause.
			GlobalGraph global = render.getGlobalUnsafe();
			if (global == null) {
				throw new SGException("SGGLView:getEffectPath() exception! [global == null]");
			}
			if (global.dirPath.length() == 0) {
				throw new SGException("SGGLView:getEffectPath() exception! [globalGraph.getEffectRoot().length() == 0]");
			}
			return render.getGlobalUnsafe().dirPath;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不经声明直接抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the caller write "throw sneakyThrow(t)", so the compiler sees a
		// RuntimeException while the original Throwable is thrown unchanged.
		throw (T) thrown;
	}

	public String getJosnFileName() {
		return render.getGlobalUnsafe().fileName;
	}
	/**
	 * 保存当前帧
	 */
	public void saveFrameAsyn(String path, final Bitmap.CompressFormat format, final int quality, final SGWorkListener listener) {
		// Capture and encoding are left to the renderer, which calls the listener when done.
		render.saveFrame(path, format, quality, listener);
	}

	/** 导出是否是mp4 */
	public boolean exportTypeIsMp4() {
		// Any positive export duration counts as video output; with no exporter or a zero duration
		// the result is false.
		ClipInfo ci =  render.lockGlobal().exporter;
		boolean ret = (ci != null) && (ci.durationMillis > 0);
		render.unlockGlobal();
		return ret;
	}

	public void setClearColor(int clearColor) {
		render.clearColor = clearColor;
	}

	public void addImage(String path,SGBlendMode mode){
		try {
			GlobalGraph global = render.lockGlobal();
			float[] model = new float[16];
			float[] tmp = new float[16];
			Matrix.setIdentityM(model,0);
			Matrix.translateM(tmp,0,model,0,0,0,0);
			// The new image is added as a selectable child of the root with the given blend mode,
			// then attached to the renderer before its bounds are fitted to the effect rectangle.
			ImageNode image = new ImageNode();
			image.imageFileName = path;
			image.name = path;
			image.selectable = true;
			image.blendMode = mode;
			global.children.add(image);
			image.parent = global;
			image.parent = global;
			image.attachRenderer(render);
			// Sets the node matrix so that the image bounds fit the export effect rectangle.
			image.matrix = image.bounds.computeFitMatrix(global.exporter.effectRect);
		} finally {
			render.unlockGlobal();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null == event) {
			return true;
		}
		switch (operationMode) {
			case OPERATION_BROWSE:
				browse();
				break;
			case OPERATION_EDIT:
				GraphNode selectGraph = null;
				GraphNode graph = null;
				int pointerCount = event.getPointerCount();
				// getAction() is compared without masking, so only single-pointer DOWN, UP and
				// MOVE codes match; secondary-pointer down and up events fall to default.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Maps the touch from screen into scene coordinates with the inverse view
						// matrix, using row vectors: [x y 1]·M. With m11=2, m21=0, m31=-10 and
						// x=15, p1.x is 15*2 + y*0 - 10 = 20.
						float x = event.getX(0);
						float y = event.getY(0);
						Matrix3 viewMatrix = render.viewport.getMatrix();
						Matrix3 viewMatrixInv = viewMatrix.inverse();
						Point2 p1 = new Point2();
						p1.x = x * viewMatrixInv.m11
								+ y
								* viewMatrixInv.m21
								+ viewMatrixInv.m31;
						p1.y = x * viewMatrixInv.m12
								+ y
								* viewMatrixInv.m22
								+ viewMatrixInv.m32;
						graph= render.lockGlobal();
						try {
							// The hit node becomes the target of later move events; a miss clears
							// the selection, so those moves do nothing.
							render.selectedGraph = graph.hitTest(p1);
						} finally {
							render.unlockGlobal();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Clearing the snapshot and state makes the next move event retake it.
						startMatrix      = null;
						firstPoint       = null;
						secondPoint      = null;
						gestureState	 = GESTURE_STATE_NONE;
						break;
					case MotionEvent.ACTION_MOVE:
						selectGraph = render.selectedGraph;
						if (selectGraph == null)
							break;
						// 利用两个手指记录在GraphNode上的相对坐标，利用两个手指第二次点击时记录的坐标转换一个矩阵，对GraphNode的位置进行改变
						if (pointerCount == 2) {
							// First two-finger move: builds local-to-screen by multiplying the
							// node matrix by each ancestor's, then by the view matrix (row-vector
							// order), and inverts it so both fingers land in node-local
							// coordinates.
							if (gestureState != GESTURE_STATE_TWO) {
								// 安全的获取gesture 矩阵
								startMatrix = render.selectedGraph.matrix;
								Matrix3 vMatrix = render.viewport.getMatrix();
								GraphNode current = render.selectedGraph;
								GraphNode parent = current.parent;
								Matrix3 gMatrix = current.matrix;
								while (parent != null) {
									gMatrix = gMatrix.multiply(parent.matrix);
									parent = parent.parent;
								}
								Matrix3 m = gMatrix.multiply(vMatrix);
								Matrix3 inv = m.inverse();
								float p1x = event.getX(0);
								float p1y = event.getY(0);
								float p2x = event.getX(1);
								float p2y = event.getY(1);
								Point2   va1 = new  Point2();
								va1.x = p1x * inv.m11
										+ p1y * inv.m21
										+ inv.m31;
								va1.y = p1x * inv.m12
										+ p1y * inv.m22
										+ inv.m32;
								firstPoint = va1;
								Point2   va2 = new  Point2();
								va2.x = p2x * inv.m11
										+ p2y * inv.m21
										+ inv.m31;
								va2.y = p2x * inv.m12
										+ p2y * inv.m22
										+ inv.m32;
								secondPoint = va2;
								gestureMatrix = inv;
								gestureState = GESTURE_STATE_TWO;
							}else {
								// Later two-finger moves map the current fingers through the same
								// frozen inverse, so old and new positions share one frame.
								float p1x = event.getX(0);
								float p1y = event.getY(0);
								float p2x = event.getX(1);
								float p2y = event.getY(1);
								Matrix3 inv = gestureMatrix;
								// 利用两个手指第一次点击记录的相对坐标，转换获取相应的返回值矩阵
								Point2   va1 = new  Point2();
								va1.x = p1x * inv.m11
										+ p1y * inv.m21
										+ inv.m31;
								va1.y = p1x * inv.m12
										+ p1y * inv.m22
										+ inv.m32;
								Point2 va2 = new  Point2();
								va2.x = p2x * inv.m11
										+ p2y * inv.m21
										+ inv.m31;
								va2.y = p2x * inv.m12
										+ p2y * inv.m22
										+ inv.m32;
								// 利用手指当前点击位置的相对坐标与之前点击者的相对坐标，获取相对应的转换矩阵
								Point2 f = firstPoint;
								Point2 s = secondPoint;
								Matrix3 trfm;
								Matrix3 sc;
								Matrix3 ro;
								// translate 软件规范的平移参数
								Matrix3 tl = Matrix3.translate(-f.x, -f.y);
								Point2 v0 = s.subtract(f);
								Point2 v1  = new Point2((va2.x - va1.x), (va2.y - va1.y));
								float scale = (float) (Math.sqrt(v1.x*v1.x+v1.y*v1.y) / Math.sqrt(v0.x*v0.x + v0.y*v0.y));
								sc  = Matrix3.scale(scale, scale);
								float angle  = (float) (Math.atan2(v1.y, v1.x) - Math.atan2(v0.y, v0.x));
								ro   =  Matrix3.rotate(angle);
								trfm = tl.multiply(sc).multiply(ro).multiply(Matrix3.translate(va1.x, va1.y));

								// 利用手指第一次点击记录的图片向上移动的方式，获得相对应的当前矩阵，将这个当前矩阵加载到GraphNode上
								render.lockGlobal();
								// The delta goes before startMatrix in row-vector order, so it
								// applies in node-local space on top of the matrix saved at
								// gesture start rather than piling up across moves.
								render.selectedGraph.matrix = trfm.multiply(startMatrix);
								render.unlockGlobal();
							}
						}
						// 利用一个手指记录在GraphNode上的相对坐标，利用一个手指第二次点击时记录的坐标转换一个矩阵，对GraphNode的位置进行改变
						if (pointerCount == 1) {
							if (gestureState != GESTURE_STATE_ONE) {
								startMatrix  = render.selectedGraph.matrix;
								Matrix3 vMatrix    = render.viewport.getMatrix();
								GraphNode       current    = render.selectedGraph;
								GraphNode       parent     = current.parent;
								Matrix3         gMatrix    = current.matrix;
								while (parent != null) {
									gMatrix = gMatrix.multiply(parent.matrix);
									parent = parent.parent;
								}
								Matrix3 m   = gMatrix.multiply(vMatrix);
								Matrix3 inv = m.inverse(); 				 //记录第一次点击的相对位置
								float px = event.getX(0);
								float py = event.getY(0);
								Point2   pp  = new Point2();
								pp.x = px * inv.m11
										+ py * inv.m21
										+ inv.m31;
								pp.y = px * inv.m12
										+ py * inv.m22
										+ inv.m32;
								firstPoint = pp;
								gestureMatrix = inv;
								gestureState = GESTURE_STATE_ONE;
							}else {             							// 安全的获取gesture 矩阵
								float gx = event.getX(0);
								float gy = event.getY(0);
								Matrix3 inv = gestureMatrix;
								// 利用手指第一次点击记录的相对坐标，转换获取相应的返回值矩阵
								Point2   pp  = new  Point2();
								pp.x = gx * inv.m11
										+ gy * inv.m21
										+ inv.m31;
								pp.y = gx * inv.m12
										+ gy * inv.m22
										+ inv.m32;
								// 利用手指当前点击位置的相对坐标与之前点击者的相对坐标，获取相对应的转换矩阵
								Point2   f1  = firstPoint;
								// The offset between the finger's current and starting node-local
								// points becomes a translation; moving 5 units right in node space
								// gives translate(5, 0).
								Point2   delta  = new  Point2(pp.x - f1.x, pp.y - f1.y);
								Matrix3     trfm2 = Matrix3.translate(delta.x,delta.y);
								// 利用手指第一次点击记录的图片向上移动的方式，获得相对应的当前矩阵，将这个当前矩阵加载到GraphNode上
								render.lockGlobal();
								render.selectedGraph.matrix = trfm2.multiply(startMatrix);
								render.unlockGlobal();
							}
						}
						break;
					default: break;
				}
				break;
			// Browse and draw modes call handlers with empty bodies; every event is still reported
			// as consumed.
			case OPERATION_DRAW:
				draw();
				break;
		}
		return true;
	}
	
	public final void browse() {}

	public final void draw() {}
}
