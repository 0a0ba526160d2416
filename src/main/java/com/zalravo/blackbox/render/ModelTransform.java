package com.zalravo.blackbox.render;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one textured quad of the size given by RenderParams, centred on the origin, moved by a
 * model matrix and projected by the matrix passed to draw. The texture drawn is the one set with
 * setHandle; the Drawable2 passed to draw gives its target (external OES or 2D), which picks the
 * shader program. Programs are built lazily on the GL thread and rebuilt when the current EGL
 * context changes.
 */
public class ModelTransform {

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = uMVPMatrix * aPosition;\n" +
			"    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER_2D =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	private static final String FRAGMENT_SHADER_EXT =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	// Texture coordinate (0,0) sits at the quad's (-w/2,-h/2) corner.
	private static final float[] TEX_COORDS = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f,
	};

	private static final int SIZEOF_FLOAT = 4;
	private static final int COORDS_PER_VERTEX = 2;
	private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * SIZEOF_FLOAT;
	private static final int VERTEX_COUNT = 4;

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;

	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];

	private int textureHandle;

	private int program;
	private Drawable2.TextureTarget programTarget;
	private EGLContext programContext;
	private int positionLoc;
	private int texCoordLoc;
	private int mvpMatrixLoc;
	private int texMatrixLoc;

	public ModelTransform(RenderParams params) {
		float hw = params.getWidth() / 2f;
		float hh = params.getHeight() / 2f;
		float[] vertices = {
				-hw, -hh,
				hw, -hh,
				-hw, hh,
				hw, hh,
		};
		vertexBuffer = createFloatBuffer(vertices);
		texCoordBuffer = createFloatBuffer(TEX_COORDS);
		Matrix.setIdentityM(modelMatrix, 0);
	}

	private static FloatBuffer createFloatBuffer(float[] coords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		fb.position(0);
		return fb;
	}

	/**
	 * Sets the id of the texture that draw binds.
	 */
	public void setHandle(int textureId) {
		this.textureHandle = textureId;
	}

	/**
	 * Replaces the model matrix with a copy of the given one.
	 */
	public void applyTransform(float[] matrix) {
		System.arraycopy(matrix, 0, modelMatrix, 0, 16);
	}

	private void ensureProgram(Drawable2.TextureTarget target) {
		EGLContext current = EGL14.eglGetCurrentContext();
		if (program != 0 && programTarget == target && current.equals(programContext)) {
			return;
		}
		// A program of the old context cannot be deleted from another one; it went with its
		// context. One of this context is deleted before the new one is built.
		if (program != 0 && current.equals(programContext)) {
			GLES20.glDeleteProgram(program);
		}
		program = GlUtil.createProgram(VERTEX_SHADER,
				target == Drawable2.TextureTarget.TEXTURE_EXT ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D);
		if (program == 0) {
			throw new RuntimeException("Unable to create program");
		}
		programTarget = target;
		programContext = current;

		positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
		GlUtil.checkLocation(positionLoc, "aPosition");
		texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
		GlUtil.checkLocation(texCoordLoc, "aTextureCoord");
		mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		GlUtil.checkLocation(mvpMatrixLoc, "uMVPMatrix");
		texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
		GlUtil.checkLocation(texMatrixLoc, "uTexMatrix");
	}

	/**
	 * Draws the quad with the texture set by setHandle. 2D textures (overlays) are blended over
	 * what is already drawn.
	 */
	public void draw(Drawable2 drawable, float[] projectionMatrix, float[] texMatrix) {
		Drawable2.TextureTarget target = drawable.getTarget();
		ensureProgram(target);

		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

		GLES20.glUseProgram(program);
		GlUtil.checkGlError("glUseProgram");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target.getGlTarget(), textureHandle);

		GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);

		GLES20.glEnableVertexAttribArray(positionLoc);
		GLES20.glVertexAttribPointer(positionLoc, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * SIZEOF_FLOAT, texCoordBuffer);

		boolean blend = target == Drawable2.TextureTarget.TEXTURE_2D;
		if (blend) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
		GlUtil.checkGlError("glDrawArrays");

		if (blend) {
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		GLES20.glDisableVertexAttribArray(positionLoc);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
		GLES20.glBindTexture(target.getGlTarget(), 0);
		GLES20.glUseProgram(0);
	}

	/**
	 * Deletes the program when its context is current; otherwise only forgets it.
	 */
	public void release() {
		if (program != 0 && EGL14.eglGetCurrentContext().equals(programContext)) {
			GLES20.glDeleteProgram(program);
		}
		program = 0;
		programContext = null;
	}

	/**
	 * Builds a model matrix from translate, rotate and scale steps, applied in call order to the
	 * matrix (so the last step acts first on the vertices). Starts as the identity.
	 */
	public static class MatrixBuilder {
		private final float[] matrix = new float[16];

		public MatrixBuilder() {
			reset();
		}

		public void reset() {
			Matrix.setIdentityM(matrix, 0);
		}

		public void translate(float x, float y, float z) {
			Matrix.translateM(matrix, 0, x, y, z);
		}

		public void rotateZ(float degrees) {
			Matrix.rotateM(matrix, 0, degrees, 0f, 0f, 1f);
		}

		public void scale(float x, float y, float z) {
			Matrix.scaleM(matrix, 0, x, y, z);
		}

		public float[] getMatrix() {
			return matrix;
		}
	}
}
