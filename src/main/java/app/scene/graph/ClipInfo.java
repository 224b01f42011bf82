/*
 * Holds the output settings of a clip (timeline length, frame rate, pixel size and effect area)
 * and turns them into a JSONObject.
 */
package app.scene.graph;

import geometry.Rect2;

import org.json.JSONObject;

public class ClipInfo {
    // 动画所属时间轴的总的时间
    public long durationMillis = 0;
    public long frameRate = 24;
    // 输出尺寸，单位为像素
    public int widthPx = 768;
    public int heightPx = 0;
    // 效果显示区域
    public Rect2 effectRect = new Rect2(0,0, 768, 1376);

    /**
     * effectRect becomes a nested object with minX, minY, maxX and maxY and is left out when null;
     * the other four fields are always written.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            if(effectRect != null){
                JSONObject rectJson = new JSONObject();
                rectJson.put("minX", effectRect.minX);
                rectJson.put("minY", effectRect.minY);
                rectJson.put("maxX", effectRect.maxX);
                rectJson.put("maxY", effectRect.maxY);
                jsonObject.put("effectRect", rectJson);
            }
            jsonObject.put("durationMillis", durationMillis);
            jsonObject.put("frameRate", frameRate);
            jsonObject.put("widthPx", widthPx);
            jsonObject.put("heightPx", heightPx);
            return jsonObject;
        }
        catch (Exception ex) {
            // JSONObject.put declares a checked JSONException, so it is rethrown unchecked and
            // toJson needs no throws clause.
            throw sneakyThrow(ex);
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
