/*
 * The constructor passes the base TextureDrawer the external-texture target together with a shader
 * that can sample that target.
 */
package app.live;

import android.opengl.GLES11Ext;

/** Draws a GL_TEXTURE_EXTERNAL_OES texture (the camera's SurfaceTexture) on a full-view quad. */
public class ExternalTextureDrawer extends TextureDrawer {

    /**
     * An external texture must be read through samplerExternalOES, and its #extension line has to
     * come first in the shader source.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    public ExternalTextureDrawer() {
        super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, FRAGMENT_SHADER_OES);
    }
}
