package com.zalravo.blackbox.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalravo.blackbox.util.Logger;

/**
 * Small GLES 2.0 helpers shared by the recorder's render classes: shader programs and error
 * checks.
 */
public class GlUtil {

	private static final Logger log = new Logger(GlUtil.class);

	/**
	 * A 4x4 identity matrix. Callers pass it as a texture matrix; it must not be modified.
	 */
	public static final float[] identityMatrix;

	static {
		identityMatrix = new float[16];
		Matrix.setIdentityM(identityMatrix, 0);
	}

	private GlUtil() {
	}

	/**
	 * Compiles both shaders and links them. Returns 0 when compiling or linking fails.
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		checkGlError("glCreateProgram");
		if (program == 0) {
			log.error("Could not create program");
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		// The shaders stay attached to the program; deleting them only marks them for deletion.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			log.error("Could not link program: %s", GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	public static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		checkGlError("glCreateShader type=" + shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			log.error("Could not compile shader %d: %s", shaderType, GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Throws when the GL error flag is set, naming the operation that raised it.
	 */
	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			String msg = op + ": glError 0x" + Integer.toHexString(error);
			log.error(msg);
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Attribute and uniform locations of -1 mean the name is not in the program.
	 */
	public static void checkLocation(int location, String label) {
		if (location < 0) {
			throw new RuntimeException("Unable to locate '" + label + "' in program");
		}
	}
}
