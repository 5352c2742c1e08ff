/*
 * Stand-in (Robolectric shadow) for android.opengl.GLES20, whose natives are not here. It draws
 * nothing: drawing, texture and state calls do nothing, and glReadPixels leaves the buffer as it
 * is. It keeps only the objects' bookkeeping a driver keeps: names, each shader's type and source
 * (glGetShaderSource), each program's shaders, the program in use. It cannot compile, so it
 * reports every shader compiled and every program linked, and has no attribute or uniform
 * locations (-1).
 */
package com.ixvovo.ucam.standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Robolectric shadow; see the top comment. */
@Implements(GLES20.class)
public class Gles20StandIn {

    private static int sNextName = 1;
    private static final Map<Integer, Integer> sShaderTypes = new HashMap<Integer, Integer>();
    private static final Map<Integer, String> sShaderSources = new HashMap<Integer, String>();
    private static final Map<Integer, List<Integer>> sPrograms = new HashMap<Integer, List<Integer>>();
    private static int sCurrentProgram = 0;

    private static void names(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) {
            out[offset + i] = sNextName++;
        }
    }

    @Implementation
    protected static int glCreateShader(int type) {
        int name = sNextName++;
        sShaderTypes.put(name, type);
        return name;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sShaderSources.put(shader, source);
    }

    @Implementation
    protected static String glGetShaderSource(int shader) {
        return sShaderSources.get(shader);
    }

    @Implementation
    protected static void glCompileShader(int shader) {
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Any pname other than GL_SHADER_TYPE, GL_INFO_LOG_LENGTH included, gives GL_TRUE (1)
        // here, and a shader name never created throws on unboxing, where GLES20 records
        // GL_INVALID_VALUE and leaves params untouched.
        params[offset] = pname == GLES20.GL_SHADER_TYPE ? sShaderTypes.get(shader) : GLES20.GL_TRUE;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
        sShaderTypes.remove(shader);
        sShaderSources.remove(shader);
    }

    @Implementation
    protected static int glCreateProgram() {
        int name = sNextName++;
        sPrograms.put(name, new ArrayList<Integer>());
        return name;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // Attaching the same shader twice lists it twice here, and an unknown program throws;
        // GLES20 records GL_INVALID_OPERATION or GL_INVALID_VALUE and changes nothing.
        sPrograms.get(program).add(shader);
    }

    @Implementation
    protected static void glGetAttachedShaders(int program, int maxcount, int[] count, int countOffset,
            int[] shaders, int shadersOffset) {
        List<Integer> attached = sPrograms.get(program);
        int n = Math.min(maxcount, attached.size());
        for (int i = 0; i < n; i++) {
            shaders[shadersOffset + i] = attached.get(i);
        }
        count[countOffset] = n;
    }

    @Implementation
    protected static void glLinkProgram(int program) {
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        // Every pname gives GL_TRUE (1), so GL_ATTACHED_SHADERS or GL_INFO_LOG_LENGTH read 1 here
        // whatever the program holds.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static void glUseProgram(int program) {
        sCurrentProgram = program;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Only GL_CURRENT_PROGRAM is tracked; every other query, such as GL_VIEWPORT, writes 0
        // into the first slot alone.
        params[offset] = pname == GLES20.GL_CURRENT_PROGRAM ? sCurrentProgram : 0;
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        sPrograms.remove(program);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return -1;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return -1;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        names(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        names(n, framebuffers, offset);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
    }

    @Implementation
    protected static void glTexParameteri(int target, int pname, int param) {
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
            int border, int format, int type, Buffer pixels) {
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
            Buffer ptr) {
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
    }

    @Implementation
    protected static void glClear(int mask) {
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    }
}
