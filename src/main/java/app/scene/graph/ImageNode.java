/*
 * Node that shows one image as a textured rectangle, with an optional fragment shader, both read
 * from the project directory of the attached global node. onAttach decodes the image into a bitmap
 * to set pixel bounds and marks the node dirty. drawTree then calls initialize, which links the
 * shader, uploads the bitmap to a texture and frees the bitmap. draw hands the texture, world
 * matrix, bounds, blend mode, accumulated alpha and program to the renderer, and release frees the
 * texture, program and any bitmap. Nodes flagged isModel are also added to the renderer's model
 * list on attach.
 */
package app.scene.graph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norratec.sggl.R;

import geometry.Matrix3;
import geometry.Rect2;
import app.gl.FileUtils;
import app.gl.GlUtils;

import org.json.JSONObject;

public class ImageNode extends GraphNode {
    public String shaderFileName;
    public String imageFileName;
    /**
     * -1 means no texture; release and initialize test or reset this value.
     */
    public int textureId;
    /**
     * Holds a decoded or drawn image only until initialize uploads it, and is null afterwards.
     */
    public Bitmap bitmap;
    public int shaderProgram;
    public String modelProcess;
    public boolean isModel;

    public ImageNode() {
        this.shaderFileName = "";
        this.imageFileName = "";
        this.textureId = -1;
        this.bitmap = null;
        this.shaderProgram = 0;
        this.modelProcess = "";
        this.isModel = false;
    }

    /**
     * Needs bounds from the previous image and an attached renderer. The matrix is prefixed with
     * one computed from the new and previous bounds, adjusting placement for the size change, and
     * dirty makes the next draw upload the new texture.
     */
    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
        Rect2 fromRect = this.bounds;
        this.updateBounds();
        Matrix3 m = this.bounds.computeFitMatrix(fromRect);
        this.matrix = m.multiply(this.matrix);
        this.dirty = true;
    }

    @Override
    public void draw(Matrix3 parentMatrix) {
        float alpha = this.getWorldAlpha();
        this.renderer.drawTexture(this.textureId, parentMatrix, this.bounds, this.blendMode, false, alpha, this.shaderProgram);
    }

    @Override
    public void release() {
        if (this.textureId != -1) {
            GlUtils.deleteTexture(this.textureId);
            this.textureId = -1;
        }

        GlUtils.deleteProgram(this.shaderProgram);
        this.shaderProgram = 0;
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

    }

    @Override
    public void initialize() {
        //2. 创建着色器代码程序
        GlUtils.deleteProgram(this.shaderProgram);
        if (this.shaderFileName.length() > 0) {
            // The vertex shader is the built-in raw resource; only the fragment shader comes from
            // the project directory.
            final String fileName = this.renderer.getGlobalUnsafe().dirPath + this.shaderFileName;
            String vertexShader = GlUtils.readRawResource(this.renderer.getContext(), R.raw.square_texture_v);
            String fragmentShader = FileUtils.readFile(fileName);

            this.shaderProgram = GlUtils.linkProgram(vertexShader, fragmentShader);
        }

        //3.加载纹理
        GlUtils.deleteTexture(this.textureId);
        this.textureId = -1;
        // Uploads the bitmap decoded by updateBounds (or drawn by TextNode) and then recycles it.
        if (this.bitmap != null) {
            this.textureId = GlUtils.loadTexture(this.bitmap, false, "SGImageGraph");
            this.bitmap.recycle();
            this.bitmap = null;
        }

    }

    @Override
    public void onAttach() {

        // Decodes the image now so the bounds are known before the first draw; the texture itself
        // is created later in initialize.
        this.updateBounds();
        if (this.isModel) {

            this.renderer.modelList.addModel(this.modelProcess, this.imageFileName, this);
        }

        this.dirty = true;

    }

    public final void updateBounds() {
        String imageFileName = this.imageFileName;
        // With a file name, the file is decoded, and a failed decode leaves the bounds unchanged.
        // With no file name, an existing bitmap, such as TextNode's, sets the bounds.
        if (imageFileName != null && imageFileName.length() > 0) {
            String fullPath = this.renderer.getGlobalUnsafe().dirPath + this.imageFileName;
            //1.创建Bitmap对象
            this.bitmap = BitmapFactory.decodeFile(fullPath);
            if (this.bitmap == null) {
                return;
            }
        }

        if (this.bitmap == null) {
            return;
        }

        this.bitmap.hasAlpha();
        // Bounds are in pixels from the origin, so a 640 by 480 image gives (0,0,640,480).
        this.bounds = new Rect2(0.0F, 0.0F, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
    }

    @Override
    public void parseFields(JSONObject json) {
        this.imageFileName = json.optString("imageFileName", "");
        this.shaderFileName = json.optString("shaderFileName", "");
        this.isModel = json.optBoolean("isModel", false);
        this.modelProcess = json.optString("modelProcess", "");
    }

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("imageFileName", this.imageFileName);
            json.put("shaderFileName", this.shaderFileName);
            json.put("isModel", this.isModel);
            json.put("modelProcess", this.modelProcess);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public String getClassName() {
        return "image";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
