/*
 * Image node whose bitmap is drawn from its text instead of read from a file; the text is saved
 * under a "text" key beside the ImageNode keys.
 */
package app.scene.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import geometry.Rect2;

import org.json.JSONObject;

public class TextNode extends ImageNode {
    public String text;

    public TextNode() {
        this.text = null;
    }

    @Override
    public void parseFields(JSONObject json) {
        super.parseFields(json);
        this.text = json.optString("text", "");
    }

    @Override
    public void writeFields(JSONObject json) {
        super.writeFields(json);

        try {
            json.put("text", this.text);
        } catch (Exception e) {
        }

    }

    @Override
    public void onAttach() {
        String text = this.text;
        // Empty or missing text draws nothing, which leaves loading to the ImageNode file path.
        if (text != null && text.length() != 0) {
            int w = 256;
            int h = 32;
            Bitmap.Config conf = Bitmap.Config.RGB_565;
            Bitmap bmpText = Bitmap.createBitmap(w, h, conf);
            Canvas canvas = new Canvas(bmpText);
            canvas.drawColor(-16777216);
            Typeface typeFace = Typeface.create("宋体", 1);
            Paint paint = new Paint();
            paint.setColor(-65536);
            paint.setTypeface(typeFace);
            paint.setTextSize(22.0F);
            canvas.drawText(this.text, 0.0F, 22.0F, paint);
            this.bitmap = bmpText;

            bmpText.hasAlpha();
            // Bounds follow the fixed bitmap size, so every text node is (0,0,256,32) whatever the
            // text length.
            this.bounds = new Rect2(0.0F, 0.0F, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
            this.dirty = true;
        }

        // super's updateBounds keeps this bitmap only while imageFileName is empty; a file name
        // replaces it with the decoded file.
        super.onAttach();
    }

    @Override
    public String getClassName() {
        return "text";
    }
}
