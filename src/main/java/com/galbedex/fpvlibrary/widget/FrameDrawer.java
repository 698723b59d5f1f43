/*
 * Draws one planar YUV 4:2:0 video frame on a quad with OpenGL ES 2. createProgram must run first,
 * on a thread with a current GL context. setYuv then stores the three planes, and each draw call
 * uploads them into three single-channel textures. The fragment shader samples those textures and
 * converts each pixel to RGB. setVertices and the public offsets change only where the quad sits,
 * never what is sampled.
 */
package com.galbedex.fpvlibrary.widget;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a planar YUV 4:2:0 frame as a textured quad with OpenGL ES 2: three luminance textures
 * and a shader that turns them into RGB. The quad's vertices fit the video into the view; the
 * offset moves it.
 */
public class FrameDrawer {
    /**
     * The four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float[] FULL_SCREEN_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The t coordinate is flipped against the vertices, so the first row of each plane is drawn at
     * the top of the view.
     */
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\n"
            + "uniform vec2 uOffset;\nvarying vec2 vTexCoord;\n"
            + "void main() { gl_Position = aPosition + vec4(uOffset, 0.0, 0.0); vTexCoord = aTexCoord; }\n";
    /**
     * U and V are shifted by 0.5 so that mid-grey chroma becomes zero. The constants then give the
     * usual YUV-to-RGB matrix.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\nuniform sampler2D uTex;\nuniform sampler2D vTex;\n"
            + "void main() {\n  float y = texture2D(yTex, vTexCoord).r;\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n}\n";

    /**
     * Offsets are in clip units, where the whole view spans 2, so offsetX 1 moves the picture by
     * half the view's width.
     */
    public float offsetX;
    public float offsetY;
    /** Which planes follow the luma; 0 is U then V. */
    private final int chromaOrder;
    private FloatBuffer vertices = floats(FULL_SCREEN_VERTICES);
    private final FloatBuffer texCoords = floats(TEXTURE_COORDS);
    private final int[] textures = new int[3];
    private int program;
    private ByteBuffer y;
    private ByteBuffer u;
    private ByteBuffer v;
    private int width;
    private int height;

    public FrameDrawer(int chromaOrder) {
        this.chromaOrder = chromaOrder;
    }

    public void setVertices(float[] quad) {
        // Expects eight floats in the same strip order as FULL_SCREEN_VERTICES.
        vertices = floats(quad);
    }

    public void setViewport(int viewWidth, int viewHeight) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    public boolean isProgramCreated() {
        // A program id of 0 also means that draw does nothing.
        return program != 0;
    }

    public void createProgram() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    public void setYuv(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        this.y = y;
        // Any nonzero chromaOrder swaps the two chroma buffers, so the caller's second buffer is
        // sampled as V.
        this.u = chromaOrder == 0 ? u : v;
        this.v = chromaOrder == 0 ? v : u;
        this.width = width;
        this.height = height;
    }

    public void draw() {
        // Skips frames that arrive before createProgram or before the first setYuv.
        if (program == 0 || y == null) return;
        GLES20.glUseProgram(program);
        upload(0, "yTex", y, width, height);
        // Chroma planes are half size in both directions. With an odd width such as 641, that
        // gives 320 by integer division.
        upload(1, "uTex", u, width / 2, height / 2);
        upload(2, "vTex", v, width / 2, height / 2);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uOffset"), offsetX, offsetY);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void upload(int unit, String name, ByteBuffer plane, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // GL_LUMINANCE keeps one byte per texel, which the shader reads from .r. The whole plane
        // is uploaded again on every draw.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        // The texture unit number also selects the texture id and is the value given to the
        // sampler.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // Four bytes per float, in native order as GL requires. A direct buffer keeps the data
        // outside the Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 to let GL read from the first
        // value.
        buffer.put(values).position(0);
        return buffer;
    }
}
