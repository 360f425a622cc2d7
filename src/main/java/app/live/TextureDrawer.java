/*
 * The constructor compiles a shader program once and caches its attribute and uniform locations;
 * draw reuses them each frame, and release deletes the program. Every call must be made on the
 * thread that holds the GL context the drawer was built on. A program id of 0 marks a drawer that
 * failed to build or was released, and draw then does nothing. A subclass can pass its own texture
 * target and fragment shader while keeping this vertex shader and quad.
 */
package app.live;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws a GL_TEXTURE_2D texture on a full-view quad with a texture matrix and a projection matrix. */
public class TextureDrawer {

    /**
     * Both attributes receive only two floats per vertex, and GL fills z with 0 and w with 1, so
     * the matrices act on (x, y, 0, 1).
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * A GLSL ES fragment shader has no default float precision, so the mediump line is required.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * The corners are in strip order: bottom-left, bottom-right, top-left, top-right. Drawn as
     * GL_TRIANGLE_STRIP, these four vertices give two triangles that fill clip space from -1 to 1.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * These match QUAD corner for corner, so with identity matrices texel (0,0) lands at the
     * bottom-left of the view.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int textureTarget;
    private int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final FloatBuffer vertexBuffer = floatBuffer(QUAD);
    private final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);

    public TextureDrawer() {
        this(GLES20.GL_TEXTURE_2D, FRAGMENT_SHADER_2D);
    }

    /** Builds the program on the current GL thread for a texture of textureTarget sampled by fragmentShader. */
    protected TextureDrawer(int textureTarget, String fragmentShader) {
        this.textureTarget = textureTarget;
        program = createProgram(VERTEX_SHADER, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /** Draws textureId through texMatrix (texture coordinates) and mvpMatrix (vertex positions). */
    public void draw(int textureId, float[] texMatrix, float[] mvpMatrix) {
        if (program == 0) {
            return;
        }
        // The clear is opaque black, so any part of the view that mvpMatrix leaves uncovered shows
        // black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // sTexture is never set, so it keeps its default of 0 from linking and samples unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Stride 8 is two floats of four bytes each.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling and unbinding keep this draw's state from leaking into other GL code on the
        // same context.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /** Deletes the program; call on the GL thread. */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Zeroing the id makes a second release and any later draw no-ops.
            program = 0;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // GL reads client arrays from the buffer's current position, so the buffer is rewound
        // after put. Direct, native-order memory lets GL read the floats as stored.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("TextureDrawer", "shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Shaders attached to a program may be deleted at once; GL frees them when the program is
        // deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e("TextureDrawer", "program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
