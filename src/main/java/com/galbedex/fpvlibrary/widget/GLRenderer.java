/*
 * Holds the latest planar YUV frame in three plane buffers and draws it through a FrameDrawer when
 * the GL thread asks. Callers set the frame size and then copy each frame in with updateFrame,
 * which requests a render. onDrawFrame, running on the GL thread, hands the planes to the drawer.
 * The buffers and frame size are shared between the threads under the renderer's own lock, and the
 * vertices are refit to the view at the next setFrameSize call after the view or frame size
 * changes.
 */
package com.galbedex.fpvlibrary.widget;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceBase.Renderer {

    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private FrameDrawer drawer = new FrameDrawer(0);
    private GLSurfaceBase surface;
    private int viewWidth;
    private int viewHeight;
    private int frameWidth;
    private int frameHeight;
    private int lastViewWidth;
    private int lastViewHeight;

    public GLRenderer(GLSurfaceBase surface) {
        this.surface = surface;
    }

    @Override
    public void onFrameAvailable() {

    }

    public void setFrameSize(int width, int height) {
        if (width > 0 && height > 0) {
            // the host surface view size changed, so the vertexes need updating
            if (viewWidth > 0 && viewHeight > 0 && (viewWidth != lastViewWidth || viewHeight != lastViewHeight
                    || width != frameWidth || height != frameHeight)) {
                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                // Both levels are height divided by width. Example: a 1920x1080 view gives 0.5625
                // and a 640x480 frame gives 0.75, so the frame is relatively taller; stretch is
                // 0.75, and x spans -0.75 to 0.75 at full height. The else branch shrinks y in the
                // same way when the frame is relatively wider.
                float viewLevel = viewHeight * 1.0f / viewWidth;
                float videoLevel = height * 1.0f / width;
                if (viewLevel == videoLevel) {
                    drawer.setVertices(FrameDrawer.FULL_SCREEN_VERTICES);
                } else if (viewLevel < videoLevel) {
                    float stretch = viewLevel / videoLevel;
                    drawer.setVertices(new float[]{-stretch, -1.0f, stretch, -1.0f, -stretch, 1.0f, stretch, 1.0f});

                } else {
                    float stretch = videoLevel / viewLevel;
                    drawer.setVertices(new float[]{-1.0f, -stretch, 1.0f, -stretch, -1.0f, stretch, 1.0f, stretch});
                }
            }
            // alloc if necessary
            if (width != frameWidth || height != frameHeight) {
                int lumaSize = width * height;
                // Each chroma plane is a quarter of the luma size, as in 4:2:0; 1280x720 gives
                // 921600 luma and 230400 chroma bytes.
                int chromaSize = lumaSize / 4;
                // Size and buffers change together under the lock, so onDrawFrame never pairs
                // buffers of one size with the dimensions of another.
                synchronized (GLRenderer.this) {
                    frameWidth = width;
                    frameHeight = height;
                    yBuffer = ByteBuffer.allocate(lumaSize);
                    uBuffer = ByteBuffer.allocate(chromaSize);
                    vBuffer = ByteBuffer.allocate(chromaSize);
                }
            }
        }
    }

    public void setOffset(float x,float y) {
        // Written straight into the drawer's fields, outside the renderer's lock.
        drawer.offsetX = x;
        drawer.offsetY = y;
    }

    public void updateFrame(byte[] data) {
        synchronized (GLRenderer.this) {
            // The plane split comes from the array length alone. A 1382400-byte array gives 921600
            // luma bytes, with U starting at 921600 and V at 1152000, 230400 bytes each.
            // setFrameSize must have run first, or the buffers are null; an array longer than the
            // buffers hold makes put throw.
            int lumaSize = data.length * 2 / 3;
            ((Buffer) yBuffer).clear();
            ((Buffer) uBuffer).clear();
            ((Buffer) vBuffer).clear();
            yBuffer.put(data, 0, lumaSize);
            uBuffer.put(data, lumaSize, lumaSize / 4);
            vBuffer.put(data, lumaSize * 5 / 4, lumaSize / 4);
        }
        surface.requestRender();
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {
        synchronized (GLRenderer.this) {
            // Nothing is drawn until setFrameSize has allocated the buffers; the positions are
            // rewound because put left them at the end of the copied data.
            if (yBuffer != null) {
                ((Buffer) yBuffer).position(0);
                ((Buffer) uBuffer).position(0);
                ((Buffer) vBuffer).position(0);
                drawer.setYuv(yBuffer, uBuffer, vBuffer, frameWidth, frameHeight);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawer.draw();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The new view size reaches the vertices only at the next setFrameSize call, which
        // compares it with the last size used.
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        drawer.setViewport(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The guard creates the program once per drawer, even when the surface is created again.
        if (!drawer.isProgramCreated()) {
            drawer.createProgram();
        }
    }
}
