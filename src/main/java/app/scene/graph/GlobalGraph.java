/*
 * Root of a project scene: it loads a project JSON file into a node tree, holds the project
 * directory that image nodes prefix to their asset names, and saves the tree back.
 * GraphNode.fromJson builds the tree and calls parseFields here for version, export settings and
 * background sound; load then fills dirPath and fileName. On attach it registers itself with the
 * renderer before its children attach, then starts the sound. advanceTime passes the playback time
 * to the children and to the sound, and the node draws nothing itself.
 */
package app.scene.graph;

import com.norratec.sggl.core.SGException;

import java.io.FileOutputStream;

import geometry.Matrix3;
import geometry.Rect2;
import app.gl.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalGraph extends GraphNode {
    public int version;
    public ClipInfo exporter;       //global中导出信息

    public AudioPlayer bgSound;     //背景音乐
    public String dirPath;          //工程目录
    public String fileName;         //工程文件名

    public GlobalGraph() {
        this.version = 1;
        this.exporter = new ClipInfo();
        this.bgSound = null;
        this.dirPath = "";
        this.fileName = "";
    }

    public static GlobalGraph load(String jsonPath)
    {
        try {
            GlobalGraph grf = null;
            try {
                JSONObject json = new JSONObject(FileUtils.readFile(jsonPath));
                // The root object's className must be "global"; any other node type makes this
                // cast throw ClassCastException, which reaches the caller through the outer catch
                // and rethrow.
                grf = (GlobalGraph)GraphNode.fromJson(json);
                grf.dirPath = FileUtils.getParentPath(jsonPath);
                // Takes the text after the last '/'. For example, "/a/b/p.json" gives "p.json". A
                // path with no '/' is used whole as the file name.
                int pos = jsonPath.lastIndexOf("/");
                int end = jsonPath.length();
                String nm = jsonPath.substring(pos + 1, end);
                grf.fileName = nm;
            } catch (JSONException e) {
                throw new SGException("SGGlobalGraphjson load Exception,jsonPath=" + jsonPath);
            }

            return grf;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void parseFields(JSONObject json) {
        // A missing "version" reads as 0, not the constructor's 1. When an exporter object is
        // present, its missing fields default to 0 ms duration, frame rate 24, width 1280 px and
        // height 0 px, and a missing effectRect becomes null.
        version = json.optInt("version",0);
        JSONObject jsonExporter = json.optJSONObject("exporter");
        if(jsonExporter != null){
            JSONObject jsonRect = jsonExporter.optJSONObject("effectRect");
            exporter.effectRect = jsonRect != null
                    ? new Rect2((float) jsonRect.optDouble("minX", 0.0), (float) jsonRect.optDouble("minY", 0.0),
                    (float) jsonRect.optDouble("maxX", 0.0), (float) jsonRect.optDouble("maxY", 0.0)) : null;
            exporter.durationMillis = jsonExporter.optLong("durationMillis", 0L);
            exporter.frameRate = jsonExporter.optLong("frameRate", 24L);
            exporter.widthPx = jsonExporter.optInt("widthPx", 1280);
            exporter.heightPx = jsonExporter.optInt("heightPx", 0);
        }
        JSONObject jsonBgSound = json.optJSONObject("bgSound");
        if(jsonBgSound != null){
            bgSound = new AudioPlayer();
            bgSound.startTimeMillis = jsonBgSound.optLong("beginTime", 0L);
            bgSound.loopCount = jsonBgSound.optInt("numberCycles", 1);
            bgSound.filePath = jsonBgSound.optString("audioFileName", "");
        } else {
            bgSound = null;
        }
    }

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("version",version);
            JSONObject jsonObject = exporter.toJson();
            json.put("exporter",jsonObject);
            // bgSound is left out when null, which parseFields reads back as no sound.
            if(bgSound != null){
                jsonObject = new JSONObject();
                jsonObject.put("beginTime", bgSound.startTimeMillis);
                jsonObject.put("numberCycles", bgSound.loopCount);
                jsonObject.put("audioFileName", bgSound.filePath);
                json.put("bgSound",jsonObject);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initialize() {

    }


    @Override
    public void onAttach() {
        // This runs before the children attach, because GraphNode.attachRenderer calls this node's
        // onAttach first, and ImageNode reads dirPath through renderer.getGlobalUnsafe().
        renderer.setGlobal(this);
        if(bgSound != null){
            try {
                // A start failure is only printed, so the scene still attaches without sound.
                bgSound.start(renderer);
            } catch (SGException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void draw(Matrix3 parentMatrix) {

    }

    @Override
    public void advanceTime(long globalTimeMillis) {
        for(GraphNode grf : children){
            grf.advanceTime(globalTimeMillis);
        }
        if(bgSound != null){
            bgSound.pendingSeekMillis = globalTimeMillis;
        }
    }

    @Override
    public void release() {
        if(bgSound != null){
            bgSound.stop();
            bgSound = null;
        }
    }

    @Override
    public String getClassName() {
        return "global";
    }

    //保存工程文件
    public  void saveToFile(String grfFileName){
        try {
            String strJson = toJson().toString(2);
            // grfFileName is appended to dirPath with no separator added. The JSON is indented by
            // 2 spaces, and getBytes encodes it with the platform default charset.
            String strPath = this.dirPath + grfFileName;
            try (FileOutputStream out = new FileOutputStream(strPath)) {
                byte[] buff = strJson.getBytes();
                out.write(buff);
            }catch(Exception e){
                throw rethrow(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred per call site, so the compiler accepts throwing any Throwable here. This
        // line always throws, and the return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
